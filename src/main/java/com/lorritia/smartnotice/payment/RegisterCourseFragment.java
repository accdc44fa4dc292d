/*
 * Lets the user pick an area and type an academy name, then fetches matching courses and shows
 * them grouped by academy in an expandable list. Creating the view starts an area request. When it
 * succeeds, the spinner is filled and a course request starts on its own. The course task reads
 * the spinner selection and the name field on the UI thread, sends them, and splits the returned
 * rows by academy code into parallel group-title and child lists for the adapter. Both tasks turn
 * the server-failure and network-failure sentinel results into dialogs, and the network one can
 * retry through networkConnect(String) with the same type key.
 */
package com.lorritia.smartnotice.payment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.lorritia.smartnotice.R;
import com.lorritia.smartnotice.adapter.AcademyListExpandableAdapter;
import com.lorritia.smartnotice.adapter.SNSpinnerAdapter;
import com.lorritia.smartnotice.bean.Area;
import com.lorritia.smartnotice.bean.Course;
import com.lorritia.smartnotice.common.Global;
import com.lorritia.smartnotice.gingerbread.RegisterActionBarActivity;
import com.lorritia.smartnotice.interfaces.IFNetworkHandle;
import com.lorritia.smartnotice.net.HttpUtil;
import com.lorritia.smartnotice.util.CommonUtil;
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

public class RegisterCourseFragment extends Fragment implements IFNetworkHandle, View.OnClickListener {

    /**
     * Type keys for networkConnect(String), also handed to the network-failure dialog so that a
     * retry restarts the same request.
     */
    private static final String AREA_LIST = "AREA_LIST";
    private static final String COURSE_LIST = "COURSE_LIST";
    /**
     * The section number is stored under this key as a String; nothing in this class reads it
     * back.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * _ll_list and _ll_no_result are toggled against each other by the course task's result
     * handling.
     */
    private LinearLayout _ll_list;
    private LinearLayout _ll_no_result;
    private Spinner _spinner;
    private EditText _edt_academy_name;
    /**
     * Rebuilt by the area task on each successful load; its order is the spinner's order, and the
     * course task reads the selected entry back from the spinner.
     */
    private ArrayList<Area> _areaList;
    private Button _btn_search;

