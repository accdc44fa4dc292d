/*
 * Binds a JSON array of reply records to ListView rows, showing the most recently appended records
 * first. getView fetches each record through getItem, which reads the array back to front. It then
 * fills a cached ViewHolder with the commenter's name, the formatted date, an avatar loaded
 * through the shared image loader, and the comment text. When the text contains a pipe, it is
 * split into an addressee and a message. add appends to the same array the adapter reads, so the
 * new record appears on the next refresh.
 */
package com.lorritia.smartnotice.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorritia.smartnotice.R;
import com.lorritia.smartnotice.interfaces.IFSendEventData;
import com.lorritia.smartnotice.util.DateUtil;
import com.lorritia.smartnotice.util.JsonUtil;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class SNReplyBaseAdapter extends BaseAdapter {
	private Activity _activity;
	private ImageLoader imageLoader;
	private JSONArray _jsonArray;

	private DisplayImageOptions options;

	public SNReplyBaseAdapter() {
	}

	public SNReplyBaseAdapter(Activity activity, JSONArray arr) {
		_activity = activity;
		_jsonArray = arr;
		imageLoader = ImageLoader.getInstance();
	}

	public SNReplyBaseAdapter(Activity activity, JSONArray arr, IFSendEventData callback) {
		_activity = activity;
		_jsonArray = arr;

		// Loading, empty-URI and failed loads all show the same placeholder drawable. Decoded
		// images are cached in memory and on disk, and RGB_565 uses two bytes per pixel instead of
		// four.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.basics_photo)
				.showImageForEmptyUri(R.drawable.basics_photo)
				.showImageOnFail(R.drawable.basics_photo).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		imageLoader = ImageLoader.getInstance();
	}

	public int getCount() {

		return _jsonArray.size();

	}

	public Object getItem(int position) {
		// Reverses the order. With 5 entries, position 0 reads index 4 and position 4 reads index
		// 0, so the last record added appears first.
		return _jsonArray.get((getCount() - 1) - position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Appends at the end of the array, which getItem maps to position 0.
	 */
	public void add(JSONObject obj) {
		_jsonArray.add(obj);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;
		if (v == null) {
			v = LayoutInflater.from(_activity).inflate(R.layout.notice_reply_item,
					parent, false);
			holder = new ViewHolder();
			holder.tvMessage = (TextView) v.findViewById(R.id.tv_reply_comment);
			holder.tvDate = (TextView) v.findViewById(R.id.tv_reply_date);
			holder.tvName = (TextView) v.findViewById(R.id.tv_reply_name);
			holder.tvFriendName = (TextView) v.findViewById(R.id.tv_reply_friend_name);
			holder.imgUserImg = (ImageView) v.findViewById(R.id.img_reply_icon);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		JSONObject obj = (JSONObject) getItem(position);
		
		String comment_text = JsonUtil.getObject(obj, "comment_text");
		String name = JsonUtil.getObject(obj, "name");
		String photo_url = JsonUtil.getObject(obj, "photo_url");
		String reg_date = JsonUtil.getObject(obj, "reg_date");
		
		// A pipe splits the text into a name for the friend-name view and a message. "A|hi" shows
		// "A" and " hi". "A|" splits to one part because trailing empty strings are dropped, so
		// the message is cleared. "A|b|c" shows only "b".
		if(comment_text.contains("|")) {
			String[] arr_comment = comment_text.split("\\|");
			
			holder.tvFriendName.setText(arr_comment[0]);
			holder.tvFriendName.setVisibility(View.VISIBLE);
			
			if(arr_comment.length > 1) {
				holder.tvMessage.setText(" " + arr_comment[1]);
			} else {
				holder.tvMessage.setText("");
			}
		} else {
			// A recycled row may still hold a friend name from an earlier binding, so it is
			// cleared and hidden here.
			holder.tvFriendName.setText("");
			holder.tvFriendName.setVisibility(View.GONE);
			holder.tvMessage.setText(comment_text);
		}
				
		imageLoader.displayImage(photo_url, holder.imgUserImg, options);
		holder.tvName.setText(name);
		holder.tvDate.setText(DateUtil.getSimpleFormatDate(reg_date));

		return v;
	}

	private class ViewHolder {
		private ImageView imgUserImg;
		private TextView tvName;
		private TextView tvFriendName;
		private TextView tvDate;		
		private TextView tvMessage;
	}
}
