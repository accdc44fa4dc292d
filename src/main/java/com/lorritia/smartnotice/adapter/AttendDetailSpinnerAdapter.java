package com.lorritia.smartnotice.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorritia.smartnotice.util.JsonUtil;

import org.json.simple.JSONObject;

import java.util.ArrayList;

/**
 * Spinner adapter over the detail codes of one attendance status (entries of absn_detail_list).
 * Each item shows cd_nm; getItem returns the JSONObject, whose "cd" the caller reads.
 */
public class AttendDetailSpinnerAdapter extends BaseAdapter {
	private Activity _activity;
	private ArrayList<JSONObject> _arrList;
	
	public AttendDetailSpinnerAdapter(Activity activity, ArrayList<JSONObject> arrList) {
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

	    JSONObject detail = (JSONObject)getItem(index);
	    holder.tv.setText(JsonUtil.getObject(detail, "cd_nm"));

	    return v;
	}
	
	private class ViewHolder {
		TextView tv;
	}

}
