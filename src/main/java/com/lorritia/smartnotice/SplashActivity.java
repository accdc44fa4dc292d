/*
 * Startup screen that, once READ_PHONE_STATE is granted on Android 6.0 and later, checks
 * connectivity, fetches version and banner data, validates the stored login and then opens the
 * main screen. The steps chain through callbacks: onSdkCheckPermissionOk clears the auth flags and
 * calls networkConnect(), which runs UpdateCheck. UpdateCheck either stops at a forced update
 * dialog, releases auth and moves on when the stored token or recipient id is empty, or calls
 * networkConnect(String), which runs LoginAuthCheck. Each path that reaches the main screen does
 * so by sending a delayed message to _handler, which starts that activity and finishes this one.
 */
package com.lorritia.smartnotice;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import com.lorritia.smartnotice.common.Global;
import com.lorritia.smartnotice.interfaces.IFNetworkHandle;
import com.lorritia.smartnotice.net.HttpUtil;
import com.lorritia.smartnotice.util.CommonUtil;
import com.lorritia.smartnotice.util.JsonUtil;
import com.lorritia.smartnotice.util.LogUtil;
import com.lorritia.smartnotice.util.NetworkUtil;
import com.lorritia.smartnotice.util.PrefUtil;
import com.lorritia.smartnotice.view.DialogActivity;

import java.io.IOException;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Both IFNetworkHandle methods start network steps: networkConnect() the version check,
 * networkConnect(String) the login check.
 */
public class SplashActivity extends FragmentActivity implements IFNetworkHandle {

	private IFNetworkHandle _networkHandle;
	/**
	 * Created in onSdkCheckPermissionOk only when the network is available; any message it
	 * receives opens the main screen.
	 */
	private Handler _handler;
	
