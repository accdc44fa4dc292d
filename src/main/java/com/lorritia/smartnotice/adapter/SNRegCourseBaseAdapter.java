/*
 * Lists course application requests from a JSONArray, each row showing the application title and
 * its deadline. Tapping a row opens RegisterCourseInquiryActivity with only the row's request
 * number.
 */
package com.lorritia.smartnotice.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorritia.smartnotice.R;
import com.lorritia.smartnotice.payment.RegisterCourseInquiryActivity;
import com.lorritia.smartnotice.util.JsonUtil;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class SNRegCourseBaseAdapter extends BaseAdapter{

	private Activity _activity;
	private JSONArray _jsonArray;
	
	/**
	 * Leaves both fields null, so getCount would throw until the two-argument constructor is used.
	 */
	public SNRegCourseBaseAdapter(){}
	
	public SNRegCourseBaseAdapter(Activity activity,JSONArray arr){

		_activity	= activity;
		_jsonArray	= arr;
	}
	
	@Override
	public int getCount() {
		return _jsonArray.size();
	}

	@Override
	public Object getItem(int position) {
		return _jsonArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	private class ViewHolder
	{
		private TextView tvTitle;
		private TextView tvEndDate;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		View v = convertView;
		ViewHolder holder;
		
		// Inflates and tags a new row only when no recycled view is given; otherwise it reuses the
		// cached holder.
		if(v==null)
		{
			final LayoutInflater inflate = LayoutInflater.from(_activity);
			v = inflate.inflate(R.layout.register_course_inquiry_item, parent, false);

			holder = new ViewHolder();

			holder.tvTitle	  = (TextView)v.findViewById(R.id.tv_reg_result_title);
			holder.tvEndDate  = (TextView)v.findViewById(R.id.tv_reg_result_end_date);

			v.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)v.getTag();
		}
		
		// Each element must be a JSONObject, or the cast fails.
		final JSONObject obj = (JSONObject)getItem(position);
		final String aply_title = JsonUtil.getObject(obj, "aply_title");
		final String cls_dt     = JsonUtil.getObject(obj, "cls_dt");
		final String request_no = JsonUtil.getObject(obj, "request_no");
		
		holder.tvTitle.setText(aply_title);
		// The deadline string is shown as received, after a fixed Korean "deadline" label.
		holder.tvEndDate.setText("마감일 : "+cls_dt);

		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(_activity, RegisterCourseInquiryActivity.class);
				// The inquiry screen gets only request_no, so it must load the rest itself; the
				// result returns under request code 2814.
				intent.putExtra("request_no", request_no);
				_activity.startActivityForResult(intent, 2814);
			}
		});

		return v;
	}
}
