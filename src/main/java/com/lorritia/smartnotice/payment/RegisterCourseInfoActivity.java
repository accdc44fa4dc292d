/*
 * Loads and shows the course-registration notice for one application sequence passed in the
 * launching Intent. onCreate reads the "online_aply_seq" and "acad_cd" extras, wires the click
 * handlers and calls networkConnect, which starts ASyncTaskCourseInformation. That task shows a
 * spinner, posts the sequence and the stored secure token to the server, then turns each entry of
 * the returned JSON "list" into a styled TextView in the request-info section and fills the notice
 * text. Two title rows expand or collapse those sections, and the request button opens
 * RegisterPopupActivity with the same two extras. onStop dismisses the spinner and onDestroy
 * cancels a running task and clears the static activity reference.
 */
package com.lorritia.smartnotice.payment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorritia.smartnotice.R;
import com.lorritia.smartnotice.common.Global;
import com.lorritia.smartnotice.interfaces.IFNetworkHandle;
import com.lorritia.smartnotice.net.HttpUtil;
import com.lorritia.smartnotice.util.JsonUtil;
import com.lorritia.smartnotice.util.PrefUtil;
import com.lorritia.smartnotice.view.DialogActivity;

import java.io.IOException;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

//수강신청 안내
public class RegisterCourseInfoActivity extends FragmentActivity implements IFNetworkHandle, View.OnClickListener {

    /**
     * Set in onCreate and cleared when it finishes; used by the background task as its Context
     * for the progress dialog.
     */
    public static Activity _activity;
    /**
     * Always this activity; it is passed to the network-failure dialog together with the sequence,
     * the same argument networkConnect(String) takes.
     */
    private IFNetworkHandle _networkHandle;
    private LinearLayout _ll_request_info;
    private TextView _tv_register_notice;
    private Button _btn_register_course_request;
    private Button _btn_prev;
    private RelativeLayout _rl_title_01;
    private RelativeLayout _rl_title_02;
    private ImageView _img_open_close_status_01;
    private ImageView _img_open_close_status_02;
    /**
     * Kept so onDestroy can cancel a request that is still running.
     */
    private ASyncTaskCourseInformation _aSyncTaskCourseInformation;
    /**
     * Created in onPreExecute; dismissed by onPostExecute or, if the activity stops first, by
     * onStop.
     */
    private ProgressDialog _progressDialog;

