/*
 * Lets the user write a notice with at most one image attachment and a set of target departments,
 * then posts it to the server. On creation a background task fetches the target list. A successful
 * reply stores that list in _jsonArr, joins every dept_cd into _dept_cd with commas and shows the
 * full count. Picking a gallery image or taking a camera shot sets _dataPath and adds an
 * attachment row under the body in _ll_content, and choosing targets in NoticeDeptListActivity
 * replaces _dept_cd. The write button is enabled only while the body has text; it sends the text,
 * _dept_cd and _dataPath as multipart form data and closes the screen when the result code is
 * "0000".
 */
package com.lorritia.smartnotice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.lorritia.smartnotice.common.Global;
import com.lorritia.smartnotice.interfaces.IFNetworkHandle;
import com.lorritia.smartnotice.net.HttpUtil;
import com.lorritia.smartnotice.util.CommonUtil;
import com.lorritia.smartnotice.util.DPUtil;
import com.lorritia.smartnotice.util.JsonUtil;
import com.lorritia.smartnotice.util.LogUtil;
import com.lorritia.smartnotice.view.DialogActivity;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Acts as its own click listener, text watcher and network callback, so the same instance is
 * handed to views, the editor and the failure dialogs.
 */
public class NoticeWriteActivity extends FragmentActivity implements View.OnClickListener, IFNetworkHandle, TextWatcher {
	/** 백키 기능 변수**/
	private long _backKeyPressedTime = 0;
	/**
	 * Toast shown on the first back press, kept so a second press within two seconds can cancel it
	 * while finishing.
	 */
	private Toast _toast;
	/** Async Task 변수**/
	private ASyncTaskNoticeWrite _aSyncTaskNoticeWrite;			// Async Task 변수
	/**
	 * Both task references are kept so onDestroy can cancel whichever one is still running.
	 */
	private ASyncTaskNoticeJobList _aSyncTaskNoticeJobList;		// Async Task 변수
	/**
	 * Shared by both tasks: each onPreExecute creates a new dialog here and each onPostExecute
	 * dismisses whatever this field holds at that moment.
	 */
	private ProgressDialog _progressdlg;						// progress 변수
	private Activity _activity;									// activity 변수
	/**
	 * Passed to the network-failure dialogs as their callback, so they can call back into
	 * networkConnect on this activity.
	 */
	private IFNetworkHandle _networkHandle;						// network callback 변수
	/** Request Code Value**/
	private static final int PICK_FROM_IMAGE = 9763;
	/**
	 * Request codes that select the branch in onActivityResult, so the three values must stay
	 * distinct.
	 */
	private static final int CROP_FROM_CAMERA = 9764;
	private static final int DEPT_LIST = 9765;

	private TextView _titleText;								// title text 변수
	private Button _prevBtn, _writeBtn;							// button 변수

	/**
	 * Child 0 is the body; any later child is the attachment row, so a child count above 1 means
	 * an image is attached.
	 */
	private LinearLayout _ll_content;							// content 변수
	private LinearLayout _ll_btn_get_image, _ll_btn_select_target;							// content 변수
	private TextView _tv_target_info;							// content 변수
	private EditText _edt_write_area;							// content 변수
	private AlertDialog _dialog;

	/**
	 * File path of the attached image that is uploaded with the notice; it is the empty string
	 * while nothing is attached.
	 */
	private String _dataPath;
	/**
	 * Comma-separated department codes of the recipients, set by the job-list reply and replaced
	 * by the DEPT_LIST result.
	 */
	private String _dept_cd;

	private InputMethodManager _inputManager;

