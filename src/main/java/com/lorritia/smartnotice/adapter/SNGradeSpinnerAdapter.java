package com.lorritia.smartnotice.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorritia.smartnotice.bean.Grade;

import java.util.ArrayList;

/**
 * Spinner adapter over school grades. Each item shows grd_nm; getItem returns the Grade.
 */
public class SNGradeSpinnerAdapter extends BaseAdapter {
	private Activity _activity;
	private ArrayList<Grade> _arrList;
	
	public SNGradeSpinnerAdapter(Activity activity, ArrayList<Grade> arrList) {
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

	    Grade grade = (Grade)getItem(index);
	    holder.tv.setText(grade.grd_nm);

	    return v;
	}
	
	private class ViewHolder {
		TextView tv;
	}

}
