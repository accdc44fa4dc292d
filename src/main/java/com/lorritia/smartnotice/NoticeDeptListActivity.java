/*
 * Loads a department list from the server on a background task, shows it in a checkable list, and
 * hands the chosen codes back to the calling activity as its result. onCreate wires the views and
 * starts the request. onPostExecute builds a DeptBaseAdapter from the parsed entries and passes
 * this activity as its listener, so check changes come back through selectDept and removeDept.
 * Those two methods keep the parallel lists of codes and names in step. Typing in the search field
 * clears the select-all toggle and asks the adapter to filter, and confirm joins the collected
 * codes and finishes with RESULT_OK.
 */
package com.lorritia.smartnotice;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.lorritia.smartnotice.adapter.DeptBaseAdapter;
import com.lorritia.smartnotice.bean.Dept;
import com.lorritia.smartnotice.common.Global;
import com.lorritia.smartnotice.interfaces.DeptSelectListener;
import com.lorritia.smartnotice.interfaces.IFNetworkHandle;
import com.lorritia.smartnotice.net.HttpUtil;
import com.lorritia.smartnotice.util.JsonUtil;
import com.lorritia.smartnotice.util.LogUtil;
import com.lorritia.smartnotice.view.DialogActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class NoticeDeptListActivity extends FragmentActivity implements View.OnClickListener, IFNetworkHandle, DeptSelectListener, TextWatcher {

    /**
     * Parallel to _arrDeptFnm: the code at index i belongs to the name at index i, and selectDept
     * and removeDept change both lists together.
     */
    private ArrayList<String> _arrDeptCd;
    private ArrayList<String> _arrDeptFnm;
    private Toast _toast;
    /**
     * Starts at 0, so the first back press is always later than this value plus 2000 ms and is
     * treated as a first press.
     */
    private long _backKeyPressedTime = 0;
    /**
     * This activity, kept under its interface type so the inner task can hand it to the
     * network-failure dialog.
     */
    private IFNetworkHandle _networkHandle;
    private Activity _activity;
    private DeptSelectListener _listener;
    private ProgressDialog _progressdlg;
    private DeptBaseAdapter _adapter;
    /**
     * Held so onDestroy can cancel the request while it is still running.
     */
    private ASyncTaskNoticeJobList _aSyncTaskNoticeJobList;
    // controller
    private ToggleButton _togbtn_all_select;
    private ListView _lv_dept;
    private Button _prevBtn;
    private Button _btnConfirm;
    private Button _btn_search;
    private EditText _edt_academy_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_dept_activity);

        // These are assigned before networkConnect below, because onPreExecute builds its dialog
        // from _activity.
        _networkHandle = this;
        _activity = this;
        _listener = this;
        _arrDeptCd = new ArrayList<>();
        _arrDeptFnm = new ArrayList<>();

        // controller
        _togbtn_all_select = (ToggleButton) findViewById(R.id.togbtn_all_select);
        _lv_dept = (ListView) findViewById(R.id.lv_dept);
        _lv_dept.setOnItemClickListener(mItemClickListener);
        // The adapter exists only after a successful load, hence the null check. onPostExecute
        // turns this toggle on, which runs this listener and checks every row.
        _togbtn_all_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (_adapter != null) {
                    _adapter.setAllChecked(isChecked);
                    _adapter.notifyDataSetChanged();
                }
            }
        });
        _prevBtn = (Button) findViewById(R.id.prevBtn);
        _btnConfirm = (Button) findViewById(R.id.btnConfirm);
        _btn_search = (Button) findViewById(R.id.btn_search);
        _edt_academy_name = (EditText) findViewById(R.id.edt_academy_name);
        _edt_academy_name.addTextChangedListener(this);
        _prevBtn.setOnClickListener(this);
        _btnConfirm.setOnClickListener(this);
        _btn_search.setOnClickListener(this);
        // The request starts only after every view is assigned, because onPostExecute writes to
        // the list and the toggle.
        networkConnect();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.prevBtn:
                finish();
                break;
            case R.id.btnConfirm:
                confirm();
                break;
            case R.id.btn_search:
                deptSearch();
                break;
            default:
                break;
        }
    }

    private void confirm() {
        // Joins the codes with a comma only between entries, so A, B and C give "A,B,C" and a
        // single code has no comma.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < _arrDeptCd.size(); i++) {
            String cd = _arrDeptCd.get(i);
            sb.append(cd);
            if (i < _arrDeptCd.size() - 1) {
                sb.append(",");
            }
        }
        String result = sb.toString();
        LogUtil.d(Global.TAG, "result : " + result);
        // An empty result means nothing was selected, so a toast is shown and the activity stays
        // open.
        if (result.isEmpty()) {
            Toast.makeText(_activity, "업무단위를 선택하세요.", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent();
            intent.putExtra("result", result);
            intent.putExtra("isAllCheck", _togbtn_all_select.isChecked());
            intent.putExtra("count", _arrDeptCd.size());
            // This branch runs only when at least one code was joined, so index 0 exists. The name
            // sent is the one stored first among the codes still selected.
            intent.putExtra("deptFnm", _arrDeptFnm.get(0));
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void deptSearch() {
    }

    @Override
    public void onBackPressed() {
        // With a first press at 10000 ms, a press at 11500 ms is at most 12000 and finishes the
        // activity. A press at 12500 ms instead records a new time and shows the guide again.
        if (System.currentTimeMillis() > _backKeyPressedTime + 2000) {
            _backKeyPressedTime = System.currentTimeMillis();
            showGuide();
        } else if (System.currentTimeMillis() <= _backKeyPressedTime + 2000) {
            finish();
            // Cancelling the toast stops the guide message from staying on screen after the
            // activity closes.
            if (_toast != null) {
                _toast.cancel();
            }
        }
    }

    private void showGuide() {
        _toast = Toast.makeText(getApplicationContext(),
                "'뒤로'버튼을 한번 더 누르시면 종료됩니다.", Toast.LENGTH_SHORT);
        _toast.show();
    }

    @Override
    public void networkConnect() {
        // Each call creates a new task, because an AsyncTask instance can be executed only once.
        _aSyncTaskNoticeJobList = new ASyncTaskNoticeJobList();
        _aSyncTaskNoticeJobList.execute(Global.NOTICE_JOB_LIST_JOB_ID);
    }

    @Override
    public void networkConnect(String type) {

    }

    @Override
    public void selectDept(String deptCd, String deptFnm) {
        LogUtil.d(Global.TAG, "select deptCd: " + deptCd);
        LogUtil.i(Global.TAG, "select deptFnm: " + deptFnm);
        // A duplicate code is ignored, so each code is stored once and both lists stay the same
        // length.
        if (_arrDeptCd.contains(deptCd)) return;
        _arrDeptCd.add(deptCd);
        _arrDeptFnm.add(deptFnm);
    }

    @Override
    public void removeDept(String deptCd, String deptFnm) {
        LogUtil.d(Global.TAG, "remove deptCd: " + deptCd);
        LogUtil.i(Global.TAG, "remove deptFnm: " + deptFnm);
        if (_arrDeptCd.size() > 0) {
            // Both lists are checked at the same index i. The code and its paired name are removed
            // together at the index where the code matches.
            for (int i = 0; i < _arrDeptCd.size(); i++) {
                String cd = _arrDeptCd.get(i);
                if (cd.equals(deptCd)) {
                    // Removing at the same index from both lists keeps each code paired with its
                    // name, and break stops after the first match.
                    _arrDeptCd.remove(i);
                    _arrDeptFnm.remove(i);
                    break;
                }
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // If the toggle was on, clearing it runs its listener and unchecks every row before the
        // filter is applied.
        _togbtn_all_select.setChecked(false);
        String text = _edt_academy_name.getText().toString();
        if (_adapter != null) {
            _adapter.filter(text);
        }
    }

    private class ASyncTaskNoticeJobList extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            // Style 0 is the spinner style. The dialog cannot be cancelled, so it stays until
            // onPostExecute or onStop dismisses it.
            _progressdlg = new ProgressDialog(_activity);
            _progressdlg.setProgressStyle(0);
            _progressdlg.setMessage("Loading");
            _progressdlg.setCancelable(false);
            _progressdlg.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays null if the connection throws IOException, and onPostExecute treats null the
            // same as an empty reply.
            String response = null;
            try {
                JSONObject sendParam = new JSONObject();
                response = HttpUtil.connection(params[0], sendParam, _activity);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            _progressdlg.dismiss();
            // Outcomes in order: a null or empty reply shows a retry toast, and a failure marker
            // opens a dialog. Otherwise the reply is parsed, and a list is built only when "list"
            // is present, result_code is "0000" and the list has at least one entry.
            if (result != null && !result.equals("")) {
                try {
                    JSONParser parser = new JSONParser();
                    // The SERVER_FAIL and NETWORK_FAIL markers are not JSON: they are not parsed.
                    boolean fail = result.equals(Global.SERVER_FAIL) || result.equals(Global.NETWORK_FAIL);
                    JSONObject obj = fail ? new JSONObject() : (JSONObject) parser.parse(result);
                    JSONArray jsonArr = (JSONArray) obj.get("list");
                    if (result.equals(Global.SERVER_FAIL)) {
                        new DialogActivity(98).show(getSupportFragmentManager(), "server_fail_dialog");
                    } else if (result.equals(Global.NETWORK_FAIL)) {
                        new DialogActivity(9999, _networkHandle).show(getSupportFragmentManager(), "network_fail_dialog");
                    } else if (jsonArr != null) {
                        // Any other result code leaves the screen unchanged and shows no message.
                        if (JsonUtil.getObject(obj, "result_code").equals("0000")) {
                            ArrayList<Dept> arr = new ArrayList<Dept>();
                            if (jsonArr.size() > 0) {
                                Iterator it = jsonArr.iterator();
                                String dept_cd, dept_fnm;
                                while (it.hasNext()) {
                                    // Each entry must be a JSON object; dept_cd and dept_fnm are
                                    // copied into a Dept in the order the server sent them.
                                    JSONObject j = (JSONObject) it.next();
                                    dept_cd = JsonUtil.getObject(j, "dept_cd");
                                    dept_fnm = JsonUtil.getObject(j, "dept_fnm");
                                    Dept dept = new Dept();
                                    dept.dept_cd = dept_cd;
                                    dept.dept_fnm = dept_fnm;
                                    arr.add(dept);
                                }
                                // Passing _listener makes the adapter report every check and
                                // uncheck back through selectDept and removeDept.
                                _adapter = new DeptBaseAdapter(_activity, getApplicationContext(), arr, _listener);
                                _lv_dept.setAdapter(_adapter);
                                _adapter.notifyDataSetChanged();
                                // The adapter now exists, so turning the toggle on runs its
                                // listener and starts with every row checked.
                                _togbtn_all_select.setChecked(true);
                            }
                        }
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                    // A reply that cannot be parsed shows the same retry toast as an empty reply.
                    Toast.makeText(getApplicationContext(), getString(R.string.network_retry_msg), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.network_retry_msg), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onStop() {
        // The dialog is dismissed when the activity stops, so it does not stay on screen while the
        // activity is not visible.
        if (_progressdlg != null && _progressdlg.isShowing()) _progressdlg.dismiss();
        super.onStop();
    }

    protected void onDestroy() {
        // Cancelling with interruption means a finished task runs onCancelled instead of
        // onPostExecute, so results no longer reach the destroyed activity's views.
        if (_aSyncTaskNoticeJobList != null && _aSyncTaskNoticeJobList.getStatus() == AsyncTask.Status.RUNNING) {
            _aSyncTaskNoticeJobList.cancel(true);
            _aSyncTaskNoticeJobList = null;
        }
        super.onDestroy();
    }

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Before a successful load the list has no adapter and so no rows to tap. Each tap
            // changes one row's check state through the adapter and then redraws the list.
            _adapter.setChecked(position);
            _adapter.notifyDataSetChanged();
        }
    };
}