	/**
	 * Target list from the server; it stays null until the job-list reply is parsed, and
	 * showDeptList does nothing while it is null.
	 */
	private JSONArray _jsonArr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_write_activity);

		_inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		_networkHandle = this;
		_activity = this;
		// Starts with no attachment; if no image is picked, the empty path is what the write
		// request carries.
		_dataPath = "";

		_ll_content = (LinearLayout) findViewById(R.id.ll_content);

		_prevBtn   = (Button) findViewById(R.id.prevBtn);
		_titleText = (TextView) findViewById(R.id.titleText);
		_writeBtn = (Button) findViewById(R.id.writeBtn);
		_edt_write_area = (EditText) findViewById(R.id.edt_write_area);

		// 이벤트 리스너 설정
		_prevBtn.setOnClickListener(this);
		_writeBtn.setOnClickListener(this);
		// The watcher drives the write button's enabled state through afterTextChanged, so an
		// empty body cannot be posted from the button.
		_edt_write_area.addTextChangedListener(this);

		_ll_btn_get_image = (LinearLayout) findViewById(R.id.ll_btn_get_image);
		_ll_btn_select_target = (LinearLayout) findViewById(R.id.ll_btn_select_target);
		_tv_target_info = (TextView) findViewById(R.id.tv_target_info);
		_ll_btn_get_image.setOnClickListener(this);
		_ll_btn_select_target.setOnClickListener(this);

		_titleText.setText(getString(R.string.title_notice_1));

		// ASyncTask 생성 및 실행부분
		networkConnect("getJobList");
	}

	/**
	 * Closes the source-choice dialog before opening the image picker; the chosen image comes back
	 * under PICK_FROM_IMAGE.
	 */
	private void moveToGallery() {
		if(_dialog != null)
			_dialog.dismiss();

		// Gallery 호출
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
		intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);				//store에 있는 데이터를 PICK함.
		startActivityForResult(intent, PICK_FROM_IMAGE);
	}

	/**
	 * Starts the camera without an output Uri, so the result carries a thumbnail bitmap in the
	 * "data" extra, read under CROP_FROM_CAMERA.
	 */
	private void moveToCamera() {
		if(_dialog != null)
			_dialog.dismiss();

		//카메라 intent실행
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(cameraIntent, CROP_FROM_CAMERA);
	}

	/**
	 * Inflates an attachment row without attaching it (the false argument), so the caller adds it
	 * with its own layout params; the row's delete button removes the children after the body and
	 * clears _dataPath.
	 */
	private View getFileUI() {
		View vin = getLayoutInflater().inflate(R.layout.notice_write_item, _ll_content, false);

		Button btn_delete = (Button) vin.findViewById(R.id.btn_file_delete);
		btn_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 본문(첫 번째 뷰)을 제외한 첨부파일 뷰 삭제
				if(_ll_content.getChildCount() > 1) {
					// Example: with the body and one attachment the count is 2, so only index 1 is
					// removed and _dataPath is reset, leaving the write request without a file.
					int count = _ll_content.getChildCount();
					for(int i=0; i < count; i++) {
						if(i != 0) {
							_ll_content.removeViewAt(i);
							_dataPath = "";
						}
					}
				}
			}
		});

		return vin;
	}

	// 대상 리스트가 없을 경우 DEPT LIST를 GET하는데서 생기는 경우
	private void showDialog() {
		// Used when the job-list reply has no targets; confirming finishes the activity, so
		// writing cannot go on without recipients.
		AlertDialog.Builder alert = new AlertDialog.Builder(_activity);
		alert.setTitle(getString(R.string.app_name))
		.setIcon(R.drawable.app_icon)
		.setMessage(R.string.no_dept_list_msg)
		.setPositiveButton(getString(R.string.common_confirm),  new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		})
		.show();
	}

	/**
	 * Results other than RESULT_OK, including a cancelled picker or camera, are ignored, and
	 * _dataPath keeps its previous value.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK) {
            return;
		} else {
			Bitmap photo = null;
			// Stays "0" unless a cursor row supplies a non-null SIZE, in which case the label
			// reads "0 Byte".
			String size = "0";
			switch (requestCode) {
				case PICK_FROM_IMAGE :
					Uri photoUri = data.getData();
					if(photoUri != null) {
						try {
							//단말에 저장된 이미지를 Bitmap으로 변환
							photo = MediaStore.Images.Media.getBitmap(getContentResolver(), photoUri); //data.getData(): 사용자가 선택한 이미지의 경로
							// The picked image's path and byte size come from the media store; the
							// path becomes _dataPath, which is what gets uploaded, while the
							// decoded bitmap only fills the preview.
							Cursor cursor = getContentResolver().query(photoUri, new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE}, null, null, null);
							String path = "";
							if(cursor != null) {
					            cursor.moveToFirst();
	
					            int size_idx = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);
					            size = cursor.isNull(size_idx) ? "0" : cursor.getString(size_idx);
					            
					            int path_idx = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					            path	= cursor.getString(path_idx);
							
					            cursor.close();

					            _dataPath = path;
							}
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
	
						// UI 처리부분
						if(photo != null) {
							// The attachment row is added only when the bitmap was decoded; a
							// failed decode still leaves any path read above in _dataPath.
							View vin = getFileUI();
	
							ImageView box_icon = (ImageView) vin.findViewById(R.id.img_box_icon);
							box_icon.setScaleType(ImageView.ScaleType.FIT_XY);
							box_icon.setImageBitmap(photo);
							
							String fileSize = "";
							// Example: 153600 bytes gives 153600/1024 = 150 for the "KB" label,
							// and integer division turns 1500 into 1; below 1024, for example 800,
							// the raw count is shown with "Byte".
							int realSize = Integer.parseInt(size);
							if( realSize >=1024 ){
								fileSize = CommonUtil.formatDecimal(realSize/1024)+" KB";
							}else{
								fileSize = CommonUtil.formatDecimal(realSize)+" Byte";
							}
							TextView tv_byte = (TextView) vin.findViewById(R.id.tv_file_length);
							tv_byte.setText( fileSize );
	
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							// Margins are left 0, top 8dp, right 16dp and bottom 16dp, each
							// converted to pixels through DPUtil.
							params.setMargins(0, (int) DPUtil.getInstance(_activity).dp2px(8), (int) DPUtil.getInstance(_activity).dp2px(16), (int) DPUtil.getInstance(_activity).dp2px(16));
	
							// After this the child count is 2, which makes showMenuAlert refuse a
							// second attachment.
							_ll_content.addView(vin, params);
						}
					}
					break;
	
				case CROP_FROM_CAMERA :
					// 사진 촬영 후
					Bundle extras = data.getExtras();
	
					if(extras != null) {
						// The thumbnail from the "data" extra is only the preview; the uploaded
						// file is the one whose path is stored in _dataPath.
						Bitmap bitmap = (Bitmap)extras.get("data");
						Uri uri = data.getData(); //Photo Uri.
						// With no Uri in the result, the newest row of external images is taken as
						// the photo just captured.
						if(uri == null) {
							// 경로 지정 안해도 호출 가능
							Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE, MediaStore.Images.Media._ID}, null, null, MediaStore.Images.Media.DATE_ADDED + ", " + MediaStore.Images.Media._ID);
							String path = "";
							if(cursor != null) {
								
					            // Ordering ascending by DATE_ADDED and then _ID puts the newest
					            // image last, so moveToLast reads it; _ID orders images added
					            // within the same second.
					            cursor.moveToLast();
					            int size_idx = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);
					            // Builds a content Uri from the row's _ID; it is only used in the
					            // log line below.
					            uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)));

					            String str_size = cursor.isNull(size_idx) ? "0" : cursor.getString(size_idx);
					            size = str_size;
					            
					            int path_idx = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					            path	= cursor.getString(path_idx);
							
					            cursor.close();

					            _dataPath = path;
							}
						} else {
		                	// MediaStore.Images.Media.DATA :  이미지의 경로 값
							Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE}, null, null, null);
							// When the camera does return a Uri, that Uri's own row supplies the
							// path and size, as in the gallery branch.
							String path = "";
							if(cursor != null) {
								
					            cursor.moveToFirst();
					            
					            int size_idx = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);
					            String str_size = cursor.isNull(size_idx) ? "0" : cursor.getString(size_idx);
					            size = str_size;
					            
					            int path_idx = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					            path	= cursor.getString(path_idx);
							
					            cursor.close();

					            _dataPath = path;
							}
						}
	
						LogUtil.d(Global.TAG, "Camera get Uri: " + uri);
	
						// UI 처리부분
						if(bitmap != null) {
							View vin = getFileUI();
	
							ImageView box_icon = (ImageView) vin.findViewById(R.id.img_box_icon);
							box_icon.setScaleType(ImageView.ScaleType.FIT_XY);
							box_icon.setImageBitmap(bitmap);
							
							String fileSize = "";
							int realSize = Integer.parseInt(size);
							if( realSize >=1024 ){
								fileSize = CommonUtil.formatDecimal(realSize/1024)+" KB";
							}else{
								fileSize = CommonUtil.formatDecimal(realSize)+" Byte";
							}
							TextView tv_byte = (TextView) vin.findViewById(R.id.tv_file_length);
							tv_byte.setText( fileSize );
	
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							params.setMargins(0, (int) DPUtil.getInstance(_activity).dp2px(8), (int) DPUtil.getInstance(_activity).dp2px(16), (int) DPUtil.getInstance(_activity).dp2px(16));
	
							_ll_content.addView(vin, params);
						}
					}
					break;
	
				// The selection screen returns the chosen department codes in "result", which
				// replace the full list; count and isAllCheck only build the label.
				case DEPT_LIST :
					String result = data.getStringExtra("result");
					_dept_cd = result;
					boolean isAllCheck = data.getBooleanExtra("isAllCheck", false);
					int count = data.getIntExtra("count", 0);
					String deptFnm = data.getStringExtra("deptFnm");

					LogUtil.i(Global.TAG, "result : "+result);
					LogUtil.d(Global.TAG, "deptFnm : "+deptFnm);
					LogUtil.d(Global.TAG, "count : "+count);
					LogUtil.d(Global.TAG, "isAllCheck : "+isAllCheck);
					// Example: isAllCheck false with count 3 gives "대상 : 선택(3)", and isAllCheck
					// true gives "대상 : 전체(3)".
					String info = "대상 : ";
					if(isAllCheck)
						info += "전체("+count+")";
					else
						info += "선택("+count+")";
					_tv_target_info.setText(info);

					break;
			}
		}
	}

	/**
	 * Allows one attachment at a time: with a row already present it only shows a toast, otherwise
	 * it opens a dialog whose two text rows send their clicks back to onClick, and keeps that
	 * dialog in _dialog so the chosen action can dismiss it.
	 */
	private void showMenuAlert() {
		if(_ll_content.getChildCount() > 1) {
			Toast.makeText(_activity, "첨부파일이 이미 있습니다.\n삭제 후 추가해주세요.", Toast.LENGTH_SHORT).show();
		} else {
			AlertDialog.Builder alert = new AlertDialog.Builder(_activity);
			alert.setTitle("메뉴");
			View vin = getLayoutInflater().inflate(R.layout.dialog_image_select, null);
			TextView tv_gallery = (TextView) vin.findViewById(R.id.tv_gallery);
			TextView tv_camera = (TextView) vin.findViewById(R.id.tv_camera);
			tv_gallery.setOnClickListener(this);
			tv_camera.setOnClickListener(this);
			alert.setView(vin);
			_dialog = alert.create();
			_dialog.show();
		}

	}

	/**
	 * Dispatches by view id for the header buttons, the two bars under the body and the two rows
	 * inside the image-source dialog.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.tv_gallery :
				moveToGallery();
				break;

			case R.id.tv_camera :
				moveToCamera();
				break;

			case R.id.ll_btn_get_image :
				showMenuAlert();
				break;

			case R.id.ll_btn_select_target :
				showDeptList();
				break;

			case R.id.prevBtn :
				finish();
				break;

			case R.id.writeBtn :
				networkConnect();
				break;
		}
	}

	/**
	 * Hides the keyboard first, and opens the target selection only after the job list has loaded.
	 */
	private void showDeptList() {
		_inputManager.hideSoftInputFromWindow(_edt_write_area.getWindowToken(), 0);
		if(_jsonArr != null) {
			Intent intent = new Intent(_activity, NoticeDeptListActivity.class);
			startActivityForResult(intent, DEPT_LIST);
			overridePendingTransition(R.anim.down_from_up, R.anim.down_from_up);
    	}
	}

	/**
	 * Does nothing while the body is empty; otherwise sends the notice under NOTICE_WRITE_JOB_ID
	 * in a fresh task, since an AsyncTask instance can run only once.
	 */
	@Override
	public void networkConnect() {
		if(!_edt_write_area.getText().toString().equals("")) {
			_aSyncTaskNoticeWrite =  new ASyncTaskNoticeWrite();
			_aSyncTaskNoticeWrite.execute(Global.NOTICE_WRITE_JOB_ID);
		}
	}

	/**
	 * The string argument is not read; each call starts a new task that fetches the target list
	 * again.
	 */
	@Override
	public void networkConnect(String string) {
		_aSyncTaskNoticeJobList =  new ASyncTaskNoticeJobList();
		_aSyncTaskNoticeJobList.execute(Global.NOTICE_JOB_LIST_JOB_ID);
	}

	/**
	 * 뒤로가기 기능
	 * 2000 = 2초
	 */
	@Override
	public void onBackPressed() {
		// Example: a press at 10000 ms stores that time and shows the guide; another press up to
		// 12000 ms finishes, while one at 12001 ms counts as a first press again.
		if(System.currentTimeMillis() > (_backKeyPressedTime+2000)) {
			_backKeyPressedTime = System.currentTimeMillis();
			showGuide();

		} else if(System.currentTimeMillis() <= (_backKeyPressedTime+2000)){
			finish();
			if(_toast != null)
				_toast.cancel();
		}
	}

	private void showGuide() {
		_toast = Toast.makeText(getApplicationContext(), "'뒤로'버튼을 한번 더 누르시면 글쓰기를 취소합니다.", Toast.LENGTH_SHORT);
		_toast.show();
	}

	/**
	 * TEXT 체크 !!
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * Enables the button and switches to the "on" background when the text is non-empty, and
	 * disables it with the "off" background when it is empty; CommonUtil.isLowVersion chooses
	 * between setBackgroundResource and setBackground.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		int length = s.length();
		if(length > 0) {
			_writeBtn.setEnabled(true);
			if(CommonUtil.isLowVersion()) {
				_writeBtn.setBackgroundResource(R.drawable.notice_write_button_on_selector);
			} else {
				_writeBtn.setBackground(getResources().getDrawable(R.drawable.notice_write_button_on_selector));
			}
		} else {
			_writeBtn.setEnabled(false);
			if(CommonUtil.isLowVersion()) {
				_writeBtn.setBackgroundResource(R.drawable.notice_write_button_off_selector);
			} else {
				_writeBtn.setBackground(getResources().getDrawable(R.drawable.notice_write_button_off_selector));
			}
		}
	}

	// 공지 작성 ASyncTask
	private class ASyncTaskNoticeWrite extends AsyncTask<String, Void, String> {
		/**
		 * Posts the notice: a modal spinner while the multipart request runs off the UI thread,
		 * then the reply is handled on the UI thread.
		 */
		@SuppressWarnings("deprecation")
		@Override
		protected void onPreExecute() {
			_progressdlg = new ProgressDialog(_activity);
			_progressdlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			_progressdlg.setMessage("Loading");
			// Non-cancelable, so the user cannot back out or edit while the request is in flight.
			_progressdlg.setCancelable(false);
			_progressdlg.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String value = null;
			try {
				String contents = _edt_write_area.getText().toString();

				LogUtil.i(Global.TAG, "contents: "+contents);
				LogUtil.i(Global.TAG, "filePath: "+_dataPath);
				LogUtil.i(Global.TAG, "dept_cd: "+_dept_cd);

				// Sends the job id, body text, comma-joined department codes and image path; an
				// IOException leaves value null, which onPostExecute reports as a write failure.
				value = HttpUtil.connMultipartFormData(params[0], contents,  _dept_cd, _dataPath, _activity);
			} catch (IOException e) {
				e.printStackTrace();
			}

			return value;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			_progressdlg.dismiss();

			if (result != null && !result.equals("")) {
				try {
					JSONParser parser = new JSONParser();

					/* 콜벡 에러인지 체크하는 부분 */
					if(result.equals(Global.SERVER_FAIL)) {
						// The SERVER_FAIL and NETWORK_FAIL sentinel strings are checked before any
						// JSON parsing; the network dialog gets this activity as its callback.
						DialogActivity serverfailDialog = new DialogActivity(98);
						serverfailDialog.show(getSupportFragmentManager(), "server_fail_dialog");
						return;
					} else if(result.equals(Global.NETWORK_FAIL)) {
						DialogActivity networkfailDialog = new DialogActivity(9999, _networkHandle);
						networkfailDialog.show(getSupportFragmentManager(), "network_fail_dialog");
						return;
					} else {
						// For a JSON reply, "0000" closes the screen and any other code shows the
						// server's result_message as a toast.
						JSONObject obj = (JSONObject) parser.parse(result);
						String result_code = JsonUtil.getObject(obj, "result_code");
						String result_message = JsonUtil.getObject(obj, "result_message");

						if(result_code.equals("0000")) {
							finish();
						} else {
							Toast.makeText(getApplicationContext(), result_message, Toast.LENGTH_SHORT).show();
						}
					}

				} catch (ParseException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), getString(R.string.notice_write_fail), Toast.LENGTH_SHORT).show();
				}
			} else { // 응답이 없는 경우
				Toast.makeText(getApplicationContext(), getString(R.string.notice_write_fail), Toast.LENGTH_SHORT).show();
			}
		}
	}

	// 발송 대상 : 발송 대상 정보 ASyncTask
	private class ASyncTaskNoticeJobList extends AsyncTask<String, Void, String> {
		/**
		 * Fetches the target list by sending an empty JSON object with the job id given to
		 * execute.
		 */
		@SuppressWarnings("deprecation")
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
			String value = null;
			JSONObject sendParam = new JSONObject();
			try {

				value = HttpUtil.connection(params[0], sendParam, _activity);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return value;
		}
		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			_progressdlg.dismiss();
			if (result != null && !result.equals("")) {
				try {
					JSONParser parser = new JSONParser();

					/* 콜벡 에러인지 체크하는 부분 */
					if(result.equals(Global.SERVER_FAIL)) {
						DialogActivity serverfailDialog = new DialogActivity(98);
						serverfailDialog.show(getSupportFragmentManager(), "server_fail_dialog");
						return;
					} else if(result.equals(Global.NETWORK_FAIL)) {
						// Passes this activity to the network-failure dialog as its callback, with
						// a different code and an extra string than the write task uses.
						DialogActivity networkfailDialog = new DialogActivity(9996, _networkHandle, "");
						networkfailDialog.show(getSupportFragmentManager(), "network_fail_dialog");
						return;
					} else {
						JSONObject obj = (JSONObject) parser.parse(result);
						// The list is stored before the result code is checked, so any non-null
						// list in the reply lets showDeptList open the selection screen.
						_jsonArr = (JSONArray) obj.get("list");
						String result_code = JsonUtil.getObject(obj, "result_code");
						String result_message = JsonUtil.getObject(obj, "result_message");

						CommonUtil.common_code_result(result_code, result_message, _activity);
						if(result_code.equals("0000")) {
							StringBuilder sb = new StringBuilder();
							int count = 0;
							if(_jsonArr != null)
								count = _jsonArr.size();
							// Example: codes "A01", "B02", "C03" join to "A01,B02,C03", since a
							// comma is added only while i < count-1, and the label shows 전체(3).
							if(_jsonArr != null && count != 0) {
								if(count > 0) {
									for(int i=0; i < count; i++) {
										String dept_cd = JsonUtil.getObject((JSONObject) _jsonArr.get(i), "dept_cd");
										sb.append(dept_cd);

										if(i < (count-1))
											sb.append(",");
									}
								}
								_dept_cd = sb.toString();

								String info = "대상 : 전체("+count+")";
								_tv_target_info.setText(info);
							} else {
								// A missing or empty list reaches here and the confirm dialog
								// closes the screen.
								showDialog();
							}
						}
					}
				} catch (ParseException e) {
					e.printStackTrace();
					// A reply that is not valid JSON is treated like an empty reply and shows the
					// retry message.
					Toast.makeText(getApplicationContext(), getString(R.string.network_retry_msg), Toast.LENGTH_SHORT).show();
				}
			} else { // 응답이 없는 경우
				Toast.makeText(getApplicationContext(), getString(R.string.network_retry_msg), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onStart() {
		// The screen name is set on the tracker before the app-view hit is sent, so the hit
		// carries this screen's name.
		EasyTracker.getInstance(this).set(Fields.SCREEN_NAME, getString(R.string.com_lorritia_smartnotice_NoticeWriteActivity));	// 클래스명
		EasyTracker.getInstance(this).send(MapBuilder.createAppView().build());
		super.onStart();
	}

	@Override
	protected void onStop() {
		// Dismisses a spinner still showing when the activity stops.
		if (_progressdlg !=null && _progressdlg.isShowing()){
			_progressdlg.dismiss();
        }
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Only tasks still RUNNING are cancelled; with cancel, AsyncTask calls onCancelled instead
		// of onPostExecute.
		if(_aSyncTaskNoticeWrite != null && _aSyncTaskNoticeWrite.getStatus() == AsyncTask.Status.RUNNING) {
			_aSyncTaskNoticeWrite.cancel(true);
			_aSyncTaskNoticeWrite = null;
		}
		if(_aSyncTaskNoticeJobList != null && _aSyncTaskNoticeJobList.getStatus() == AsyncTask.Status.RUNNING) {
			_aSyncTaskNoticeJobList.cancel(true);
			_aSyncTaskNoticeJobList = null;
		}
		super.onDestroy();
	}

}
