/*
 * Runs a card payment inside a WebView. It posts a form built from the launching intent's extras
 * to Global.SMART_NOTICE_SIGN_URL, then lets the loaded page report its outcome through a
 * JavaScript bridge. SNWebviewClient records each page URL in _pageUrl and shows a spinner while
 * pages load. SNJavaScriptInterface checks that URL against the sign URL's origin before it sets
 * the activity result and finishes. Non-web URLs are handed to other apps, and when no app can
 * take one, showDialog offers an install link.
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
import android.util.Log;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.gson.Gson;
import com.lorritia.smartnotice.R;
import com.lorritia.smartnotice.bean.Gson_std_Info;
import com.lorritia.smartnotice.bean.std_info;
import com.lorritia.smartnotice.common.Global;
import com.lorritia.smartnotice.util.CommonUtil;
import com.lorritia.smartnotice.util.LogUtil;
import com.lorritia.smartnotice.util.PrefUtil;

import java.net.URISyntaxException;

import org.apache.http.util.EncodingUtils;

/**
 * Callers receive RESULT_OK with a "jsonValue" extra, or RESULT_CANCELED with "result_code" and
 * "result_message". Any other way of finishing sets no result, so the caller sees the Activity
 * default of RESULT_CANCELED with no data.
 */
public class PayWebViewActivity extends Activity {

    private Activity _activity;
    private WebView _webview;
    /**
     * Bound to the main thread when the activity is built. Bridge methods run on a WebView
     * background thread, so they post finish() through this handler.
     */
    private final Handler _handler = new Handler();
    /**
     * A non-null value means a spinner exists. onPageFinished, onReceivedError and onDestroy reset
     * it to null so the next page start can create a fresh one.
     */
    private ProgressDialog _progressDialog;
    /**
     * Volatile because it is written on the UI thread in onPageStarted and read on the bridge
     * thread in the JavaScript callbacks.
     */
    private volatile String _pageUrl;

    /**
     * Store URIs opened with ACTION_VIEW when a card app's scheme has no handler; each is used in
     * one branch of shouldOverrideUrlLoading.
     */
    private static final String KB_INSTALL_URL = "market://details?id=com.kbcard.cxh.appcard";
    private static final String HYUNDAE_INSTALL_URL = "market://details?id=com.hyundaicard.appcard";
    private static final String SHINHAN_INSTALL_URL = "market://details?id=com.shcard.smartpay";
    private static final String SAMSUNG_INSTALL_URL = "market://details?id=kr.co.samsungcard.mpocket";
    private static final String LOTTE_INSTALL_URL = "market://details?id=com.lotte.lottesmartpay";
    private static final String HANASK_INSTALL_URL = "market://details?id=com.ilk.visa3d";
    /**
     * Unlike the store URIs, this is an http page, and showDialog loads it in the WebView instead
     * of starting an activity.
     */
    private static final String ISP_URL = "http://mobile.vpay.co.kr/jsp/MISP/andown.jsp";

