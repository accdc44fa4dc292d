/*
 * Shows a non-cancelable "Loading" spinner while a background request posts the stored
 * recipient_id and login_token to Global.AUTH_LOGIN_CHECK, then acts on the reply. onPostExecute
 * dismisses the spinner and shows a failure dialog for an empty, SERVER_FAIL, NETWORK_FAIL or
 * unparsable reply. Otherwise it passes result_code and result_message to
 * CommonUtil.common_code_result, and on code "0000" opens MyFragmentActivity with the menu index
 * read in onCreate. The network-fail dialog receives this activity as its IFNetworkHandle, and
 * that handle's networkConnect() starts a fresh check. onStop finishes the activity, so leaving
 * the screen abandons the check.
 */
package com.lorritia.smartnotice;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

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

public class MyBridgeActivity extends FragmentActivity implements IFNetworkHandle {
    /**
     * Kept in a field so onDestroy can cancel a check that is still running.
     */
    private ASyncTaskMyAuthCheck _aSyncTaskMyAuthCheck;
    private Activity _activity;
    private IFNetworkHandle _networkHandle;
    private ProgressDialog _progressdlg;
    /**
     * Left-menu index passed through unchanged to MyFragmentActivity; it is 0 when there is no
     * intent or the extra is missing.
     */
    private int _index;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_bridge_activity);
        _activity = this;
        // Stored so the inner task can hand this activity to the network-fail dialog as its
        // IFNetworkHandle.
        _networkHandle = this;
        Intent intent = getIntent();
        if(intent == null){
            _index = 0;
        } else {
            _index = intent.getIntExtra(Global.LEFT_MENU_INDEX,0);
        }

        networkConnect();
    }

    @Override
    public void networkConnect() {
        _aSyncTaskMyAuthCheck = new ASyncTaskMyAuthCheck();
        _aSyncTaskMyAuthCheck.execute(Global.AUTH_LOGIN_CHECK);
    }

    @Override
    public void networkConnect(String type) {

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Dismissed here because onDestroy cancels the task, and a cancelled task never reaches
        // the dismiss in onPostExecute.
        if (_progressdlg != null && _progressdlg.isShowing()) {
            _progressdlg.dismiss();
        }

        // Finishing on stop keeps this bridge out of the back stack once the user leaves it.
        finish();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if ((_aSyncTaskMyAuthCheck != null) && (_aSyncTaskMyAuthCheck.getStatus() == AsyncTask.Status.RUNNING)){
            // A task cancelled with cancel(true) gets onCancelled instead of onPostExecute, so no
            // dialog or navigation happens after destruction.
            _aSyncTaskMyAuthCheck.cancel(true);
            _aSyncTaskMyAuthCheck=null;
        }

        super.onDestroy();
    }

    private class ASyncTaskMyAuthCheck extends AsyncTask<String, Void, String> {

        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground; onPostExecute dismisses this same
            // dialog.
            _progressdlg = new ProgressDialog(_activity);
            _progressdlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            _progressdlg.setMessage("Loading");
            _progressdlg.setCancelable(false); // 백버튼으로 팝업창이 닫히지 않도록 한다.
            _progressdlg.show();
            super.onPreExecute();
        }

        /**
         * 로그인 인증 확인.
         *
         * @param params the params
         * @return the string
         */
        @SuppressWarnings({"unused", "unchecked"})
        @Override protected String doInBackground(String... params) {

            String recipient_id  = PrefUtil.getInstance(getApplicationContext()).getStringPref(Global.RECIPIENT_ID);
            String login_token    = PrefUtil.getInstance(getApplicationContext()).getStringPref(Global.LOGIN_TOKE);
            JSONObject obj = new JSONObject();
            obj.put("recipient_id", recipient_id);
            obj.put("login_token", login_token);

            String response = null;
            try {
                // params[0] is the URL given in networkConnect; on IOException the response stays
                // null, which onPostExecute treats as a server failure.
                response = HttpUtil.connection(params[0], obj, getApplicationContext());
            } catch (IOException e) {
                e.printStackTrace();
            }

            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            _progressdlg.dismiss();
            // A null reply from a failed connection, or an empty one, gets the same dialog as
            // SERVER_FAIL.
            if (result == null || result.equals("")) {
                new DialogActivity(98).show(getSupportFragmentManager(), "server_fail_dialog");
            } else {
                if (result.equals(Global.SERVER_FAIL)) {
                    new DialogActivity(98).show(getSupportFragmentManager(), "server_fail_dialog");
                } else if (result.equals(Global.NETWORK_FAIL)) {
                    new DialogActivity(9999, _networkHandle).show(getSupportFragmentManager(), "network_fail_dialog");
                } else {
                    try {
                        JSONParser parser = new JSONParser();
                        JSONObject obj = (JSONObject) parser.parse(result);
                        String result_code = JsonUtil.getObject(obj, "result_code");
                        String result_message = JsonUtil.getObject(obj, "result_message");

                        // Called for every result code, including "0000", before the navigation
                        // check below.
                        CommonUtil.common_code_result(result_code, result_message, _activity);

                        if(result_code.equals("0000")){
                            Intent intent = new Intent(_activity, MyFragmentActivity.class);
                            // CLEAR_TOP removes any activities above an existing
                            // MyFragmentActivity in the task instead of stacking a second copy.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP) ;
                            intent.putExtra(Global.LEFT_MENU_INDEX,_index);
                            startActivity(intent);
                            // Removing the bridge means Back from MyFragmentActivity does not
                            // return to this loading screen.
                            finish();
                        }
                    } catch (ParseException e) {
                        // A malformed reply is logged and shown as the same server-fail dialog.
                        e.printStackTrace();
                        new DialogActivity(98).show(getSupportFragmentManager(), "server_fail_dialog");
                    }
                }
            }
        }
    }
}
