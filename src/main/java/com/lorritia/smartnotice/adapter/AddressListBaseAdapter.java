/*
 * Feeds Address objects to a list view, one text row per address: the two zip parts in brackets,
 * then the road and lot addresses. The no-argument constructor leaves the list and activity null,
 * so counting or binding needs the two-argument constructor.
 */
package com.lorritia.smartnotice.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorritia.smartnotice.R;
import com.lorritia.smartnotice.bean.Address;

import java.util.ArrayList;

public class AddressListBaseAdapter extends BaseAdapter {
	private ArrayList<Address> _arr;
	private Activity _activity;
	
	public AddressListBaseAdapter() {}
	
	public AddressListBaseAdapter(Activity activity, ArrayList<Address> arr){
		_activity = activity;
		_arr = arr;
	}

	@Override
	public int getCount() {
		return _arr.size();
	}

	@Override
	public Object getItem(int index) {
		return _arr.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int index, View view, ViewGroup parent) {
	    ViewHolder holder;

	    View v = view;
	    
	    if (v == null) {
	    	v = LayoutInflater.from(_activity).inflate(R.layout.dialog_address_item, parent, false);

	        holder = new ViewHolder();
	        holder.tv = (TextView)v.findViewById(R.id.text);
	        v.setTag(holder);
	    }

	    Address addr = _arr.get(index);

	    // The holder is read from the tag in both cases, which covers fresh rows as well as
	    // recycled ones.
	    holder = (ViewHolder)v.getTag();
	    // For example, zip1 "123", zip2 "45", road "Main-ro 1" and bunji "Dong 2" give
	    // "[12345]Main-ro 1 Dong 2", with no space after the bracket.
	    holder.tv.setText("["+addr.zip1+addr.zip2+"]"+addr.road_addr+" "+addr.bunji_addr);

	    return v;
	}
	
	
	private class ViewHolder {
		private TextView tv;
	}
	
}