    /**
     * Replaced on every showDialog call; only the most recent builder is kept.
     */
    private AlertDialog.Builder _builder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_sign_up);
        _activity = this;
        _webview = (WebView) findViewById(R.id.webview_sign_up);

        // Must run before postUrl so the bridge and both clients are attached before the first
        // page loads.
        webSetting();

        Intent intent = getIntent();
        String std_no = intent.getStringExtra("std_no");
        String acad_cd = intent.getStringExtra("acad_cd");
        String use_point_amt = intent.getStringExtra("use_point_amt");

        // Gson writes these field names as JSON keys, for example
        // {"std_info":{"std_no":"7","acad_cd":"A1"},"use_point_amt":"500"}. By default Gson omits
        // null fields, so a missing extra drops its key.
        Gson_std_Info requestData = new Gson_std_Info();
        std_info stdInfo = new std_info();
        stdInfo.std_no = std_no;
        stdInfo.acad_cd = acad_cd;
        requestData.std_info = stdInfo;
        requestData.use_point_amt = use_point_amt;

        Gson sendData = new Gson();
        String data = sendData.toJson(requestData);

        String versionName = CommonUtil.getVersionName(getApplicationContext());
        String secure_token = PrefUtil.getInstance(getApplicationContext()).getStringPref(Global.SECURE_TOKEN);

        // Keys go in a fixed order with data last, for example
        // "$version=V&$client_type=android&$language=ko&$secure_token=T&paymethod=wcard&data={...}",
        // where V and T come from the app version and the stored token.
        String postData = "$version=" + versionName;
        postData += "&$client_type=android&$language=ko&";
        postData += ("$secure_token=" + secure_token + "&");
        postData += "paymethod=wcard&";
        postData += "data=";
        postData += data;

        Log.d(Global.NETWORK_TAG, "");
        Log.d(Global.NETWORK_TAG, "");
        Log.d(Global.NETWORK_TAG, "postData data: " + data);
        Log.d(Global.NETWORK_TAG, "");

        // Sends the string as the UTF-8 body of a POST. Every later navigation from that page
        // passes through SNWebviewClient.
        _webview.postUrl(Global.SMART_NOTICE_SIGN_URL, EncodingUtils.getBytes(postData, "UTF-8"));
    }

    /**
     * Called only from the missing-app branches of shouldOverrideUrlLoading. The positive button
     * opens the install target, and the negative button ends the activity without setting a
     * result.
     */
    private void showDialog(String name, final String url) {
        final String app_url = url;
        final String app_name = name;
        _builder = new AlertDialog.Builder(this);
        _builder.setIcon(android.R.drawable.ic_dialog_alert).setTitle("알림")
                .setMessage(app_name + "어플리케이션이 설치되어 있지 않습니다.\n설치를 눌러 진행 해 주십시요.\n취소를 누르면 결제가 취소됩니다.")
                .setPositiveButton("설치", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the ispmobile branch passes the name "ISP", so only ISP_URL is
                        // loaded in the WebView.
                        if (app_name.equals("ISP")) {
                            _webview.loadUrl(app_url);
                        } else {
                            Uri marketUri = Uri.parse(app_url);
                            Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                            try {
                                // market: URIs need a store app to handle them, and the exception
                                // below covers a device without one.
                                startActivity(marketIntent);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(PayWebViewActivity.this, "설치 url이 올바르지 않습니다", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }).setNegativeButton("취소", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(getApplicationContext(), "결제를 취소 하셨습니다.", Toast.LENGTH_SHORT).show();
                        // No result is set here, so the caller gets the default canceled result.
                        finish();
                    }
                }).show();
    }

    @SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
    private void webSetting() {
        WebSettings settings = _webview.getSettings();
        // No file access, caching, zoom or saved credentials. JavaScript must be on for the
        // bridge, and with multiple windows off, window.open loads into this same view.
        settings.setAllowFileAccess(false);
        settings.setAppCacheEnabled(false);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        settings.setBuiltInZoomControls(false);
        settings.setSupportMultipleWindows(false);
        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        // The page reaches the bridge as SmartNotice.callAndroid(json) or
        // SmartNotice.callError(code, message).
        _webview.addJavascriptInterface(new SNJavaScriptInterface(), "SmartNotice");
        _webview.setWebChromeClient(new SNWebChromeClient());
        _webview.setWebViewClient(new SNWebviewClient());
    }

    private boolean isSignOrigin(String url) {
        if (url == null) {
            return false;
        }
        Uri page = Uri.parse(url);
        Uri sign = Uri.parse(Global.SMART_NOTICE_SIGN_URL);
        String scheme = sign.getScheme();
        String host = sign.getHost();
        return scheme != null && scheme.equalsIgnoreCase(page.getScheme())
                && host != null && host.equalsIgnoreCase(page.getHost())
                && sign.getPort() == page.getPort();
    }

    /**
     * Sets the result only; the bridge callback finishes the activity afterwards.
     */
    private void returnResult(String json) {
        Log.d(Global.NETWORK_TAG, "returnResult: " + json);
        Intent intent = new Intent();
        intent.putExtra("jsonValue", json);
        setResult(RESULT_OK, intent);
    }

    /**
     * Reports a failure while still returning the page's code and message to the caller.
     */
    private void returnResult(String result_code, String result_message) {
        Log.d(Global.NETWORK_TAG, "return result_code: " + result_code);
        Log.d(Global.NETWORK_TAG, "return result_message: " + result_message);
        Intent intent = new Intent();
        intent.putExtra("result_code", result_code);
        intent.putExtra("result_message", result_message);
        setResult(RESULT_CANCELED, intent);
    }

    private class SNJavaScriptInterface {

        @android.webkit.JavascriptInterface
        public void callAndroid(String resultJson) {
            // Checks the last URL seen by onPageStarted rather than the frame that made the call.
            // Calls from any other origin are ignored, and the activity stays open.
            if (!isSignOrigin(_pageUrl)) {
                return;
            }
            // A null payload still finishes the activity, but with no result set.
            if (resultJson != null) {
                returnResult(resultJson);
            }
            // finish() must run on the main thread, so it is posted there.
            _handler.post(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }

        @android.webkit.JavascriptInterface
        public void callError(String result_code, String result_message) {
            // Logged before the origin check, so rejected calls still show up in the log.
            LogUtil.d(Global.TAG, "callError result_code=" + result_code + ", result_message=" + result_message);
            if (!isSignOrigin(_pageUrl)) {
                return;
            }
            // Both values must be non-null to be returned; otherwise the activity finishes with
            // the default result.
            if (result_code != null && result_message != null) {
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

    /**
     * Progress updates are ignored; the spinner follows page start and finish instead.
     */
    private class SNWebChromeClient extends WebChromeClient {
        public SNWebChromeClient() {
        }

        @Override
        public void onProgressChanged(WebView view, int progress) {
        }
    }

    private class SNWebviewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Recorded before anything else so the bridge checks against the page now loading.
            _pageUrl = url;
            // Created only when none exists. It is not cancelable, so it stays until
            // onPageFinished or onReceivedError dismisses it.
            if (_progressDialog == null) {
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
            Log.d(Global.NETWORK_TAG, "failingUrl: " + failingUrl);
            // The spinner is cleared before the view is replaced with an inline page showing the
            // error code and description.
            if (_progressDialog != null) {
                _progressDialog.dismiss();
                _progressDialog = null;
            }
            view.loadDataWithBaseURL(null, "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/></head><body>요청실패 : ("
                    + errorCode + ")" + description + "</body></html>", "text/html", "utf-8", null);
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            Log.d(Global.NETWORK_TAG, "onReceivedHttpAuthRequest host: " + host);
            Log.d(Global.NETWORK_TAG, "onReceivedHttpAuthRequest realm: " + realm);
            Log.d(Global.NETWORK_TAG, "onReceivedHttpAuthRequest url: " + view.getUrl());
            // Only logs; the default WebViewClient behaviour cancels the auth request.
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            Log.d(Global.NETWORK_TAG, "onReceivedSslError err");
            // Only logs; the default WebViewClient behaviour cancels the load.
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load the URL itself, and returning true means the
            // app handled it.
            boolean isOverride = false;

            Log.d(Global.NETWORK_TAG, "here shouldOverrideUrlLoading: " + url);

            // Web and javascript: URLs stay in the WebView; every other scheme is sent to other
            // apps.
            if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("javascript:")) {
                isOverride = false;
                LogUtil.d(Global.TAG, "view.loadUrl=" + url);
            } else {
                isOverride = true;
                Intent intent = null;
                try {
                    // URI_INTENT_SCHEME parses intent: URIs into their parts. A plain
                    // custom-scheme URL becomes an intent whose data is the URL itself.
                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    LogUtil.d("<INIPAYMOBILE>", "intent getDataString : " + intent.getDataString());
                } catch (URISyntaxException ex) {
                    LogUtil.e("<INIPAYMOBILE>", "URI syntax error : " + url + ":" + ex.getMessage());
                    // If the URL cannot be parsed, false is returned so the WebView tries the URL
                    // itself.
                    return false;
                }
                // If there is no data URI, nothing is launched and the URL is still reported as
                // handled.
                if (intent.getDataString() == null) {
                    return isOverride;
                }
                Uri uri = Uri.parse(intent.getDataString());
                // Rebuilt as a plain VIEW intent on the data URI alone, so any package, component
                // or extras from the parsed intent are not used.
                intent = new Intent(Intent.ACTION_VIEW, uri);

                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    // Payment app not installed: offer to install it
                    LogUtil.e("INIPAYMOBILE", "INIPAYMOBILE, ActivityNotFoundException INPUT >> " + url);
                    LogUtil.e("INIPAYMOBILE", "INIPAYMOBILE, uri.getScheme()" + intent.getDataString());
                    // The ISP check looks at the original URL, and the others look at the data
                    // string. Each matching branch blanks the view, offers its install link, and
                    // makes the method return false.
                    if (url.startsWith("ispmobile://")) {
                        view.loadData("<html><body></body></html>", "text/html", "euc-kr");
                        showDialog("ISP", ISP_URL);
                        isOverride = false;
                    } else if (intent.getDataString().startsWith("hdcardappcardansimclick://")) {
                        LogUtil.e("INIPAYMOBILE", "INIPAYMOBILE, 현대앱카드설치 ");
                        view.loadData("<html><body></body></html>", "text/html", "euc-kr");
                        showDialog("현대앱카드 설치", HYUNDAE_INSTALL_URL);
                        isOverride = false;
                    } else if (intent.getDataString().startsWith("shinhan-sr-ansimclick://")) {
                        LogUtil.e("INIPAYMOBILE", "INIPAYMOBILE, 신한카드앱설치 ");
                        view.loadData("<html><body></body></html>", "text/html", "euc-kr");
                        showDialog("신한앱카드 설치", SHINHAN_INSTALL_URL);
                        isOverride = false;
                    } else if (intent.getDataString().startsWith("mpocket.online.ansimclick://")) {
                        LogUtil.e("INIPAYMOBILE", "INIPAYMOBILE, 삼성카드앱설치 ");
                        view.loadData("<html><body></body></html>", "text/html", "euc-kr");
                        showDialog("삼성카드앱 설치", SAMSUNG_INSTALL_URL);
                        isOverride = false;
                    } else if (intent.getDataString().startsWith("lottesmartpay://")) {
                        LogUtil.e("INIPAYMOBILE", "INIPAYMOBILE, 롯데카드앱설치 ");
                        view.loadData("<html><body></body></html>", "text/html", "euc-kr");
                        showDialog("롯데카드앱 설치", LOTTE_INSTALL_URL);
                        isOverride = false;
                    } else if (intent.getDataString().startsWith("kb-acp://")) {
                        LogUtil.e("INIPAYMOBILE", "INIPAYMOBILE, KB카드앱설치 ");
                        view.loadData("<html><body></body></html>", "text/html", "euc-kr");
                        showDialog("KB카드앱 설치", KB_INSTALL_URL);
                        isOverride = false;
                    } else if (intent.getDataString().startsWith("hanaansim://")) {
                        LogUtil.e("INIPAYMOBILE", "INIPAYMOBILE, 하나카드앱설치 ");
                        view.loadData("<html><body></body></html>", "text/html", "euc-kr");
                        showDialog("하나카드앱 설치", HANASK_INSTALL_URL);
                        isOverride = false;
                    } else if (intent.getDataString().startsWith("wallet://com.sec.android.wallet")) {
                        Toast.makeText(_activity, "삼성월렛 앱을 다운로드 해주세요.", Toast.LENGTH_LONG).show();
                    }
                }
            }
            return isOverride;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Dismissed and reset to null so the next onPageStarted creates a new spinner.
            if (_progressDialog != null) {
                _progressDialog.dismiss();
                _progressDialog = null;
            }
            LogUtil.d(Global.TAG, "onPageFinished: " + url);
        }
    }

    @Override
    protected void onPause() {
        LogUtil.d(Global.TAG, "Webview onPause");
        super.onPause();
    }

    @Override
    protected void onStop() {
        LogUtil.d(Global.TAG, "Webview onStop");
        // Dismissed here but not set to null, unlike in onPageFinished.
        if (_progressDialog != null && _progressDialog.isShowing()) {
            _progressDialog.dismiss();
        }
        super.onStop();
    }

    @Override
    protected void onResume() {
        LogUtil.d(Global.TAG, "Webview onResume");
        Intent intent = getIntent();
        // getIntent() still returns the launching intent, so this only logs that intent's data
        // URI, if it has one.
        String data = intent.getDataString();
        if (data != null) {
            LogUtil.i(Global.TAG, "webview onresume data: " + data);
        }
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Back never goes through WebView history; it always asks before leaving the payment.
        showExitDialog();
    }

    private void showExitDialog() {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("알림")
                .setMessage(getString(R.string.payment_cancel_or_exit))
                .setPositiveButton(getString(R.string.common_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Leaves without setting a result, so the caller sees a cancel.
                        finish();
                    }
                }).setNegativeButton(getString(R.string.common_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    @Override
    protected void onStart() {
        // The screen name must be set before the app-view hit so the hit carries it.
        EasyTracker.getInstance(this).set("&cd",
                getString(R.string.com_lorritia_smartnotice_payment_PayWebViewActivity));
        EasyTracker.getInstance(this).send(MapBuilder.createAppView().build());
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // The dialog is closed before the WebView is destroyed, and both are released only once
        // here.
        if (_progressDialog != null && _progressDialog.isShowing()) {
            _progressDialog.dismiss();
            _progressDialog = null;
        }
        if (_webview != null) {
            _webview.destroyDrawingCache();
            _webview.destroy();
        }
        LogUtil.d(Global.TAG, "Webview onDestroy");
        super.onDestroy();
    }
}
