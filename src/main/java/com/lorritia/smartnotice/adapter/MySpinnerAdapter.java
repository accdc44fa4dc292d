package com.lorritia.smartnotice.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Spinner adapter over a student's academies. The two lists run in parallel: each item shows the
 * academy name followed by the student's status there, as "acad_name / std_sts". An empty status
 * (the "select" entry at index 0) shows the name alone.
 */
public class MySpinnerAdapter extends BaseAdapter {
	private Activity _activity;
	private ArrayList<String> _acadNameList;
	private ArrayList<String> _stdStsList;
	
	public MySpinnerAdapter(Activity activity, ArrayList<String> acadNameList, ArrayList<String> stdStsList) {
		_activity = activity;
		_acadNameList = acadNameList;
		_stdStsList = stdStsList;
	}
	
	@Override
	public int getCount() {
		return _acadNameList.size();
	}

	@Override
	public Object getItem(int index) {
		return _acadNameList.get(index);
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

	    String acad_name = _acadNameList.get(index);
	    String std_sts = _stdStsList.get(index);
	    if(std_sts.isEmpty()){
	    	holder.tv.setText(acad_name);
	    }else{
	    	holder.tv.setText(acad_name + " / " + std_sts);
	    }

	    return v;
	}
	
	private class ViewHolder {
		TextView tv;
	}

}