    private ExpandableListView _expandableListView;
    private AcademyListExpandableAdapter _academyListExpandableAdapter;
    /**
     * Both task references are kept so onDestroyView can cancel whichever is still running.
     */
    private ASyncTaskCourseList _aSyncTaskCourseList;
    private ASyncTaskGetAreaList _aSyncTaskGetAreaList;
    /**
     * Only the course task's dialog is held here, so onStop can dismiss it; the area task keeps
     * its own dialog in its _dialog field.
     */
    private ProgressDialog _progressDialog;
    private Activity _activity;
    /**
     * Read only on API levels below 14, where onCreateOptionsMenu takes the custom action bar from
     * it.
     */
    private RegisterActionBarActivity _rActivity;
    private InputMethodManager _inputManager;
    /**
     * Always this fragment; passed to the network-failure dialogs so a retry calls back into
     * networkConnect(String).
     */
    private IFNetworkHandle _networkHandle;

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static RegisterCourseFragment newInstance(int sectionNumber) {
        RegisterCourseFragment fragment = new RegisterCourseFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_NUMBER, String.valueOf(sectionNumber));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * On API levels below 14 onCreateOptionsMenu dereferences this activity's _customActionbar, so
     * it has to be set before the options menu is created there.
     */
    public void setActivity(RegisterActionBarActivity activity) {
        this._rActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.register_course_fragment, container, false);
        // Needed so onCreateOptionsMenu runs, which is where the shared refresh button gets hidden
        // for this page.
        setHasOptionsMenu(true);
        this._activity = getActivity();
        this._inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        this._networkHandle = this;
        this._ll_list = (LinearLayout) v.findViewById(R.id.ll_list);
        this._ll_no_result = (LinearLayout) v.findViewById(R.id.ll_no_result);
        this._spinner = (Spinner) v.findViewById(R.id.spn_area);
        this._edt_academy_name = (EditText) v.findViewById(R.id.edt_academy_name);
        this._expandableListView = (ExpandableListView) v.findViewById(R.id.expListView_academy_list);
        this._btn_search = (Button) v.findViewById(R.id.btn_search);
        this._btn_search.setOnClickListener(this);
        // The area list is requested every time the view is created; a successful load then starts
        // the first course search by itself.
        networkConnect(AREA_LIST);
        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Button btn_refresh;
        if (Build.VERSION.SDK_INT < 14) {
            btn_refresh = (Button) this._rActivity._customActionbar.findViewById(R.id.btn_register_refresh);
        } else {
            RegisterFragmentActivity activity = (RegisterFragmentActivity) getActivity();
            btn_refresh = (Button) activity._customActionbar.findViewById(R.id.btn_register_refresh);
        }
        btn_refresh.setVisibility(View.GONE);
    }

    @Override
    public void onStop() {
        // Only the course dialog is handled here; the area dialog is dismissed by its task's
        // onPostExecute or by onDestroyView.
        if (this._progressDialog != null) {
            if (this._progressDialog.isShowing()) {
                this._progressDialog.dismiss();
            }
        }
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // A task is cancelled only while its status is RUNNING; pending or finished tasks keep
        // their reference. A cancelled task does not reach onPostExecute, so the area task's
        // dialog is dismissed here by hand before cancelling.
        if (this._aSyncTaskCourseList != null) {
            if (this._aSyncTaskCourseList.getStatus() == AsyncTask.Status.RUNNING) {
                this._aSyncTaskCourseList.cancel(true);
                this._aSyncTaskCourseList = null;
            }
        }

        if (this._aSyncTaskGetAreaList != null) {
            if (this._aSyncTaskGetAreaList.getStatus() == AsyncTask.Status.RUNNING) {
                this._aSyncTaskGetAreaList._dialog.dismiss();
                this._aSyncTaskGetAreaList.cancel(true);
                this._aSyncTaskGetAreaList = null;
            }
        }

        super.onDestroyView();
    }

    /**
     * Left empty; every request in this fragment starts through the typed overload below.
     */
    @Override
    public void networkConnect() {

    }

    @Override
    public void networkConnect(String type) {
        if (type.equals(AREA_LIST)) {
            this._aSyncTaskGetAreaList = new ASyncTaskGetAreaList(this._spinner);
            this._aSyncTaskGetAreaList.execute(Global.AREA_LIST_JOB_ID);
        } else if (type.equals(COURSE_LIST)) {
            this._aSyncTaskCourseList = new ASyncTaskCourseList();
            this._aSyncTaskCourseList.execute(Global.REQUEST_COURSE_LIST_JOB_ID);
        }
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden before searching so the results are not covered by it.
        if (v.getId() == R.id.btn_search) {
            this._inputManager.hideSoftInputFromWindow(this._edt_academy_name.getWindowToken(), 0);
            networkConnect(COURSE_LIST);
        }
    }

    /**
     * Loads the area list, fills the given spinner with it and then triggers the course search.
     */
    private class ASyncTaskGetAreaList extends AsyncTask<String, Void, String> {
        private Spinner _spin;
        private ProgressDialog _dialog;

        public ASyncTaskGetAreaList(Spinner spn) {
            this._spin = spn;
        }

        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled by the user and stays up until onPostExecute or
            // onDestroyView dismisses it.
            this._dialog = new ProgressDialog(_activity);
            this._dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            this._dialog.setMessage("Loading");
            this._dialog.setCancelable(false);
            this._dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String s = null;
            try {
                JSONObject obj = new JSONObject();
                // The stored secure token is the only request field, sent under the
                // "$secure_token" key.
                String secure_token = PrefUtil.getInstance(getActivity()).getStringPref(Global.SECURE_TOKEN);
                obj.put("$secure_token", secure_token);
                s = HttpUtil.connection(params[0], obj, getActivity());
            } catch (IOException e) {
                e.printStackTrace();
                s = null;
            }
            return s;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            this._dialog.dismiss();

            if (result != null && !result.equals("")) {
                // The server-failure dialog offers no retry, while the network-failure one is
                // given this fragment and AREA_LIST so it can start this same request again.
                if (result.equals(Global.SERVER_FAIL)) {
                    DialogActivity d = new DialogActivity(98);
                    d.show(getActivity().getSupportFragmentManager(), "server_fail_dialog");
                } else if (result.equals(Global.NETWORK_FAIL)) {
                    DialogActivity d = new DialogActivity(9996, _networkHandle, AREA_LIST);
                    d.show(getActivity().getSupportFragmentManager(), "network_fail_dialog");
                } else {
                    try {
                        JSONParser parser = new JSONParser();
                        JSONObject obj = (JSONObject) parser.parse(result);
                        JSONArray jsonArr = (JSONArray) obj.get("list");

                        // If the response has no "list" key, nothing further happens: the spinner
                        // stays empty, no course search starts and no message is shown.
                        if (jsonArr != null) {
                            // The spinner list is a synthetic "00" entry first, then the server's
                            // areas in order, then a synthetic "18" entry last; for example, 3
                            // server areas give 5 entries, with "전체" at position 0 as the default
                            // selection.
                            _areaList = new ArrayList<Area>();
                            Area area = new Area();
                            area.area_cd = "00";
                            area.area_nm = "전체";
                            _areaList.add(area);

                            if (jsonArr.size() > 0) {
                                for (Object e : jsonArr) {
                                    Area areaItem = new Area();
                                    String area_cd = JsonUtil.getObject((JSONObject) e, "area_cd");
                                    String area_nm = JsonUtil.getObject((JSONObject) e, "area_nm");
                                    areaItem.area_cd = area_cd;
                                    areaItem.area_nm = area_nm;
                                    _areaList.add(areaItem);
                                }
                            }

                            Area etc_area = new Area();
                            etc_area.area_cd = "18";
                            etc_area.area_nm = "기타";
                            _areaList.add(etc_area);

                            SNSpinnerAdapter adapter = new SNSpinnerAdapter(getActivity(), _areaList);
                            this._spin.setAdapter(adapter);
                            // Chaining here guarantees the spinner has an adapter before the
                            // course task reads getSelectedItem, so the first search uses the
                            // default first entry.
                            networkConnect(COURSE_LIST);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), getString(R.string.network_retry_msg), Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                Toast.makeText(getActivity(), getString(R.string.network_retry_msg), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends the selected area and typed academy name, then rebuilds the expandable list from the
     * grouped results.
     */
    private class ASyncTaskCourseList extends AsyncTask<String, Void, String> {
        private Area _area;
        private String _acadNm;

        @Override
        protected void onPreExecute() {
            // Views are read here on the UI thread because doInBackground runs off it; the values
            // are captured once per search.
            _area = (Area) _spinner.getSelectedItem();
            _acadNm = _edt_academy_name.getText().toString();
            // Search stays disabled until onPostExecute re-enables it, so a second search cannot
            // start while this one runs.
            _btn_search.setEnabled(false);
            _progressDialog = new ProgressDialog(_activity);
            _progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            _progressDialog.setMessage("Loading");
            _progressDialog.setCancelable(false);
            _progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String s = null;
            try {
                JSONObject obj = new JSONObject();
                Area area = _area;
                // A null selection happens when the spinner has no adapter yet, for example when
                // search is pressed before the area list loaded; no request is made and null is
                // returned, which ends in the retry toast.
                if (area == null) {
                    if (_progressDialog != null) {
                        if (_progressDialog.isShowing()) {
                            _progressDialog.dismiss();
                        }
                    }
                } else {
                    String area_nm = area.area_nm;
                    // The "전체" entry is sent as an empty area string; any other entry sends its
                    // area_nm, not its area_cd.
                    if (area_nm.equals("전체")) {
                        area_nm = "";
                    }
                    obj.put("area", area_nm);
                    obj.put("acad_nm", _acadNm);
                    s = HttpUtil.connection(params[0], obj, getActivity());
                }
            } catch (IOException e) {
                // On IOException s stays null, so onPostExecute shows the retry toast.
                e.printStackTrace();
            }
            return s;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The field is cleared after dismissing so a later onStop does not act on this
            // finished dialog.
            if (_progressDialog != null) {
                _progressDialog.dismiss();
                _progressDialog = null;
            }

            // The button is re-enabled before the result is checked, so it comes back on every
            // path, failures included.
            _btn_search.setEnabled(true);
            if (result != null && !result.equals("")) {
                if (result.equals(Global.SERVER_FAIL)) {
                    DialogActivity d = new DialogActivity(98);
                    d.show(getActivity().getSupportFragmentManager(), "server_fail_dialog");
                } else if (result.equals(Global.NETWORK_FAIL)) {
                    // As in the area task, the network-failure dialog gets this fragment and
                    // COURSE_LIST so a retry reruns the course search.
                    DialogActivity d = new DialogActivity(9996, _networkHandle, COURSE_LIST);
                    d.show(getActivity().getSupportFragmentManager(), "network_fail_dialog");
                } else {
                    try {
                        JSONParser parser = new JSONParser();
                        JSONObject obj = (JSONObject) parser.parse(result);
                        JSONArray jsonArr = (JSONArray) obj.get("list");

                        ArrayList<String> groupList = new ArrayList<String>();
                        ArrayList<ArrayList<Course>> childList = new ArrayList<ArrayList<Course>>();


                        // A missing or empty list shows the no-result panel and hides the list; a
                        // non-empty one hides the panel and shows the list.
                        if (jsonArr == null || jsonArr.size() == 0) {
                            _ll_no_result.setVisibility(View.VISIBLE);
                            _ll_list.setVisibility(View.GONE);
                        } else {
                            _ll_no_result.setVisibility(View.GONE);
                        }

                        if (jsonArr != null && jsonArr.size() > 0) {
                            _ll_list.setVisibility(View.VISIBLE);
                            HashMap<String, ArrayList<Course>> map = new HashMap<String, ArrayList<Course>>();
                            for (int i = 0; i < jsonArr.size(); i++) {
                                Course course = new Course();
                                String acad_cd = JsonUtil.getObject((JSONObject) jsonArr.get(i), "acad_cd");
                                String acad_nm = JsonUtil.getObject((JSONObject) jsonArr.get(i), "acad_nm");
                                String area = JsonUtil.getObject((JSONObject) jsonArr.get(i), "area");
                                String aply_title = JsonUtil.getObject((JSONObject) jsonArr.get(i), "aply_title");
                                String aply_cnt = JsonUtil.getObject((JSONObject) jsonArr.get(i), "aply_cnt");
                                String cls_dt = JsonUtil.getObject((JSONObject) jsonArr.get(i), "cls_dt");
                                String online_aply_seq = JsonUtil.getObject((JSONObject) jsonArr.get(i), "online_aply_seq");
                                String str_cls_dday = JsonUtil.getObject((JSONObject) jsonArr.get(i), "cls_dday");

                                // An empty cls_dday string leaves the value at 0; otherwise the
                                // text is parsed as an int.
                                int cls_dday = 0;
                                if (!str_cls_dday.isEmpty()) {
                                    cls_dday = Integer.parseInt(str_cls_dday);
                                }

                                course.acad_cd = acad_cd;
                                course.acad_nm = acad_nm;
                                course.area = area;
                                course.cls_dt = cls_dt;

                                course.aply_title = aply_title;
                                course.aply_cnt = aply_cnt;
                                course.online_aply_seq = online_aply_seq;

                                course.cls_dday = cls_dday;

                                // Rows are bucketed by acad_cd, so several courses of one academy
                                // end up under one group; since this is a HashMap, group order
                                // follows its key iteration, not the server's row order.
                                if (!map.containsKey(acad_cd)) {
                                    map.put(acad_cd, new ArrayList<Course>());
                                }
                                ArrayList<Course> arr = map.get(acad_cd);
                                arr.add(course);
                            }

                            // Each bucket yields one group title and one child list, added at the
                            // same index, so groupList.get(n) and childList.get(n) describe the
                            // same academy. The title comes from the bucket's first row: area "A",
                            // acad_nm "B", aply_cnt "3" give "[A] B (3)".
                            for (String key : map.keySet()) {
                                ArrayList<Course> child = new ArrayList<Course>();
                                ArrayList<Course> c = map.get(key);
                                for (int i = 0; i < c.size(); i++) {
                                    Course cour = c.get(i);
                                    if (i == 0) {
                                        groupList.add("[" + cour.area + "] " + cour.acad_nm + " (" + cour.aply_cnt + ")");
                                    }
                                    // The child list gets field-by-field copies of the bucketed
                                    // courses rather than the same objects.
                                    Course course = new Course();
                                    course.acad_cd = cour.acad_cd;
                                    course.acad_nm = cour.acad_nm;
                                    course.area = cour.area;
                                    course.cls_dt = cour.cls_dt;
                                    course.online_aply_seq = cour.online_aply_seq;
                                    course.aply_title = cour.aply_title;
                                    course.aply_cnt = cour.aply_cnt;
                                    course.cls_dday = cour.cls_dday;
                                    child.add(course);
                                }
                                childList.add(child);
                            }

                            LogUtil.d(Global.TAG, "groupList: " + groupList.size());
                            LogUtil.d(Global.TAG, "childList: " + childList.size());
                        }
                        // The adapter is rebuilt even for an empty result, so an earlier search's
                        // groups are replaced by empty lists instead of staying visible.
                        _academyListExpandableAdapter = new AcademyListExpandableAdapter(getActivity(), groupList, childList);
                        _expandableListView.setAdapter(_academyListExpandableAdapter);
                        // CommonUtil recalculates the list height, here with -1 and on a group
                        // click with the clicked group's position.
                        CommonUtil.setExpandableListViewHeight(_expandableListView, -1);
                        _expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                            @Override
                            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                                CommonUtil.setExpandableListViewHeight(parent, groupPosition);

                                // Returning false leaves the click unconsumed, so the list still
                                // does its normal expand or collapse of the group.
                                return false;
                            }
                        });
                        _academyListExpandableAdapter.notifyDataSetChanged();
                    } catch (ParseException e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), getString(R.string.network_retry_msg), Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                Toast.makeText(getActivity(), getString(R.string.network_retry_msg), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
