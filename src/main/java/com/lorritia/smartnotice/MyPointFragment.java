/*
 * Shows a user's point history. When the view is created it fetches a list of students,
 * deduplicated by student number, to fill a spinner. Choosing a student, or a period in the term
 * dialog, sends a point query for the current _std_no and period. The query result sets the total
 * label and adds one inflated row per history entry. Both AsyncTasks share the single
 * _progressDialog field, and the fragment passes itself as the IFNetworkHandle to the
 * network-failure dialog. What is shown depends on the user type stored in preferences: student,
 * parent or teacher.
 */
package com.lorritia.smartnotice;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lorritia.smartnotice.bean.std_info;
import com.lorritia.smartnotice.common.Global;
import com.lorritia.smartnotice.interfaces.IFNetworkHandle;
import com.lorritia.smartnotice.net.HttpUtil;
import com.lorritia.smartnotice.util.CommonUtil;
import com.lorritia.smartnotice.util.DPUtil;
import com.lorritia.smartnotice.util.DateUtil;
import com.lorritia.smartnotice.util.JsonUtil;
import com.lorritia.smartnotice.util.LogUtil;
import com.lorritia.smartnotice.util.PrefUtil;
import com.lorritia.smartnotice.view.DialogActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Acts as click listener for the query button and as its own IFNetworkHandle, so networkConnect()
 * reloads the student list and networkConnect(String) reruns the point query with a period value.
 */
public class MyPointFragment extends Fragment implements View.OnClickListener, IFNetworkHandle {

    private TextView _tv_my_user_name;
    private TextView _tv_total_point;
    private TextView _tv_no_inqulry;
    private TextView _tv_point_notice;
    private Button _queryBtn;
    private Spinner _spn_child_select;
    private LinearLayout _ll_query_list;
    private LinearLayout _ll_choose_child, _ll_total_point, _ll_point;
    private ProgressDialog _progressDialog;

    /**
     * Only the most recent task of each kind is kept here, so onDestroyView can cancel it.
     */
    private ASyncTaskPointQuery _aSyncTaskPointQuery;
    private ASyncTaskBasicCode _aSyncTaskBasicCode;

    /**
     * Index into _period and into the term string array shown by showDialog; the two must keep the
     * same order and length.
     */
    private int _selectedIndex;
    /**
     * Period values sent to the server as strings; index 1 (the default set in onCreateView) sends
     * "3".
     */
    private int _period[] = {1, 3, 6};

    private String _user_type;
    private String _std_no;
    /**
     * Set from the first element of the basic-code list and otherwise kept as an empty string.
     */
    private String _acad_cd;

    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Spinner labels; position 0 is a placeholder for parents and students, matched by the "0"
     * entry at index 0 of _std_no_list.
     */
    private ArrayList<String> _std_name_list;
    /**
     * Student numbers aligned by index with _std_name_list, so a spinner position selects the
     * number sent in the point query.
     */
    private ArrayList<String> _std_no_list;
    private ArrayList<String> _acad_cd_list;

    private IFNetworkHandle _networkHandle;


