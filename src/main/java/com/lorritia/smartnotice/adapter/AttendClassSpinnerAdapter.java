package com.lorritia.smartnotice.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorritia.smartnotice.bean.Attend_Schedule;

import java.util.ArrayList;

/**
 * Spinner adapter over a department's schedules. Each item shows schd_nm; getItem returns the
 * Attend_Schedule.
 */
public class AttendClassSpinnerAdapter extends BaseAdapter {
	private Activity _activity;
	private ArrayList<Attend_Schedule> _arrList;
	
	public AttendClassSpinnerAdapter(Activity activity, ArrayList<Attend_Schedule> arrList) {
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

	    Attend_Schedule schedule = (Attend_Schedule)getItem(index);
	    holder.tv.setText(schedule.schd_nm);

	    return v;
	}
	
	private class ViewHolder {
		TextView tv;
	}

}
