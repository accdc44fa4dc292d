/*
 * First step of the authentication flow: it shows the agreement screen and opens
 * AuthSelectUserType when the agree button is pressed. When the device reports no network operator
 * name outside debug builds, it shows a dialog that cannot be cancelled and whose button closes
 * the screen. The running instance is kept in a static field so a later screen can finish it once
 * authentication completes.
 */
package com.lorritia.smartnotice.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;

import com.lorritia.smartnotice.R;
import com.lorritia.smartnotice.common.Global;

public class AuthAgreeActivity extends Activity {
	private Button 			_agreeBtn;														// 다음 버튼
	
	/**
	 * Read by AuthCompleteActivity.allFinish to close this screen, and cleared in onDestroy.
	 */
	public static Activity 	_activity;														// 액티비티
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auth_agree);
		
		_activity = this;
		
		TelephonyManager telemamanger = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE); 
		String networkOperatorName = telemamanger.getNetworkOperatorName();
		
		// An empty operator name blocks the flow unless Global.IS_DEBUG is set; the dialog's only
		// button finishes this activity.
		if(networkOperatorName.isEmpty() && !Global.IS_DEBUG){
			showNotDeviceDialog();
		}
		
		_agreeBtn = (Button) findViewById(R.id.btn_agree);
		
		_agreeBtn.setOnClickListener(new View.OnClickListener() {					// 인증 시작 버튼 이벤트
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getApplicationContext(), AuthSelectUserType.class);
				
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				startActivity(intent);
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		// Clear the shared reference only when it still points at this instance and the activity
		// is really closing, so a newer instance keeps its entry.
		if (_activity == this && isFinishing())	{
			_activity = null;
		}
		super.onDestroy();
	}
	
	/**
	 * 이동통신사 기기 경고 다이얼로그
	 */
	private void showNotDeviceDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.auth_ing)).setMessage(getString(R.string.auth_not_telecom_device))
		.setIcon(R.drawable.app_icon).setCancelable(false)
		.setPositiveButton(getString(R.string.common_confirm),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).show();
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
}
