/*
 * Binds a JSON array of notice items to list rows. Each row shows a type label and icon, a
 * formatted date, the content text, an optional image loaded through Universal Image Loader, and a
 * file icon when the item has a file URL. Tapping a row opens NoticeSubActivity with the item's
 * fields. Tapping share runs an AsyncTask that fetches the article detail over HTTP. If the row
 * has an image, the task saves the shown bitmap to the public Downloads folder, then opens a
 * dialog with messenger, MMS and email share buttons. The progress dialog field is shared between
 * that task's pre- and post-execute callbacks.
 */
package com.lorritia.smartnotice.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorritia.smartnotice.NoticeSubActivity;
import com.lorritia.smartnotice.R;
import com.lorritia.smartnotice.common.Global;
import com.lorritia.smartnotice.net.HttpUtil;
import com.lorritia.smartnotice.util.CommonUtil;
import com.lorritia.smartnotice.util.DPUtil;
import com.lorritia.smartnotice.util.DateUtil;
import com.lorritia.smartnotice.util.JsonUtil;
import com.lorritia.smartnotice.util.LogUtil;
import com.lorritia.smartnotice.util.PrefUtil;
import com.lorritia.smartnotice.view.LinkEllipseTextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class GingerBaseAdapter extends BaseAdapter {
	
	/**
	 * Created in onPreExecute and dismissed in onPostExecute; it lives on the adapter so both
	 * callbacks reach the same dialog.
	 */
	private ProgressDialog _progressdlg;
	private Activity _activity;
	private JSONArray _jsonArray;
	/**
	 * Process-wide loader singleton; every row's image request goes through it with the options
	 * built in the constructor.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance(); 
	private DisplayImageOptions options;
		
	/**
	 * The array is stored by reference, not copied, so add() and any outside change to it show up
	 * in getCount and getView.
	 */
	public GingerBaseAdapter(Activity anActivity, Context aContext, JSONArray jsonArray) {
		_activity      = anActivity;
		_jsonArray     = jsonArray;
		// Rows show the stub drawable while loading, images are cached in memory and on disk, and
		// EXIF orientation is honored. RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888,
		// halving bitmap memory at the cost of alpha.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_stub)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}

	public int getCount() { return _jsonArray.size(); }

	public Object getItem(int position) {return _jsonArray.get(position); }

	/**
	 * Rows have no stable ids; the position doubles as the id.
	 */
	public long getItemId(int position) { return position; }

	/**
	 * Appends to the shared array only; this method does not notify observers, so the list is not
	 * redrawn by this call alone.
	 */
	public void add(JSONObject obj) { _jsonArray.add(obj); }
	
	/**
	 * Builds and shows the share dialog; portalUri may be null, in which case the MMS and email
	 * buttons send text without an attachment. The close listener is wired after builder.show()
	 * because it needs the AlertDialog that show() returns.
	 */
	private void showSendMessageAlert(final String title,final String text, final Uri portalUri) {
		View mShareView = _activity.getLayoutInflater().inflate(R.layout.dialog_share, null);
		
		Button btn_close = (Button) mShareView.findViewById(R.id.btn_close);
		Button btn_send_kakao = (Button) mShareView.findViewById(R.id.btn_send_kakao);
		Button btn_send_sms = (Button) mShareView.findViewById(R.id.btn_send_sms);
		Button btn_send_email = (Button) mShareView.findViewById(R.id.btn_send_email);
		
		// Sends plain text straight to one fixed messenger package; if that app is not installed,
		// startActivity throws ActivityNotFoundException and a short toast is shown instead.
		btn_send_kakao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				  try {
					Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
				    sendIntent.setType("text/plain");
				    sendIntent.putExtra(Intent.EXTRA_TEXT, text);
				    sendIntent.setPackage("com.kakao.talk");
				    _activity.startActivity(sendIntent);
				  } catch (ActivityNotFoundException anfe) {
					  anfe.printStackTrace();
					  Toast.makeText(_activity, "카카오톡을 설치해주세요.", Toast.LENGTH_SHORT).show(); 
				  }
			}
		});
		
		btn_send_sms.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Asks the package manager which activities handle an mmsto: view intent, to pick
				// one package to target directly below.
				Intent mmsIntent = new Intent(Intent.ACTION_VIEW);
				mmsIntent.setData(Uri.parse("mmsto:"));
				PackageManager pm = _activity.getPackageManager();
				List<ResolveInfo> resolveInfos = pm.queryIntentActivities(mmsIntent, 0);
				
				String packageName = "";
				
				// Prefer an MMS-capable app; otherwise the last candidate is used
				for (int i = 0; i < resolveInfos.size(); i++) {
					ResolveInfo ri = resolveInfos.get(i);
					packageName = ri.activityInfo.applicationInfo.packageName;
					LogUtil.d(Global.TAG, "packageName = " + packageName);
					if(packageName.contains("mms")) {
						break;
					}
				}
				
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.putExtra("sms_body", text);
				intent.setType("image/*");
				intent.setPackage(packageName);
				if(portalUri != null)
					intent.putExtra(Intent.EXTRA_STREAM, portalUri);
				try {
					_activity.startActivity(intent);
				} catch (ActivityNotFoundException anfe) {
					anfe.printStackTrace();
				}
			}
		});
		
		btn_send_email.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// ACTION_SENDTO with a mailto: URI limits the target to email apps; subject and
				// body come from the fetched detail.
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
				intent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
				intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
				if(portalUri != null)
					intent.putExtra(Intent.EXTRA_STREAM, portalUri);
				try {
					_activity.startActivity(intent);
				} catch (ActivityNotFoundException anfe) {
					anfe.printStackTrace();
				}
			}
		});
		
		AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
		builder.setView(mShareView);
		
		final AlertDialog alert = builder.show();

		btn_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				alert.dismiss();
			}
		});
	}
	
	private Uri getLocalBitmapUri(ImageView imageview, String image_name){
		Uri bmpUri = null;
		if (imageview.getDrawable() instanceof BitmapDrawable) {
			BitmapDrawable bmpDrawable = ((BitmapDrawable) imageview.getDrawable());
			Bitmap bmp = bmpDrawable.getBitmap();
			
			// A null or empty name is replaced by share_image_<current millis>.png.
			if(image_name == null)
				image_name = "share_image_" + System.currentTimeMillis() + ".png";
			
		    if(image_name.isEmpty()) {
				image_name = "share_image_" + System.currentTimeMillis() + ".png";
			}
			
			try {
				File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
				File file =  new File(downloadDir, 
			        			 image_name);
				// The name comes from the item data and could hold separators or "..". If the
				// resolved path does not sit directly under Downloads, a timestamped name is used
				// instead. For example, "../x.png" resolves to the parent of Downloads and fails
				// the prefix check.
				if (!file.getCanonicalPath().startsWith(downloadDir.getCanonicalPath() + File.separator)) {
					file = new File(downloadDir, "share_image_" + System.currentTimeMillis() + ".png");
				}
				file.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(file);
				// PNG is lossless, so Bitmap.compress ignores the quality value 90 for this
				// format.
				bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
				out.close();
			    
				LogUtil.i(Global.TAG, "file name : " + file.getName());
				bmpUri = Uri.fromFile(file);
				
			} catch (IOException e) {
			     e.printStackTrace();
			}
		}
		return bmpUri;
	}
	
	/**
	 * Reuses convertView through the ViewHolder stored in its tag, so the child lookups run only
	 * when a row is first inflated. Every field is set again for each position because a recycled
	 * view still holds the previous item's state.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		 final int pos = position;

		 final ViewHolder holder;
		 
		 View v = convertView;
		 
		 if (v == null) {
			 
			 LayoutInflater inflate = LayoutInflater.from(_activity);
			 v = inflate.inflate(R.layout.notice_common_item, parent, false);
			 
		     holder = new ViewHolder();
		     
		     holder.tvTitle = (TextView) v.findViewById(R.id.tv_notice_title);
		     holder.tvDate = (TextView) v.findViewById(R.id.tv_notice_date);
		     holder.tvContent = (LinkEllipseTextView) v.findViewById(R.id.tv_notice_content_ellipse);
		     holder.imgContent = (ImageView) v.findViewById(R.id.img_notice_content);
		     holder.imgFileIcon = (ImageView) v.findViewById(R.id.img_notice_file_icon);
		     holder.imgType = (ImageView)v.findViewById(R.id.img_notice_type_icon);
		     holder.tvReply = (TextView)v.findViewById(R.id.tv_notice_comment_count);
		     holder.imgReplyIcon = (ImageView)v.findViewById(R.id.img_notice_reply_icon);
		     holder.shareBtn = (Button)v.findViewById(R.id.share_btn);
		     
		     v.setTag(holder);
		     
		 } else {
			 holder = (ViewHolder) v.getTag();
		 }
		 
		 final JSONObject obj = (JSONObject) _jsonArray.get(position);
		 
		 final String title    = JsonUtil.getObject(obj, "title");
		 final String content  = JsonUtil.getObject(obj, "contents");
		 final String date     = JsonUtil.getObject(obj, "reg_date");
		 
		 final String filename = JsonUtil.getObject(obj, "file_name");
		 final String fileurl  = JsonUtil.getObject(obj, "file_url");
		 
		 final String imgname  = JsonUtil.getObject(obj, "image_name");
		 final String imgurl   = JsonUtil.getObject(obj, "image_url");
		 final String thumbImgUrl  = JsonUtil.getObject(obj, "image_url_t");
		 
		 final String article_id   = JsonUtil.getObject(obj, "article_id");
		 final String article_type = JsonUtil.getObject(obj, "article_type");
		 
		 final String comment_count = JsonUtil.getObject(obj, "comment_count");
		 
		 holder.tvReply.setText(comment_count);
		 
		 // Reset to visible first, because a recycled row may have had these hidden by one of the
		 // notify-type branches below.
		 holder.tvReply.setVisibility(View.VISIBLE);
		 holder.imgReplyIcon.setVisibility(View.VISIBLE);
		 
		 // Picks the label and icon by article type. The two academic types also set the date here
		 // using the academic date format.
		 if (article_type.equals(Global.ARTICLE_TYPE_NOTICE)) {
			holder.tvTitle.setText(Global.TITLE_NOTICE);
			holder.imgType.setImageResource(R.drawable.ico_total_notification);
			
		 } else if (article_type.equals(Global.ARTICLE_TYPE_INFO)) {
			holder.tvTitle.setText(Global.TITLE_INFO);
			holder.imgType.setImageResource(R.drawable.ico_exam);
			 
		 } else if (article_type.equals(Global.ARTICLE_TYPE_NOTIFY)) {
			holder.tvTitle.setText(Global.TITLE_NOTIFICATION);
			holder.imgType.setImageResource(R.drawable.ico_total);
			
			holder.tvReply.setVisibility(View.GONE);
			holder.imgReplyIcon.setVisibility(View.GONE);
			 
		 } else if(article_type.equals(Global.ARTICLE_TYPE_ACDM_NOTIFY)) {
			holder.tvTitle.setText(Global.TITLE_ACDM_NOTIFICATION);
			holder.imgType.setImageResource(R.drawable.ico_notification);
			
			holder.tvReply.setVisibility(View.GONE);
			holder.imgReplyIcon.setVisibility(View.GONE);
			 
		 } else if(article_type.equals(Global.ARTICLE_TYPE_ACDM_NOTICE)) {
			holder.tvTitle.setText(Global.TITLE_ACDM_NOTICE);
			holder.imgType.setImageResource(R.drawable.ico_notice);
			holder.tvDate.setText(com.lorritia.smartnotice.util.DateUtil.getAcadFormatDate(date));
			 
		 } else if(article_type.equals(Global.ARTICLE_TYPE_ACDM_INFO)) {
			holder.tvTitle.setText(Global.TITLE_ACDM_INFO);
			holder.imgType.setImageResource(R.drawable.ico_exam);
			holder.tvDate.setText(com.lorritia.smartnotice.util.DateUtil.getAcadFormatDate(date));
		 }
		 
		 // Every other type gets the simple date format, so the date is written exactly once per
		 // bind.
		 if(!article_type.equals(Global.ARTICLE_TYPE_ACDM_NOTICE) && !article_type.equals(Global.ARTICLE_TYPE_ACDM_INFO))
			 holder.tvDate.setText(com.lorritia.smartnotice.util.DateUtil.getSimpleFormatDate(date));
		 
		 holder.tvContent.setText(content);
		 
		 // Prefer the thumbnail, fall back to the full image
		 String image_url_t = JsonUtil.getObject(obj, "image_url_t");
		 if(image_url_t.isEmpty())
			 image_url_t = imgurl;
		 
		 // Zero height collapses the image view for items without an image.
		 LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
				 																	0);
		 
		 // Final copies captured by the share listener, so the task later saves the image of this
		 // row's view.
		 final String current_image_url = image_url_t;
		 final String current_image_name = imgname;
		 final ImageView current_image_view = holder.imgContent;
		 
		 // With an image, the view gets a fixed height of 200 dp converted to pixels by DPUtil
		 // before loading.
		 if(!current_image_url.isEmpty()) {
			LinearLayout.LayoutParams params1 = 
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							(int) DPUtil.getInstance(_activity).dp2px(200.0F));
			 holder.imgContent.setLayoutParams(params1);
			 imageLoader.displayImage(current_image_url, holder.imgContent,options);
		 } else {
			 holder.imgContent.setLayoutParams(params);
			 // Clears the bitmap so a recycled row does not keep showing the previous item's
			 // image.
			 holder.imgContent.setImageBitmap(null);
		 }
		 
		 // The file icon depends only on whether a file URL is present; the file name is not
		 // checked.
		 if(fileurl.isEmpty()) {
			 holder.imgFileIcon.setVisibility(View.GONE);
		 } else {
			 holder.imgFileIcon.setVisibility(View.VISIBLE);
		 }
		 
		 // Passes the row's fields to the detail screen. The "info" extra is always false from
		 // this list.
		 v.setOnClickListener(new View.OnClickListener() {
			 
			 @Override
			 public void onClick(View v) {
				 Intent intent = new Intent(_activity, NoticeSubActivity.class);
				 
				 intent.putExtra("info", false);
				 intent.putExtra("position", pos);
				 intent.putExtra("title", title);
				 intent.putExtra("Contents", content);
				 intent.putExtra("Date", date);
				 intent.putExtra("filename", filename);
				 intent.putExtra("fileurl", fileurl);
				 intent.putExtra("imgname", imgname);
				 intent.putExtra("imgurl", imgurl);
				 intent.putExtra("thumbImgUrl", thumbImgUrl );
				 intent.putExtra("article_type", article_type);
				 intent.putExtra("article_id", article_id);

				 // The caller's onActivityResult must check for this same request code to handle
				 // the result.
				 _activity.startActivityForResult(intent, 2814);
			 }
		 });
		 
		 // A new task runs for each tap. The three arguments are the job id, article id and
		 // article type, and doInBackground reads them as params[0], params[1] and params[2] in
		 // that order.
		 holder.shareBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ASyncTaskGetContent task = new ASyncTaskGetContent(current_image_url, current_image_view, current_image_name);
				task.execute(Global.NOTICE_DETAIL_JOB_ID,article_id, article_type);
			}
		});
		 
		 return v;
	}
	
	private class ViewHolder {
		private TextView tvTitle;
		private TextView tvDate;
		private ImageView imgType;
		private ImageView imgFileIcon;
		private ImageView imgReplyIcon;
		private LinkEllipseTextView tvContent;
		private ImageView imgContent;
		private TextView tvReply;
		private Button shareBtn;
	}
	
	/**
	 * Holds the image URL, view and name captured at tap time. After the detail arrives, it can
	 * save the matching bitmap and build the share dialog.
	 */
	private class ASyncTaskGetContent extends AsyncTask<String, Void, String> {
		private String current_image_url;
		private ImageView current_image_view;
		private String current_image_name;
		
		public ASyncTaskGetContent(String image_url, ImageView imgView, String image_name) {
			current_image_url = image_url;
			current_image_view = imgView;
			current_image_name = image_name;
		}
		
		@Override
		protected void onPreExecute() {
			// The spinner cannot be cancelled, so the user waits until onPostExecute dismisses it.
			_progressdlg = new ProgressDialog(_activity);
			_progressdlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			_progressdlg.setMessage("Loading");
			_progressdlg.setCancelable(false);
			_progressdlg.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String httpResponse = null;
			
			try {
				// The request body is the stored recipient id, the article id and type, info_yn
				// set to "Y", and an empty min_comment_id. An IOException leaves the response
				// null, which ends in the retry toast.
				String recipient_id = PrefUtil.getInstance(_activity).getStringPref(Global.RECIPIENT_ID);
				
				JSONObject sendParam = new JSONObject();
		    	sendParam.put("recipient_id", recipient_id);
		    	sendParam.put("article_id", params[1]);
		    	sendParam.put("article_type", params[2]);
		    	sendParam.put("info_yn", "Y");
		    	sendParam.put("min_comment_id", "");
		    	
		    	httpResponse = HttpUtil.connection(params[0], sendParam, _activity);
		    	
			} catch (IOException e) { 
				e.printStackTrace(); 
			}
			
			return httpResponse;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// Dismissed before any branch, so the spinner is gone whatever the outcome.
			_progressdlg.dismiss();
			
			// The server and network failure markers are checked before parsing. A null or empty
			// response falls through to the final retry toast.
			if(Global.SERVER_FAIL.equals(result)) {
				Toast.makeText(_activity, _activity.getString(R.string.server_fail_notice), Toast.LENGTH_SHORT).show();
			} else if(Global.NETWORK_FAIL.equals(result)) {
				Toast.makeText(_activity, _activity.getString(R.string.network_fail_notice), Toast.LENGTH_SHORT).show();
			} else if(result != null && !(result.equals(""))) {
				JSONParser parser = new JSONParser();
				
				try {
					 JSONObject obj = (JSONObject) parser.parse(result);
					 JSONObject infoObj = JsonUtil.getJSONObject(obj, "info");
					 
					 String result_code = JsonUtil.getObject(obj, "result_code");
					 String result_message = JsonUtil.getObject(obj, "result_message");
					
					 // The result code and message go to the common handler for every parsed
					 // response, before the info object is checked.
					 CommonUtil.common_code_result(result_code, result_message, _activity);
					
					// With no "info" object, a no-data toast is shown and no dialog opens.
					if(infoObj == null) {
						Toast.makeText(_activity, _activity.getString(R.string.common_no_data), Toast.LENGTH_SHORT).show();
					} else {
						String title = JsonUtil.getObject(infoObj, "title");
						String contents = JsonUtil.getObject(infoObj, "contents");
					
						Uri uri = null;
						// The bitmap is saved only when the row had an image URL. Otherwise the
						// Uri stays null and only text is shared. Title and contents come from the
						// server response, not from the row.
						if(!current_image_url.isEmpty()) {
							uri = getLocalBitmapUri(current_image_view, current_image_name);
						}
						
						showSendMessageAlert(title, contents, uri);
					}
				} catch (ParseException e) {
					e.printStackTrace();
					Toast.makeText(_activity, _activity.getString(R.string.share_retry_msg), Toast.LENGTH_SHORT).show();
				} catch (OutOfMemoryError e) {
		            LogUtil.e(Global.TAG, "OutOfMemoryError: " + e.getMessage());
		            e.printStackTrace();
		        } catch (Exception e) {
		            LogUtil.e(Global.TAG, "Exception: " + e.getMessage());
		            e.printStackTrace();
		        }
			} else {
				Toast.makeText(_activity, _activity.getString(R.string.share_retry_msg), Toast.LENGTH_SHORT).show();
			}
		}
		 
	}
}
