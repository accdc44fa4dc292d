/*
 * Lets the user edit an existing notice passed in the "nInfo" intent extra. It pre-fills the text,
 * shows the notice's current image and file as rows with delete buttons, and allows one new image
 * from the gallery or camera. Delete buttons and picker results change shared fields: _dataPath,
 * _image_del_yn, _file_del_yn and attachCount. The write button starts ASyncTaskContentModify,
 * which reads those fields and sends them as multipart form data, then closes the screen when the
 * server answers with result code "0000". Network-failure dialogs get this activity as their
 * IFNetworkHandle, so a retry calls back into networkConnect.
 */
package com.lorritia.smartnotice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorritia.smartnotice.bean.NoticeInfo;
import com.lorritia.smartnotice.common.Global;
import com.lorritia.smartnotice.interfaces.IFNetworkHandle;
import com.lorritia.smartnotice.net.HttpUtil;
import com.lorritia.smartnotice.util.BitmapHelper;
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
 * Serves as its own click listener for every button and dialog item, as the network retry target,
 * and as the text watcher that turns the write button on or off.
 */
public class NoticeModifyActivity extends FragmentActivity implements OnClickListener, IFNetworkHandle, TextWatcher {
	
	/**
	 * The request codes are matched in onActivityResult to tell a gallery pick, a camera capture
	 * and a department-list result apart.
	 */
	private static final int PICK_FROM_IMAGE = 9763;
	private static final int CROP_FROM_CAMERA = 9764;
	private static final int DEPT_LIST = 9765;
	
	private Activity _activity;
	private TextView _titleText, _tv_target_info;
	private Button _prevBtn, _writeBtn;
	private EditText _edt_write_area;
	private ProgressDialog _progressdlg;
	/**
	 * Points at this activity and is handed to DialogActivity, so a network-fail dialog can call
	 * networkConnect again.
	 */
	private IFNetworkHandle _networkHandle;
	private ASyncTaskContentModify _aSyncTaskContentModify;
	private ASyncTaskNoticeJobList _aSyncTaskNoticeJobList;
	private LinearLayout _ll_content;
	private AlertDialog _dialog;
	private LinearLayout _ll_btn_get_image, _ll_btn_select_target;
	
	/**
	 * File path from the MediaStore DATA column of the newly chosen image; an empty string means
	 * no new file, and it is sent as is by the modify task.
	 */
	private String _dataPath;
	/**
	 * Time of the last back press in milliseconds; starting at 0 makes the first press always show
	 * the guide toast.
	 */
	private long _backKeyPressedTime = 0;
	private Toast _toast;
	
