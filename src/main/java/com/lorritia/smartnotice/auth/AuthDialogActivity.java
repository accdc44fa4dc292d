/*
 * Prompt that offers to start authentication. Close and later both just finish. Auth now opens
 * AuthAgreeActivity and then finishes. The underlined "never see" text stores false under
 * Global.IS_AUTH_NOTICE in preferences before finishing.
 */
package com.lorritia.smartnotice.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorritia.smartnotice.R;
import com.lorritia.smartnotice.common.Global;
import com.lorritia.smartnotice.util.PrefUtil;

public class AuthDialogActivity extends Activity implements View.OnClickListener {
	private Button 		_btn_close;
	private Button 		_btn_auth_later;
	private Button 		_btn_auth_now;
	private TextView 	_tv_never_see;
	
	private Activity 	_activity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_auth_notice_activity);
		
		_activity 			= this;
		_btn_close 			= (Button) findViewById(R.id.btn_close);
		_btn_auth_later 	= (Button) findViewById(R.id.btn_auth_later);
		_btn_auth_now 		= (Button) findViewById(R.id.btn_auth_now);
		_tv_never_see 		= (TextView) findViewById(R.id.tv_never_see);
		
		// Wraps the resource text in HTML underline tags so the opt-out label is shown underlined.
		_tv_never_see.setText(Html.fromHtml("<u>" + getString(R.string.auth_not_again_see_text) + "</u>"));
		
		_btn_close.setOnClickListener(this);
		_btn_auth_later.setOnClickListener(this);
		_btn_auth_now.setOnClickListener(this);
		_tv_never_see.setOnClickListener(this);
	}
	
	/**
	 * Back is ignored, so the prompt closes only through one of its buttons or the opt-out text.
	 */
	@Override
	public void onBackPressed() {}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		
		if (id == R.id.btn_close) {
			finish();
		} else if (id == R.id.btn_auth_later) {
			finish();
		} else if (id == R.id.btn_auth_now) {
			Intent authIntent = new Intent(getApplicationContext(), AuthAgreeActivity.class);
			
			startActivity(authIntent);
			
			finish();
		} else if (id == R.id.tv_never_see) {
			// The opt-out is written to preferences before finish so it is stored even though the
			// screen closes right away.
			PrefUtil.getInstance(_activity).setBoolPref(Global.IS_AUTH_NOTICE, false);
			
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
