/*
 * Hosts a payment page in a WebView. onCreate posts the caller's "data" and "paymethod" extras to
 * the payment URL, and the page reports back through the JavaScript bridge, which sets the
 * activity result and then finishes. SNWebviewClient keeps http, https and javascript: loads
 * inside the WebView and hands any other scheme to an external VIEW intent. When no app accepts
 * the intent, a known scheme prefix blanks the page and opens the install-or-cancel dialog in
 * showDialog. One progress dialog field is shared by the page callbacks and the lifecycle methods,
 * so this code shows at most one spinner at a time.
 */
package com.lorritia.smartnotice.payment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.lorritia.smartnotice.R;
import com.lorritia.smartnotice.common.Global;
import com.lorritia.smartnotice.util.LogUtil;

import java.net.URISyntaxException;

import org.apache.http.util.EncodingUtils;

public class RequestCoursePayWebViewActivity extends Activity {

	/**
	 * Always this activity; inner classes use it as their Context.
	 */
	private Activity _activity;

	private AlertDialog.Builder _builder;

	/**
	 * Created with the activity on the main thread, so posting to it runs work on the UI thread.
	 */
	private final Handler _handler = new Handler();

	private WebView _webview;
	
	/**
	 * Null means no spinner is owned; onPageStarted creates one only while this is null.
	 */
	private ProgressDialog				_progressDialog;

	/**
	 * Unlike the market URIs below, this URL is loaded inside the WebView by showDialog.
	 */
	private static final String ISP_URL    = "http://mobile.vpay.co.kr/jsp/MISP/andown.jsp";
	
