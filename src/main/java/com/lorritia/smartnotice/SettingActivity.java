/*
 * Settings screen that shows the app version or an update link, lets the user switch push and
 * reply-push notifications, opens the policy screen and releases the current authentication.
 * onCreate wires the views, hides the auth-only rows when IS_AUTH is "N", and starts a background
 * version request whose result fills the version label. The push controls write straight to
 * PrefUtil as they change. Tapping the auth release row shows a DialogActivity that is given this
 * activity as its IFNetworkHandle. networkConnect() runs AsyncTaskAuthRelease, which shares
 * _progressDialog and the auth rows with the lifecycle methods and hides those rows once the
 * server answers "0000".
 */
package com.lorritia.smartnotice;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.lorritia.smartnotice.common.Global;
import com.lorritia.smartnotice.interfaces.IFNetworkHandle;
import com.lorritia.smartnotice.net.HttpUtil;
import com.lorritia.smartnotice.util.CommonUtil;
import com.lorritia.smartnotice.util.JsonUtil;
import com.lorritia.smartnotice.util.PrefUtil;
import com.lorritia.smartnotice.view.DialogActivity;

import java.io.IOException;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class SettingActivity extends FragmentActivity implements View.OnClickListener, IFNetworkHandle {

	private LinearLayout _ll_auth_release;
	private RelativeLayout _rl_private_raw;
	private RelativeLayout _rl_reply_setting;
	private TextView _tv_auth_release_line;
	private ToggleButton _toggle_push;
	private ToggleButton _toggle_reply_push;
	private Switch _switch;
	private Switch _switch_reply_push;
	private Activity _activity;
	private ProgressDialog _progressDialog;
	private TextView _update;
	private IFNetworkHandle _networkHandle;
	private AsyncTaskAuthRelease _asyncAuthRelease;
	/**
	 * Holds the "notice" intent extra, or "" when absent; a non-empty value makes a successful
	 * auth release set RESULT_OK for the caller.
	 */
	private String _notice_devide;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		_activity = this;
		_networkHandle = this;

		_notice_devide = getIntent().getStringExtra("notice");
		// Replaced by "" so the isEmpty() check in AsyncTaskAuthRelease never meets null.
		if (_notice_devide == null) {
			_notice_devide = "";
		}

		_update = (TextView) findViewById(R.id.tv_update);

		// Must run after setContentView, since it looks up the push widgets and reads the stored
		// push flags.
		isGingerBread();

		_tv_auth_release_line = (TextView) findViewById(R.id.tv_auth_release_line);
		_rl_private_raw = (RelativeLayout) findViewById(R.id.rl_private_raw);
		_rl_reply_setting = (RelativeLayout) findViewById(R.id.rl_reply_setting);
		_ll_auth_release = (LinearLayout) findViewById(R.id.ll_auth_release);

		// Any stored value other than "N" keeps the auth release and reply setting rows visible.
		if (PrefUtil.getInstance(getApplicationContext()).getStringPref(Global.IS_AUTH).equals("N")) {
			_tv_auth_release_line.setVisibility(View.GONE);
			_ll_auth_release.setVisibility(View.GONE);
			_rl_reply_setting.setVisibility(View.GONE);
		}
		/**
		 * 버전 체크
		 */
		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {

				// The version request sends an empty JSON body; only the job id passed to execute
				// selects the call.
				JSONObject obj = new JSONObject();
				String json;
				try {
					json = HttpUtil.connection(params[0], obj, _activity);
				} catch (IOException e) {
					json = null;
					e.printStackTrace();
				}

				return json;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);

				// Null comes from the IOException path in doInBackground; an empty body is handled
				// the same way.
				if (result == null || result.equals("")) {
					Toast.makeText(getApplicationContext(), getString(R.string.network_retry_msg), Toast.LENGTH_SHORT).show();
				} else {
					final JSONParser parser = new JSONParser();

					try {
						JSONObject obj = (JSONObject) parser.parse(result);

						String update_yn = JsonUtil.getObject(obj, "update_yn");
						String version = JsonUtil.getObject(obj, "version");
						final String install_url = JsonUtil.getObject(obj, "install_url");

						// Only the exact string "Y" shows the update link; any other value shows
						// the server's version string instead.
						if (update_yn.equals("Y")) {
							_update.setText("Update");

							_update.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// With an empty install_url the label stays clickable but the
									// tap does nothing.
									if (!install_url.equals("")) {
										Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
										intent.setData(Uri.parse(install_url));
										startActivity(intent);
									}
								}
							});
						} else {
							_update.setText(version);
						}
					} catch (ParseException e) {
						e.printStackTrace();
						Toast.makeText(getApplicationContext(), getString(R.string.network_retry_msg), Toast.LENGTH_SHORT).show();
					}

				}
			}
		}.execute(Global.GET_VERSION_JOB_ID);

		((Button) findViewById(R.id.prevBtn)).setOnClickListener(this);
		// These rows and prevBtn all go to the single onClick below, which branches on the view
		// id.
		_rl_private_raw.setOnClickListener(this);
		_ll_auth_release.setOnClickListener(this);
	}

	private void isGingerBread() {
		boolean is_push = PrefUtil.getInstance(getApplicationContext()).getBoolPref(Global.IS_PUSH);
		boolean is_reply_push = PrefUtil.getInstance(getApplicationContext()).getBoolPref(Global.IS_REPLY_PUSH);
		// Below Ice Cream Sandwich the ToggleButton pair is shown, otherwise the Switch pair; each
		// branch fills only its own two fields, so the other pair's fields stay null.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// push switch toggle
			_toggle_push = (ToggleButton) findViewById(R.id.toggle_push);
			_toggle_reply_push = (ToggleButton) findViewById(R.id.toggle_reply_push);
			_toggle_push.setVisibility(View.VISIBLE);
			_toggle_reply_push.setVisibility(View.VISIBLE);
			_toggle_push.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton compoundbutton, boolean flag) {
					PrefUtil.getInstance(getApplicationContext()).setBoolPref(Global.IS_PUSH, flag);
					// Reply push depends on push: turning push on checks and enables reply push,
					// turning it off unchecks and disables it, and each change also writes
					// IS_REPLY_PUSH through the reply listener.
					if (flag) {
						_toggle_reply_push.setChecked(true);
						_toggle_reply_push.setEnabled(true);
					} else {
						_toggle_reply_push.setChecked(false);
						_toggle_reply_push.setEnabled(false);
					}
				}
			});

			_toggle_reply_push.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean flag) {
					PrefUtil.getInstance(getApplicationContext()).setBoolPref(Global.IS_REPLY_PUSH, flag);
				}
			});
			// The listeners are attached before this call, so if the state changes the push
			// listener runs, rewrites IS_PUSH and forces reply push on.
			_toggle_push.setChecked(is_push);
			_toggle_reply_push.setChecked(is_push && is_reply_push);
			_toggle_reply_push.setEnabled(is_push);

		} else {
			// push switch
			_switch = (Switch) findViewById(R.id.switch_push);
			_switch_reply_push = (Switch) findViewById(R.id.switch_reply_push);
			_switch.setVisibility(View.VISIBLE);
			_switch_reply_push.setVisibility(View.VISIBLE);
			_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton compoundbutton, boolean flag) {
					PrefUtil.getInstance(getApplicationContext()).setBoolPref(Global.IS_PUSH, flag);
					if (flag) {
						_switch_reply_push.setChecked(true);
						_switch_reply_push.setEnabled(true);
					} else {
						_switch_reply_push.setChecked(false);
						_switch_reply_push.setEnabled(false);
					}
				}
			});

			_switch_reply_push.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean flag) {
					PrefUtil.getInstance(getApplicationContext()).setBoolPref(Global.IS_REPLY_PUSH, flag);
				}
			});
			// Same order as the ToggleButton branch: the push state is set first, then the reply
			// switch is reset to is_push && is_reply_push.
			_switch.setChecked(is_push);
			_switch_reply_push.setChecked(is_push && is_reply_push);
			_switch_reply_push.setEnabled(is_push);
		}
	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.prevBtn) {
			finish();
		} else if (i == R.id.rl_private_raw) {
			Intent intent = new Intent(getApplicationContext(), PolicyActivity.class);
			startActivity(intent);
		} else if (i == R.id.ll_auth_release) {
			// The dialog receives _networkHandle, which is this activity; networkConnect() below
			// is what starts the release.
			DialogActivity dialog = new DialogActivity(10000, _networkHandle);
			dialog.show(getSupportFragmentManager(), "auth_release_dialog");
		}
	}

	@Override
	public void networkConnect() {
		// A new task is created each time because an AsyncTask instance can run only once; the
		// field keeps the latest one for onDestroy.
		_asyncAuthRelease = new AsyncTaskAuthRelease();
		_asyncAuthRelease.execute(Global.AUTH_RELEASE);
	}

	@Override
	public void networkConnect(String from) {
	}

	@Override
	protected void onStart() {
		// Sets the screen name field before sending the app-view hit, so the hit is recorded under
		// this screen.
		EasyTracker.getInstance(this).set("&cd", getString(R.string.com_lorritia_smartnotice_SettingActivity));
		EasyTracker.getInstance(this).send(MapBuilder.createAppView().build());
		super.onStart();
	}

	@Override
	public void onStop() {
		// Closes the spinner when the screen stops so the dialog window is not left attached to a
		// stopped activity.
		if (_progressDialog != null) {
			if (_progressDialog.isShowing()) {
				_progressDialog.dismiss();
			}
		}
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		// Finishes directly; any result set by a successful release is returned with it.
		finish();
	}

	/**
	 * Auth release request: shows a blocking spinner, posts the AUTH_RELEASE job with an empty
	 * body, then handles the reply on the UI thread.
	 */
	private class AsyncTaskAuthRelease extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			_progressDialog = new ProgressDialog(_activity);
			_progressDialog.setTitle(getString(R.string.setting_auth_release));
			_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			_progressDialog.setMessage("Loading");
			// Not cancelable, so the user cannot leave the spinner until onPostExecute dismisses
			// it.
			_progressDialog.setCancelable(false);
			_progressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {

			JSONObject obj = new JSONObject();
			String json;
			try {
				json = HttpUtil.connection(params[0], obj, _activity);
			} catch (IOException e) {
				json = null;
				e.printStackTrace();
			}

			return json;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			_progressDialog.dismiss();

			// The checks run in order: no body, SERVER_FAIL, NETWORK_FAIL, and only otherwise is
			// the body parsed as JSON.
			if (result == null || result.equals("")) {
				Toast.makeText(getApplicationContext(), getString(R.string.network_retry_msg), Toast.LENGTH_SHORT).show();
			} else if (result.equals(Global.SERVER_FAIL)) {
				new DialogActivity(98).show(getSupportFragmentManager(), "server_fail_dialog");
			} else if (result.equals(Global.NETWORK_FAIL)) {
				// The network failure dialog is given the same handle as the release dialog opened
				// from onClick.
				DialogActivity dialog = new DialogActivity(9999, _networkHandle);
				dialog.show(getSupportFragmentManager(), "network_fail_dialog");
			} else {
				JSONParser parser = new JSONParser();

				try {
					JSONObject obj = (JSONObject) parser.parse(result);
					String result_code = JsonUtil.getObject(obj, "result_code");
					String result_message = JsonUtil.getObject(obj, "result_message");

					// Called for every result code, before the success check below.
					CommonUtil.common_code_result(result_code, result_message, _activity);
					// On "0000" the local auth state is released, USER_AUTH_RELEASE becomes "Y",
					// the server's recipient_id is stored, and the three auth rows are hidden as
					// in onCreate.
					if (result_code.equals("0000")) {
						CommonUtil.authRelease(getApplicationContext());
						PrefUtil.getInstance(getApplicationContext()).setStringPref(Global.USER_AUTH_RELEASE, "Y");
						String recipient_id = JsonUtil.getObject(obj, "recipient_id");
						PrefUtil.getInstance(getApplicationContext()).setStringPref(Global.RECIPIENT_ID, recipient_id);
						_tv_auth_release_line.setVisibility(View.GONE);
						_ll_auth_release.setVisibility(View.GONE);
						_rl_reply_setting.setVisibility(View.GONE);

						// Only screens opened with a "notice" extra get RESULT_OK; others finish
						// with the default result.
						if (!_notice_devide.isEmpty()) {
							Intent intent = new Intent();
							setResult(RESULT_OK, intent);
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
	protected void onDestroy() {
		if (_asyncAuthRelease != null) {
			if (_asyncAuthRelease.getStatus() == AsyncTask.Status.RUNNING) {
				// Cancelling a running task keeps its onPostExecute from running, so it does not
				// touch views or dialogs of a destroyed activity.
				_asyncAuthRelease.cancel(true);
				_asyncAuthRelease = null;
			}
		}
		super.onDestroy();
	}

}
