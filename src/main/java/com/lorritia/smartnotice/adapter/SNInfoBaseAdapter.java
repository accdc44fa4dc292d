/*
 * Binds information items from a JSONArray into rows that show only the title and a file icon.
 * Tapping a row opens NoticeSubActivity with "info" set to true and the item's fields as extras.
 */
package com.lorritia.smartnotice.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorritia.smartnotice.NoticeSubActivity;
import com.lorritia.smartnotice.R;
import com.lorritia.smartnotice.util.JsonUtil;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class SNInfoBaseAdapter extends BaseAdapter{

	private Activity _activity;
	private JSONArray _jsonArray;

	/**
	 * Leaves both fields null, so getCount would throw until the other constructor is used.
	 */
	public SNInfoBaseAdapter(){}
	
	/**
	 * The context parameter is not stored; everything goes through the activity.
	 */
	public SNInfoBaseAdapter(Activity activity, Context context, JSONArray arr)
	{
		_activity=activity;
		_jsonArray=arr;
	}

	@Override
	public int getCount()
	{
		return _jsonArray.size();
	}

	@Override
	public Object getItem(int position)
	{
		return _jsonArray.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	private class ViewHolder
	{
		private TextView tvTitle;
		private ImageView imgFileIcon;
	}

	@Override
	public View getView(final int position,View convertView,ViewGroup parent)
	{
		View v=convertView;
		// A new row is inflated and tagged only when nothing is recycled; the holder is then read
		// from the tag in both cases.
		if(convertView==null)
		{
			LayoutInflater inflate=LayoutInflater.from(_activity);
			v=inflate.inflate(R.layout.notice_information_item,parent,false);

			ViewHolder holder=new ViewHolder();
			holder.tvTitle		=(TextView)v.findViewById(R.id.tv_info_title);
			holder.imgFileIcon	=(ImageView)v.findViewById(R.id.img_info_icon);
			v.setTag(holder);
		}

		ViewHolder holder=(ViewHolder)v.getTag();

		JSONObject obj=(JSONObject)_jsonArray.get(position);
		final String title			=JsonUtil.getObject(obj,"title");
		final String content		=JsonUtil.getObject(obj,"contents");
		final String date			=JsonUtil.getObject(obj,"reg_date");
		final String filename		=JsonUtil.getObject(obj,"file_name");
		final String fileurl		=JsonUtil.getObject(obj,"file_url");
		final String imgname		=JsonUtil.getObject(obj,"image_name");
		final String imgurl			=JsonUtil.getObject(obj,"image_url");
		final String thumbImgUrl =JsonUtil.getObject(obj,"image_url_t");
		final String article_type	=JsonUtil.getObject(obj,"article_type");

		holder.tvTitle.setText(title);

		// INVISIBLE keeps the icon's space, so titles line up whether or not a file is attached.
		if(fileurl.equals(""))
			holder.imgFileIcon.setVisibility(View.INVISIBLE);
		else
			holder.imgFileIcon.setVisibility(View.VISIBLE);

		v.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Unlike the notice feed, no position or article_id extras are sent; the result
				// still returns under request code 2814.
				Intent intent = new Intent(_activity, NoticeSubActivity.class); 
				intent.putExtra("info", true);
				intent.putExtra("title", title);
				intent.putExtra("Contents", content);
				intent.putExtra("Date", date);
				intent.putExtra("filename", filename);
				intent.putExtra("fileurl", fileurl);
				intent.putExtra("imgname", imgname);
				intent.putExtra("imgurl", imgurl);
				intent.putExtra("thumbImgUrl", thumbImgUrl);
				intent.putExtra("article_type", article_type);

				_activity.startActivityForResult(intent, 2814);
			}
		});

		return v;
	}
}