	/**
	 * Passed to requestPermissions; onRequestPermissionsResult below does not compare requestCode
	 * against it.
	 */
	private static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE =0 ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_activity);
			
		 onSdkCheckPermission();
		
	}
	
	private void onSdkCheckPermission()
	{
		// Runtime permission checks apply from Marshmallow on; older versions go straight to the
		// startup steps.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if(ContextCompat.checkSelfPermission( this,Manifest.permission.READ_PHONE_STATE)!= PackageManager.PERMISSION_GRANTED)
			{
			       //permission 체크
		        ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.READ_PHONE_STATE}, MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
			}
			else {
				onSdkCheckPermissionOk();
			}
		} else { // Handle pre-Marshmallow
			onSdkCheckPermissionOk();
		}
		
	}
	
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			//permission 프로세스
			if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				onSdkCheckPermissionOk();
			}
			else
			{
				finish();
			}
		} else { // Handle pre-Marshmallow
			onSdkCheckPermissionOk();
		}
	}	
	
	
	
	private void onSdkCheckPermissionOk()
	{
		_networkHandle = this;
		
		// Both flags are reset to "" on every launch, before any server call.
		PrefUtil.getInstance(getApplicationContext()).setStringPref(Global.USER_AUTH_COMPLETE, "");
		PrefUtil.getInstance(getApplicationContext()).setStringPref(Global.USER_AUTH_RELEASE, "");

		boolean isNetwork = NetworkUtil.getNetworkStatus(getApplicationContext());

		// Without a network no request is made and _handler stays null; only the dialog created
		// with 97 is shown.
		if (!isNetwork) {
			DialogActivity dialog = new DialogActivity(97);
			dialog.show(getSupportFragmentManager(), "network_fail_dialog");
		} else {
			// Runs before _handler is assigned below, but the task's onPostExecute runs later on
			// this same main thread, so the handler exists by the time it is used.
			networkConnect();

			// 스플래쉬 핸들러
			_handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					Intent intent;

					// Below Ice Cream Sandwich GingerMainActivity is started, otherwise
					// MainActivity.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						intent = new Intent(getApplicationContext(), GingerMainActivity.class);
					} else {
						intent = new Intent(getApplicationContext(), MainActivity.class);
					}

					// CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target activity
					// and removes the activities above it instead of stacking a new copy.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
					finish();
				}
			};
		}
				
	}

	
	
	// 버전 체크
	private void UpdateCheck() {

		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				JSONObject obj = new JSONObject();
				String json;
				try {
					json = HttpUtil.connection(params[0], obj, getApplicationContext());
				} catch (IOException e) {
					json = null;
					e.printStackTrace();
				}

				return json;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);

				// A missing body and SERVER_FAIL both show the server failure dialog; NETWORK_FAIL
				// shows a dialog that is given this activity as its handle.
				if (result == null || result.equals("")) {
					DialogActivity dialog = new DialogActivity(98);
					dialog.show(getSupportFragmentManager(), "server_fail_dialog");
				} else if (result.equals(Global.SERVER_FAIL)) {
					DialogActivity dialog = new DialogActivity(98);
					dialog.show(getSupportFragmentManager(), "server_fail_dialog");
				} else if (result.equals(Global.NETWORK_FAIL)) {
					DialogActivity dialog = new DialogActivity(10001, _networkHandle);
					dialog.show(getSupportFragmentManager(), "network_fail_dialog");
				} else {
					JSONParser parser = new JSONParser();

					try {
						JSONObject obj = (JSONObject) parser.parse(result);
						String force_yn = JsonUtil.getObject(obj, "force_yn");
						String install_url = JsonUtil.getObject(obj, "install_url");

						// When the reply has no "banner" object, the stored banner image and link
						// are reset to "", so values from an earlier launch are not kept.
						JSONObject object = JsonUtil.getJSONObject(obj, "banner");
						if (object != null) {
							String image_url = JsonUtil.getObject(object, "image_url");
							String link_url = JsonUtil.getObject(object, "link_url");
							PrefUtil.getInstance(getApplicationContext()).setStringPref(Global.BANNER_IMAGE_URL, image_url);
							PrefUtil.getInstance(getApplicationContext()).setStringPref(Global.BANNER_LINK_URL, link_url);
						} else {
							PrefUtil.getInstance(getApplicationContext()).setStringPref(Global.BANNER_IMAGE_URL, "");
							PrefUtil.getInstance(getApplicationContext()).setStringPref(Global.BANNER_LINK_URL, "");
						}

						// A forced update stops the chain here: no login check runs and _handler
						// is never sent a message.
						if (force_yn.equals("Y")) {
							DialogActivity dialog = new DialogActivity(100, install_url);
							dialog.show(getSupportFragmentManager(), "dialog");
						} else
						{
							//로그인 토큰, 리시피언트 아이디 확인
							String recipient_id	= PrefUtil.getInstance(getApplicationContext()).getStringPref(Global.RECIPIENT_ID);
							String login_token	= PrefUtil.getInstance(getApplicationContext()).getStringPref(Global.LOGIN_TOKE);
							
							// If either value is empty there is nothing to verify, so auth is
							// released locally and the main screen opens after 300 ms without a
							// server call.
							if( login_token.isEmpty() || recipient_id.isEmpty() )
							{
								LogUtil.d(Global.TAG, "recipient_id or login_token is Empty");
								
								CommonUtil.authRelease(getApplicationContext());
								
								_handler.sendEmptyMessageDelayed(0, 300L);
							}
							else
							{
								 // The argument is not read; networkConnect(String) always runs
								 // LoginAuthCheck.
								 networkConnect("auth_check");
							}
								
						}
					} catch (ParseException e) {
						e.printStackTrace();
						DialogActivity dialog = new DialogActivity(98);
						dialog.show(getSupportFragmentManager(), "server_fail_dialog");
					}

				}
			}
		}.execute(Global.GET_VERSION_JOB_ID);
	}

	// 로그인 체크
	private void LoginAuthCheck() {

		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				String recipient_id	= PrefUtil.getInstance(getApplicationContext()).getStringPref(Global.RECIPIENT_ID);
				String login_token	= PrefUtil.getInstance(getApplicationContext()).getStringPref(Global.LOGIN_TOKE);
				
				JSONObject obj = new JSONObject();
				// Both values are sent as the JSON body; UpdateCheck calls this only when both are
				// non-empty.
				obj.put("recipient_id", recipient_id);
				obj.put("login_token", login_token);
				String json;
				
				try {
					json = HttpUtil.connection(params[0], obj, getApplicationContext());
				} catch (IOException e) {
					json = null;
					e.printStackTrace();
				}

				return json;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);

				if (result == null || result.equals("")) {
					DialogActivity dialog = new DialogActivity(98);
					dialog.show(getSupportFragmentManager(), "server_fail_dialog");
				} else if (result.equals(Global.SERVER_FAIL)) {
					DialogActivity dialog = new DialogActivity(98);
					dialog.show(getSupportFragmentManager(), "server_fail_dialog");
				} else if (result.equals(Global.NETWORK_FAIL)) {
					DialogActivity dialog = new DialogActivity(10001, _networkHandle);
					dialog.show(getSupportFragmentManager(), "network_fail_dialog");
				} else {
					JSONParser parser = new JSONParser();

					try {
						JSONObject obj = (JSONObject) parser.parse(result);
						String 	result_code = JsonUtil.getObject(obj, "result_code");
						
						// "0000" stores the secure token, sets IS_AUTH to "Y" and saves the user
						// photo URL; AUTH_FAIL_CODE releases auth; any other code changes nothing
						// before moving on.
						if( result_code.equals("0000")) {
							String secure_token = JsonUtil.getObject(obj, "secure_token");
							PrefUtil.getInstance(getApplicationContext()).setStringPref(Global.SECURE_TOKEN, secure_token);
							PrefUtil.getInstance(getApplicationContext()).setStringPref(Global.IS_AUTH, "Y");
							
							JSONObject object = JsonUtil.getJSONObject(obj, "user_info");
							String photo_url = JsonUtil.getObject(object, "photo_url");
							PrefUtil.getInstance(getApplicationContext()).setStringPref(Global.USER_IMAGE, photo_url);
							
						} else if(result_code.equals(Global.AUTH_FAIL_CODE)) { 	//인증 토큰 오류
							CommonUtil.authRelease(getApplicationContext());	//로그아웃 처리
						}

                        //성공, 실패 무조건 스플래쉬 종료
						_handler.sendEmptyMessageDelayed(0, 300L);
					} catch (ParseException e) {
						e.printStackTrace();
						// A parse failure also moves on to the main screen instead of showing an
						// error.
						_handler.sendEmptyMessageDelayed(0, 300L);
					}
				}
				
				
			}
		}.execute(Global.AUTH_LOGIN_CHECK);
	}
	
	
	/**
	 * Entry point of the network chain, called from onSdkCheckPermissionOk.
	 */
	@Override
	public void networkConnect() {

		UpdateCheck();
	}

	@Override
	public void networkConnect(String from) {
		LoginAuthCheck();
	}


}
