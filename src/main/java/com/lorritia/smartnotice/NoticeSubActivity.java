/*
 * Shows one notice article with its paged reply list, and lets the user write or delete replies,
 * share the article, download its image and open its attached file. onCreate reads the article id
 * and type from the intent, builds a ListView whose header holds the article, and starts
 * ASyncTaskListDetail. That task's onPostExecute fills the header and appends the returned
 * comments to _replyArray. It stores the last comment id in _min_comment_id, so the next detail
 * request (the previous-replies button) continues from there. Writing and deleting go through
 * networkConnect(String), which picks a task by the _isWrite flag; on success both reset the
 * paging state and reload from the first page. Every task replaces the shared _progressdlg with
 * its own dialog.
 */
package com.lorritia.smartnotice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.lorritia.smartnotice.adapter.SNReplyBaseAdapter;
import com.lorritia.smartnotice.auth.AuthAgreeActivity;
import com.lorritia.smartnotice.bean.NoticeInfo;
import com.lorritia.smartnotice.common.Global;
import com.lorritia.smartnotice.interfaces.IFNetworkHandle;
import com.lorritia.smartnotice.interfaces.IFSendEventData;
import com.lorritia.smartnotice.net.HttpUtil;
import com.lorritia.smartnotice.util.CommonUtil;
import com.lorritia.smartnotice.util.DateUtil;
import com.lorritia.smartnotice.util.JsonUtil;
import com.lorritia.smartnotice.util.LogUtil;
import com.lorritia.smartnotice.util.PrefUtil;
import com.lorritia.smartnotice.view.DialogActivity;
import com.lorritia.smartnotice.view.ResizableImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class NoticeSubActivity extends FragmentActivity implements OnClickListener, IFNetworkHandle, TextWatcher, IFSendEventData {

	/**
	 * Set to this activity in onCreate and used as the Context inside anonymous listeners and
	 * tasks; initImageLoader reads it, so it must be set first.
	 */
	private Activity _activity;
	private ListView _lv_reply_list;
	private EditText _edt_reply_text;
	private TextView _tv_text_length;
	private Button _btn_reply_confirm;
	private Button _share_btn;
	private ImageView _img_icon_type;
	private ImageView _img_sub_file_icon;
	private ImageView _img_sub_reply_icon;
	private LinearLayout _ll_sub_file;

	private TextView _contents;
	private ResizableImageView _img_contents; 
	private TextView _fileName;
	private LinearLayout _ll_reply;
	private LinearLayout _ll_prev_reply_list;

	/**
	 * Holds at most one map with the comment_id of the reply being answered. An item click fills
	 * it, a tap on one's own reply or a successful write clears it, and ASyncTaskReplyWrite sends
	 * it as tag_comment_list.
	 */
	private ArrayList<HashMap<String, String>> _tag_comment_list;

	private SNReplyBaseAdapter _replyAdapter;

	/**
	 * Task references are kept only so onDestroy can cancel whichever is still running.
	 */
	private ASyncTaskListDetail _asyncDetail;
	private ASyncTaskReplyWrite _asyncReplyWrite;
	private ASyncTaskReplyDelete _asyncReplyDelete;
	private ASyncTaskContentDelete _aSyncTaskContentDelete;

	/**
	 * Header row inflated from notice_sub_header_item; it is ListView position 0, so the list
	 * callbacks subtract one to index the adapter.
	 */
	private View header;
	private Button _prevButton;
	/**
	 * Accumulates every comment page fetched so far; null means the next detail response starts a
	 * fresh list.
	 */
	private JSONArray _replyArray;
	
	/**
	 * One field shared by every task: each onPreExecute replaces it with a new dialog, and each
	 * onPostExecute dismisses whichever dialog it holds at that moment.
	 */
	private ProgressDialog _progressdlg;
	private InputMethodManager _inputManager;

	private TextView _title;
	private TextView _date;
	private TextView _tv_sub_comment_count;

	/**
	 * Image and file names and URLs come from the info object of the latest detail response; an
	 * empty string means the article has none.
	 */
	private String _imgurl;
	private String _imgname;
	private String _fileurl;
	private String _filename;

	private String _article_id;
	private String _contents_text;
	private String _title_text;
	private String _comment_text;
	/**
	 * Display name of the reply being answered plus one trailing space; replyWrite checks whether
	 * the typed text starts with it.
	 */
	private String _selectFriendName;
	/**
	 * Comment id of the last delete request, kept so the network-failure dialog can be given the
	 * same id.
	 */
	private String _comment_id;
	private String _article_type;
	/**
	 * Paging cursor sent as min_comment_id; it holds the comment_id of the last element in
	 * _replyArray, and "" requests the first page.
	 */
	private String _min_comment_id;
	/**
	 * Always "Y" in this class; sent as info_yn with each detail request.
	 */
	private String _isInfo;

	/**
	 * Mirrors the info fields of the latest detail response. It is passed whole to the modify
	 * screen, and its my_yn gates the options menu.
	 */
	private NoticeInfo _nInfo;

	private IFSendEventData _sendEventData;

	private IFNetworkHandle _networkHandle;

	private TextView _titleText;
	/**
	 * List position of this article in the calling screen (0 when absent), handed back by
	 * returnDataAndFinish.
	 */
	private int _position;
	/**
	 * True once the text has gone past 200 characters, so the warning toast shows only once until
	 * the field is emptied.
	 */
	private Boolean _replyExceed;
	private ViewGroup _ll_sub_activity_root_view;
	
	private AlertDialog _dialog;

	/** UNIVERSAL IMAGE LOADER SETUP */
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * Kept in a field so the progress dialog's cancel listener can reach the task it belongs to.
	 */
	private AsyncTask<Void, Void, String> download_task;

	/**
	 * Sentinel for networkConnect(String): an argument equal to this string deletes the whole
	 * article, while any other non-empty string is treated as reply text or a comment id.
	 */
	private final String NOTICE_DELETE = "NOTICE_DELETE";
	private final int MENU_ID_DOWNLOAD = 281;
	private final int MENU_ID_CONTENTS_MODIFY = 282;
	private final int MENU_ID_CONTENTS_DELETE = 283;

	/**
	 * Chooses between write and delete in networkConnect(String). replyWrite sets it true and the
	 * delete dialog sets it false; while it is true, a reload also scrolls the list to its end.
	 */
	private Boolean _isWrite = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_sub_activity);

		initDisplayImageOptions();
		_nInfo = new NoticeInfo();

		_tag_comment_list = new ArrayList<HashMap<String, String>>();
		
		_replyExceed = false;
		// The class serves as its own network handle and event sink; these self-references are
		// handed to the adapter and to the retry dialogs.
		_networkHandle = this;
		_sendEventData = this;
		_activity = this;
		// Placed after _activity is assigned, because the configuration builder takes _activity as
		// its Context.
		initImageLoader();
		_title_text = "";
		_contents_text = "";
		_selectFriendName = "";

		Intent i = getIntent();
		String title = i.getStringExtra("title");
		_article_id = i.getStringExtra("article_id");
		_article_type = i.getStringExtra("article_type");
		_position = i.getIntExtra("position", 0); 
		LogUtil.d(Global.TAG, "before article_type: " + _article_type);
		// For a reply push, the article to show is carried in the reply_ extras, so id and type
		// are replaced before the views are built.
		if(_article_type.equals(Global.ARTICLE_TYPE_REPLY_PUSH)) {
			_article_id = i.getStringExtra("reply_article_id"); 
			_article_type = i.getStringExtra("reply_article_type"); 
		}
		_isInfo = "Y";
		_min_comment_id = "";
		LogUtil.d(Global.TAG, "title: " + title);
		LogUtil.d(Global.TAG, "article_id: " + _article_id);
		LogUtil.d(Global.TAG, "article_type: " + _article_type);
		// initView reads _article_type to hide the reply views, so the type must be resolved
		// before this call.
		initView();

		// Without an article id, nothing is requested and no click listeners are attached, leaving
		// the header empty.
		if(_article_id != null && !_article_id.equals("")) {
			networkConnect();
			setEvent();
		}
	}
	/**
	 * Cache in memory and on disk; RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888,
	 * halving bitmap memory.
	 */
	private void initDisplayImageOptions() {
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}
	/**
	 * Disk cache of 50 * 1024 * 1024 = 52,428,800 bytes with MD5-named files; LIFO runs the newest
	 * display request first.
	 */
	private void initImageLoader() {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(_activity)
		.threadPriority(Thread.NORM_PRIORITY - 2)
		.denyCacheImageMultipleSizesInMemory()
		.diskCacheFileNameGenerator(new Md5FileNameGenerator())
		.diskCacheSize(50 * 1024 * 1024) // 50 Mb
		.tasksProcessingOrder(QueueProcessingType.LIFO)
		.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}
	/**
	 * Picks the header title, type icon and toolbar title from the article type. The academic
	 * notice and info types format the date with getAcadFormatDate; every other type, including an
	 * unmatched one, gets getSimpleFormatDate below, and an unmatched type leaves title and icon
	 * unchanged.
	 */
	private void setData(String article_type, String contents, String date, String comment_count){
		// article_type 에 따라 제목, 아이콘, 날짜 형식 설정
		if(article_type.equals(Global.ARTICLE_TYPE_NOTICE)){
			_title.setText(Global.TITLE_NOTICE);
			_img_icon_type.setImageResource(R.drawable.ico_total_notification);

			_titleText.setText(getString(R.string.title_notice_1));
		} else if(article_type.equals(Global.ARTICLE_TYPE_INFO)){
			_title.setText(Global.TITLE_INFO);
			_img_icon_type.setImageResource(R.drawable.ico_exam);

			_titleText.setText(getString(R.string.title_notice_3));
		}else if(article_type.equals(Global.ARTICLE_TYPE_NOTIFY)){
			_title.setText(Global.TITLE_NOTIFICATION );
			_img_icon_type.setImageResource(R.drawable.ico_total);

			_titleText.setText(getString(R.string.title_notice_2));
		}else if(article_type.equals(Global.ARTICLE_TYPE_ACDM_NOTIFY)){
			_title.setText(Global.TITLE_ACDM_NOTIFICATION);
			_img_icon_type.setImageResource(R.drawable.ico_notification);

			_titleText.setText(getString(R.string.title_notice_2));
		}else if(article_type.equals(Global.ARTICLE_TYPE_ACDM_NOTICE)){
			_title.setText(Global.TITLE_ACDM_NOTICE);
			_img_icon_type.setImageResource(R.drawable.ico_notice);
			_date.setText(DateUtil.getAcadFormatDate(date));

			_titleText.setText(getString(R.string.title_notice_1));
		}else if(article_type.equals(Global.ARTICLE_TYPE_ACDM_INFO)) {
			_title.setText(Global.TITLE_ACDM_INFO);
			_img_icon_type.setImageResource(R.drawable.ico_exam);
			_date.setText(DateUtil.getAcadFormatDate(date));

			_titleText.setText(getString(R.string.title_notice_3));
		}
		if(!(article_type.equals(Global.ARTICLE_TYPE_ACDM_NOTICE)) && !(article_type.equals(Global.ARTICLE_TYPE_ACDM_INFO))) {
			_date.setText(DateUtil.getSimpleFormatDate(date));
		}

		_tv_sub_comment_count.setText(comment_count);
		_contents.setText(contents);
		_fileName.setText(_filename);
	}
	private void initView() {
		// All article views live in the header and are found through header.findViewById; only the
		// reply input row, the list and the top bar come from the activity layout.
		_inputManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);

		_ll_sub_activity_root_view = (ViewGroup)findViewById(R.id.ll_sub_activity_root_view);

		LayoutInflater inflate = getLayoutInflater();
		header = inflate.inflate(R.layout.notice_sub_header_item, _lv_reply_list,false);

		_ll_reply = (LinearLayout)findViewById(R.id.ll_reply);
		_lv_reply_list = (ListView)findViewById(R.id.lv_reply_list);
		_edt_reply_text = (EditText)findViewById(R.id.edt_reply_text);
		_tv_text_length = (TextView)findViewById(R.id.tv_text_length);
		_btn_reply_confirm = (Button)findViewById(R.id.btn_reply_confirm);
		_edt_reply_text.clearFocus();
		_prevButton = (Button) findViewById(R.id.prevBtn);
		_share_btn = (Button) header.findViewById(R.id.share_btn);

		_titleText = (TextView) findViewById(R.id.titleText);
		_tv_sub_comment_count = (TextView)header.findViewById(R.id.tv_sub_comment_count);
		_ll_prev_reply_list = (LinearLayout)header.findViewById(R.id.ll_prev_reply_list);
		_ll_sub_file = (LinearLayout)header.findViewById(R.id.ll_sub_file);
		_contents =(TextView)header.findViewById(R.id.tv_sub_contents);
		_title = (TextView)header.findViewById(R.id.tv_sub_title);
		_fileName = (TextView)header.findViewById(R.id.tv_sub_file);
		_date = (TextView)header.findViewById(R.id.tv_sub_date);

		_img_contents = (ResizableImageView)header.findViewById(R.id.img_sub_content);
		_img_icon_type = (ImageView)header.findViewById(R.id.img_icon_type);
		_img_sub_file_icon = (ImageView)header.findViewById(R.id.img_sub_file_icon);
		_img_sub_reply_icon = (ImageView)header.findViewById(R.id.img_sub_reply_icon);

		// Both notification types take no replies, so the input row, the count, the reply icon and
		// the previous-replies button are hidden.
		if(_article_type.equals(Global.ARTICLE_TYPE_ACDM_NOTIFY) || _article_type.equals(Global.ARTICLE_TYPE_NOTIFY)) {
			//안내라면 댓글 관련 뷰 숨김
			_ll_reply.setVisibility(View.GONE);
			_tv_sub_comment_count.setVisibility(View.GONE);
			_img_sub_reply_icon.setVisibility(View.GONE);
			_ll_prev_reply_list.setVisibility(View.GONE);
		}
		_tv_text_length.setText("0/200"); //텍스트 길이 0으로.. 초기화
		// The header is added here, before the adapter is first set in ASyncTaskListDetail,
		// because older ListView versions reject addHeaderView after setAdapter.
		_lv_reply_list.addHeaderView(header);
	}
	private void setEvent() {
		_fileName.setOnClickListener(this);
		_ll_sub_file.setOnClickListener(this);
		_prevButton.setOnClickListener(this);
		_share_btn.setOnClickListener(this);
		_btn_reply_confirm.setOnClickListener(this);
		_ll_prev_reply_list.setOnClickListener(this);
		_img_contents.setOnClickListener(this);
		_edt_reply_text.addTextChangedListener(this);
		// Tapping the input scrolls the list to its last row so the newest replies stay visible,
		// and shows the keyboard (flag 1 is SHOW_IMPLICIT) if the input method is not active.
		_edt_reply_text.setOnClickListener(new Button.OnClickListener() { //ListView scroll
		    @Override 
		    public void onClick(View v) {
		    	_lv_reply_list.setSelection(_lv_reply_list.getCount());
		    	if (!_inputManager.isActive()) {
		    		_inputManager.showSoftInput(_edt_reply_text, 1);
		    	}
		    }
		});
	}

	/**
	 * Dispatches by view id. The file row and the file name both download the attachment, and the
	 * previous-replies row requests the next page using the current _min_comment_id.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.ll_sub_file) {
			getFile(); 
		} else if(id == R.id.tv_sub_file){
			getFile(); 
		} else if(id == R.id.prevBtn) { 
			returnDataAndFinish();
		} else if(id == R.id.share_btn) {
			showSendMessageAlert();
		} else if(id == R.id.btn_reply_confirm) {
			replyWrite();
		} else if(id == R.id.ll_prev_reply_list) {
			networkConnect(); 
		} else if(id == R.id.img_sub_content) {
			showImageView();
		}
	}

	/**
	 * When the article has an image, the bitmap shown in the header is written to the public
	 * Downloads folder and attached. If that fails or the drawable is not a bitmap, extraStream
	 * stays null and every share option sends text only.
	 */
	private void showSendMessageAlert() {
		Uri extraStream = null;
		if(!_imgurl.isEmpty()) {
			extraStream = getLocalBitmapUri(_img_contents, _imgname);
		}
		
		final Uri finalExtraStream = extraStream;
		
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.dialog_share, null);
		
		Button btn_close = (Button)layout.findViewById(R.id.btn_close);
		Button btn_send_kakao = (Button)layout.findViewById(R.id.btn_send_kakao);
		Button btn_send_sms = (Button)layout.findViewById(R.id.btn_send_sms);
		Button btn_send_email = (Button)layout.findViewById(R.id.btn_send_email);
		
		// Sends only the article text to one fixed messaging package; if that package is absent,
		// startActivity throws ActivityNotFoundException and a toast asks the user to install it.
		btn_send_kakao.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_TEXT, _contents_text);
					intent.setPackage("com.kakao.talk");
					startActivity(intent);

				} catch(ActivityNotFoundException anfe) {
					anfe.printStackTrace();
					Toast.makeText(_activity, "카카오톡을 설치해주세요.", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		// Queries the apps that handle mmsto: and takes the first package whose name contains
		// "mms". If none matches, the loop leaves the last queried package; with no apps at all,
		// the package stays "".
		btn_send_sms.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent mmsIntent = new Intent(Intent.ACTION_VIEW);
				mmsIntent.setData(Uri.parse("mmsto:"));
				List<ResolveInfo> list = _activity.getPackageManager().queryIntentActivities(mmsIntent, 0);
				int count = list.size();
				String packageName = "";
				for (int i = 0; i < count; i++) {
					ResolveInfo ri = list.get(i);
					packageName = ri.activityInfo.applicationInfo.packageName;   
					LogUtil.d(Global.TAG, "packageName = " + packageName);
					if(packageName.contains("mms")) {
						break;
					}
				}
				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.putExtra("sms_body", _contents_text);
				intent.setType("image/*");
				intent.setPackage(packageName);
				if(finalExtraStream != null) {
					intent.putExtra(Intent.EXTRA_STREAM, finalExtraStream);
				}
				try {
					startActivity(intent);
				} catch(ActivityNotFoundException anfe) {
					anfe.printStackTrace();
					Toast.makeText(_activity, getString(R.string.common_no_app), Toast.LENGTH_SHORT).show();
				}

			}
		});
		
		// ACTION_SENDTO with a mailto: URI limits the chooser to mail apps; subject and body come
		// from the last detail response.
		btn_send_email.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
				intent.putExtra(Intent.EXTRA_SUBJECT, _title_text);
				intent.putExtra(Intent.EXTRA_TEXT, _contents_text);
				if(finalExtraStream != null) {
					intent.putExtra(Intent.EXTRA_STREAM, finalExtraStream);
				}
				try {
					startActivity(intent);
				} catch(ActivityNotFoundException anfe) {
					anfe.printStackTrace();
					Toast.makeText(_activity, getString(R.string.common_no_app), Toast.LENGTH_SHORT).show();
				}
			}
		});

		AlertDialog.Builder dialog = new AlertDialog.Builder(_activity);

		dialog.setView(layout);
		// show() returns the dialog it built, and the close button listener is attached afterwards
		// so it can dismiss that instance.
		final AlertDialog alert = dialog.show();
		btn_close.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alert.dismiss();
			}
		});
	}
	
	private Uri getLocalBitmapUri(ImageView imageView, String imageName) {
	    // Extract Bitmap from ImageView drawable
	    Drawable drawable = imageView.getDrawable();
	    Bitmap bmp = null;
	    // Only a BitmapDrawable yields a bitmap; any other drawable, such as one still loading,
	    // returns null and nothing is attached.
	    if (drawable instanceof BitmapDrawable){
	        bmp = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
	    } else {
	       return null;
	    }
	    // Store image to the public Downloads directory
	    Uri bmpUri = null;
	    try {
	    	// A null or empty server name falls back to a timestamped PNG name, so every share
	    	// still gets a file.
	    	if(imageName == null){
	    		imageName = "share_image_" + System.currentTimeMillis() + ".png";
	    	}
	    	if(imageName.isEmpty()) {
	    		imageName = "share_image_" + System.currentTimeMillis() + ".png";
	    	}
	    	File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
	    	File file =  new File(downloadDir, imageName);
	    	// Rejects names that resolve outside Downloads; for example "../x.png" canonicalizes
	    	// to the parent folder and returns null.
	    	if(!isInsideDirectory(downloadDir.getPath(), file)) {
	    		return null;
	    	}
	        file.getParentFile().mkdirs();
	        FileOutputStream out = new FileOutputStream(file);
	        // PNG is lossless, so the quality argument 90 has no effect on the output.
	        bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
	        out.close();
	        LogUtil.i(Global.TAG, "file name : " + file.getName());
	        bmpUri = Uri.fromFile(file);
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	    return bmpUri;
	}

	private static boolean isInsideDirectory(String dirPath, File file) throws IOException {
		// Canonicalizing dir/"." and appending a separator keeps prefix matches exact:
		// "/s/Download/" does not match "/s/Downloads2/a.png", although a bare "/s/Download"
		// would. getCanonicalPath may throw IOException, which callers catch.
		String base = new File(dirPath, ".").getCanonicalPath();
		if(!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * 이미지 보여주기 위한 화면
	 */
	private void showImageView(){
		// Opens the full-screen viewer only when there is an image URL and the header image is not
		// hidden.
		if(!_imgurl.isEmpty()) {
			if(_img_contents.getVisibility() != View.GONE) {
				Intent intent = new Intent(getApplicationContext(), NoticeImageView.class);
				intent.putExtra("photo_url", _imgurl);
				startActivity(intent);
			}
		}
	}

	/**
	 * Reached only for the content text and image, which are registered at load time when my_yn is
	 * "y"; both offer modify and delete.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle("Menu");
		int id = v.getId();
		if(id == R.id.tv_sub_contents) {
			menu.add(0, MENU_ID_CONTENTS_MODIFY, 0, R.string.contents_modify);
			menu.add(0, MENU_ID_CONTENTS_DELETE, 1, R.string.contents_delete);
		} else if(id == R.id.img_sub_content) {
			menu.add(0, MENU_ID_CONTENTS_MODIFY, 0, R.string.contents_modify);
			menu.add(0, MENU_ID_CONTENTS_DELETE, 1, R.string.contents_delete);
		}
	}
	/**
	 * Adds modify and delete only when the loaded article reports my_yn "Y" at the moment the
	 * framework builds the menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if(_nInfo != null) {
			if(_nInfo.my_yn != null) {
				if(_nInfo.my_yn.equalsIgnoreCase("Y")) {
					menu.add(0, MENU_ID_CONTENTS_MODIFY, 0, R.string.contents_modify);
					menu.add(0, MENU_ID_CONTENTS_DELETE, 1, R.string.contents_delete);	
				}
			}
		}

		return super.onCreateOptionsMenu(menu);
	}
	/**
	 * The share menu id is consumed without action; the unlisted ids go to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		int itemIndex = item.getItemId();
		if(itemIndex == R.id.menu_sub_share) {
			// 공유 메뉴는 처리하지 않음
		} else if(itemIndex == MENU_ID_CONTENTS_MODIFY) {
			moveNoticeModifyActivity();
		}else if(itemIndex == MENU_ID_CONTENTS_DELETE) {
			// Passing NOTICE_DELETE makes networkConnect(String) start ASyncTaskContentDelete
			// rather than a reply task.
			networkConnect(NOTICE_DELETE);
		}else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int itemIndex = item.getItemId();
		if(itemIndex == MENU_ID_DOWNLOAD) {
			imageDownload();
		} else if(itemIndex == MENU_ID_CONTENTS_MODIFY) {
			moveNoticeModifyActivity();
		}else if(itemIndex == MENU_ID_CONTENTS_DELETE) {
			networkConnect(NOTICE_DELETE);
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Hands the full _nInfo to the modify screen and finishes, so the modify screen replaces this
	 * one in the back stack.
	 */
	private void moveNoticeModifyActivity() {
		Intent intent = new Intent(getApplicationContext(), NoticeModifyActivity.class);
		intent.putExtra("nInfo", _nInfo);
		startActivity(intent);
		finish();
	}
	/**
	 * The progress dialog is cancelable here; cancelling it cancels download_task if it is still
	 * running.
	 */
	private void imageDownload(){	
		download_task = new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
				_progressdlg = new ProgressDialog(_activity);
				_progressdlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				_progressdlg.setMessage("Download");
				_progressdlg.setCancelable(true);
				_progressdlg.show();
				_progressdlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						if(download_task != null && download_task.getStatus() == Status.RUNNING) {
							download_task.cancel(true);
						}
					}
				});
				super.onPreExecute();
			}
			@Override
			protected String doInBackground(Void... params) {
				URL fileUrl = null;
				String path = null;
				try {
					// The image is saved under Global.DOWNLOAD_PATH using the server's image name,
					// after the same containment check used for sharing.
					fileUrl = new URL(_imgurl);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}

				try {
					HttpURLConnection conn = (HttpURLConnection)fileUrl.openConnection();
					int fileSize = conn.getContentLength();
					// The read buffer is sized to the reported content length, and each pass
					// writes only the readCount bytes actually read.
					byte[] temp = new byte[fileSize];
					InputStream is = conn.getInputStream();

					File wallpaperDirectory = new File(Global.DOWNLOAD_PATH);
					// create a File object for the output file
					File outputFile = new File(Global.DOWNLOAD_PATH, _imgname);
					if(!isInsideDirectory(Global.DOWNLOAD_PATH, outputFile)) {
						is.close();
						conn.disconnect();
						return null;
					}
					LogUtil.d(Global.TAG, "Image download path: " + outputFile.getAbsolutePath());
					// have the object build the directory structure, if needed.
					if(!wallpaperDirectory.exists()){
						wallpaperDirectory.mkdirs();
					}
					// An existing file of the same name is returned as-is, without downloading
					// again.
					if(!outputFile.exists()){
						@SuppressWarnings("unused")
						boolean state = outputFile.createNewFile();
						// now attach the OutputStream to the file object, instead of a String representation
						FileOutputStream fos = new FileOutputStream(outputFile);
						while(true){
							int readCount = is.read(temp);
							if(readCount <= 0){
								break;
							}
							fos.write(temp, 0 , readCount);
						}
						is.close();
						fos.close();
						conn.disconnect();
						path = outputFile.getPath();
						return path;
					} else {
						return outputFile.getPath();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				_progressdlg.dismiss();
				if(result == null || result.equals("")){
					Toast.makeText(_activity, getString(R.string.common_download_fail), Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(_activity, result+ getString(R.string.common_download_success), Toast.LENGTH_SHORT).show();
				}
			}

		}; 
		download_task.execute();
	}

	/**
	 * Downloads the attachment into the app's external cache folder and then opens it with
	 * sendFileUrl. The dialog is not cancelable, so the user waits for the task to finish.
	 */
	private void getFile() {
		new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
				_progressdlg = new ProgressDialog(_activity);
				_progressdlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				_progressdlg.setMessage("Download");
				_progressdlg.setCancelable(false);
				_progressdlg.show();
				super.onPreExecute();
			}
			@Override
			protected String doInBackground(Void... params) {
				URL fileUrl = null;
				String path = null;
				try {
					fileUrl = new URL(_fileurl);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}

				HttpURLConnection conn = null;
				InputStream is = null;
				FileOutputStream fos = null;
				File partFile = null;
				try {
					conn = (HttpURLConnection)fileUrl.openConnection();
					int fileSize = conn.getContentLength();
					LogUtil.d(Global.TAG, "file Content Length: " + fileSize);
					// -1 means the server sent no content length; the task returns null and
					// onPostExecute shows the no-file toast.
					if(fileSize == -1){
						return null;
					}
					byte[] temp = new byte[fileSize];
					is = conn.getInputStream();

					String dirPath = getExternalCacheDir().getPath();
					File dir = new File(dirPath);
					File outputFile = new File(dirPath, _filename);
					// Keeps a server file name such as "../x" from writing outside the cache
					// folder.
					if(!isInsideDirectory(dirPath, outputFile)) {
						is.close();
						conn.disconnect();
						return null;
					}
					LogUtil.d(Global.TAG, "file download path: " + outputFile.getAbsolutePath());
					if(!dir.exists()){
						dir.mkdirs();
					}
					// An already downloaded file is reused. partFile is set only when this call
					// creates the file, so the cleanup below never deletes a file from an earlier
					// download.
					if(!outputFile.exists()){
						partFile = outputFile;
						@SuppressWarnings("unused")
						boolean state = outputFile.createNewFile();
					}else{
						return outputFile.getPath();
					}
					// now attach the OutputStream to the file object, instead of a String representation
					fos = new FileOutputStream(outputFile);
					while(true){
						int readCount = is.read(temp);
						if(readCount <= 0){
							break;
						}
						fos.write(temp, 0 , readCount);
					}
					is.close();
					fos.close();
					conn.disconnect();
					path = outputFile.getPath();
				} catch (IOException e) {
					e.printStackTrace();
					try {
						if(is != null) is.close();
					} catch (IOException closeError) {
						closeError.printStackTrace();
					}
					try {
						if(fos != null) fos.close();
					} catch (IOException closeError) {
						closeError.printStackTrace();
					}
					if(conn != null) conn.disconnect();
					// On failure, the streams and connection are closed and the partly written
					// file is removed, so a later call downloads it again instead of reusing a
					// truncated file.
					if(partFile != null) partFile.delete();
					return null;
				}
				return path;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				_progressdlg.dismiss();
				if(result == null || result.equals("")) {
					Toast.makeText(getApplicationContext(), getString(R.string.common_no_file), Toast.LENGTH_SHORT).show();
				}
				else {
					sendFileUrl(result);
				}
			}

		}.execute();
	}
	/**
	 * Chooses a MIME type from the file extension, case-insensitively: "report.PDF" gives "pdf"
	 * and "application/pdf". Other extensions go to MimeTypeMap, which can return null. The intent
	 * starts only if at least one activity can handle it; otherwise a no-app toast is shown.
	 */
	private void sendFileUrl(String sendFileUrl) {
		Intent fileIntent = new Intent(Intent.ACTION_VIEW);
		File file = new File(sendFileUrl);
		Uri uri = Uri.fromFile(file);
		String fileExtend = getExtension(file.getAbsolutePath());
		if (fileExtend.equalsIgnoreCase("jpg") || fileExtend.equalsIgnoreCase("jpeg") 
				|| fileExtend.equalsIgnoreCase("gif") || fileExtend.equalsIgnoreCase("png")
				|| fileExtend.equalsIgnoreCase("bmp")) {
			fileIntent.setDataAndType(uri, "image/*"); 
		} else if(fileExtend.equalsIgnoreCase("txt")) {
			fileIntent.setDataAndType(Uri.fromFile(file), "text/*");
		} else if(fileExtend.equalsIgnoreCase("doc") || fileExtend.equalsIgnoreCase("docx")) {
			fileIntent.setDataAndType(Uri.fromFile(file), "application/msword");
		} else if(fileExtend.equalsIgnoreCase("xls") || fileExtend.equalsIgnoreCase("xlsx")) {
			fileIntent.setDataAndType(Uri.fromFile(file), "application/vnd.ms-excel");
		} else if(fileExtend.equalsIgnoreCase("ppt") || fileExtend.equalsIgnoreCase("pptx")) {
			fileIntent.setDataAndType(Uri.fromFile(file), "application/vnd.ms-powerpoint");
		} else if(fileExtend.equalsIgnoreCase("pdf")) {
			fileIntent.setDataAndType(Uri.fromFile(file), "application/pdf");
		} else if(fileExtend.equalsIgnoreCase("mp3")) {
			fileIntent.setDataAndType(Uri.fromFile(file), "audio/*");
		} else if(fileExtend.equalsIgnoreCase("mp4")) {
			fileIntent.setDataAndType(Uri.fromFile(file), "video/*");
		} else {
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			String strMime = mime.getMimeTypeFromExtension(fileExtend);
			LogUtil.d(Global.TAG, "mimeType: " + strMime);
			fileIntent.setDataAndType(Uri.fromFile(file), strMime);
		}
		PackageManager operationPackManager = getPackageManager();
		List<ResolveInfo> list = operationPackManager.queryIntentActivities(fileIntent, PackageManager.GET_META_DATA);
		if(list.size() == 0) {
			Toast.makeText(getApplicationContext(), getString(R.string.common_no_app), Toast.LENGTH_SHORT).show();
		}
		else {
			startActivity(fileIntent);
		} 
	}

	/**
	 * Returns the text after the last dot: "a.tar.gz" gives "gz". With no dot, lastIndexOf returns
	 * -1, so the whole string is returned.
	 */
	public String getExtension(String fileStr) {
		return fileStr.substring(fileStr.lastIndexOf(".") + 1, fileStr.length());
	}

	
	/**
	 * The dialog is kept in _dialog so the delete row's listener can dismiss it. Clearing _isWrite
	 * before networkConnect makes the comment id go to the delete task.
	 */
	private void showDeleteDialog(String id) {
		final String comment_id = id;
		AlertDialog.Builder dialog = new AlertDialog.Builder(_activity);
		LayoutInflater inflater = getLayoutInflater();

		View layout = inflater.inflate(R.layout.dialog_reply_delete, _ll_sub_activity_root_view, false);
		dialog.setTitle("메뉴");
		dialog.setView(layout);
		
		TextView tv_delete = (TextView)layout.findViewById(R.id.tv_delete);
		
		tv_delete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				_dialog.dismiss();
				_isWrite = false;
				networkConnect(comment_id);
			}
		});
		_dialog = dialog.create();
		_dialog.show();
	}
	

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Updates the counter as text changes. For example, 201 characters show "201/200" in red with
	 * a one-time toast; dropping to 150 shows black "150/200" but keeps _replyExceed set, and only
	 * emptying the field clears it.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		int count = s.length();
		if(count > 0){
			if(count >200){
				if(!_replyExceed){
					Toast.makeText(getApplicationContext(), "200자를 초과하였습니다. 댓글은 200자까지만 전송됩니다.", Toast.LENGTH_SHORT).show();
				}
				_tv_text_length.setTextColor(getResources().getColor(android.R.color.holo_red_light));
				_replyExceed = true;
			}else{
				_tv_text_length.setTextColor(getResources().getColor(R.color.black_color));
			}
			_tv_text_length.setText(String.valueOf(count) + "/200");
		}else{
			_tv_text_length.setText("0/200");
			_replyExceed = false;
		}
	}

	private void replyWrite() {
		// Anyone whose IS_AUTH preference is "N" is sent to the authentication prompt instead of
		// posting.
		if(!PrefUtil.getInstance(_activity).getStringPref(Global.IS_AUTH).equals("N")) {
			String current_reply_text = _edt_reply_text.getText().toString();
			if(current_reply_text.length() != 0) {
				String subStrReplyText = "";
				// Takes the leading part of the input with the same length as the selected name,
				// to test whether the reply still starts with that name.
				if(current_reply_text.length() >= _selectFriendName.length()) {
					subStrReplyText = current_reply_text.substring(0, _selectFriendName.length());
				}
				LogUtil.d(Global.TAG, "subStrReplyText: " + subStrReplyText);
				String send_reply_text = "";
				if(_selectFriendName.length() > 0 && subStrReplyText.equals(_selectFriendName) ) {
					// replace removes every occurrence of the name. With name "abc " and text "abc
					// hello", reply_text is "hello" and "abc|hello" is sent.
					String reply_text = _edt_reply_text.getText().toString().replace(_selectFriendName, "");
					// Text that held only the name sends nothing.
					if(reply_text.isEmpty()) return;
					send_reply_text = _selectFriendName.trim() + "|" + reply_text;
				} else {
					send_reply_text = current_reply_text;
				}
				// The server gets at most 200 characters, matching the counter limit.
				if(send_reply_text.length() > 200) {
					send_reply_text = send_reply_text.substring(0, 200);
				}
				LogUtil.d(Global.TAG, "send_reply_text: " + send_reply_text);
				_isWrite = true;
				networkConnect(send_reply_text);
			}
		}
		else {
			showAuthDialog();
		}
	}

	/**
	 * Yes opens the authentication screen with CLEAR_TOP and finishes this one; No only dismisses
	 * the dialog.
	 */
	private void showAuthDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
		builder.setTitle(getString(R.string.auth_ing))
		.setMessage(getString(R.string.auth_can_write_msg))
		.setIcon(R.drawable.app_icon)
		.setPositiveButton(getString(R.string.common_yes), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent authIntent = new Intent(getApplicationContext(), AuthAgreeActivity.class);
				authIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(authIntent);
				finish();
				return;
			}
		})
		.setNegativeButton(getString(R.string.common_no), new DialogInterface.OnClickListener() { 
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				return;
			}
		}).show();
	}

	/**
	 * Callback through IFSendEventData that replaces the reply input text with the given name.
	 */
	@Override
	public void sendName(String name) {
		_edt_reply_text.setText(name);
	}
	/**
	 * Requests the detail and the next comment page using the current _min_comment_id.
	 */
	@Override
	public void networkConnect() {
		_asyncDetail = new ASyncTaskListDetail();
		_asyncDetail.execute(new String[] {Global.NOTICE_DETAIL_JOB_ID});
	}
	/**
	 * An empty argument does nothing. NOTICE_DELETE deletes the article; otherwise _isWrite
	 * decides whether the string is reply text to post or a comment id to delete.
	 */
	@Override
	public void networkConnect(String type) {
		if(!type.isEmpty()){
			if(type.equals(NOTICE_DELETE)){
				_aSyncTaskContentDelete = new ASyncTaskContentDelete();
				_aSyncTaskContentDelete.execute(new String[]{Global.NOTICE_DELETE_JOB_ID});
			}else{
				if(_isWrite) {
					_asyncReplyWrite = new ASyncTaskReplyWrite();
					_asyncReplyWrite.execute(new String[] {Global.NOTICE_REPLY_WRITE_JOB_ID, type});
				}
				else {
					// The keyboard is hidden before a delete so the reloaded list is not covered.
					if (_inputManager.isActive()) {
						_inputManager.hideSoftInputFromWindow(_edt_reply_text.getWindowToken(), 0);
					}
					_asyncReplyDelete = new ASyncTaskReplyDelete();
					_asyncReplyDelete.execute(new String[] {Global.NOTICE_REPLY_DELETE_JOB_ID, type});
				}
			}
		}
	}

	private class ASyncTaskReplyDelete extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			_progressdlg = new ProgressDialog(_activity);
			_progressdlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			_progressdlg.setMessage("Loading");
			_progressdlg.setCancelable(false);
			_progressdlg.show();

			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				// Stored so that the network-failure dialog below can be given the id that was
				// being deleted.
				_comment_id = params[1];

				JSONObject sendParam = new JSONObject();

				sendParam.put("article_id", _article_id);
				sendParam.put("article_type",_article_type);
				sendParam.put("comment_id", params[1]);

				result = HttpUtil.connection(params[0], sendParam, _activity);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			_progressdlg.dismiss();
			if(result == null || result.equals("")) {
				Toast.makeText(getApplicationContext(), getString(R.string.network_retry_msg), Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONParser parser = new JSONParser();
					// HttpUtil's SERVER_FAIL and NETWORK_FAIL strings are checked before parsing,
					// since they are not JSON.
					if(result.equals(Global.SERVER_FAIL)){
						DialogActivity networkDialog = new DialogActivity(98);
						networkDialog.show(getSupportFragmentManager(), "server_fail_dialog");
					}else if(result.equals(Global.NETWORK_FAIL)){
						DialogActivity networkDialog = new DialogActivity(9996, _networkHandle, _comment_id);
						networkDialog.show(getSupportFragmentManager(), "network_fail_dialog");
					}else{
						JSONObject obj = (JSONObject) parser.parse(result);
						String result_code = JsonUtil.getObject(obj, "result_code"); 
						if(!result_code.equals("0000")) {
							Toast.makeText(getApplicationContext(), "다시 시도해주십시오.", Toast.LENGTH_SHORT).show();
						} else {
							// On success the cursor, array and adapter are reset, so the reload
							// rebuilds the list from the first page without the deleted reply.
							_min_comment_id = "";
							_replyArray = null;
							_replyAdapter = null;
							networkConnect();
						}
					}
				} catch (ParseException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), getString(R.string.network_retry_msg), Toast.LENGTH_SHORT).show();
				}
			}

		}
	}

	private class ASyncTaskReplyWrite extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			_progressdlg = new ProgressDialog(_activity);
			_progressdlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			_progressdlg.setMessage("Loading");
			_progressdlg.setCancelable(false);
			_progressdlg.show();

			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try { 
				// The trimmed text is kept in _comment_text so the network-failure dialog can be
				// given it.
				_comment_text = params[1].trim();

				JSONObject sendParam = new JSONObject();

				sendParam.put("article_id", _article_id);
				sendParam.put("article_type",_article_type);
				sendParam.put("comment_text", _comment_text);
				// Carries the comment_id of the reply being answered, or an empty list for a
				// top-level reply.
				sendParam.put("tag_comment_list", _tag_comment_list);

				result = HttpUtil.connection(params[0], sendParam, _activity);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			_progressdlg.dismiss();
			if(result == null || result.equals("")) {
				Toast.makeText(getApplicationContext(), getString(R.string.network_retry_msg), Toast.LENGTH_SHORT).show();
			} else {
				if(result.equals(Global.SERVER_FAIL)) {
					Toast.makeText(getApplicationContext(), getString(R.string.server_fail_notice), Toast.LENGTH_SHORT).show();
				} else {
					try {
						JSONParser parser = new JSONParser();
						if(result.equals(Global.SERVER_FAIL)){
							DialogActivity networkDialog = new DialogActivity(98);
							networkDialog.show(getSupportFragmentManager(), "server_fail_dialog");
						}else if(result.equals(Global.NETWORK_FAIL)){
							DialogActivity networkDialog = new DialogActivity(9996, _networkHandle, _comment_text);
							networkDialog.show(getSupportFragmentManager(), "network_fail_dialog");
						}else{
							JSONObject obj = (JSONObject) parser.parse(result);
							String result_code = JsonUtil.getObject(obj, "result_code"); 
							if(!result_code.equals("0000")) {
								Toast.makeText(getApplicationContext(), "다시 시도해주십시오.", Toast.LENGTH_SHORT).show();
							} else {
								// On success the tag state, input, counter colour and keyboard are
								// reset, then the list is rebuilt from the first page. _isWrite
								// stays true, so that reload scrolls to the new reply.
								_selectFriendName = "";
								_tag_comment_list.clear();
								_edt_reply_text.setText("");
								_tv_text_length.setTextColor(getResources().getColor(R.color.black_color));
								_inputManager.hideSoftInputFromWindow(_edt_reply_text.getWindowToken(), 0);
								_min_comment_id = "";
								_replyArray = null;
								_replyAdapter = null;
								networkConnect();
							}
						}
					} catch (ParseException e) {
						e.printStackTrace();
						Toast.makeText(getApplicationContext(), getString(R.string.network_retry_msg), Toast.LENGTH_SHORT).show();
					}
				}
			}

		}
	}

	private class ASyncTaskContentDelete extends AsyncTask<String, Void, String>{

		@Override
		protected void onPreExecute() {
			_progressdlg = new ProgressDialog(_activity);
			_progressdlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			_progressdlg.setMessage("Loading");
			_progressdlg.setCancelable(false);
			_progressdlg.show();
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				// Sends the stored recipient id with the article id and type for the article
				// delete.
				String recipient_id = PrefUtil.getInstance(getApplicationContext()).getStringPref(Global.RECIPIENT_ID);

				JSONObject sendParam = new JSONObject();
				sendParam.put("article_id", _article_id);
				sendParam.put("article_type",_article_type);
				sendParam.put("recipient_id", recipient_id);
				result = HttpUtil.connection(params[0], sendParam, _activity);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			_progressdlg.dismiss();
			if(result == null || result.equals("")) {
				Toast.makeText(getApplicationContext(), getString(R.string.network_retry_msg), Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONParser parser = new JSONParser();
					JSONObject obj = (JSONObject) parser.parse(result);
					String result_code = JsonUtil.getObject(obj, "result_code"); 
					String result_message = JsonUtil.getObject(obj, "result_message");
					// On success, isDelete=true is returned to the caller and the screen closes;
					// otherwise the server's result_message is shown.
					if(result_code.equals("0000")){
						Intent intent = new Intent();
						intent.putExtra("isDelete", true);
						setResult(RESULT_OK, intent);
						finish();
					}else{
						Toast.makeText(NoticeSubActivity.this.getApplicationContext(), result_message, Toast.LENGTH_SHORT).show();
					}
				} catch (ParseException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), getString(R.string.network_retry_msg), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	private class ASyncTaskListDetail extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			_progressdlg = new ProgressDialog(_activity);
			_progressdlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			_progressdlg.setMessage("Loading");
			_progressdlg.setCancelable(false);
			_progressdlg.show();
			
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				String recipient_id = PrefUtil.getInstance(getApplicationContext()).getStringPref(Global.RECIPIENT_ID);

				JSONObject sendParam = new JSONObject();

				sendParam.put("recipient_id", recipient_id);
				sendParam.put("article_id", _article_id);
				sendParam.put("article_type",_article_type);
				sendParam.put("info_yn", _isInfo);
				// An empty min_comment_id requests the first page; otherwise the server continues
				// after that comment.
				sendParam.put("min_comment_id", _min_comment_id);

				result = HttpUtil.connection(params[0], sendParam, _activity);
			} catch (IOException e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			_progressdlg.dismiss();

			if(result == null || result.equals("")) {
				Toast.makeText(getApplicationContext(), getString(R.string.network_retry_msg), Toast.LENGTH_SHORT).show();
			} else if(result.equals(Global.SERVER_FAIL)){
				DialogActivity networkDialog = new DialogActivity(98);
				networkDialog.show(getSupportFragmentManager(), "server_fail_dialog");
			} else if(result.equals(Global.NETWORK_FAIL)){
				DialogActivity networkDialog = new DialogActivity(9999, _networkHandle);
				networkDialog.show(getSupportFragmentManager(), "network_fail_dialog");
			} else {
				try {
					JSONParser parser = new JSONParser();
					JSONObject obj = (JSONObject) parser.parse(result);
					JSONObject infoObj = JsonUtil.getJSONObject(obj, "info");
					// Pages are appended, so _replyArray grows with every previous-replies request
					// until a write or delete resets it.
					if(_replyArray == null) _replyArray = new JSONArray();
					JSONArray currentReplyArray = JsonUtil.getJSONArray(obj, "comment_list");
					if(currentReplyArray.size() > 0) {
						for(Object object: currentReplyArray) {
							_replyArray.add(object);
						}
					}
					String result_code = JsonUtil.getObject(obj, "result_code");
					String result_message = JsonUtil.getObject(obj, "result_message");
					// The result code is passed to CommonUtil before the info object is checked,
					// so its handling runs even when there is no data.
					CommonUtil.common_code_result(result_code, result_message, _activity);
					if(infoObj == null) {
						Toast.makeText(getApplicationContext(), getString(R.string.common_no_data), Toast.LENGTH_SHORT).show();
					} else {
							{
								String article_id = JsonUtil.getObject(infoObj, "article_id"); 
								String article_type = JsonUtil.getObject(infoObj, "article_type"); 
								String title = JsonUtil.getObject(infoObj, "title"); 
								String contents = JsonUtil.getObject(infoObj, "contents"); 
								String comment_count = JsonUtil.getObject(infoObj, "comment_count"); 
								_imgname = JsonUtil.getObject(infoObj, "image_name"); 
								String image_size = JsonUtil.getObject(infoObj, "image_size"); 
								_imgurl = JsonUtil.getObject(infoObj, "image_url"); 
								String image_url_t = JsonUtil.getObject(infoObj, "image_url_t"); 
								_filename = JsonUtil.getObject(infoObj, "file_name"); 
								String file_size = JsonUtil.getObject(infoObj, "file_size"); 
								_fileurl = JsonUtil.getObject(infoObj, "file_url"); 
								String member_name = JsonUtil.getObject(infoObj, "member_name"); 
								String disp_date = JsonUtil.getObject(infoObj, "disp_date"); 
								String date = JsonUtil.getObject(infoObj, "reg_date"); 
								String my_yn = JsonUtil.getObject(infoObj, "my_yn"); 
								String editable_yn = JsonUtil.getObject(infoObj, "editable_yn"); 

								_contents_text = contents;
								_title_text = title;

								_nInfo.article_id = article_id;
								_nInfo.article_type = article_type;
								_nInfo.title = title;
								_nInfo.contents = contents;
								_nInfo.comment_count = comment_count;
								_nInfo.image_name = _imgname;
								_nInfo.image_size = image_size;
								_nInfo.image_url = _imgurl;
								_nInfo.image_url_t = image_url_t;
								_nInfo.file_name = _filename;
								_nInfo.file_size = file_size;
								_nInfo.file_url = _fileurl;
								_nInfo.member_name = member_name;
								_nInfo.disp_date = disp_date;
								_nInfo.reg_date = date;
								_nInfo.my_yn = my_yn;
								_nInfo.editable_yn = editable_yn;

								// The department list is stored only for the user's own academic
								// notice.
								if(my_yn.equalsIgnoreCase("Y")) 
									if(article_type.equals(Global.ARTICLE_TYPE_ACDM_NOTICE)) {
										String dept_list = JsonUtil.getObject(infoObj, "dept_list");
										_nInfo.dept_list = dept_list;
									}
								// An empty image URL hides the header image; otherwise the image
								// loads asynchronously with the cache options.
								if(_imgurl.equals("")){
									_img_contents.setVisibility(View.GONE);
								}else{
									if(imageLoader == null){
										imageLoader = ImageLoader.getInstance();
									}
									initImageLoader(); 
									imageLoader.displayImage(_imgurl, _img_contents, options);
								}
								// Only the author gets the long-press modify and delete menu on
								// the content text and image.
								if(my_yn.equalsIgnoreCase("y")){
									registerForContextMenu(_contents);
									registerForContextMenu(_img_contents);
								}
								if(_fileurl.equals("")){
									_img_sub_file_icon.setVisibility(View.GONE);
									_ll_sub_file.setVisibility(View.GONE);
								}
								setData(article_type, contents, date, comment_count);
								
								// The previous-replies button stays visible while the loaded count
								// differs from comment_count. With "25" reported and 10 loaded it
								// shows; once pages total 25 it hides. For notification types its
								// visibility is left as initView set it.
								if(_replyArray.size() == 0) {
									_ll_prev_reply_list.setVisibility(View.GONE);
								} else if(_replyArray.size() > 0){
									// 안내 글이 아닐 때만 이전 댓글 버튼 표시 여부 결정
									if(!_article_type.equals(Global.ARTICLE_TYPE_ACDM_NOTIFY) && !_article_type.equals(Global.ARTICLE_TYPE_NOTIFY)){
										int cnt = 0;
										if(!comment_count.isEmpty()) {
											cnt = Integer.parseInt(comment_count);
										}
										if(cnt == _replyArray.size()) {
											_ll_prev_reply_list.setVisibility(View.GONE);
										} else {
											_ll_prev_reply_list.setVisibility(View.VISIBLE);// \uc774\uc804 \ub313\uae00 |\ub354\ubcf4\uae30|
										}
									}
									// The cursor becomes the comment_id of the last element, so
									// the next request continues after it.
									JSONObject lastObj = (JSONObject) _replyArray.get(_replyArray.size() - 1);
									_min_comment_id	= JsonUtil.getObject(lastObj, "comment_id");
								}
								
								// The adapter is created once per reset and keeps the same array
								// reference; later pages only need notifyDataSetChanged.
								if(_replyAdapter == null) {
									_replyAdapter = new SNReplyBaseAdapter(_activity, _replyArray, _sendEventData);
									_lv_reply_list.setAdapter(_replyAdapter);
								}
								_replyAdapter.notifyDataSetChanged();
								
								if(_isWrite) _lv_reply_list.setSelection(_lv_reply_list.getCount());
								
								// Listeners are reattached on every load; they read _replyAdapter,
								// which is non-null by this point.
								_lv_reply_list.setOnItemClickListener(new OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
										// position 0 은 헤더
										if(position != 0){
											// Subtract one to skip the header. A tap on another
											// user's reply prefills their name and tags the
											// comment id; a tap on one's own reply clears both.
											JSONObject obj = (JSONObject) _replyAdapter.getItem(position-1);
											String my_yn = JsonUtil.getObject(obj, "my_yn");
											_selectFriendName = JsonUtil.getObject(obj, "name") + " ";
											_tag_comment_list.clear();
											String comment_id = JsonUtil.getObject(obj, "comment_id");
											HashMap<String, String> map = new HashMap<String, String>();
											map.put("comment_id", comment_id);
											_tag_comment_list.add(map);
											if(my_yn.equalsIgnoreCase("Y")){
												_tag_comment_list.clear();
												_edt_reply_text.setText("");
											}else{
												//선택된 이름 보여주기
												_edt_reply_text.setText(_selectFriendName);
												//커서가 마지막 위치로 가게함.
												_edt_reply_text.setSelection(_edt_reply_text.getText().length());
												_edt_reply_text.requestFocus();
												//리스트 가장 아래로 이동시킴.
												parent.setSelection(parent.getCount());
												//소프트 키보드 보여주기
												_inputManager.showSoftInput(_edt_reply_text, InputMethodManager.SHOW_IMPLICIT);
											}
										}
									} 
								});

								_lv_reply_list.setOnItemLongClickListener(new OnItemLongClickListener() {
									@Override
									public boolean onItemLongClick(AdapterView<?> parent,View view, int position, long id) {
										// Position 0 is the header. Deletion needs authentication
										// and a reply that is the user's own or marked editable;
										// unauthenticated users get no feedback.
										if(position != 0) {
											JSONObject obj = ((JSONObject) _replyAdapter.getItem(position-1));
											String my_yn = JsonUtil.getObject(obj, "my_yn");
											final String comment_id = JsonUtil.getObject(obj, "comment_id");
											String editable_yn = JsonUtil.getObject(obj, "editable_yn");
											if(!PrefUtil.getInstance(_activity).getStringPref(Global.IS_AUTH).equals("N")) {
												if(my_yn.equalsIgnoreCase("Y") || editable_yn.equalsIgnoreCase("Y")) {
													showDeleteDialog(comment_id);
												} else {
													Toast.makeText(_activity, "삭제할 수 없습니다.", Toast.LENGTH_SHORT).show();
												}
											}
										}
										return false;
									}
								});
							}
					}
				} catch (ParseException e1) {
					e1.printStackTrace();
					Toast.makeText(getApplicationContext(), getString(R.string.network_retry_msg), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Returns the comment count now shown and the original list position, so the calling screen
	 * can update that row.
	 */
	private void returnDataAndFinish() {
		Intent intent = new Intent();
		intent.putExtra("isSubActivity", true);
		intent.putExtra("comment_count", _tv_sub_comment_count.getText().toString());
		intent.putExtra("position", _position);
		setResult(RESULT_OK, intent);
		finish();
	}
	@Override
	public void onBackPressed() {
		returnDataAndFinish();
		super.onBackPressed();
	}

	@Override
	protected void onStart() {
		// Records this screen's view with the analytics tracker under the screen-name string
		// resource.
		EasyTracker.getInstance(this).set("&cd", getString(R.string.com_lorritia_smartnotice_NoticeSubActivity));
		EasyTracker.getInstance(this).send(MapBuilder.createAppView().build());
		super.onStart();
	}
	@Override
	protected void onStop() {
		// Dismisses the current progress dialog if it is still showing when the activity stops.
		if(_progressdlg != null && _progressdlg.isShowing()) {
			_progressdlg.dismiss();
		}

		super.onStop();
	}
	@Override
	protected void onResume() { 
		super.onResume();
	}
	/**
	 * Cancels only tasks still running; cancel(true) interrupts the background work, and a
	 * cancelled AsyncTask does not run onPostExecute.
	 */
	@Override
	protected void onDestroy() {
		if(_asyncDetail != null && _asyncDetail.getStatus() == Status.RUNNING) {
			_asyncDetail.cancel(true);
			_asyncDetail = null;
		}
		if(_asyncReplyWrite != null && _asyncReplyWrite.getStatus() == Status.RUNNING) {
			_asyncReplyWrite.cancel(true);
			_asyncReplyWrite = null;
		}
		if(_asyncReplyDelete != null && _asyncReplyDelete.getStatus() == Status.RUNNING) {
			_asyncReplyDelete.cancel(true);
			_asyncReplyDelete = null;
		}
		if(_aSyncTaskContentDelete != null && _aSyncTaskContentDelete.getStatus() == Status.RUNNING) {
			_aSyncTaskContentDelete.cancel(true);
			_aSyncTaskContentDelete = null;
		}
		super.onDestroy();
	}
}