	/**
	 * Starts at 1 and becomes 2 while the notice's existing image row is shown; showMenuAlert
	 * refuses a new attachment while it is above 1.
	 */
	private int attachCount = 1;
	private NoticeInfo _nInfo;
	private String _dept_cd;
	/**
	 * "Y" or "N" flags sent with the modify request that tell the server to drop the notice's
	 * existing image or file; they start as "N" in onCreate.
	 */
	private String _image_del_yn;
	private String _file_del_yn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_write_activity);
		Intent i = getIntent();
		// When the extra is missing, _nInfo stays null and the pre-fill block below is skipped.
		_nInfo = (NoticeInfo) i.getSerializableExtra("nInfo");
		_image_del_yn = "N";
		_file_del_yn = "N";
		_networkHandle = this;
		_activity = this;
		_dataPath = "";
		_ll_content = (LinearLayout) findViewById(R.id.ll_content);
		_prevBtn = (Button) findViewById(R.id.prevBtn);
		_titleText = (TextView) findViewById(R.id.titleText);
		_writeBtn = (Button) findViewById(R.id.writeBtn);
		_edt_write_area = (EditText) findViewById(R.id.edt_write_area);
		_ll_btn_get_image = (LinearLayout) findViewById(R.id.ll_btn_get_image);
		_ll_btn_select_target = (LinearLayout) findViewById(R.id.ll_btn_select_target);
		_tv_target_info = (TextView) findViewById(R.id.tv_target_info);
		// The target cannot be changed while modifying, so the label gets a fixed text and the
		// selector is disabled.
		_tv_target_info.setText("변경 불가능");
		_ll_btn_select_target.setEnabled(false);
		
		_prevBtn.setOnClickListener(this);
		_writeBtn.setOnClickListener(this);
		// The watcher is added before setText below, so pre-filled non-empty contents already
		// enable the write button.
		_edt_write_area.addTextChangedListener(this);
		_ll_btn_get_image.setOnClickListener(this);
		_ll_btn_select_target.setOnClickListener(this);

		if (_nInfo != null){
			_edt_write_area.setText(_nInfo.contents);
			if (!_nInfo.image_url.isEmpty()) {
				// 최초 이미지를 붙인다.
				final View iView = getPrevImageFileUI();
				ImageView img_box_icon = (ImageView) iView.findViewById(R.id.img_box_icon);
				img_box_icon.setScaleType(ScaleType.FIT_XY);
				String image_url_t = _nInfo.image_url_t;
				// The row shows the thumbnail URL (image_url_t), while the check above uses
				// image_url.
				BitmapHelper.getContentImage(img_box_icon, image_url_t, _activity, 1, false);
		
				Button btn_delete = (Button) iView.findViewById(R.id.btn_file_delete);
				btn_delete.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Marking the image for deletion and lowering attachCount lets
						// showMenuAlert offer the picker again.
						_image_del_yn = "Y";
						attachCount--;
						_ll_content.removeView(iView);
					}
				});
				// attachCount goes from 1 to 2 here, so the first branch below applies and the row
				// gets no top margin but 16dp on the right and bottom; any other count adds an 8dp
				// top margin.
				attachCount++;
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				if (attachCount == 2) {
					params.setMargins(0, 0, (int) DPUtil.getInstance(_activity).dp2px(16), (int) DPUtil.getInstance(_activity).dp2px(16));
				} else {
					params.setMargins(0, (int) DPUtil.getInstance(_activity).dp2px(8), (int) DPUtil.getInstance(_activity).dp2px(16), (int) DPUtil.getInstance(_activity).dp2px(16));
				}
				_ll_content.addView(iView, params);
			}
			if (!_nInfo.file_url.isEmpty()) {
				// 기존 첨부파일을 붙인다.
				final View fView = getPrevFileUI();
				Button btn_delete = (Button) fView.findViewById(R.id.btn_file_delete);
				btn_delete.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Removing the file row only sets the file flag and clears any new path;
						// attachCount is left unchanged, so this row does not block a new image.
						_file_del_yn = "Y";
						_ll_content.removeView(fView);
						_dataPath = "";
					}
				});
				
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				params.setMargins(0, (int) DPUtil.getInstance(_activity).dp2px(8), (int) DPUtil.getInstance(_activity).dp2px(16), (int) DPUtil.getInstance(_activity).dp2px(16));
				_ll_content.addView(fView, params);
			}
			// Two article families share each title string; a type matching none of them keeps the
			// layout's own title.
			String article_type = _nInfo.article_type;
			if(article_type.equals(Global.ARTICLE_TYPE_NOTICE)){
				_titleText.setText(getString(R.string.title_notice_1));
			} else if(article_type.equals(Global.ARTICLE_TYPE_INFO)){
				_titleText.setText(getString(R.string.title_notice_3));
			} else if(article_type.equals(Global.ARTICLE_TYPE_NOTIFY)){
				_titleText.setText(getString(R.string.title_notice_2));
			} else if(article_type.equals(Global.ARTICLE_TYPE_ACDM_NOTIFY)){
				_titleText.setText(getString(R.string.title_notice_2));
			} else if(article_type.equals(Global.ARTICLE_TYPE_ACDM_NOTICE)){
				_titleText.setText(getString(R.string.title_notice_1));
			} else if(article_type.equals(Global.ARTICLE_TYPE_ACDM_INFO)){
				_titleText.setText(getString(R.string.title_notice_3));
			}
		}

	}
	
	/**
	 * Dismisses the gallery/camera chooser first, then opens an image picker over external storage
	 * whose answer returns under PICK_FROM_IMAGE.
	 */
	private void moveToGallery() {
		if (_dialog != null)
			_dialog.dismiss();
		
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
		intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, PICK_FROM_IMAGE);
	}

	/**
	 * No output URI is passed, so the camera app returns only a small bitmap in the "data" extra,
	 * read under CROP_FROM_CAMERA.
	 */
	private void moveToCamera() {
		if (_dialog != null)
			_dialog.dismiss();

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(intent, CROP_FROM_CAMERA);
	}
	
	/**
	 * Inflates a bare attachment row for the existing file; onCreate attaches the delete handler
	 * itself.
	 */
	private View getPrevFileUI() {
		final View view = getLayoutInflater().inflate(R.layout.notice_write_item,
				null);
		
		return view;
	}
	
	/**
	 * Same layout as the file row; onCreate fills in the thumbnail and the delete handler.
	 */
	private View getPrevImageFileUI() {
		final View view = getLayoutInflater().inflate(R.layout.notice_write_item,
				null);
		return view;
	}
	
	/**
	 * Builds the row for a newly chosen image, whose delete button removes every child of
	 * _ll_content except index 0 and clears _dataPath.
	 */
	private View getFileUI() {
		final View view = getLayoutInflater().inflate(R.layout.notice_write_item,
				null);

		Button btn_delete = (Button) view.findViewById(R.id.btn_file_delete);
		btn_delete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (_ll_content.getChildCount() > 1) {
					int count = _ll_content.getChildCount();
					// 첫 번째 뷰를 제외한 첨부 뷰를 뒤에서부터 제거한다.
					for (int i = count - 1; i >= 0; i--) {
						if (i == 0) {
							continue;
						} else {
							_ll_content.removeViewAt(i);
							_dataPath = "";
						}
					}
				}
			}
		});

		return view;
	}

	/**
	 * Shown when the department list comes back empty; confirming closes the activity.
	 */
	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(_activity);

		builder.setTitle(getString(R.string.app_name))
				.setIcon(R.drawable.app_icon)
				.setMessage(R.string.no_dept_list_msg)
				.setPositiveButton(getString(R.string.common_confirm),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,	int which) {
								finish();
							}
						}).show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// fileSize stays "0" when no size can be read, so the label then reads as 0 bytes.
		Bitmap bmp = null;
		String fileSize = "0";
		if (resultCode == RESULT_OK) {
			if (requestCode == PICK_FROM_IMAGE) {
				Uri currImageURI = data.getData();

				if (currImageURI != null) {
					try {
						// The full-size bitmap is decoded only for the preview; the upload uses
						// the path read from the cursor.
						bmp = MediaStore.Images.Media.getBitmap(getContentResolver(), currImageURI);
						Cursor cursor = getContentResolver().query(currImageURI, new String[]{ MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.SIZE }, null, null, null);
						if( cursor != null ) {
						    cursor.moveToFirst();
						    int columnIndex  = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.SIZE);
						    // A null SIZE column falls back to "0" so the Integer.parseInt call
						    // below does not fail.
						    fileSize = cursor.isNull(columnIndex) ? "0" : cursor.getString(columnIndex);
						    
						    columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
						    _dataPath = cursor.getString(columnIndex);
						    cursor.close();
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// If getBitmap throws, bmp stays null, no row is added and _dataPath keeps its
					// earlier value because the query is skipped.
					if (bmp != null) {
						View view = getFileUI();
						ImageView img_box_icon = (ImageView) view.findViewById(R.id.img_box_icon);
						img_box_icon.setScaleType(ScaleType.FIT_XY);
						img_box_icon.setImageBitmap(bmp);
						String fileLength = "";
						// Sizes of 1024 bytes or more use integer division, so 5000 bytes gives
						// formatDecimal(4) + " KB", and 800 bytes gives formatDecimal(800) + "
						// Byte".
						int byteSize = Integer.parseInt(fileSize);
						if (byteSize >= 1024) {
							fileLength = (CommonUtil.formatDecimal(byteSize / 1024) + " KB");
						} else {
							fileLength = (CommonUtil.formatDecimal(byteSize) + " Byte");
						}
						TextView tv_byte = (TextView) view.findViewById(R.id.tv_file_length);
						tv_byte.setText(fileLength);
						
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
						params.setMargins(0, (int) DPUtil.getInstance(_activity).dp2px(8), (int) DPUtil.getInstance(_activity).dp2px(16), (int) DPUtil.getInstance(_activity).dp2px(16));
						_ll_content.addView(view, params);
						
					}
				}
			} else if (requestCode == CROP_FROM_CAMERA) {
				// get the returned data
				Bundle extras = data.getExtras();
				// get the captured bitmap
				if (extras != null) {
					// The bitmap is the capture's thumbnail from the "data" extra and is used only
					// for the preview row.
					Bitmap photo = (Bitmap) extras.get("data");
					Uri currImageURI = data.getData();
					if (currImageURI == null) {
						// When the camera returns no URI, the newest row of the external images
						// table is taken as the captured photo.
						Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{ MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.SIZE, MediaStore.Images.ImageColumns._ID }, null, null, MediaStore.Images.ImageColumns.DATE_ADDED + ", " + MediaStore.Images.ImageColumns._ID);
						if( cursor != null ) {
							cursor.moveToLast();
							int columnIndex  = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.SIZE);
							// The content URI is rebuilt from the row's _ID only so it can be
							// logged below.
							currImageURI = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID)));
						    fileSize = cursor.isNull(columnIndex) ? "0" : cursor.getString(columnIndex);
						    columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
						    _dataPath = cursor.getString(columnIndex);
						    cursor.close();
						}
					} else {
						Cursor cursor = getContentResolver().query(currImageURI, new String[]{ MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.SIZE }, null, null, null);
						if( cursor != null ) {
						    cursor.moveToFirst();
						    int columnIndex  = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.SIZE);
						    fileSize = cursor.isNull(columnIndex) ? "0" : cursor.getString(columnIndex);
						    columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
						    _dataPath = cursor.getString(columnIndex);
						    cursor.close();
						}
					}
					LogUtil.d(Global.TAG, "Camera get Uri: " + currImageURI);
					// A row is added only when the thumbnail exists; _dataPath may already have
					// been set by the query even when it does not.
					if (photo != null) {
						View view = getFileUI();
						ImageView img_box_icon = (ImageView) view.findViewById(R.id.img_box_icon);
						img_box_icon.setScaleType(ScaleType.FIT_XY);
						img_box_icon.setImageBitmap(photo);

						String fileLength = "";
						int byteSize = Integer.parseInt(fileSize);
						if (byteSize >= 1024) {
							fileLength = (CommonUtil.formatDecimal(byteSize / 1024) + " KB");
						} else {
							fileLength = (CommonUtil.formatDecimal(byteSize) + " Byte");
						}
						TextView tv_byte = (TextView) view.findViewById(R.id.tv_file_length);
						tv_byte.setText(fileLength);
						
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
						params.setMargins(0, (int) DPUtil.getInstance(_activity).dp2px(8), (int) DPUtil.getInstance(_activity).dp2px(16), (int) DPUtil.getInstance(_activity).dp2px(16));
						_ll_content.addView(view, params);
					}
				}
			} else if (requestCode == DEPT_LIST) {
				// The "result" extra of the department list is stored as the chosen department
				// code.
				String result = data.getStringExtra("result");
				_dept_cd = result;
			}
		}
	}

	/**
	 * An attachCount above 1 means the existing image row is still present, so a toast asks for it
	 * to be deleted first. Otherwise a chooser dialog is built whose two items use this activity
	 * as listener, and it is kept in _dialog so that moveToGallery and moveToCamera can dismiss
	 * it.
	 */
	private void showMenuAlert() {
		if (attachCount > 1) {
			Toast.makeText(_activity, "첨부파일이 이미 있습니다.\n삭제 후 추가해주세요.", Toast.LENGTH_SHORT).show();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
			builder.setTitle("메뉴");
			View view = getLayoutInflater().inflate(R.layout.dialog_image_select, null);

			TextView tv_gallery = (TextView) view.findViewById(R.id.tv_gallery);
			TextView tv_camera = (TextView) view.findViewById(R.id.tv_camera);

			tv_gallery.setOnClickListener(this);
			tv_camera.setOnClickListener(this);
			builder.setView(view);
			_dialog = builder.create();
			_dialog.show();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tv_gallery) {
			moveToGallery();
		} else if (id == R.id.tv_camera) {
			moveToCamera();
		} else if (id == R.id.ll_btn_get_image) {
			showMenuAlert();
		} else if (id == R.id.ll_btn_select_target) {
			showDeptList();
		} else if (id == R.id.prevBtn) {
			finish();
		} else if (id == R.id.writeBtn) {
			networkConnect();
		}
	}

	/**
	 * Opens the department list with NEW_TASK and CLEAR_TOP flags and the same animation for
	 * entering and leaving.
	 */
	private void showDeptList() {
		Intent activity = new Intent(_activity, NoticeDeptListActivity.class);
		activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(activity);
		overridePendingTransition(R.anim.down_from_up, R.anim.down_from_up);
	}
	
	@Override
	public void networkConnect() {
		if (!_edt_write_area.getText().toString().equals("")) {
			String dept_list = _nInfo.dept_list;
			// A notice with no (or an empty) department list cannot be modified, so a toast is shown
			// instead of sending.
			if (dept_list == null || dept_list.isEmpty()) {
				Toast.makeText(_activity, "업무목록이 없어서, 수정할 수 없습니다.", Toast.LENGTH_SHORT).show();
			} else {
				_aSyncTaskContentModify = new ASyncTaskContentModify();
				_aSyncTaskContentModify.execute(Global.NOTICE_MODIFY_JOB_ID);
			}
		}
	}
	
	@Override
	public void networkConnect(String type) {
		_aSyncTaskNoticeJobList = new ASyncTaskNoticeJobList();
		_aSyncTaskNoticeJobList.execute(Global.NOTICE_JOB_LIST_JOB_ID);
	}
	
	/**
	 * Shows a spinner that cannot be cancelled, sends the edit as multipart form data in the
	 * background, and interprets the reply on the UI thread.
	 */
	private class ASyncTaskContentModify extends AsyncTask<String, Void, String> {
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
				String article_id = _nInfo.article_id;
				String article_type = _nInfo.article_type;
				String contents = _edt_write_area.getText().toString();
				String dept_list = _nInfo.dept_list;
				LogUtil.d(Global.TAG, "article_id: " + article_id);
				LogUtil.d(Global.TAG, "article_type: " + article_type);
				LogUtil.d(Global.TAG, "contents: " + contents);
				LogUtil.d(Global.TAG, "_dataPath: " + _dataPath);
				LogUtil.d(Global.TAG, "dept_list: " + dept_list);
				LogUtil.d(Global.TAG, "image_del_yn: " + _image_del_yn);
				LogUtil.d(Global.TAG, "file_del_yn: " + _file_del_yn);
				// An IOException leaves result null, which onPostExecute reports as a failed
				// write.
				result = HttpUtil.connMultipartFormData(params[0], article_id, article_type, contents, _dataPath, dept_list, _image_del_yn, _file_del_yn, _activity);
			} catch (IOException e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(String jsonResult) {
			super.onPostExecute(jsonResult);
			_progressdlg.dismiss();
			// A null or empty reply, or a reply that cannot be parsed, shows the write-failure
			// toast. The two fixed failure strings open dialogs instead; anything else is read as
			// JSON, where "0000" closes the screen and any other code shows the server's message.
			if (jsonResult == null || jsonResult.equals("")) {
				Toast.makeText(getApplicationContext(), getString(R.string.notice_write_fail), Toast.LENGTH_SHORT).show();
			} else {
				JSONParser parser = new JSONParser();
				try {
					if (jsonResult.equals(Global.SERVER_FAIL)) {
						new DialogActivity(98).show(
								getSupportFragmentManager(), "server_fail_dialog");
					} else if(jsonResult.equals(Global.NETWORK_FAIL)){
						// The handle lets the dialog call networkConnect again to retry the modify
						// request.
						new DialogActivity(9999, _networkHandle).show(
								getSupportFragmentManager(), "network_fail_dialog");
					} else {
						JSONObject obj = (JSONObject) parser.parse(jsonResult);
						String result_code = JsonUtil.getObject(obj, "result_code");
						String result_message = JsonUtil.getObject(obj, "result_message");
						if(result_code.equals("0000")){
							finish();
						} else {
							Toast.makeText(getApplicationContext(), result_message, Toast.LENGTH_SHORT).show();
						}
					}
				} catch (ParseException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), getString(R.string.notice_write_fail), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	private class ASyncTaskNoticeJobList extends AsyncTask<String, Void, String> {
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
			JSONObject sendParam = new JSONObject();
			try {
				result = HttpUtil.connection(params[0], sendParam, _activity);
			} catch (IOException e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(String jsonResult) {
			super.onPostExecute(jsonResult);
			_progressdlg.dismiss();
			if (jsonResult == null || jsonResult.equals("")) {
				Toast.makeText(getApplicationContext(), getString(R.string.network_retry_msg),
						Toast.LENGTH_SHORT).show();
			} else {
				JSONParser parser = new JSONParser();
				try {
					if (jsonResult.equals(Global.SERVER_FAIL)) {
						new DialogActivity(98).show(getSupportFragmentManager(), "server_fail_dialog");
					} else if(jsonResult.equals(Global.NETWORK_FAIL)){
						new DialogActivity(9996, _networkHandle, "").show(getSupportFragmentManager(), "network_fail_dialog");
					} else {
						JSONObject obj = (JSONObject) parser.parse(jsonResult);
						JSONArray jsonArr = (JSONArray) obj.get("list");
						// Nothing is shown unless "list" is present and result_code is "0000".
						if (jsonArr != null && JsonUtil.getObject(obj, "result_code").equals("0000")) {
							StringBuilder builder = new StringBuilder();
							int count = jsonArr.size();
							// An empty list opens showDialog, whose confirm button closes the
							// activity.
							if (jsonArr == null || count == 0) {
								showDialog();
							} else {
								if (count > 0) {
									// Entries are joined with commas, so dept_cd values A, B and C
									// make "A,B,C" and the label shows a count of 3.
									for (int i = 0; i < count; i++) {
										_dept_cd = JsonUtil.getObject((JSONObject) jsonArr.get(i), "dept_cd");
										builder.append(_dept_cd);
										if (i < count - 1) {
											builder.append(",");
										}
									}
								}
								String info = "대상 : 전체(" + count + ")";
								_tv_target_info.setText(info);
							}
						}
					}
				} catch (ParseException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), getString(R.string.network_retry_msg), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	@Override
	public void onBackPressed() {

		// A press more than 2000 ms after the stored time records the new time and shows the
		// guide. For example, a press at 10000 ms is stored; a second at 11500 ms is within 12000
		// ms and finishes, while one at 12500 ms only shows the guide again.
		if( System.currentTimeMillis() > _backKeyPressedTime + 2000 ) {
			_backKeyPressedTime = System.currentTimeMillis();
			showGuide();
			return;
		} 
		if( System.currentTimeMillis() <= _backKeyPressedTime + 2000 ) {
			finish();
			// Cancelling the guide toast keeps it from staying on screen after the activity
			// closes.
			if (_toast != null) {
				_toast.cancel();
			}
		}
	}
	
	private void showGuide() {
		// The toast is kept in _toast so that a finishing second press can cancel it.
		_toast = Toast.makeText(getApplicationContext(), "'뒤로'버튼을 한번 더 누르시면 글 수정을 취소합니다.", Toast.LENGTH_SHORT);
		_toast.show();
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Any text enables the write button with the "on" background; clearing it disables the
		// button and swaps to the "off" background.
		int count = s.length();
		if (count > 0) {
			_writeBtn.setEnabled(true);
			_writeBtn.setBackground(getResources().getDrawable(R.drawable.notice_write_button_on_selector));
		} else {
			_writeBtn.setEnabled(false);
			_writeBtn.setBackground(getResources().getDrawable(R.drawable.notice_write_button_off_selector));
		}
	}

	@Override
	protected void onStop() {
		// Dismissing here keeps the progress dialog from outliving the activity's window when it
		// is stopped mid-request.
		if (_progressdlg != null && _progressdlg.isShowing()) {
			_progressdlg.dismiss();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Cancelling with interruption stops a running task; a cancelled AsyncTask calls
		// onCancelled instead of onPostExecute, so its result handling does not run after
		// destruction.
		if (_aSyncTaskContentModify != null && _aSyncTaskContentModify.getStatus() == AsyncTask.Status.RUNNING) {
			_aSyncTaskContentModify.cancel(true);
			_aSyncTaskContentModify = null;
		}
		if (_aSyncTaskNoticeJobList != null && _aSyncTaskNoticeJobList.getStatus() == AsyncTask.Status.RUNNING) {
			_aSyncTaskNoticeJobList.cancel(true);
			_aSyncTaskNoticeJobList = null;
		}
		super.onDestroy();
	}
}
