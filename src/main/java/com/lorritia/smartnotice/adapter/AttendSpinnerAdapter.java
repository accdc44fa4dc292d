package com.lorritia.smartnotice.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorritia.smartnotice.bean.Attend;

import java.util.ArrayList;

/**
 * Spinner adapter over attendance status codes. Each item shows cd_nm; getItem returns the Attend,
 * whose cd the caller reads from the selected item.
 */
public class AttendSpinnerAdapter extends BaseAdapter {
	private Activity _activity;
	private ArrayList<Attend> _arrList;
	
	public AttendSpinnerAdapter(Activity activity, ArrayList<Attend> arrList) {
		_activity = activity;
		_arrList = arrList;
	}
	
	@Override
	public int getCount() {
		return _arrList.size();
	}

	@Override
	public Object getItem(int index) {
		return _arrList.get(index);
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
	        holder = new ViewHolder();
	    	v = LayoutInflater.from(_activity).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
	    	
	    	holder.tv = (TextView)v.findViewById(android.R.id.text1);
	        
	        v.setTag(holder);
	    }else{
	    	holder = (ViewHolder)v.getTag();
	    }

	    Attend attend = (Attend)getItem(index);
	    holder.tv.setText(attend.cd_nm);

	    return v;
	}
	
	private class ViewHolder {
		TextView tv;
	}

}