	/**
	 * market: URIs, opened with ACTION_VIEW by showDialog's install button.
	 */
	private static final String SAMSUNG_INSTALL_URL = "market://details?id=kr.co.samsungcard.mpocket";
	private static final String HANASK_INSTALL_URL = "market://details?id=com.ilk.visa3d";
	private static final String KB_INSTALL_URL = "market://details?id=com.kbcard.cxh.appcard";
	private static final String HYUNDAE_INSTALL_URL = "market://details?id=com.hyundaicard.appcard";
	private static final String SHINHAN_INSTALL_URL = "market://details?id=com.shcard.smartpay";
	private static final String LOTTE_INSTALL_URL = "market://details?id=com.lotte.lottesmartpay";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.register_sign_up);

		_activity = this;

		_webview = (WebView) findViewById(R.id.webview_sign_up);
		// Must run before postUrl so the bridge and clients are in place for the first load.
		webSetting();

		Intent intent = getIntent();
		String data = intent.getStringExtra("data");
		String paymethod = intent.getStringExtra("paymethod");
		// Values are joined as given; data "abc" and paymethod "card" give
		// "data=abc&paymethod=card", and a missing extra becomes the text "null".
		String postData = "data=" + data + "&paymethod=" + paymethod;
		LogUtil.i(Global.TAG, "postData: " + postData);

		_webview.postUrl(Global.REQUEST_COURSE_PAY_URL,
				EncodingUtils.getBytes(postData, "UTF-8"));
	}

	// 결제 앱이 설치되어 있지 않을 때 설치 또는 결제 취소를 묻는다
	private void showDialog(String name, String url) {
		// Copied into final locals so the anonymous listeners below can capture them.
		final String app_name = name;
		final String app_url = url;
		_builder = new android.app.AlertDialog.Builder(this);
		_builder.setIcon(android.R.drawable.ic_dialog_alert).setTitle("알림")
		.setMessage(app_name + "어플리케이션이 설치되어 있지 않습니다.\n설치를 눌러 진행 해 주십시오.\n취소를 누르면 결제가 취소됩니다.")
		.setPositiveButton("설치", new AlertDialog.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				// The exact name "ISP" selects an in-WebView load; every other name is treated as
				// a store URI.
				if (app_name.equals("ISP")) {
					_webview.loadUrl(app_url);
				} else {
					// 스토어앱 설치 주소로 연결하기
					Uri marketUri = Uri.parse(app_url);
					Intent marketIntent = new Intent(
							Intent.ACTION_VIEW, marketUri);
					// If nothing handles the market URI, a toast is shown and the activity stays
					// open on the blank page.
					try {
						startActivity(marketIntent);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(RequestCoursePayWebViewActivity.this, "설치 url이 올바르지 않습니다",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}).setNegativeButton("취소", new AlertDialog.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Toast.makeText(getApplicationContext(), "결제를 취소 하셨습니다.",
						Toast.LENGTH_SHORT).show();
				// Finishes without calling setResult, so the caller gets the default
				// RESULT_CANCELED with no data.
				finish();
			}
		}).show();
	}

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	private void webSetting()
	{
		WebSettings webset = _webview.getSettings();
		webset.setAllowFileAccess(true);
		webset.setAppCacheEnabled(false);
		webset.setPluginState(WebSettings.PluginState.ON_DEMAND);
		webset.setBuiltInZoomControls(false);
		webset.setSupportMultipleWindows(false);
		webset.setSavePassword(false);
		webset.setSaveFormData(false);
		webset.setJavaScriptEnabled(true);
		webset.setJavaScriptCanOpenWindowsAutomatically(true);
		
		// Exposes the bridge to page script as window.SmartNotice, so the page calls
		// SmartNotice.callAndroid(json) or SmartNotice.callError(code, message).
		_webview.addJavascriptInterface(new SNJavaScriptInterface(), "SmartNotice");
		_webview.setWebChromeClient(new SNWebChromeClient());
		_webview.setWebViewClient(new SNWebviewClient());

	}

	/**
	 * Both methods record a result only when their arguments are non-null, and both always finish
	 * the activity afterwards.
	 */
	private class SNJavaScriptInterface {
		@android.webkit.JavascriptInterface
		public void callAndroid(final String obj)
		{
			if(obj != null) {
				returnResult(obj);
			}
			
			// Bridge methods run off the UI thread, so finish is posted to the main-thread
			// handler.
			_handler.post(new Runnable() {

				@Override
				public void run() {
					finish();
				}
			});
		}
		
		@android.webkit.JavascriptInterface
		public void callError(final String result_code, final String result_message)
		{
			// If either value is null, no result is set and the caller sees the default
			// RESULT_CANCELED.
			if(result_code != null && result_message != null) {
				returnResult(result_code, result_message);
			}
			
			_handler.post(new Runnable() {

				@Override
				public void run() {
					finish();
				}
			});
		}
		
	}
	
	private class SNWebviewClient extends WebViewClient 
	{
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			
			// Reuses the existing spinner across a redirect chain; only onPageFinished or
			// onReceivedError clears the field.
			if(_progressDialog == null) {
				_progressDialog = new ProgressDialog(_activity);
				_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				_progressDialog.setMessage("Loading");
				_progressDialog.setCancelable(false);
				_progressDialog.show();
			}
			
			LogUtil.d(Global.TAG, "onPageStarted: " + url);
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			LogUtil.e(Global.TAG, "failingUrl: " + failingUrl);
			
			if(_progressDialog != null) {
				_progressDialog.dismiss();
				_progressDialog = null;
			}
			
			// Replaces the failed page with inline HTML showing the error code and description.
			view.loadDataWithBaseURL(null, "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/></head><body>요청실패 : ("+errorCode+")" + description + "</body></html>", "text/html", "utf-8", null);
			
		}
		
		@Override
		public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
			LogUtil.e(Global.TAG, "onReceivedHttpAuthRequest host: " + host);
			LogUtil.e(Global.TAG, "onReceivedHttpAuthRequest realm: " + realm);
			LogUtil.e(Global.TAG, "onReceivedHttpAuthRequest url: " + view.getUrl());
			super.onReceivedHttpAuthRequest(view, handler, host, realm);
		}
		
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			LogUtil.e(Global.TAG, "onReceivedSslError err");
			// Defers to the default handling, which cancels the load.
			super.onReceivedSslError(view, handler, error);
		}
		
		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}
			
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			LogUtil.i(Global.TAG, "here shouldOverrideUrlLoading: " + url);
			
			// Returning false lets the WebView load these URLs itself.
			if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("javascript:")) {
				return false;
			} else {

				boolean isOpened = true;
				Intent intent = null;

				try {
					intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);

					LogUtil.d("<INIPAYMOBILE>", "intent getDataString : "+ intent.getDataString());
				} catch (URISyntaxException ex) {
					LogUtil.e("<INIPAYMOBILE>", "URI syntax error : " + url + ":" + ex.getMessage());
					// An unparsable URL is handed back to the WebView.
					return false;
				}

				// With no data there is nothing to open, so the load is swallowed.
				if (intent.getDataString() == null) {
					return true;
				}

				Uri uri = Uri.parse(intent.getDataString());
				// Rebuilt as a bare ACTION_VIEW on the data URI, so any package, action or extras
				// from an "intent:" URL are not carried over.
				intent = new Intent(Intent.ACTION_VIEW, uri);

				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					LogUtil.e("INIPAYMOBILE", "INIPAYMOBILE, ActivityNotFoundException INPUT >> " + url);
					LogUtil.e("INIPAYMOBILE", "INIPAYMOBILE, uri.getScheme()"+ intent.getDataString());

					// The ISP test looks at the original URL, while the later tests look at the
					// parsed data string. The first prefix that matches wins.
					if (url.startsWith("ispmobile://")) {
						// 결제중 paypin app 호출(ISP) 처리
						view.loadData("<html><body></body></html>", "text/html","euc-kr");
						showDialog("ISP", ISP_URL);
						// Returning false hands the URL back to the WebView.
						isOpened = false;
					} else if (intent.getDataString().startsWith("hdcardappcardansimclick://")) {
						// 결제중 현대앱카드 안심클릭 LPGW 모듈일 경우 처리
						LogUtil.e("INIPAYMOBILE", "INIPAYMOBILE, 현대앱카드설치 ");
						view.loadData("<html><body></body></html>", "text/html","euc-kr");
						showDialog("현대앱카드 설치", HYUNDAE_INSTALL_URL);
						isOpened = false;
					} else if (intent.getDataString().startsWith("shinhan-sr-ansimclick://")) {
						// 결제중 신한앱카드 안심클릭 LPGW 모듈일 경우 처리
						LogUtil.e("INIPAYMOBILE", "INIPAYMOBILE, 신한카드앱설치 ");
						view.loadData("<html><body></body></html>", "text/html","euc-kr");
						showDialog("신한앱카드 설치", SHINHAN_INSTALL_URL);
						isOpened = false;
					} else if (intent.getDataString().startsWith("mpocket.online.ansimclick://")) {
						// 결제중 삼성앱카드 안심클릭 LPGW 모듈일 경우 처리
						LogUtil.e("INIPAYMOBILE", "INIPAYMOBILE, 삼성카드앱설치 ");
						view.loadData("<html><body></body></html>", "text/html","euc-kr");
						showDialog("삼성카드앱 설치", SAMSUNG_INSTALL_URL);
						isOpened = false;
					} else if (intent.getDataString().startsWith("lottesmartpay://")) {
						// 결제중 롯데앱카드 모듈일 경우 처리
						LogUtil.e("INIPAYMOBILE", "INIPAYMOBILE, 롯데카드앱설치 ");
						view.loadData("<html><body></body></html>", "text/html","euc-kr");
						showDialog("롯데카드앱 설치", LOTTE_INSTALL_URL);
						isOpened = false;
					} else if (intent.getDataString().startsWith("kb-acp://")) {
						// 결제중 KB앱카드 모듈일 경우 처리
						LogUtil.e("INIPAYMOBILE", "INIPAYMOBILE, KB카드앱설치 ");
						view.loadData("<html><body></body></html>", "text/html","euc-kr");
						showDialog("KB카드앱 설치", KB_INSTALL_URL);
						isOpened = false;
					} else if (intent.getDataString().startsWith("hanaansim://")) {
						// 결제중 하나앱카드 안심클릭 모듈일 경우 처리
						LogUtil.e("INIPAYMOBILE", "INIPAYMOBILE, 하나카드앱설치 ");
						view.loadData("<html><body></body></html>", "text/html","euc-kr");
						showDialog("하나카드앱 설치", HANASK_INSTALL_URL);
						isOpened = false;
					} else if (intent.getDataString().startsWith("wallet://com.sec.android.wallet")) {
						// 결제중 월렛 모듈일 경우 처리
						Toast.makeText(_activity, "삼성월렛 앱을 다운로드 해주세요.", Toast.LENGTH_LONG).show();
					}

				}
				
				// True when the external app started, or when no branch matched after a failed
				// start.
				return isOpened;
			}
		}
		
		
		@Override
		public void onPageFinished(WebView view, String url) {
			
			// Clearing the field lets the next onPageStarted create a fresh spinner.
			if(_progressDialog != null) {
				_progressDialog.dismiss();
				_progressDialog = null;
			}
			
			LogUtil.d(Global.TAG, "onPageFinished: " + url);
		}
	}
	
	
	/**
	 * Logs window creation and otherwise keeps the default chrome behaviour.
	 */
	private class SNWebChromeClient extends WebChromeClient
	{

		public SNWebChromeClient() {
			
		}
		
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        	LogUtil.e(Global.TAG, "onCreateWindow: " + view.getUrl());
			// The default returns false, so no new window is created.
			return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        }
	}
	
	/**
	 * Success path: RESULT_OK with the page's JSON string under "jsonValue". The bridge finishes
	 * right after this call.
	 */
	private void returnResult(String jsonValue)
	{
		LogUtil.w(Global.TAG, "returnResult: " + jsonValue);
		Intent intent = new Intent();
		intent.putExtra("jsonValue", jsonValue);
		setResult(RESULT_OK, intent);
	}
	
	/**
	 * Failure path: RESULT_CANCELED carrying the page's code and message.
	 */
	private void returnResult(String result_code, String result_message)
	{
		LogUtil.d(Global.TAG, "return result_code: " + result_code);
		LogUtil.d(Global.TAG, "return result_message: " + result_message);
		Intent intent = new Intent();
		intent.putExtra("result_code", result_code);
		intent.putExtra("result_message", result_message);
		setResult(RESULT_CANCELED, intent);
	}
	
	@Override
	protected void onPause() {
		
		LogUtil.d(Global.TAG, "Webview onPause");
		super.onPause();
	}

	@Override
	protected void onStop() {

		LogUtil.d(Global.TAG, "Webview onStop");
		// Dismisses without clearing the field, so onPageStarted will not show another spinner
		// until onPageFinished or onReceivedError resets it.
		if(_progressDialog != null && _progressDialog.isShowing()) {
			_progressDialog.dismiss();
		}
		
		super.onStop();
	}

	@Override
	protected void onResume() {
		LogUtil.d(Global.TAG, "Webview onResume");
		
		Intent intent = getIntent();
		// Only logged; the launching intent's data is not used elsewhere in this class.
		String value = intent.getDataString();

		if(value != null) {
			LogUtil.i(Global.TAG, "??webview onresume data: " + value);
		}
		
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// Back never navigates WebView history; it always asks before leaving.
		showExitDialog();
	}

	private void showExitDialog() {
		new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert).setTitle("알림")
				.setMessage(getString(R.string.payment_cancel_or_exit))
				.setPositiveButton(getString(R.string.common_yes),
						new AlertDialog.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Leaves without setting a result, so the caller gets
								// RESULT_CANCELED.
								finish();
							}
						})
				.setNegativeButton(getString(R.string.common_no),
						new AlertDialog.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
	}

	@Override
	protected void onStart() {

		// 구글 에널리틱스
		EasyTracker.getInstance(this)
				.set(Fields.SCREEN_NAME,
						getString(R.string.com_lorritia_smartnotice_payment_RequestCoursePayWebViewActivity));

		// Send a screen view.
		EasyTracker.getInstance(this).send(MapBuilder.createAppView().build());

		super.onStart();
	}

	@Override
	protected void onDestroy() {
		
		// The dialog may already be hidden by onStop, hence the isShowing check.
		if(_progressDialog != null && _progressDialog.isShowing()) {
			_progressDialog.dismiss();
			_progressDialog = null;
		}
		
		if(_webview != null) {
			// The WebView is not touched after this, so it is released here before the activity
			// goes away.
			_webview.destroyDrawingCache();
			_webview.destroy();
		}
		
		LogUtil.d(Global.TAG, "Webview onDestroy");
		super.onDestroy();
	}

}
