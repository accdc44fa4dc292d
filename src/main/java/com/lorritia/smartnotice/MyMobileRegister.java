/*
 * Shows a registration card screen: it reads the student number, name, goods name and a yyyymm
 * period from the launching Intent, places four text views by margins computed from screen size
 * and density, and draws them over a background image. When an image URL is supplied, an AsyncTask
 * downloads the background behind a spinner dialog and fills the texts only after the image is
 * set; otherwise the bundled drawable and texts are applied at once. Each touch-down toggles an
 * animated close area, and the stop and destroy callbacks dismiss the dialog and cancel a running
 * download.
 */
package com.lorritia.smartnotice;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorritia.smartnotice.common.Global;
import com.lorritia.smartnotice.interfaces.IFNetworkHandle;
import com.lorritia.smartnotice.util.CommonUtil;
import com.lorritia.smartnotice.util.DPUtil;
import com.lorritia.smartnotice.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class MyMobileRegister extends Activity  implements IFNetworkHandle {

	private ImageView _img_register_bg;
	private TextView _tv_std_no;
	private TextView _tv_tlsn_yymm;
	private TextView _tv_std_name;
	private TextView _tv_goods_name;

	private Button _btnClose;

	private ProgressDialog _progressDialog;
	private RelativeLayout _rr_close_area;

	private ASyncTaskGetBackground _aSyncTaskGetBackground;

	/**
	 * Whether the close area is currently shown; starts false and is flipped on every ACTION_DOWN
	 * in onTouchEvent.
	 */
	private Boolean _isVisible;
	private Activity _activity;

	/**
	 * Kept as fields so both the no-image branch of onCreate and onPostExecute can set the same
	 * texts.
	 */
	String _std_no;
	String _format_tlsn_yymm;
	String _std_name;
	String _goods_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.my_highest_mobile_register);

		_activity = this;
		_isVisible = false;

		_img_register_bg = (ImageView) findViewById(R.id.img_register_bg);
		_btnClose 		 = (Button) findViewById(R.id.btnClose);

		_rr_close_area   = (RelativeLayout) findViewById(R.id.rr_close_area);

		_btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Intent intent = getIntent();

		String tlsn_yymm = CommonUtil.getStringExtra(intent, "tlsn_yymm");
		String acad_image_url = CommonUtil.getStringExtra(intent, "acad_image_url");

		_format_tlsn_yymm = "";

		// Only a six-character value is split into year and month, e.g. "201503" becomes
		// "2015-03"; any other length is shown unchanged.
		if(tlsn_yymm.length() == 6){
			_format_tlsn_yymm = tlsn_yymm.substring(0, 4) + "-" + tlsn_yymm.substring(4, 6);
		}else{
			_format_tlsn_yymm = tlsn_yymm;
		}

		_goods_name = CommonUtil.getStringExtra(intent, "goods_name");
		_std_no = CommonUtil.getStringExtra(intent, "std_no");
		_std_name = CommonUtil.getStringExtra(intent, "std_name");

		_tv_tlsn_yymm = (TextView) findViewById(R.id.tv_tlsn_yymm);
		_tv_goods_name = (TextView) findViewById(R.id.tv_goods_name);
		_tv_std_no = (TextView) findViewById(R.id.tv_std_no);
		_tv_std_name = (TextView) findViewById(R.id.tv_std_name);

		// Margins are set before any image load starts, so the texts are already positioned when
		// they are filled in.
		setLayout();

		// A null or empty URL skips the network and uses the bundled background; otherwise the
		// texts stay empty until the download finishes.
		if(acad_image_url != null && !acad_image_url.isEmpty()){
			networkConnect(acad_image_url);
		}else{
			_img_register_bg.setImageResource(R.drawable.time_register);

			_tv_std_no.setText(_std_no);
			_tv_tlsn_yymm.setText(_format_tlsn_yymm);
			_tv_std_name.setText(_std_name);
			_tv_goods_name.setText(_goods_name);
		}
	}

	private void setLayout() {

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		DPUtil dpUtil = DPUtil.getInstance(this);

		String model_name = Build.MODEL; 						// model name
		float density = dpUtil.getDensity(); 					// density
		float densityDpi = dpUtil.getDensityDpi(); 				// density dpi

		LogUtil.d(Global.TAG, "DENSITY: " + density);
		LogUtil.d(Global.TAG, "DENSITY DPI: " + densityDpi);

		float height_percent1;
		float height_percent2;

		height_percent1 = 0.07f;
		height_percent2 = 0.271f;

		float defaultDpi = 0.0f;

		// Picks a reference dpi so the ratio densityDpi / defaultDpi is 1 for 240 dpi and below, 2
		// for 480 and 320, and densityDpi/240 for anything else (e.g. 640 gives about 2.67); a few
		// specific model strings get their own height percentages.
		if (densityDpi <= 240) {
			defaultDpi = densityDpi;
		} else if (densityDpi == 480) {
			defaultDpi = 240;
			height_percent1 = 0.085f;
			if( model_name.equalsIgnoreCase("LG-F320S")
					|| model_name.equalsIgnoreCase("LG-F320K")
					|| model_name.equalsIgnoreCase("LG-F320L")
				){
				height_percent1 = 0.1f;
				height_percent2 = 0.275f;
			}
		} else if (densityDpi == 320) {
			defaultDpi = 160;

			if( model_name.equalsIgnoreCase("SHV-E160S")
					|| model_name.equalsIgnoreCase("SHV-E160K")
					|| model_name.equalsIgnoreCase("SHV-E160L")
					){
				height_percent1 = 0.06f;
			}
		} else {
			defaultDpi = 240;
		}

		// defaultDpi is never zero on the taken branches unless densityDpi itself is zero or
		// below, in which case the division yields NaN or infinity.
		float densityDpiWidthScale = densityDpi / defaultDpi;

		LogUtil.d(Global.TAG, "defaultDpi: " + defaultDpi);
		LogUtil.d(Global.TAG, "densityDpiScale: " + densityDpiWidthScale);

		// Vertical gap between the lower text rows, e.g. 1920 px tall at 480 dpi: 1920 * 0.085 * 2
		// = 326.4, truncated to 326 before conversion.
		int common_height = (int) (metrics.heightPixels * height_percent1 * densityDpiWidthScale );

		LogUtil.d(Global.TAG, "common_height: " + common_height);

		// convert density to 1.5 based density scale
		float densityScale = ( dpUtil.getDensity() / 1.5f );

		LogUtil.d(Global.TAG, "calculate density: " + densityScale);

		// Left offset and first-row top come from 55% of the width and height_percent2 of the
		// height, scaled by density/1.5, e.g. 1080 px wide at density 3.0 gives 1080 * 0.55 * 2 =
		// 1188.
		int width = (int)((metrics.widthPixels * 0.55) * densityScale);
		int height = (int)((metrics.heightPixels * height_percent2) * densityScale);

		// All three pixel values go through DPUtil's px2dp before being used as margins.
		int left = (int) DPUtil.getInstance(this).px2dp(width);
		int top = (int) DPUtil.getInstance(this).px2dp(height);
		int commonTop = (int) DPUtil.getInstance(this).px2dp(common_height);

		LinearLayout.LayoutParams std_no_params = getLayoutParams();
		std_no_params.setMargins(left, top, 0, 0);
		_tv_std_no.setLayoutParams(std_no_params);

		// One params object is shared by two views, so changing it later would move both.
		LinearLayout.LayoutParams common_params = getLayoutParams();
		common_params.setMargins(left, commonTop, 0, 0);
        _tv_tlsn_yymm.setLayoutParams(common_params);
        _tv_std_name.setLayoutParams(common_params);

		LinearLayout.LayoutParams goods_params = getLayoutParams();
		// Same as common_params except for a 4-unit right margin on the goods name.
		goods_params.setMargins(left, commonTop, 4, 0);
		_tv_goods_name.setLayoutParams(goods_params);
	}

	private LinearLayout.LayoutParams getLayoutParams() {
		return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	}

	private Bitmap asyncWithBitmap(String fileurl) {
		URL fileUrl;
		HttpURLConnection conn = null;
		try {
			fileUrl = new URL(fileurl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		}

		try {
			conn = (HttpURLConnection) fileUrl.openConnection();
			// Connect and read each give up after 15 seconds, ending in the IOException path and a
			// null result.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();

			BitmapFactory.Options options = new BitmapFactory.Options();
			// A sample size of 1 decodes the image at full resolution.
			options.inSampleSize = 1;

			Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
			if (bitmap == null)
				return null;

			return bitmap;

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The stream is fully decoded before this runs, so disconnecting here does not cut off
			// the returned bitmap.
			if (conn != null) {
				conn.disconnect();
			}
		}

		return null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int eventAction = event.getAction();
		switch (eventAction) {

			// when touch
			case MotionEvent.ACTION_DOWN:

				// top-to-bottom or bottom to top animation
				if (_isVisible) {
					BottomToTopAnimation();
					_rr_close_area.setVisibility(View.GONE);
					_isVisible = false;
				} else {
					_rr_close_area.setVisibility(View.VISIBLE);
					TopToBottomAnimation();
					_isVisible = true;
				}

				break;

			default:
				break;
		}

		// Returning false reports the touch as not consumed; the toggle has already run by then.
		return false;
	}

	private void BottomToTopAnimation() {
		Animation hide = AnimationUtils.loadAnimation(this, R.anim.bottom_to_top);
		_rr_close_area.startAnimation(hide);
	}

	private void TopToBottomAnimation() {
		Animation visible = AnimationUtils.loadAnimation(this, R.anim.top_to_bottom);
		_rr_close_area.startAnimation(visible);
	}

	private class ASyncTaskGetBackground extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected void onPreExecute() {

			// The spinner cannot be dismissed by the user, so it stays until onPostExecute or
			// onStop closes it.
			_progressDialog = new ProgressDialog(_activity);
			_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			_progressDialog.setMessage("Loading");
			_progressDialog.setCancelable(false);
			_progressDialog.show();

			super.onPreExecute();
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = null;

			try {
				// Any exception during download is swallowed and becomes a null bitmap, which
				// onPostExecute turns into the bundled background.
				bitmap = asyncWithBitmap(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);

			_progressDialog.dismiss();

			if (result == null) {
				// 기본 등록증 스킨 이미지가 없거나 다운 받기 실패시
				_img_register_bg.setImageResource(R.drawable.time_register);
			} else {
				_img_register_bg.setImageBitmap(result);
			}

			// Texts are set only after the background is in place, whichever way the image was
			// resolved.
			_tv_std_no.setText(_std_no);
			_tv_tlsn_yymm.setText(_format_tlsn_yymm);
			_tv_std_name.setText(_std_name);
			_tv_goods_name.setText(_goods_name);
		}

	}

	/**
	 * The no-argument variant of the interface method has no effect here.
	 */
	@Override
	public void networkConnect() {
	}

	@Override
	public void networkConnect(String url) {
		// A new task is created per call because an AsyncTask instance can be executed only once.
		_aSyncTaskGetBackground = new ASyncTaskGetBackground();
		_aSyncTaskGetBackground.execute(url);
	}

	@Override
	protected void onStop() {
		// Closing a showing dialog when the screen leaves the foreground keeps it from outliving
		// its window.
		if (_progressDialog != null && _progressDialog.isShowing()) {
			_progressDialog.dismiss();
		}

		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Only a task still in RUNNING is cancelled; a cancelled AsyncTask calls onCancelled
		// instead of onPostExecute, so the views are not updated afterwards.
		if (_aSyncTaskGetBackground != null && _aSyncTaskGetBackground.getStatus() == AsyncTask.Status.RUNNING) {
			_aSyncTaskGetBackground.cancel(true);
			_aSyncTaskGetBackground = null;
		}

		if (_progressDialog != null) {
			_progressDialog = null;
		}

		super.onDestroy();
	}
}
