/*
 * Supplies attendance periods to a spinner. Each row shows the class name, the period title on one
 * line, and the period type. The no-argument constructor leaves the data null, so counting or
 * binding needs the two-argument constructor.
 */
package com.lorritia.smartnotice.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorritia.smartnotice.R;
import com.lorritia.smartnotice.bean.Attend_Period;

import java.util.ArrayList;

public class AttendPeriodSpinnerAdapter extends BaseAdapter {
	private Activity _activity;
	private ArrayList<Attend_Period> _arrAttendData;
	
	public AttendPeriodSpinnerAdapter() {}
	
	public AttendPeriodSpinnerAdapter(Activity activity, ArrayList<Attend_Period> arrList) {
		_activity = activity;
		_arrAttendData = arrList;
	}
	
	@Override
	public int getCount() {
		return _arrAttendData.size();
	}

	@Override
	public Object getItem(int index) {
		return _arrAttendData.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}
	
	@Override
	public View getView(int index, View view, ViewGroup parent) {
	    ViewHolder holder;
	    View v = view;
	    
	    // A recycled row already has its holder as a tag; only a newly inflated row looks up its
	    // three text views.
	    if (v == null) {
	        holder = new ViewHolder();
	    	v = LayoutInflater.from(_activity).inflate(R.layout.my_attend_period_spinner_item, parent, false);
	    	
	    	holder.tv = (TextView)v.findViewById(R.id.tv_class_name);
	        holder.tv2 = (TextView)v.findViewById(R.id.tv_period_name);
	        holder.tv3 = (TextView)v.findViewById(R.id.tv_devide);
	        
	        v.setTag(holder);
	    }else{
	    	holder = (ViewHolder)v.getTag();
	    }

	    Attend_Period attend = (Attend_Period)getItem(index);
	    // A null entry skips all text binding.
	    if(attend != null){
	    	holder.tv.setText(attend.class_nm);
	    	// Newlines in the title become spaces so it fits one row; "Term\n1" shows as "Term 1".
	    	holder.tv2.setText(attend.title.replace("\n", " "));

	    	String type = attend.type;

	    	holder.tv3.setText(type);
	    }

	    return v;
	}

	@Override
	public boolean isEmpty() {
		// Reads the list size directly, just as getCount does.
		return _arrAttendData.size() == 0;
	}
	
	private class ViewHolder {
		TextView tv;
		TextView tv2;
		TextView tv3;
	}

}