    private String _online_aply_seq;
    private String _acad_cd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_course_information);
        _networkHandle = this;
        // Must be set before networkConnect below, because onPreExecute uses _activity as the
        // Context for the progress dialog.
        _activity = this;

        // These defaults do not survive a missing extra, because getStringExtra returns null in
        // that case and overwrites them.
        _online_aply_seq = "";
        _acad_cd = "";

        Intent i = getIntent();
        _online_aply_seq = i.getStringExtra("online_aply_seq");
        _acad_cd = i.getStringExtra("acad_cd");

        _ll_request_info         = (LinearLayout)findViewById(R.id.ll_request_info);
        _tv_register_notice      = (TextView)findViewById(R.id.tv_register_notice);
        _btn_register_course_request = (Button)findViewById(R.id.btn_register_course_request);
        _btn_prev = (Button)findViewById(R.id.prevBtn);

        _rl_title_01 = (RelativeLayout)findViewById(R.id.rl_title_01);
        _rl_title_02 = (RelativeLayout)findViewById(R.id.rl_title_02);
        
        _img_open_close_status_01 = (ImageView)findViewById(R.id.img_open_close_status_01);
        _img_open_close_status_02 = (ImageView)findViewById(R.id.img_open_close_status_02);

        _rl_title_01.setOnClickListener(this);
        _rl_title_02.setOnClickListener(this);
        _btn_prev.setOnClickListener(this);
        _btn_register_course_request.setOnClickListener(this);
        // The request starts only when the sequence is non-null and non-empty; otherwise both
        // sections stay empty and no spinner appears.
        networkConnect(_online_aply_seq);
    }

    @Override
    public void networkConnect() {

    }

    @Override
    public void networkConnect(String type) {
        // The null check comes first so equals is never called on null.
        if (type != null && !type.equals("")) {
            _aSyncTaskCourseInformation = new ASyncTaskCourseInformation();
            // The order matters: doInBackground reads the job id as params[0] and the sequence as
            // params[1].
            _aSyncTaskCourseInformation.execute(Global.REQUEST_COURSE_INFO_JOB_ID,
                    type);
        }
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.btn_register_course_request) {
            Intent intent = new Intent(getApplicationContext(), RegisterPopupActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("online_aply_seq", _online_aply_seq);
            intent.putExtra("acad_cd", _acad_cd);
            startActivity(intent);
            // The same animation resource is used for both the enter and exit transitions.
            overridePendingTransition(R.anim.down_from_up, R.anim.down_from_up);
        } else if (id == R.id.prevBtn) {
            finish();
        } else if (id == R.id.rl_title_01) {
            // A visible section becomes GONE and shows ico_open, so ico_open marks a collapsed
            // section and ico_close an expanded one; the second title row below follows the same
            // rule.
            if (_ll_request_info.getVisibility() == View.VISIBLE) {
                _ll_request_info.setVisibility(View.GONE);
                _img_open_close_status_01.setImageResource(R.drawable.ico_open);
            } else {
                _ll_request_info.setVisibility(View.VISIBLE);
                _img_open_close_status_01.setImageResource(R.drawable.ico_close);
            }
        } else if (id == R.id.rl_title_02) {
            if (_tv_register_notice.getVisibility() == View.VISIBLE) {
                _tv_register_notice.setVisibility(View.GONE);
                _img_open_close_status_02.setImageResource(R.drawable.ico_open);
            } else {
                _tv_register_notice.setVisibility(View.VISIBLE);
                _img_open_close_status_02.setImageResource(R.drawable.ico_close);
            }
        }


    }

    @Override
    protected void onStop() {

        // Dismissing here keeps the non-cancelable spinner from outliving the visible activity.
        if (_progressDialog != null && _progressDialog.isShowing()) {
            _progressDialog.dismiss();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Only a RUNNING task is cancelled; by the AsyncTask contract a cancelled task does not
        // reach onPostExecute, so no views are touched after destruction.
        if (_aSyncTaskCourseInformation != null
                && _aSyncTaskCourseInformation.getStatus() == AsyncTask.Status.RUNNING) {
            _aSyncTaskCourseInformation.cancel(true);
            _aSyncTaskCourseInformation = null;
        }
        // The static reference is cleared only if it still points to this instance and the
        // activity is really finishing, so a destroy caused by recreation, or a newer instance,
        // keeps its reference.
        if (_activity == this && isFinishing()) {
            _activity = null;
        }
        super.onDestroy();
    }

    // 수강신청 접수안내 통신
    private class ASyncTaskCourseInformation extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            // Depends on the static _activity that onCreate set, not on the outer instance.
            _progressDialog = new ProgressDialog(_activity);
            _progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            _progressDialog.setMessage("Loading");
            // The user cannot dismiss it; it stays until onPostExecute or onStop removes it.
            _progressDialog.setCancelable(false);
            _progressDialog.show();
            super.onPreExecute();
        }

        @SuppressWarnings("unchecked")
        @Override
        protected String doInBackground(String... params) {

            String result;
            try {
                JSONObject obj = new JSONObject();
                // The request body has two keys: the sequence and the token read from preferences.
                obj.put("online_aply_seq", params[1]);
                String secure_token = PrefUtil.getInstance(RegisterCourseInfoActivity.this)
                        .getStringPref(Global.SECURE_TOKEN);
                obj.put("$secure_token", secure_token);

                // An IOException leaves result null, which onPostExecute treats like an empty
                // reply and shows the retry toast.
                result = HttpUtil.connection(params[0], obj, RegisterCourseInfoActivity.this);
            } catch (IOException e) {
                result = null;
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Dismissed before any branching, so every outcome removes the spinner.
            _progressDialog.dismiss();

            if (result != null && !result.equals("")) {

                // The two failure sentinels are checked before any JSON parsing; any other
                // non-empty reply is treated as JSON.
                if (result.equals(Global.SERVER_FAIL)) {
                    new DialogActivity(98).show(getSupportFragmentManager(), "server_fail_dialog");
                } else if (result.equals(Global.NETWORK_FAIL)) {
                    new DialogActivity(9996, _networkHandle, _online_aply_seq).show(getSupportFragmentManager(), "network_fail_dialog");
                } else {
                    try {
                        JSONParser parser = new JSONParser();
                        Object obj = parser.parse(result);
                        JSONObject json = (JSONObject) obj;
                        // Expects a top-level object whose "list" key holds an array of entry
                        // objects.
                        JSONArray jsonArr = (JSONArray) json.get("list");

                        String grd_nm;
                        String aply_grp_nm;
                        String online_aply_info = "";

                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);

                        // With an empty list no views are added and the notice text is set to the
                        // initial "".
                        if (jsonArr.size() > 0) {
                            for (Object object : jsonArr) {

                                grd_nm = JsonUtil.getObject((JSONObject) object, "grd_nm");
                                aply_grp_nm = JsonUtil.getObject((JSONObject) object, "aply_grp_nm");
                                String aply_grp_info = JsonUtil.getObject((JSONObject) object, "aply_grp_info");

                                // For example, grd_nm "A", aply_grp_nm "B" and aply_grp_info
                                // "x\ny" give a bold black "A > B" line and then grey "x" and "y"
                                // on separate lines. Newlines become <br/> because Html.fromHtml
                                // treats raw newlines as whitespace.
                                String s = "<strong><font color=\"#000000\">" + grd_nm + " > " + aply_grp_nm +
                                        "</font></strong>" + "<br/>" +
                                        "<font color=\"#605f66\">" + aply_grp_info.replace("\n", "<br/>") + "</font>" + "<br/>";
                                Spanned span = Html.fromHtml(s);

                                // the notice text shown below is the one from the last list entry
                                online_aply_info = JsonUtil.getObject((JSONObject) object, "online_aply_info");

                                // One TextView is added per entry. Existing children are never
                                // removed, so another successful load appends its entries after
                                // the earlier ones.
                                TextView tv = new TextView(getApplicationContext());
                                tv.setLayoutParams(params);
                                tv.setText(span);

                                _ll_request_info.addView(tv);
                            }
                        }

                        // Holds the last entry's online_aply_info, or "" when the list was empty.
                        _tv_register_notice.setText(online_aply_info);

                    } catch (ParseException e) {
                        e.printStackTrace();
                        // On malformed JSON only the retry toast is shown; any entries added
                        // before the failure stay on screen.
                        Toast.makeText(_activity, getString(R.string.network_retry_msg), Toast.LENGTH_SHORT).show();
                    }

                }
            } else {
                // Reached when the result is null (I/O failure) or an empty string.
                Toast.makeText(_activity, getString(R.string.network_retry_msg), Toast.LENGTH_SHORT).show();
            }

        }
    }
}
