package com.lorritia.smartnotice.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorritia.smartnotice.bean.Area;

import java.util.ArrayList;

/**
 * Spinner adapter over the areas of the course search. Each item shows area_nm; getItem returns
 * the Area.
 */
public class SNSpinnerAdapter extends BaseAdapter {
	private Activity _activity;
	private ArrayList<Area> _arrList;
	
	public SNSpinnerAdapter(Activity activity, ArrayList<Area> arrList) {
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

	    Area area = (Area)getItem(index);
	    holder.tv.setText(area.area_nm);

	    return v;
	}
	
	private class ViewHolder {
		TextView tv;
	}

}
