/*
 * Final step of authentication: it parses the JSON passed in the "result" extra, reads its "list"
 * array and turns each entry into a row in the content layout. Parents get rows grouped by child
 * name, each group under a child header. Teachers get one row per entry labelled by department,
 * and students get one row per entry labelled by academy and status. Student and parent rows have
 * a call button that checks the number, asks for confirmation and then opens the dialer. Leaving
 * by either button or by back finishes the earlier auth screens through their static references
 * and marks authentication complete in preferences.
 */
package com.lorritia.smartnotice.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorritia.smartnotice.R;
import com.lorritia.smartnotice.bean.std_info;
import com.lorritia.smartnotice.common.Global;
import com.lorritia.smartnotice.util.DPUtil;
import com.lorritia.smartnotice.util.JsonUtil;
import com.lorritia.smartnotice.util.PrefUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class AuthCompleteActivity extends Activity {
	private LinearLayout 		_ll_content;
	private LinearLayout 		_ll_job_title;
	
	private TextView 			_tv_complete_name;
	private TextView 			_tv_auth_complete_divider;
	private TextView 			_tv_complete_job_title;
	
	/**
	 * User type read from preferences in onCreate; it picks the parent, teacher or student layout
	 * path.
	 */
	private String 				_user_type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auth_is_student_complete);
		
		_tv_auth_complete_divider = (TextView)findViewById(R.id.tv_auth_complete_divider);
		_tv_complete_name = (TextView)findViewById(R.id.tv_complete_name);
		_tv_complete_job_title = (TextView)findViewById(R.id.tv_complete_job_title);
		
		_ll_content = (LinearLayout)findViewById(R.id.ll_content);
		_ll_job_title = (LinearLayout)findViewById(R.id.ll_job_title);
		
		// The greeting is the stored user name followed by a fixed string resource.
		String welcome = PrefUtil.getInstance(getApplicationContext()).getStringPref(Global.USER_NAME) + getResources().getString(R.string.auth_is_student_complete_content_01);
		
		_tv_complete_name.setText(welcome);
		
		_user_type = PrefUtil.getInstance(getApplicationContext()).getStringPref(Global.USER_TYPE);
		
		Intent intent = getIntent();
		
		String result = intent.getStringExtra("result");
		
		JSONParser parser = new JSONParser();
		
		try {
			// Expects an object holding a "list" array; on ParseException the trace is printed, no
			// rows are added, and the buttons below are still wired.
			JSONObject obj = (JSONObject) parser.parse(result);
			JSONArray jsonArr = (JSONArray) obj.get("list");
			
			// Empties the content layout first so it holds only the rows built from this result.
			removeQueryItem();
			
			if(_user_type.equals(Global.USER_TYPE_PRNT)){
				_tv_auth_complete_divider.setVisibility(View.GONE);
				
				// Entries are grouped by std_name, so two entries for the same child end up under
				// one header. HashMap iteration order is unspecified, so groups need not follow
				// the order of the list.
				HashMap<String, ArrayList<std_info>> map = new HashMap<String, ArrayList<std_info>>();
				
				for(Object object : jsonArr){
					String tel_no = JsonUtil.getObject((JSONObject)object, "tel_no");
					String std_sts = JsonUtil.getObject((JSONObject)object, "std_sts");
					String std_name = JsonUtil.getObject((JSONObject)object, "std_name");
					String acad_name = JsonUtil.getObject((JSONObject)object, "acad_name");
					
					std_info info = new std_info();
					
					info.tel_no = tel_no;
					info.std_sts = std_sts;
					info.std_name = std_name;
					info.acad_name = acad_name;
					
					if(!map.containsKey(std_name)){
						map.put(std_name, new ArrayList<std_info>());
					}
					
					ArrayList<std_info> info_arr = map.get(std_name);
					info_arr.add(info);
				}
				
				addParentChildQueryItem(map);
			}else{
				_tv_auth_complete_divider.setVisibility(View.VISIBLE);
				
				// Each element of the list must be a JSONObject for this cast loop to run.
				for (JSONObject object : (Iterable<JSONObject>)jsonArr) {
					addQueryItem(object);
				}
			}
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		((Button)findViewById(R.id.preBtn)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				allFinish();
			}
		});
		
		((Button)findViewById(R.id.btn_agree)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				allFinish();
			}
		});
	}
	
	/**
	 * 관련 액티비티 종료
	 */
	private void allFinish(){
		// Finishes the earlier auth screens through their static references and skips any that are
		// null.
		if(AuthAgreeActivity._activity != null)			AuthAgreeActivity._activity.finish();
		if(AuthSelectUserType._activity != null)		AuthSelectUserType._activity.finish();
		if(AuthPhoneActivity._activity != null)			AuthPhoneActivity._activity.finish();
		
		// Records that authentication is complete and sets the release flag to an empty string
		// before this screen closes.
		PrefUtil.getInstance(getApplicationContext()).setStringPref(Global.USER_AUTH_COMPLETE, "Y");
		PrefUtil.getInstance(getApplicationContext()).setStringPref(Global.USER_AUTH_RELEASE, "");
		
		finish();
	}
	
	/**
	 * 리스트 삭제
	 */
	private void removeQueryItem(){
		if(_ll_content != null){
			_ll_content.removeAllViews();
		}
	}
	
	/**
	 * 부모 자식 인증한뒤 추가되는 레이아웃
	 * 
	 * @param map
	 */
	private void addParentChildQueryItem(HashMap<String, ArrayList<std_info>> map) {
		LayoutInflater 				inflate = LayoutInflater.from(this);
		
		DisplayMetrics i_displayMetrics = new DisplayMetrics();
		
		getWindowManager().getDefaultDisplay().getMetrics(i_displayMetrics);
		
		// Label width is 80% of the screen width in pixels, so 1080 px gives 864. The 10 px left
		// margin is in pixels too, and this one params object is set on every label in the loop.
		int i_width = (int)(i_displayMetrics.widthPixels * 0.8);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(i_width, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.setMargins(10, 0, 0, 0);
		
		// Child names serve as headers here, so the job title row is hidden.
		_ll_job_title.setVisibility(View.GONE);
		
		for(String key : map.keySet()){
			ArrayList<std_info> info_list = map.get(key);
			
			for(int i=0; i<info_list.size(); i++){
				std_info info = info_list.get(i);
				
				// Copied to a final local so that each click listener captures its own row's
				// number.
				final String tel_no = info.tel_no;
				
				// The first entry of each group adds the child-name header once, before that
				// child's first row.
				if(i == 0){
					View childTitle = inflate.inflate(R.layout.my_info_parent_item, _ll_content, false);
					
					TextView tvChildName = (TextView) childTitle.findViewById(R.id.tv_child_name);
					
					tvChildName.setText(info.std_name);
					
					_ll_content.addView(childTitle);
				}
				
				View childItem = inflate.inflate(R.layout.my_info_student_item, _ll_content, false);
				
				TextView tvTitle = (TextView) childItem.findViewById(R.id.tv_title);
				
				tvTitle.setLayoutParams(params);
				tvTitle.setText(info.acad_name + " / " + info.std_sts);
				
				Button btn = (Button)childItem.findViewById(R.id.btn_call);
				
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A null number, an empty one, or one containing the text "null" shows the
						// wrong-number dialog. Any other number goes to the call confirmation.
						if(tel_no == null){
							wrongNumberDialog();
						}else if((tel_no != null && tel_no.contains("null")) || (tel_no != null && tel_no.isEmpty())){
							wrongNumberDialog();
						}else{
							showDialog(tel_no);
						}
					}
				});
				
				// Rows get full width and a fixed height from getLayoutParams. The header above is
				// added without explicit params.
				_ll_content.addView(childItem, getLayoutParams());
			}
		}
	}
	/**
	 * 인증 완료 후 내용에 추가되는 레이아웃 
	 * 
	 * @param obj
	 */
	private void addQueryItem(JSONObject obj) {
		LayoutInflater 				inflate = LayoutInflater.from(this);
		
		View 						child = null;
		String 						jobTitle = "";
		
		// Teachers get a full-width label showing dept_fnm and no call button listener.
		if(_user_type.equals(Global.USER_TYPE_TCH)){
			jobTitle = getResources().getString(R.string.auth_is_student_complete_title_tch);
			
			child = inflate.inflate(R.layout.auth_teacher_item, _ll_content, false);
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			params.setMargins(10, 0, 10, 0);
			
			TextView tvTitle = (TextView) child.findViewById(R.id.tv_title);
			
			tvTitle.setLayoutParams(params);
			
			String dept_fnm = JsonUtil.getObject(obj, "dept_fnm");
			
			tvTitle.setText(dept_fnm);
		}else{
			// Assigned once from the entry below and captured by the call button listener.
			final String tel_no;
			
			DisplayMetrics i_displayMetrics = new DisplayMetrics();
			
			getWindowManager().getDefaultDisplay().getMetrics(i_displayMetrics);
			
			int i_width = (int)(i_displayMetrics.widthPixels * 0.8);
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(i_width, RelativeLayout.LayoutParams.WRAP_CONTENT);
			
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			params.setMargins(10, 0, 0, 0);
			
			child = inflate.inflate(R.layout.auth_student_item, _ll_content, false);
			
			if(_user_type.equals(Global.USER_TYPE_STU)){
				jobTitle = getResources().getString(R.string.auth_is_student_complete_title_stu);
			}else if(_user_type.equals(Global.USER_TYPE_PRNT)){
				// On this path a parent's entry adds its own child header before its row and hides
				// the job title.
				_ll_job_title.setVisibility(View.GONE);
				
				View childTitle = inflate.inflate(R.layout.auth_parent_item, _ll_content, false);
				
				TextView tvChildName = (TextView) childTitle.findViewById(R.id.tv_child_name);
				
				tvChildName.setText(JsonUtil.getObject(obj, "std_name"));
				
				_ll_content.addView(childTitle);
			}
			
			TextView tvTitle = (TextView) child.findViewById(R.id.tv_title);
			
			tvTitle.setLayoutParams(params);
			
			String acad_name = JsonUtil.getObject(obj, "acad_name");
			String std_sts = JsonUtil.getObject(obj, "std_sts");
			
			tel_no = JsonUtil.getObject(obj, "tel_no");
			
			tvTitle.setText(acad_name + " / " + std_sts);
			
			
			Button btn = (Button)child.findViewById(R.id.btn_call);
			
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// A number containing "null", or an empty one, shows the wrong-number dialog.
					// Otherwise the call confirmation opens.
					if(tel_no.contains("null") || tel_no.equals("")){
						wrongNumberDialog();
					}else{
						showDialog(tel_no);
					}
				}
			});
		}
		
		// This runs for every entry, so the title comes from the last entry. It stays empty for
		// parents.
		_tv_complete_job_title.setText(jobTitle);
		
		_ll_content.addView(child, getLayoutParams());
	}
	
	/**
	 * 레이아웃 파라미터 값
	 */
	private LinearLayout.LayoutParams getLayoutParams() {
		// Full width, with a height taken from 55.3 passed through DPUtil.dp2px and cast to a
		// whole number of pixels.
		return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)DPUtil.getInstance(this).dp2px(55.3f));
	}
	
	/**
	 * 잘못된 전화번호 다이얼로그
	 */
	private void wrongNumberDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.call_wrong_number))
		.setIcon(R.drawable.app_icon)
		.setPositiveButton(getString(R.string.common_confirm), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}
	
	/**
	 * 전화걸기 확인 다이얼로그
	 * @param phoneNumber	전화번호	
	 */
	private void showDialog(final String phoneNumber) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.call_confirm_msg))
		.setIcon(R.drawable.app_icon).setPositiveButton(getString(R.string.common_yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// ACTION_DIAL opens the dialer with the number already filled in from the tel:
				// URI, and the user still places the call.
				Intent intent = new Intent(Intent.ACTION_DIAL);
				
				intent.setData(Uri.parse("tel:" + phoneNumber));
				
				startActivity(intent);
			}
		})
		.setNegativeButton(getString(R.string.common_no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}
	
	@Override
	public void onBackPressed() {
		// Back closes the whole auth flow and records completion in the same way as the two
		// buttons.
		allFinish();
		
		super.onBackPressed();
	}
}