    /**
     * The section number is stored as a String argument, not an int.
     */
    public static MyPointFragment newInstance(int sectionNumber) {
        MyPointFragment fragment = new MyPointFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_NUMBER,String.valueOf(sectionNumber));
        fragment.setArguments(args);
        return fragment;
    }

    public MyPointFragment() { }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.my_point_fragment, container, false);

        // Resets the query state each time the view is created, so a recreated view starts with an
        // empty student number and the default period.
        _selectedIndex = 1;
        _acad_cd ="";
        _std_no ="";
        _user_type ="";
        // Kept in a field so the inner AsyncTask classes can hand this fragment to DialogActivity.
        _networkHandle = this;
        _tv_my_user_name = (TextView) v.findViewById(R.id.tv_my_user_name);
        _tv_total_point = (TextView) v.findViewById(R.id.tv_total_point);

        _spn_child_select = (Spinner)v.findViewById(R.id.spn_child_select);
        _ll_choose_child =(LinearLayout)v.findViewById(R.id.ll_choose_child);
        _ll_total_point =(LinearLayout)v.findViewById(R.id.ll_total_point);
        _ll_point =(LinearLayout)v.findViewById(R.id.ll_point);
        _ll_query_list = (LinearLayout) v.findViewById(R.id.ll_query_list);
        _tv_no_inqulry =(TextView)v.findViewById(R.id.tv_no_inqulry);
        _tv_point_notice = (TextView) v.findViewById(R.id.tv_point_notice);

        _queryBtn = (Button) v.findViewById(R.id.btn_my_query);
        _queryBtn.setOnClickListener(this);

        // Only authenticated users get a user type; otherwise _user_type stays "" and none of the
        // branches below change the layout.
        if(PrefUtil.getInstance(getActivity()).getStringPref(Global.IS_AUTH).equals("Y")) {

            _user_type = PrefUtil.getInstance(getActivity().getApplicationContext()).getStringPref(Global.USER_TYPE);
            _spn_child_select.setVisibility(View.VISIBLE);

            if(_user_type.equals(Global.USER_TYPE_STU)){

                // 사용자 이름셋팅
                String name = PrefUtil.getInstance(getActivity().getApplicationContext()).getStringPref(Global.USER_NAME);
                _tv_my_user_name.setText(name);

            }else if (_user_type.equals(Global.USER_TYPE_PRNT)){

                _tv_my_user_name.setVisibility(View.GONE);
                _spn_child_select.setVisibility(View.VISIBLE);
                _ll_total_point.setVisibility(View.GONE);
                _ll_point.setVisibility(View.GONE);
                _ll_choose_child.setVisibility(View.VISIBLE);

            }else if(_user_type.equals(Global.USER_TYPE_TCH)){

                // Teachers cannot open the period dialog, and the spinner is never given an
                // adapter for them.
                _queryBtn.setEnabled(false);
            }
        }

        // Starts loading the student list; the point query runs only later, from a spinner
        // selection or the period dialog.
        networkConnect();

        return v;
    }

    /**
     * Installs the selection listener only after the adapter is set, because the else branch
     * indexes _std_no_list, which exists only after the basic-code response is parsed.
     */
    private void setSpinnerItem(){

        _spn_child_select.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Position 0 is the placeholder entry, so the student number is cleared and no
                // query is sent.
                if(position ==0 && _user_type.equals(Global.USER_TYPE_PRNT)) {

                    _std_no ="";
                    _ll_choose_child.setVisibility(View.VISIBLE);
                    _ll_total_point.setVisibility(View.GONE);
                    _ll_point.setVisibility(View.GONE);
                }else if(position ==0 && _user_type.equals(Global.USER_TYPE_STU)){

                    _std_no ="";
                    _ll_total_point.setVisibility(View.GONE);
                    _ll_point.setVisibility(View.GONE);
                }else if(_user_type.equals(Global.USER_TYPE_TCH)){

                }
                else {

                    // Any real selection shows the totals and queries with the current period,
                    // e.g. index 1 sends period "3".
                    _ll_choose_child.setVisibility(View.GONE);
                    _ll_total_point.setVisibility(View.VISIBLE);
                    _ll_point.setVisibility(View.VISIBLE);
                    _std_no = _std_no_list.get(position);
                    networkConnect(String.valueOf(_period[_selectedIndex]));
                }
            }

            public void onNothingSelected(AdapterView<?> parent) { }
        });
    }

    @Override
    public void onClick(View v) {

        if(v.getId() == R.id.btn_my_query) {

            showDialog();
        }
    }

    private void showDialog(){

        // The dialog preselects _selectedIndex; the chosen index is reused for both the button
        // label and the _period lookup.
        final String termArr[] = getResources().getStringArray(R.array.list_my_point_term);

        new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.app_icon)
                .setTitle(getString(R.string.my_point_term_select))
                .setSingleChoiceItems(termArr, _selectedIndex, new DialogInterface.OnClickListener(){

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        _selectedIndex = which;
                        _queryBtn.setText(termArr[_selectedIndex]);
                        // Queries right away with the new period, using whatever _std_no is
                        // current; the dialog closes after the request starts.
                        networkConnect(String.valueOf(_period[_selectedIndex]));
                        dialog.dismiss();
                    }
                }).show();
    }


    /**
     * Called before every point query so that rows from an earlier result are not added on top of.
     */
    private void removeQueryItem(){

        if(_ll_query_list !=null){

            _ll_query_list.removeAllViews();
        }
    }

    /**
     * Builds one history row from a list entry. The keys are read as strings, and an empty amount
     * falls back to "0" before it is formatted.
     */
    private void addQueryItem(JSONObject jsonObject){

        String acad_name = JsonUtil.getObject(jsonObject,"acad_name");
        String goods_name = JsonUtil.getObject(jsonObject,"goods_name");
        String point_dt = JsonUtil.getObject(jsonObject,"point_dt");
        String point_div = JsonUtil.getObject(jsonObject,"point_div");
        String point_amt = JsonUtil.getObject(jsonObject,"point_amt");

        if(point_amt.isEmpty()) {point_amt ="0"; }


        LayoutInflater inflate = LayoutInflater.from(getActivity());
        View child = inflate.inflate(R.layout.my_point_item, _ll_query_list, false);

        TextView tv_my_point_date_acad = (TextView) child.findViewById(R.id.tv_my_point_date_acad);
        TextView tv_my_point_class = (TextView) child.findViewById(R.id.tv_my_point_class);
        TextView tv_my_point_div = (TextView) child.findViewById(R.id.tv_my_point_div);
        TextView tv_my_point_amt = (TextView) child.findViewById(R.id.tv_my_point_amt);

        tv_my_point_date_acad.setText(DateUtil.getMyPointDate(point_dt) + " " + acad_name);
        tv_my_point_class.setText(goods_name);

        // Shrinks the font for long amounts: length 7 gives 45/3 = 15, length 8 gives 45/4 =
        // 11.25; amounts of six characters or fewer keep the layout size.
        if(point_amt.length()>6){

            float size_adjust = 45.0f / (point_amt.length() - 4);
            tv_my_point_amt.setTextSize(size_adjust);
        }

        // Colour is chosen by the sign character in the raw amount string; an amount with neither
        // sign keeps the layout's colour.
        if(point_amt.contains("+")){

            tv_my_point_div.setTextColor(getResources().getColor(R.color.my_common_color));
            tv_my_point_amt.setTextColor(getResources().getColor(R.color.my_common_color));

        }else if(point_amt.contains("-")){

            tv_my_point_div.setTextColor(getResources().getColor(android.R.color.holo_red_light));
            tv_my_point_amt.setTextColor(getResources().getColor(android.R.color.holo_red_light));
        }

        tv_my_point_div.setText(point_div);
        tv_my_point_amt.setText(CommonUtil.formatDecimal(point_amt));

        _ll_query_list.addView(child, getLayoutParams());
    }

    /**
     * Each row is full width and a fixed 74dp tall, converted to pixels for the current display.
     */
    private LinearLayout.LayoutParams getLayoutParams(){

        LinearLayout.LayoutParams  params =
                new LinearLayout.LayoutParams (ViewGroup.LayoutParams.MATCH_PARENT, (int) DPUtil.getInstance(getActivity()).dp2px(74));

        return params;
    }

    @Override
    public void onStop() {

        // Dismisses whichever dialog a task last stored, so no spinner dialog stays on screen
        // after the fragment stops.
        if(_progressDialog !=null && _progressDialog.isShowing()) {
            _progressDialog.dismiss();
        }

        super.onStop();
    }

    @Override
    public void onDestroyView() {

        // Only tasks in RUNNING state are cancelled with interruption, and then their references
        // are dropped.
        if (_aSyncTaskBasicCode != null && _aSyncTaskBasicCode.getStatus() == AsyncTask.Status.RUNNING) {
            _aSyncTaskBasicCode.cancel(true);
            _aSyncTaskBasicCode = null;
        }

        if(_aSyncTaskPointQuery != null && _aSyncTaskPointQuery.getStatus() == AsyncTask.Status.RUNNING){

            _aSyncTaskPointQuery.cancel(true);
            _aSyncTaskPointQuery = null;
        }

        if(_progressDialog !=null && _progressDialog.isShowing()) {
            _progressDialog.dismiss();
        }

        super.onDestroyView();
    }

    /**
     * Job id for the basic-code request; the request carries an empty JSON body.
     */
    @Override
    public void networkConnect() {
        _aSyncTaskBasicCode = new ASyncTaskBasicCode();
        _aSyncTaskBasicCode.execute(Global.MY_BASIC_CODE_JOB_ID);
    }

    /**
     * The type argument is the period string; old rows are cleared before the new task starts.
     */
    @Override
    public void networkConnect(String type) {
        removeQueryItem();
        _aSyncTaskPointQuery = new ASyncTaskPointQuery();
        _aSyncTaskPointQuery.execute(Global.MY_POINT_QUERY_JOB_ID,type);
    }

    private class ASyncTaskBasicCode extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

            // Replaces the shared dialog field, so onStop and onDestroyView dismiss the dialog of
            // whichever task started last.
            _progressDialog = new ProgressDialog(getActivity());
            _progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            _progressDialog.setMessage("Loading");
            // Not cancelable, so the user waits until onPostExecute dismisses the dialog.
            _progressDialog.setCancelable(false);
            _progressDialog.show();

            super.onPreExecute();
        }

        protected String doInBackground(String... argJobIds) {

            String result;
            try {
                JSONObject sendParam = new JSONObject();
                // An IOException turns into a null result, which onPostExecute handles like an
                // empty response.
                result = HttpUtil.connection(argJobIds[0], sendParam,getActivity());
            } catch (IOException e) {
                result = null;
                e.printStackTrace();
            }

            return result;
        }


        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            _progressDialog.dismiss();

            // Checked in order: a null or empty result, then the SERVER_FAIL and NETWORK_FAIL
            // markers, and only then JSON parsing.
            if (result == null || result.equals("")) {
                Toast.makeText(getActivity().getApplicationContext(), getString(R.string.network_retry_msg), Toast.LENGTH_SHORT).show();
            } else {

                if(result.equals(Global.SERVER_FAIL)){

                    DialogActivity dialogActivity = new DialogActivity(98);
                    dialogActivity.show(getActivity().getSupportFragmentManager(), "server_fail_dialog");

                } else if(result.equals(Global.NETWORK_FAIL)){

                    // Receives this fragment as the handle, so networkConnect() can run again from
                    // that dialog.
                    DialogActivity dialogActivity = new DialogActivity(9999, _networkHandle);

                    dialogActivity.show(getActivity().getSupportFragmentManager(), "network_fail_dialog");
                } else {

                    try {

                        JSONParser parser = new JSONParser();

                        JSONObject obj = (JSONObject) parser.parse(result);

                        JSONArray jsonArr = (JSONArray) obj.get("list");

                        // The lists are rebuilt on every response, so earlier entries do not
                        // remain.
                        _std_no_list = new ArrayList<>();
                        _std_name_list = new ArrayList<>();
                        _acad_cd_list = new ArrayList<>();

                        // A response without "list" carries a result code and message, which
                        // CommonUtil handles instead of filling the spinner.
                        if (jsonArr == null) {

                            String result_message = JsonUtil.getObject(obj,"result_message");
                            String result_code = JsonUtil.getObject(obj,"result_code");

                            CommonUtil.common_code_result(result_code,result_message,getActivity());

                            LogUtil.d(Global.TAG, result_message);

                        } else {

                                // The "0" placeholder lines up with the placeholder label added
                                // just below for parents and students.
                                _std_no_list.add("0");

                                if(_user_type.equals(Global.USER_TYPE_PRNT)) {
                                    _std_name_list.add("자녀선택");
                                }else if(_user_type.equals(Global.USER_TYPE_STU)){
                                    _std_name_list.add("선택");
                                }
                            // Groups the entries by std_no, so a student listed more than once
                            // gets a single spinner entry.
                            HashMap<String, ArrayList<std_info>> map = new HashMap<>();

                            for(int i=0;i < jsonArr.size(); i++) {
                                JSONObject jobj = (JSONObject)jsonArr.get(i);
                                // The first raw entry seeds _std_no and _acad_cd before any
                                // selection is made.
                                if(i==0){
                                    _std_no = JsonUtil.getObject(jobj,"std_no");
                                    _acad_cd = JsonUtil.getObject(jobj,"acad_cd");
                                }
                                String std_no = JsonUtil.getObject(jobj,"std_no");
                                String std_name = JsonUtil.getObject(jobj, "std_name");
                                std_info info = new std_info();
                                info.std_no = std_no;
                                info.std_name = std_name;
                                if(!map.containsKey(std_no)) {
                                    map.put(std_no, new ArrayList<std_info>());
                                }
                                ArrayList<std_info> info_arr = map.get(std_no);
                                info_arr.add(info);
                            }
                            // Spinner order follows HashMap key iteration, which need not match
                            // the server order; within a group only the first entry's name is
                            // added.
                            for(String key : map.keySet()) {
                                ArrayList<std_info> arr = map.get(key);

                                for(int j= 0 ; j < arr.size(); j++) {
                                    std_info s_info = arr.get(j);
                                    if(j == 0) {

                                        _std_name_list.add(s_info.std_name);
                                        _std_no_list.add(s_info.std_no);
                                    }

                                    LogUtil.d(Global.TAG,"name: " + s_info.std_name +", acad_name: " +s_info.acad_name);
                                }
                            }
                            // Teachers get no adapter, so the spinner stays empty and
                            // setSpinnerItem is never called for them.
                            if(!_user_type.equals(Global.USER_TYPE_TCH)) {
                                ArrayAdapter<String> std_name_adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, _std_name_list);
                                _spn_child_select.setAdapter(std_name_adapter);
                                setSpinnerItem();
                            }
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.network_retry_msg), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    private class ASyncTaskPointQuery extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

            _progressDialog = new ProgressDialog(getActivity());
            _progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            _progressDialog.setMessage("Loading");
            _progressDialog.setCancelable(false);
            _progressDialog.show();

            super.onPreExecute();
        }

        protected String doInBackground(String... argJobIds) {

            String result;
            try {

                JSONObject sendParam = new JSONObject();
                // _std_no is read on the background thread when the task runs, not when it is
                // created.
                sendParam.put("std_no",_std_no);
                // Index 0 is the job id and index 1 is the period string passed by
                // networkConnect(String).
                sendParam.put("period",argJobIds[1]);

                result = HttpUtil.connection(argJobIds[0], sendParam,getActivity());
            } catch (IOException e) {
                result = null;
                e.printStackTrace();
            }

            return result;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            _progressDialog.dismiss();

            if (result == null || result.equals("")) {
                Toast.makeText(getActivity().getApplicationContext(), getString(R.string.network_retry_msg), Toast.LENGTH_SHORT).show();
            } else {

                if(result.equals(Global.SERVER_FAIL)){

                    DialogActivity dialogActivity = new DialogActivity(98);
                    dialogActivity.show(getActivity().getSupportFragmentManager(), "server_fail_dialog");

                }else if(result.equals(Global.NETWORK_FAIL)){

                    DialogActivity dialogActivity = new DialogActivity(9999, _networkHandle);
                    dialogActivity.show(getActivity().getSupportFragmentManager(), "network_fail_dialog");
                } else {

                    try {

                        JSONParser parser = new JSONParser();

                        JSONObject obj = (JSONObject) parser.parse(result);

                        JSONArray jsonArr = (JSONArray) obj.get("list");

                        String result_message = JsonUtil.getObject(obj,"result_message");

                        // Without "list" the message is only logged, so the earlier rows, already
                        // cleared, stay empty and the total is unchanged.
                        if (jsonArr == null) {

                            LogUtil.d(Global.TAG, result_message);

                        } else {

                            // The total is updated only when point_info is present, and an empty
                            // amount shows as "0P".
                            JSONObject point_info = JsonUtil.getJSONObject(obj, "point_info");

                            if(point_info !=null) {

                                String point_amt = JsonUtil.getObject(point_info, "point_amt");

                                if(point_amt.isEmpty()) {point_amt ="0"; }

                                _tv_total_point.setText(CommonUtil.formatDecimal(point_amt) + "P");
                            }

                            // An empty list shows the no-result text and hides the notice; a
                            // non-empty list does the reverse after adding each row.
                            if (jsonArr.size() == 0) {

                                _tv_no_inqulry.setVisibility(View.VISIBLE);
                                _tv_point_notice.setVisibility(View.GONE);

                            }else {

                                for (Object object : jsonArr) {
                                    // Each list element is cast to JSONObject and rendered by
                                    // addQueryItem in the server's order.
                                    JSONObject session = (JSONObject) object;
                                    addQueryItem(session);
                                }
                                _tv_no_inqulry.setVisibility(View.GONE);
                                _tv_point_notice.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (ParseException e) {
                        // Malformed JSON gives the same retry toast as an empty response.
                        e.printStackTrace();
                        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.network_retry_msg), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }
}
