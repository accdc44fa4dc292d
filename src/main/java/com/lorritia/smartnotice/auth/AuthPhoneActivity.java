/*
 * Runs a sign-in screen in one of two modes, chosen by an intent flag: a name plus the device's
 * phone number, or a login id plus password. The mode chosen in onCreate decides which
 * networkConnect overload the keyboard action and the agree button call. Each overload starts its
 * own AsyncTask, which posts a JSON body through HttpUtil. Both tasks share one progress dialog
 * field and the static activity reference. On a "0000" result code they write tokens, the
 * recipient id and a job label to preferences, then open AuthCompleteActivity.
 */
package com.lorritia.smartnotice.auth;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.lorritia.smartnotice.R;
import com.lorritia.smartnotice.common.Global;
import com.lorritia.smartnotice.interfaces.IFNetworkHandle;
import com.lorritia.smartnotice.net.HttpUtil;
import com.lorritia.smartnotice.util.CommonUtil;
import com.lorritia.smartnotice.util.JsonUtil;
import com.lorritia.smartnotice.util.PrefUtil;
import com.lorritia.smartnotice.view.DialogActivity;

import java.io.IOException;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class AuthPhoneActivity extends FragmentActivity implements IFNetworkHandle	{
	private TextView _tv_user_phone_number;					// 전화번호
	private TextView _tv_parent_notice;
	private TextView _tv_auth_notice;
	private RelativeLayout _rr_default_phone_number;
	private RelativeLayout _rr_default_name;
	private RelativeLayout _rr_teacher_id;
	private RelativeLayout _rr_teacher_pwd;
	private EditText _edt_name;
	private EditText _edt_user_phone_number;
	private EditText _edt_teacher_id;
	private EditText _edt_teacher_pwd;	
	
	/**
	 * Shared by both tasks: each onPreExecute replaces it, each onPostExecute dismisses it, and
	 * onStop dismisses it if it is still showing.
	 */
	private ProgressDialog _progressDialog;
	/**
	 * Name/phone request; kept so the dialog's cancel listener and onDestroy can cancel it while
	 * it runs.
	 */
	private ASyncTaskJobList	_asynkJobList;
	/**
	 * Id/password request; kept only so onDestroy can cancel it.
	 */
	private ASyncTaskAccountJobList	_aSyncTaskAccountJobList;
	/**
	 * Static reference to the current instance. The tasks use it as the dialog context and as the
	 * context passed to HttpUtil and CommonUtil. onDestroy clears it only when it still points at
	 * this instance.
	 */
	public static Activity _activity;
	/**
	 * Passed to the failure dialogs as the IFNetworkHandle implementation, which is this activity
	 * itself.
	 */
	private IFNetworkHandle _networkHandle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auth_is_student);
		
		_activity = this;
		_networkHandle = this;
		
		
		initUI();
		
		Intent intent = getIntent();
		// A true extra switches the screen to id/password mode; a missing extra defaults to false,
		// giving name/phone mode.
		Boolean isAccount = intent.getBooleanExtra(com.lorritia.smartnotice.common.Global.IS_AUTH_ID_CHECK, false);
		if (isAccount)	{
			replaceUI();
			
			// In id/password mode the keyboard's done action on the password field runs the same
			// id-then-password checks as the agree button.
			_edt_teacher_pwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		        @Override
		        public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
		            boolean handled = false;
		            if (actionId == EditorInfo.IME_ACTION_DONE) {
		            	String name = _edt_teacher_id.getText().toString();
		        		String valutMessage = _edt_teacher_pwd.getText().toString();
		        		
		        		if (name.isEmpty())	{
		        			Toast.makeText(getApplicationContext(), getString(R.string.auth_require_id), Toast.LENGTH_SHORT).show();
		        		}
		        		else	{
			        		if (valutMessage.isEmpty())	{
			        			Toast.makeText(getApplicationContext(), getString(R.string.auth_require_pwd), Toast.LENGTH_SHORT).show();
			        		}
			        		else	{
			        			networkConnect("");	
			        			// Reports the action as handled only when the request actually
			        			// starts. On a validation toast it returns false, so the
			        			// keyboard's default done behaviour still runs.
			        			handled = true;
			        		}
			        		
		        		}
		            }
		            return handled;
		        }
		    });	
		}
		else	{
			// Name/phone mode fills the number and the notice text before the listeners are
			// attached; initUI must already have run, because this reads its fields.
			settingPhoneNumber();
			
			_edt_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		        @Override
		        public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
		            boolean handled = false;
		            if (actionId == EditorInfo.IME_ACTION_DONE) {
		            	String name = _edt_name.getText().toString();
		        		// An empty name here is ignored without a toast, unlike the agree button,
		        		// but the action is still reported as handled below.
		        		if (!name.isEmpty())	{
		        			networkConnect();
		        		}		                
		        		handled = true;
		            }
		            return handled;
		        }
		    });	
		}
		
		
		
   		Button btn_pre = (Button) findViewById(R.id.preBtn);
   		btn_pre.setOnClickListener(new View.OnClickListener() {			
   			@Override
   			public void onClick(View v) {
   				// Clearing the stored user type both here and in onBackPressed means leaving this
   				// screen undoes the type choice made before it.
   				PrefUtil.getInstance(getApplicationContext()).setStringPref(com.lorritia.smartnotice.common.Global.USER_TYPE, "");
   				finish();
			}
		});
   		
		
   		Button btn_agree = (Button) findViewById(R.id.btn_agree);
   		btn_agree.setOnClickListener(new View.OnClickListener()	{
			@Override
			public void onClick(View v) {
				// isAccount is captured from onCreate, so the button follows the same mode as the
				// layout chosen above.
				if (!isAccount)	{
					String name = _edt_name.getText().toString();
					if (name.isEmpty())	{
	        			Toast.makeText(getApplicationContext(), getString(R.string.auth_require_name), Toast.LENGTH_SHORT).show();
	        		}
					else	{
						networkConnect();
					}
				}
				else	{					
					String name = _edt_teacher_id.getText().toString();
	        		String valutMessage = _edt_teacher_pwd.getText().toString();
	        		
	        		if (name.isEmpty())	{
	        			Toast.makeText(getApplicationContext(), getString(R.string.auth_require_id), Toast.LENGTH_SHORT).show();
	        		}
	        		else	{
		        		if (valutMessage.isEmpty())	{
		        			Toast.makeText(getApplicationContext(), getString(R.string.auth_require_pwd), Toast.LENGTH_SHORT).show();
		        		}
		        		else	{
		        			// The string argument only selects the id/password overload;
		        			// networkConnect(String) never reads it.
		        			networkConnect("");	
		        		}
		        		
	        		}
				}
			}
		});
		
	}
   		
	/**
	 * Binds every view field for both modes, since replaceUI and settingPhoneNumber only toggle
	 * visibility and text on them.
	 */
	private void initUI()	{
		_rr_default_phone_number = (RelativeLayout) findViewById(R.id.rr_default_phone_number);
		_rr_default_name = (RelativeLayout) findViewById(R.id.rr_default_name);
		_rr_teacher_id = (RelativeLayout) findViewById(R.id.rr_teacher_id);
		_rr_teacher_pwd = (RelativeLayout) findViewById(R.id.rr_teacher_pwd);
		
		_tv_auth_notice = (TextView) findViewById(R.id.tv_auth_notice);
		
		_tv_parent_notice = (TextView) findViewById(R.id.tv_parent_notice);
		_tv_user_phone_number = (TextView) findViewById(R.id.tv_user_phone_number);
		_edt_name = (EditText) findViewById(R.id.edt_name);
		_edt_user_phone_number = (EditText) findViewById(R.id.edt_user_phone_number);
		_edt_teacher_id = (EditText) findViewById(R.id.edt_teacher_id);
		_edt_teacher_pwd = (EditText) findViewById(R.id.edt_teacher_pwd);		
	}
	
	private void settingPhoneNumber()	{
		TelephonyManager telemanager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);		
		// Depending on the device and SIM, this may return null or an empty string; both cases
		// fall through to an empty number below.
		String phone_number = telemanager.getLine1Number();
		if (phone_number == null || phone_number.isEmpty())	{
			phone_number = "";
		}
		
		// Convert the international +82 prefix to the domestic leading 0
		if (!phone_number.isEmpty())	{
			String area_number = phone_number.substring(0, 3);
			if (area_number.equals("+82"))	{
				// Example: "+82212345678" keeps the substring after index 3, giving "0" +
				// "212345678" = "0212345678". Numbers without that prefix are left unchanged.
				phone_number = area_number.replace("+82", "0") + phone_number.substring(3, phone_number.length());
			}
		}
		
		_tv_user_phone_number.setText(phone_number);
		
		// The user type saved before this screen picks the notice text: parents also see an extra
		// notice, and teachers get different auth text.
		String user_type = PrefUtil.getInstance(getApplicationContext()).getStringPref(com.lorritia.smartnotice.common.Global.USER_TYPE);
		if (user_type.equals(com.lorritia.smartnotice.common.Global.USER_TYPE_PRNT))	{
			_tv_parent_notice.setVisibility(View.VISIBLE);
		}
		
		if (user_type.equals(Global.USER_TYPE_TCH))	{
			String notice = getString(R.string.auth_is_teacher_content);
			_tv_auth_notice.setText(notice);
		}
		
		// Both views get the same number. In debug builds the editable copy is shown so the number
		// can be changed, and networkConnect reads from whichever view is visible.
		_edt_user_phone_number.setText(phone_number);
		if (com.lorritia.smartnotice.common.Global.IS_DEBUG)	{
			_edt_user_phone_number.setVisibility(View.VISIBLE);
			_tv_user_phone_number.setVisibility(View.GONE);
		}
		else	{
			_edt_user_phone_number.setVisibility(View.GONE);
			_tv_user_phone_number.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Hides the phone and name rows and shows the id/password rows; only onCreate calls it, in
	 * account mode.
	 */
	private void replaceUI()	{
		_rr_default_phone_number.setVisibility(View.GONE);
		_rr_default_name.setVisibility(View.GONE);
		_rr_teacher_id.setVisibility(View.VISIBLE);
		_rr_teacher_pwd.setVisibility(View.VISIBLE);
		String notice = getString(R.string.auth_is_teacher_account_content);
		_tv_auth_notice.setText(notice);
	}
	
	@Override
	public void networkConnect()	{
		
		String jobId = "";
		String user_type = PrefUtil.getInstance(getApplicationContext()).getStringPref(com.lorritia.smartnotice.common.Global.USER_TYPE);
		
		// Maps the stored user type to the server job id. Any other value leaves jobId as "",
		// which is still sent as the request's job argument.
		if (user_type.equals(com.lorritia.smartnotice.common.Global.USER_TYPE_STU))	{
			jobId = com.lorritia.smartnotice.common.Global.AUTH_STU;
		}
		else if (user_type.equals(com.lorritia.smartnotice.common.Global.USER_TYPE_PRNT))	{
			jobId = com.lorritia.smartnotice.common.Global.AUTH_PRNT;
		}
		else if (user_type.equals(com.lorritia.smartnotice.common.Global.USER_TYPE_TCH))	{
			jobId = com.lorritia.smartnotice.common.Global.AUTH_TCH;
		}	
		String name = _edt_name.getText().toString();		
		// The typed name is saved before the request is sent, so it stays stored even if
		// authentication later fails.
		PrefUtil.getInstance(getApplicationContext()).setStringPref(com.lorritia.smartnotice.common.Global.USER_NAME, name);
		String recipient_id = PrefUtil.getInstance(getApplicationContext()).getStringPref(com.lorritia.smartnotice.common.Global.RECIPIENT_ID);
		
		_asynkJobList = new ASyncTaskJobList();
		if (Global.IS_DEBUG)	{
			// The argument order (job id, recipient id, name, phone) must match the indexes that
			// doInBackground reads.
			_asynkJobList.execute(jobId, recipient_id, name, _edt_user_phone_number.getText().toString());	
		}
		else	{
			_asynkJobList.execute(jobId, recipient_id, name, _tv_user_phone_number.getText().toString());	
		}
		
	}
	
	@Override
	public void networkConnect(String type)	{		
		// Always uses the teacher-account job id, whatever user type is stored, and sends the
		// stored recipient id with the entered credentials.
		String jobId = com.lorritia.smartnotice.common.Global.AUTH_TCH_ACCOUNT;
		String recipient_id = PrefUtil.getInstance(getApplicationContext()).getStringPref(com.lorritia.smartnotice.common.Global.RECIPIENT_ID);
		String id = _edt_teacher_id.getText().toString();
		String pwd = _edt_teacher_pwd.getText().toString();
		
		_aSyncTaskAccountJobList = new ASyncTaskAccountJobList();
		_aSyncTaskAccountJobList.execute(jobId, recipient_id, id, pwd);	
	}
	
	@Override
	protected void onStart() {
		EasyTracker.getInstance(this).set(Fields.SCREEN_NAME, getString(R.string.com_lorritia_smartnotice_auth_AuthPhoneActivity));
		EasyTracker.getInstance(this).send(MapBuilder.createAppView().build());
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		// Dismissing here keeps a spinner from still being attached when the activity stops
		// mid-request.
		if (_progressDialog != null)	{
			if (_progressDialog.isShowing())	{
				_progressDialog.dismiss();
			}			
		}
		super.onStop();
	}
	
	@Override
    public void onBackPressed() {
		PrefUtil.getInstance(getApplicationContext()).setStringPref(com.lorritia.smartnotice.common.Global.USER_TYPE, "");
    	super.onBackPressed();
    }
	
	@Override
	protected void onDestroy()	{
		if (_asynkJobList != null && _asynkJobList.getStatus() == AsyncTask.Status.RUNNING)	{
			_asynkJobList.cancel(true);
			_asynkJobList = null;
		}
		
		if (_aSyncTaskAccountJobList != null && _aSyncTaskAccountJobList.getStatus() == AsyncTask.Status.RUNNING)	{
			_aSyncTaskAccountJobList.cancel(true);
			_aSyncTaskAccountJobList = null;
		}
		
		// The static field is cleared only when this instance is the one it holds and the activity
		// is finishing, so a newer instance's reference is left in place.
		if (_activity == this && isFinishing())	{
			_activity = null;
		}
			
		super.onDestroy();
	}
	
	/**
	 * Name/phone authentication request: it shows a cancellable spinner, posts recipient_id, name
	 * and tel_number, then handles the response on the UI thread.
	 */
	private class ASyncTaskJobList extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
        	_progressDialog = new ProgressDialog(_activity);
			_progressDialog.setTitle(getString(R.string.auth_ing));
			_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			_progressDialog.setMessage("Loading");
			_progressDialog.setCancelable(true);
			// Cancelling the dialog cancels the task. AsyncTask then skips onPostExecute for it,
			// so no result is stored and no screen is opened.
			_progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()	{
				@Override
				public void onCancel(DialogInterface dialog) {
					if (_asynkJobList != null && _asynkJobList.getStatus() == AsyncTask.Status.RUNNING)	{
						_asynkJobList.cancel(true);
						_asynkJobList = null;
					}
					dialog.dismiss();
				}
			});
			_progressDialog.show();
			
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
        	
        	String result = null;
        	try {
				JSONObject sendParam = new JSONObject();
				sendParam.put("recipient_id", args[1]);
				sendParam.put("name", args[2]);
				sendParam.put("tel_number", args[3]);
				// args[0] is the job id chosen in networkConnect. An IOException leaves result
				// null, which onPostExecute treats as a retry case.
				result = HttpUtil.connection(args[0], sendParam, _activity);
				
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            
            _progressDialog.dismiss();
            // Null or empty results show the retry toast. Otherwise the two failure strings from
            // Global are checked before any JSON parsing is attempted.
            if (result != null && !result.equals(""))	{
            	if (result.equals(Global.SERVER_FAIL))	{
    				DialogActivity serverAlertDialog = new DialogActivity(98);
            		// commitAllowingStateLoss lets the dialog be added even if the activity's
            		// state has already been saved while the request was running.
            		getSupportFragmentManager().beginTransaction().add(serverAlertDialog, "server_fail_dialog").commitAllowingStateLoss();
            	}
            	else if (result.equals(Global.NETWORK_FAIL))	{
        			DialogActivity serverAlertDialog = new DialogActivity(9999, _networkHandle);
        			getSupportFragmentManager().beginTransaction().add(serverAlertDialog, "network_fail_dialog").commitAllowingStateLoss();
            	}
            	else	{
            		JSONParser parser = new JSONParser();
        			JSONObject obj;
        			try {
        				obj = (JSONObject) parser.parse(result);
        			
        				JSONArray jsonArr = (JSONArray) obj.get("list");				
        				String result_code = JsonUtil.getObject(obj, "result_code");
        				String result_message = JsonUtil.getObject(obj, "result_message");
        				JSONObject user_info = JsonUtil.getJSONObject(obj, "user_info");
        				
        				// The code and message go to CommonUtil for every parsed response, before
        				// the "0000" check, not only on success.
        				CommonUtil.common_code_result(result_code, result_message, _activity);
        				if (result_code.equals("0000"))	{
        					String recipient_id = JsonUtil.getObject(obj, "recipient_id");
                			String login_token = JsonUtil.getObject(obj, "login_token");
                			String secure_token = JsonUtil.getObject(obj, "secure_token");
                			
        					int index = 0;
                			String job = "";
                			// Only the first list entry supplies the label: dept_fnm for teachers
                			// (compared ignoring case), acad_name otherwise. The loop still counts
                			// every entry. Example: three entries with the first acad_name "A"
                			// give index 3 and len 3, so the label becomes "A[+2]".
                			if (jsonArr != null)	{
                				int len = jsonArr.size();
        						for (Object object : jsonArr) {
        							if (index == 0)	{
        								String userType = PrefUtil.getInstance(getApplicationContext()).getStringPref(Global.USER_TYPE);
        								if (userType.equalsIgnoreCase(Global.USER_TYPE_TCH))	{
        									JSONObject object_value = (JSONObject)object;
        									job = JsonUtil.getObject(object_value, "dept_fnm");
        								}
        								else	{
        									JSONObject object_value = (JSONObject)object;
        									job = JsonUtil.getObject(object_value, "acad_name");
        								}
        							}
        							
        							index++;
        						}
        						
        						
        						if (len > 1)	{
        							job += "[+" + (index-1) + "]";
        						}
        								
        						// USER_JOB is written only when the response has a list; otherwise
        						// the previous value stays.
        						PrefUtil.getInstance(getApplicationContext()).setStringPref(Global.USER_JOB, job);
                			}
                			
                			PrefUtil.getInstance(_activity).setBoolPref(Global.IS_AUTH_NOTICE, false);
                			PrefUtil.getInstance(getApplicationContext()).setStringPref(Global.IS_AUTH, "Y");
                			// The recipient id from the response overwrites the one that was sent,
                			// and the tokens stored next go with it.
                			PrefUtil.getInstance(getApplicationContext()).setStringPref(Global.RECIPIENT_ID, recipient_id);
                			PrefUtil.getInstance(getApplicationContext()).setStringPref(Global.LOGIN_TOKE, login_token);
                			PrefUtil.getInstance(getApplicationContext()).setStringPref(Global.SECURE_TOKEN, secure_token);
                			
                			if (user_info != null)	{
                				String photo_url = JsonUtil.getObject(user_info, "photo_url");
                				PrefUtil.getInstance(getApplicationContext()).setStringPref(Global.USER_IMAGE, photo_url);
                			}
                			
                			// The raw response JSON is passed as the "result" extra. CLEAR_TOP is
                			// added, but this activity does not call finish itself.
                			Intent intent = new Intent(getApplicationContext(), AuthCompleteActivity.class);
    						
    						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	            	    intent.putExtra("result", result);
    	            	    startActivity(intent);
        					
        				}
                		
        				
        			} catch (ParseException e) {
        				// A body that is not valid JSON ends with the same retry toast as a null
        				// result.
        				e.printStackTrace();
        				Toast.makeText(getApplicationContext(), getString(R.string.network_retry_msg), Toast.LENGTH_SHORT).show();
        			}
            	}
            }
            else	{
            	Toast.makeText(getApplicationContext(), getString(R.string.network_retry_msg), Toast.LENGTH_SHORT).show();
            	
            }
        }

    }

	/**
	 * Id/password authentication request: it mirrors ASyncTaskJobList but posts login_id and
	 * login_pwd, and its spinner cannot be dismissed by the user.
	 */
	private class ASyncTaskAccountJobList extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
        	_progressDialog = new ProgressDialog(_activity);
			_progressDialog.setTitle(getString(R.string.auth_ing));
			_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			_progressDialog.setMessage("Loading");
			// Unlike the name/phone task, there is no cancel listener here; only onDestroy cancels
			// this task.
			_progressDialog.setCancelable(false);
			_progressDialog.show();
			
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
        	
        	String result = null;
        	try {
				JSONObject sendParam = new JSONObject();

				sendParam.put("recipient_id", args[1]);
				sendParam.put("login_id", args[2]);
				sendParam.put("login_pwd", args[3]);
				
				result = HttpUtil.connection(args[0], sendParam, _activity);
				
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;
        }

        @SuppressWarnings("unchecked")
		@Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            
            _progressDialog.dismiss();
            if (result != null && !result.equals(""))	{
            	if (result.equals(Global.SERVER_FAIL))	{
    				DialogActivity serverAlertDialog = new DialogActivity(98);
            		getSupportFragmentManager().beginTransaction().add(serverAlertDialog, "server_fail_dialog").commitAllowingStateLoss();
            	}
            	else if (result.equals(Global.NETWORK_FAIL))	{
        			// This failure dialog is built with an extra string argument, unlike the
        			// name/phone task's network dialog.
        			DialogActivity serverAlertDialog = new DialogActivity(9996, _networkHandle, "");
        			getSupportFragmentManager().beginTransaction().add(serverAlertDialog, "network_fail_dialog").commitAllowingStateLoss();
            	}
            	else	{
            		JSONParser parser = new JSONParser();
        			JSONObject obj;
        			try {
        				obj = (JSONObject) parser.parse(result);
        			
        				JSONArray jsonArr = (JSONArray) obj.get("list");				
        				String result_code = JsonUtil.getObject(obj, "result_code");
        				String result_message = JsonUtil.getObject(obj, "result_message");
        				JSONObject user_info = JsonUtil.getJSONObject(obj, "user_info");
        				
        				CommonUtil.common_code_result(result_code, result_message, _activity);
        				if (result_code.equals("0000"))	{
        					String recipient_id = JsonUtil.getObject(obj, "recipient_id");
                			String login_token = JsonUtil.getObject(obj, "login_token");
                			String secure_token = JsonUtil.getObject(obj, "secure_token");
                			
        					// Builds the same first-entry label with a "[+n]" count of the
        					// remaining entries as the name/phone task.
        					int index = 0;
                			String job = "";
                			if (jsonArr != null)	{
                				int len = jsonArr.size();
        						for (Object object : jsonArr) {
        							if (index == 0)	{
        								String userType = PrefUtil.getInstance(getApplicationContext()).getStringPref(Global.USER_TYPE);
        								if (userType.equalsIgnoreCase(Global.USER_TYPE_TCH))	{
        									JSONObject object_value = (JSONObject)object;
        									job = JsonUtil.getObject(object_value, "dept_fnm");
        								}
        								else	{
        									JSONObject object_value = (JSONObject)object;
        									job = JsonUtil.getObject(object_value, "acad_name");
        								}
        							}
        							
        							index++;
        						}
        						
        						
        						if (len > 1)	{
        							job += "[+" + (index-1) + "]";
        						}
        								
        						PrefUtil.getInstance(getApplicationContext()).setStringPref(Global.USER_JOB, job);
                			}
                			// In this mode no name was typed, so USER_NAME is taken from the
                			// response instead of the edit field.
                			String name = JsonUtil.getObject(obj, "name");
                			PrefUtil.getInstance(getApplicationContext()).setStringPref(Global.USER_NAME, name);
                			
                			PrefUtil.getInstance(_activity).setBoolPref(Global.IS_AUTH_NOTICE, false);
                			PrefUtil.getInstance(getApplicationContext()).setStringPref(Global.IS_AUTH, "Y");
                			PrefUtil.getInstance(getApplicationContext()).setStringPref(Global.RECIPIENT_ID, recipient_id);
                			PrefUtil.getInstance(getApplicationContext()).setStringPref(Global.LOGIN_TOKE, login_token);
                			PrefUtil.getInstance(getApplicationContext()).setStringPref(Global.SECURE_TOKEN, secure_token);
                			
                			if (user_info != null)	{
                				String photo_url = JsonUtil.getObject(user_info, "photo_url");
                				PrefUtil.getInstance(getApplicationContext()).setStringPref(Global.USER_IMAGE, photo_url);
                			}
        					
                			// Same hand-off as the name/phone path: the raw JSON goes to
                			// AuthCompleteActivity with CLEAR_TOP.
                			Intent intent = new Intent(getApplicationContext(), AuthCompleteActivity.class);
    						
    						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	            	    intent.putExtra("result", result);
    	            	    startActivity(intent);
        				}
                		
        			} catch (ParseException e) {
        				e.printStackTrace();
        				Toast.makeText(getApplicationContext(), getString(R.string.network_retry_msg), Toast.LENGTH_SHORT).show();
        			}
            	}
            }
            else	{
            	Toast.makeText(getApplicationContext(), getString(R.string.network_retry_msg), Toast.LENGTH_SHORT).show();
            	
            }
        }

    }
	
}
