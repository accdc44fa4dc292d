/*
 * Binds notice items from a JSONArray into feed rows with a category label and icon, a formatted
 * date, content text, an optional 200dp image and a file icon. Tapping a row opens
 * NoticeSubActivity with the item's fields. The share button starts ASyncTaskGetContent, which
 * shows a spinner dialog and posts a request built from the job id, article id and article type.
 * On a usable reply it saves the image the row shows to Downloads and opens a dialog with
 * messenger, SMS and email share buttons. The spinner dialog lives in a field: onPreExecute
 * creates it and onPostExecute dismisses it.
 */
package com.lorritia.smartnotice.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cuubonandroid.sugaredlistanimations.GPlusListAdapter;
import com.cuubonandroid.sugaredlistanimations.SpeedScrollListener;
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

public class SNBaseAdapter extends GPlusListAdapter {

	/**
	 * Used for inflating views, starting activities, showing dialogs and toasts, and reading
	 * preferences.
	 */
	private Activity _activity;
	/**
	 * The same array object is handed to the superclass, so entries appended through add() are
	 * seen by both.
	 */
	private JSONArray _jsonArray;
	/**
	 * Created in onPreExecute and dismissed in onPostExecute of ASyncTaskGetContent.
	 */
	private ProgressDialog _progressdlg;
    /**
     * Shared ImageLoader singleton that does the row image loading.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    
    
	public SNBaseAdapter(Activity activity, Context context, JSONArray arr, SpeedScrollListener scrollListener) {
	
		super(context, scrollListener,arr);
		_activity= activity;
		_jsonArray =arr;
		// RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888. EXIF parameters are honoured,
		// so rotated photos display upright.
		options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_stub) // 로딩중 보여주는 그림
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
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
		// The row position doubles as the id, so ids are not stable once items are inserted or
		// removed.
		return position;
	}

	public void add(JSONObject obj){
		// Appends only and does not notify the list, so the caller must call notifyDataSetChanged
		// to show the new row.
		_jsonArray.add(obj);
	}
	
	/**
	 * Caches a row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	private class ViewHolder
	{
		private TextView tvTitle;
		private TextView tvDate;
		private LinkEllipseTextView tvContent;
		private TextView tvReply;
		private ImageView imgFileIcon;
		private ImageView imgContent;
		private ImageView imgReplyIcon;
		private ImageView imgType;
		private Button shareBtn;
	}

	@Override
	protected View getRowView(final int position, View convertView, ViewGroup parent) {
		
		final int pos = position;
		View v = convertView;
		ViewHolder holder;
		
		// A null convertView means no recycled row is available, so a new one is inflated and its
		// holder is attached.
		if(v==null)
		{
			LayoutInflater inflate = LayoutInflater.from(_activity);
			v = inflate.inflate(R.layout.notice_common_item, parent, false);
			
			holder = new ViewHolder();
			
			holder.tvTitle 	    = (TextView)v.findViewById(R.id.tv_notice_title);
			holder.tvDate 	    = (TextView)v.findViewById(R.id.tv_notice_date);
			holder.tvContent 	= (LinkEllipseTextView)v.findViewById(R.id.tv_notice_content_ellipse);
			holder.imgContent 	= (ImageView)v.findViewById(R.id.img_notice_content);
			holder.imgFileIcon	= (ImageView)v.findViewById(R.id.img_notice_file_icon);
			holder.imgType      = (ImageView)v.findViewById(R.id.img_notice_type_icon);
			holder.tvReply 	    = (TextView)v.findViewById(R.id.tv_notice_comment_count);
			holder.imgReplyIcon = (ImageView)v.findViewById(R.id.img_notice_reply_icon);
			holder.shareBtn     = (Button)v.findViewById(R.id.share_btn);
			
			v.setTag(holder);
		}
		else
		{	
			holder = (ViewHolder) v.getTag();
		}
		
		JSONObject obj = (JSONObject) _jsonArray.get(position);
		
		final String title 	          = JsonUtil.getObject(obj,"title");
		final String content 		  = JsonUtil.getObject(obj,"contents");
		final String date 			  = JsonUtil.getObject(obj,"reg_date");
		final String filename 		  = JsonUtil.getObject(obj,"file_name");
		final String fileurl 		  = JsonUtil.getObject(obj,"file_url");
		final String imgname 		  = JsonUtil.getObject(obj,"image_name");
		final String imgurl 		  = JsonUtil.getObject(obj,"image_url");
		final String thumbImgUrl      = JsonUtil.getObject(obj,"image_url_t");
		final String article_id       = JsonUtil.getObject(obj,"article_id");
		final String article_type     = JsonUtil.getObject(obj,"article_type");
		final String comment_count    = JsonUtil.getObject(obj,"comment_count");
		
		// Reply count and icon are made visible on every bind because a recycled row may still
		// have them hidden from a notify-type item.
		holder.tvReply.setText(comment_count);
		holder.tvReply.setVisibility(View.VISIBLE);
		holder.imgReplyIcon.setVisibility(View.VISIBLE);
		
		// The title view shows a category label chosen by article_type, not the item's title
		// field, which is only passed on tap. If no branch matches, the label and type icon keep
		// whatever the recycled row last showed.
		if(article_type.equals(Global.ARTICLE_TYPE_NOTICE)){
			holder.tvTitle.setText(Global.TITLE_NOTICE);
			holder.imgType.setImageResource(R.drawable.ico_total_notification);
		}else if(article_type.equals(Global.ARTICLE_TYPE_INFO)){
			holder.tvTitle.setText(Global.TITLE_INFO);
			holder.imgType.setImageResource(R.drawable.ico_exam);
		}else if(article_type.equals(Global.ARTICLE_TYPE_NOTIFY)){
			holder.tvTitle.setText(Global.TITLE_NOTIFICATION);
			holder.imgType.setImageResource(R.drawable.ico_total);
			// Both notify types hide the reply count and icon.
			holder.tvReply.setVisibility(View.GONE);
			holder.imgReplyIcon.setVisibility(View.GONE);
		}else if(article_type.equals(Global.ARTICLE_TYPE_ACDM_NOTIFY)){
			holder.tvTitle.setText(Global.TITLE_ACDM_NOTIFICATION);
			holder.imgType.setImageResource(R.drawable.ico_notification);
			holder.tvReply.setVisibility(View.GONE);
			holder.imgReplyIcon.setVisibility(View.GONE);
		}else if(article_type.equals(Global.ARTICLE_TYPE_ACDM_NOTICE)){
			holder.tvTitle.setText(Global.TITLE_ACDM_NOTICE);
			holder.imgType.setImageResource(R.drawable.ico_notice);
			// The two academic types format the date with getAcadFormatDate; every other type
			// falls through to getSimpleFormatDate below, so the date is set once per bind.
			holder.tvDate.setText(DateUtil.getAcadFormatDate(date));
		}else if(article_type.equals(Global.ARTICLE_TYPE_ACDM_INFO)){
			holder.tvTitle.setText(Global.TITLE_ACDM_INFO);
			holder.imgType.setImageResource(R.drawable.ico_exam);
			holder.tvDate.setText(DateUtil.getAcadFormatDate(date));
		}
		
		if(!article_type.equals(Global.ARTICLE_TYPE_ACDM_NOTICE)
			&&!article_type.equals(Global.ARTICLE_TYPE_ACDM_INFO))
		holder.tvDate.setText(DateUtil.getSimpleFormatDate(date));
		
		holder.tvContent.setText(content);
		
		// Reads the same key as thumbImgUrl.
		final String image_url_t = JsonUtil.getObject(obj,"image_url_t");
		
		// 썸네일이 없으면 원본 이미지 사용
		final String current_image_url  = image_url_t.isEmpty() ? imgurl : image_url_t;
		// These finals are captured by the share listener, so the task later reads the bitmap from
		// this exact ImageView.
		final String current_image_name = imgname;
		final ImageView current_image_view = holder.imgContent;
        
		
        // A height of 0 collapses the image area when the item has no image.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0);
		
		if(!current_image_url.isEmpty())
		{
	        // With an image, the height is fixed at 200dp converted to pixels, and the loader
	        // fills the view asynchronously, showing the stub until it finishes.
	        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
	        		 (int) DPUtil.getInstance(_activity).dp2px(200f));
            holder.imgContent.setLayoutParams(params1);
            
			imageLoader.displayImage(current_image_url, holder.imgContent, options);
		}
		else
		{
			holder.imgContent.setLayoutParams(params);
			// Clears the bitmap a recycled row may still hold from another item.
			holder.imgContent.setImageBitmap(null);
		}
		
		if(fileurl.isEmpty()){
			holder.imgFileIcon.setVisibility(View.GONE);
		}else{
			holder.imgFileIcon.setVisibility(View.VISIBLE);
		}
		
		// The listener is replaced on every bind so it captures this item's values. "info" false
		// and the position and article_id extras set this apart from the info list; the result
		// returns to the activity under request code 2814.
		v.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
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
				intent.putExtra("thumbImgUrl", thumbImgUrl);
				intent.putExtra("article_type", article_type);
				intent.putExtra("article_id", article_id);		
				_activity.startActivityForResult(intent, 2814);
			}
		});
		

		// Each tap starts a new task; the dialog shown in onPreExecute is not cancelable, which
		// blocks further taps until the reply arrives.
		holder.shareBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				ASyncTaskGetContent aSyncTaskGetContent = new ASyncTaskGetContent(
						current_image_url, current_image_view, current_image_name);
				// The array order is fixed: index 0 is the job id passed to HttpUtil, index 1 the
				// article id and index 2 the article type.
				aSyncTaskGetContent.execute(new String[]{Global.NOTICE_DETAIL_JOB_ID,article_id,article_type});
			}
		});
		return v;
	}	
	
	/**
	 * Fetches the article detail off the UI thread, then builds the share dialog on the UI thread.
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
			
			// Not cancelable with back, so onPostExecute's dismiss is the only way it closes.
			_progressdlg = new ProgressDialog(_activity);
			_progressdlg.setProgressStyle(ProgressDialog.STYLE_SPINNER); // 프로그래스바 스타일을 스피너 모양으로 설정함
			_progressdlg.setMessage("Loading");  // 다이얼로그에 표시될 메시지 설정 
			_progressdlg.setCancelable(false);	 // back버튼으로 취소할수없음	
			_progressdlg.show(); 				 // 프로그래스 다이얼로그 보이기
			
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			
			String result = null;
			
			try {
				
				// Recipient id is read from preferences and sent with every detail request.
				final String recipient_id = PrefUtil.getInstance(_activity).getStringPref(Global.RECIPIENT_ID);
				
				JSONObject sendParam = new JSONObject();
				sendParam.put("recipient_id", recipient_id);
				sendParam.put("article_id", params[1]);
				sendParam.put("article_type", params[2]);
				sendParam.put("info_yn", "Y");
				// The "info_yn" flag and an empty min_comment_id are sent as constants for the
				// share request.
				sendParam.put("min_comment_id", "");
				
				// An IOException leaves result null, which onPostExecute reports with the retry
				// toast.
				result = HttpUtil.connection(params[0], sendParam, _activity);
				
			} catch (IOException e) {
				
				e.printStackTrace();
			}
			
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			
			super.onPostExecute(result);
			
			// Dismissed before any branch, so the spinner closes whatever the outcome.
			_progressdlg.dismiss();
			
			// Null or empty replies and the SERVER_FAIL and NETWORK_FAIL sentinel strings each get
			// their own toast; anything else is parsed as JSON.
			if ( result == null || result.equals("") ) {
				
				Toast.makeText(_activity, _activity.getString(R.string.share_retry_msg), Toast.LENGTH_SHORT).show();									
				
			} else if(result.equals(Global.SERVER_FAIL)) {
				Toast.makeText(_activity, _activity.getString(R.string.server_fail_notice), Toast.LENGTH_SHORT).show();
			} else if(result.equals(Global.NETWORK_FAIL)) {
				Toast.makeText(_activity, _activity.getString(R.string.network_fail_notice), Toast.LENGTH_SHORT).show();
			} else {
				
				JSONParser parser = new JSONParser();
				
				try {

					Object obj = parser.parse(result);
					JSONObject jsonObj = (JSONObject) obj;
					JSONObject infoObj = JsonUtil.getJSONObject(jsonObj,"info");
					final String result_code = JsonUtil.getObject(jsonObj,"result_code");
					final String result_message = JsonUtil.getObject(jsonObj,"result_message");

					// The result code is handed to CommonUtil before checking for "info", so it is
					// processed even when no data follows.
					CommonUtil.common_code_result(result_code, result_message, _activity);

					if(infoObj==null)
					{
						Toast.makeText(_activity, _activity.getString(R.string.common_no_data), Toast.LENGTH_SHORT).show();;				
					}
					else
					{   
						String title = JsonUtil.getObject(infoObj,"title");
						String contents = JsonUtil.getObject(infoObj,"contents");
						
						Uri uri = null ;
						
						// An image is attached only when the row had an image URL, and the URI can
						// still be null if the drawable is not a bitmap or saving fails.
						if (!current_image_url.isEmpty()) {

							uri = getLocalBitmapUri(current_image_view, current_image_name);
						}
						
						showSendMessageAlert(title,contents,uri);
					}

				}catch (ParseException e) {

					e.printStackTrace();
					Toast.makeText(_activity, _activity.getString(R.string.share_retry_msg), Toast.LENGTH_SHORT).show();

				}catch (OutOfMemoryError e) {

					// Out-of-memory during parsing or saving is logged and swallowed, so no share
					// dialog appears.
					LogUtil.e(Global.TAG, "OutOfMemoryError: " + e.getMessage());

					e.printStackTrace();

				}catch (Exception e) {

					LogUtil.e(Global.TAG, "Exception: " + e.getMessage());

					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Shows a share dialog; each button builds its own intent from the subject, text and optional
	 * image URI.
	 */
	private void showSendMessageAlert(final String extraSubject,final String extraText,final Uri extraStream) {

		View view = _activity.getLayoutInflater().inflate(R.layout.dialog_share, null);

		// XML dialog 내의 Object
		final Button btn_close = (Button) view.findViewById(R.id.btn_close);
		Button btn_send_kakao  = (Button) view.findViewById(R.id.btn_send_kakao);
		Button btn_send_sms    = (Button) view.findViewById(R.id.btn_send_sms);
		Button btn_send_email  = (Button) view.findViewById(R.id.btn_send_email);

		btn_send_kakao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try {

					 Intent intent = new Intent(android.content.Intent.ACTION_SEND);
					 intent.setType("text/plain");
					 intent.putExtra(android.content.Intent.EXTRA_TEXT, extraText);
					 // Pinning the package routes the text straight to one messenger app. If it is
					 // not installed, ActivityNotFoundException shows a toast asking the user to
					 // install it. Only the text is sent, without subject or image.
					 intent.setPackage("com.kakao.talk");
					 _activity.startActivity(intent);

				} catch (ActivityNotFoundException anfe) {

					anfe.printStackTrace();
					Toast.makeText(_activity, "카카오톡을 설치해주세요.", Toast.LENGTH_SHORT).show();
				}
			}
		});

		btn_send_sms.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// mms 앱 패키지 찾기
				Intent mmsIntent = new Intent(Intent.ACTION_VIEW);
				mmsIntent.setData(Uri.parse("mmsto:"));
				// Finds apps that handle "mmsto:" and takes the first whose package name contains
				// "mms". If none match, packageName ends as the last entry's package, and with an
				// empty list it stays "".
				List<ResolveInfo> list = _activity.getPackageManager().queryIntentActivities(mmsIntent, 0);
				
				int count = list.size();
				String packageName = "";
				
				for (int i = 0; i < count; i++) {
					
					ResolveInfo firstInfo = list.get(i);
					packageName = firstInfo.activityInfo.applicationInfo.packageName;
					
					LogUtil.d(Global.TAG, "packageName = " + packageName);
					
					if (packageName.contains("mms")) {

						break;
					}
				}
				
				// 문자 보내기
				Intent intent = new Intent(Intent.ACTION_SEND);
				
				intent.putExtra("sms_body", extraText);
				intent.setType("image/*");
				intent.setPackage(packageName);
				
				if(extraStream!=null)
					intent.putExtra(Intent.EXTRA_STREAM, extraStream);
				
				try {
					_activity.startActivity(intent);
				} catch (ActivityNotFoundException anfe) {
					anfe.printStackTrace();
				}
			}
		});
		
		btn_send_email.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {

				// ACTION_SENDTO with a "mailto:" URI limits the chooser to email apps.
				final Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse("mailto:"));
				intent.putExtra(Intent.EXTRA_SUBJECT, extraSubject);
				intent.putExtra(Intent.EXTRA_TEXT, extraText);
				
				if(extraStream!=null)
					intent.putExtra(Intent.EXTRA_STREAM, extraStream);
				
				try {
					_activity.startActivity(intent);
				} catch (ActivityNotFoundException anfe) {
					anfe.printStackTrace();
				}
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
		builder.setView(view);// 다이얼로그에 inflate한 view 를 담음
		// show() returns the dialog, which the close button needs in order to dismiss it, so its
		// listener is set afterwards.
		final AlertDialog alert = builder.show();

		btn_close.setOnClickListener(new View.OnClickListener() {// 닫기 버튼 리스너

			@Override
			public void onClick(View v) {

				alert.dismiss();
			}
		});
	}
	
	/**
	 * Saves the bitmap currently shown in imageView as a PNG in the public Downloads directory and
	 * returns a file URI. Returns null if the drawable is not a BitmapDrawable, and also when
	 * writing fails.
	 */
	private Uri getLocalBitmapUri(ImageView imageView, String imageName) {
        // Extract Bitmap from ImageView drawable
        Drawable drawable = imageView.getDrawable();
        Bitmap bmp = null;
        
        if (drawable instanceof BitmapDrawable){

            bmp = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
            
        } else {
        	
            return null;
        }
        
        // Store image in the public Downloads directory
        Uri bmpUri = null;
        
        try {        	
  
        	// A null or empty name becomes "share_image_" plus the current millisecond time plus
        	// ".png".
        	if (imageName == null) {

        		imageName = "share_image_" + System.currentTimeMillis() +".png";
        		
        	} else {
        		
        		if(imageName.isEmpty()) {
        			
        			imageName = "share_image_" + System.currentTimeMillis() +".png";
        		}
        	}
        	
        	// A file with the same name already in Downloads is overwritten.
        	File file =  new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), imageName);
        	file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            // The quality argument 90 has no effect for PNG, which is lossless.
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            
            LogUtil.i(Global.TAG, "file name : " + file.getName());
            
            bmpUri = Uri.fromFile(file);
	        
        } catch (IOException e) {
        	
            e.printStackTrace();
        }
        
        return bmpUri;
    }
}
