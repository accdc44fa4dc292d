/*
 * Shows a role-choice screen where each choice stores a user-type string through PrefUtil and then
 * opens AuthPhoneActivity. The back button just finishes the screen. While the screen is alive,
 * the instance is published in the static _activity field so code elsewhere can reach it;
 * onDestroy clears that field again.
 */
package com.lorritia.smartnotice.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.lorritia.smartnotice.R;
import com.lorritia.smartnotice.common.Global;
import com.lorritia.smartnotice.util.PrefUtil;

public class AuthSelectUserType extends Activity {
	
	/**
	 * Holds the most recently created instance; it is set in onCreate and cleared only when that
	 * same instance is destroyed while finishing.
	 */
	public static Activity _activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auth_user_devide);
		// Published before the listeners are wired, so the reference is available as soon as the
		// layout is set.
		_activity = this;
		
		Button preBtn = (Button) findViewById(R.id.preBtn);
		preBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		RelativeLayout rlStudent = (RelativeLayout) findViewById(R.id.rl_student);
		rlStudent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				PrefUtil.getInstance(getApplicationContext()).setStringPref(Global.USER_TYPE,
						Global.USER_TYPE_STU);

				Intent intent = new Intent(getApplicationContext(),
						AuthPhoneActivity.class);
				// Only the student path uses FLAG_ACTIVITY_CLEAR_TOP: if AuthPhoneActivity is
				// already in the task, the activities above it are removed. The other three
				// choices use FLAG_ACTIVITY_PREVIOUS_IS_TOP instead.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);

			}
		});

		RelativeLayout rlParent = (RelativeLayout) findViewById(R.id.rl_parent);
		rlParent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PrefUtil.getInstance(getApplicationContext()).setStringPref(Global.USER_TYPE,
						Global.USER_TYPE_PRNT);

				Intent intent = new Intent(getApplicationContext(),
						AuthPhoneActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
				startActivity(intent);
			}
		});

		RelativeLayout rlTeacher = (RelativeLayout) findViewById(R.id.rl_teacher);
		rlTeacher.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PrefUtil.getInstance(getApplicationContext()).setStringPref(Global.USER_TYPE,
						Global.USER_TYPE_TCH);

				Intent intent = new Intent(getApplicationContext(),
						AuthPhoneActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
				startActivity(intent);
			}
		});

		RelativeLayout rlTeacherWithoutTimeAccount = (RelativeLayout) findViewById(R.id.rl_teacher_time_account);
		rlTeacherWithoutTimeAccount.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Stores the same user type as the plain teacher choice.
				PrefUtil.getInstance(getApplicationContext()).setStringPref(Global.USER_TYPE,
						Global.USER_TYPE_TCH);

				Intent intent = new Intent(getApplicationContext(),
						AuthPhoneActivity.class);
				// This extra, set to true, is the only difference from the teacher choice above.
				intent.putExtra(Global.IS_AUTH_ID_CHECK, true);
				intent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// The identity check keeps a newer instance's reference from being wiped when an older one
		// is destroyed. When the activity is destroyed without finishing, as on a configuration
		// change, the field is left alone and the recreated instance overwrites it in onCreate.
		if (_activity == this && isFinishing()) {
			_activity = null;
		}
		super.onDestroy();
	}
}
