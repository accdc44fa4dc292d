/*
 * Drives a staff attendance screen: the user picks a department, a schedule and a date, then a
 * period, and marks each student's status, detail and reason before saving them to the server.
 * onCreateView requests the department list. Choosing a department requests the status codes and
 * the schedules, choosing a schedule requests the periods, and the period response picks a page
 * and requests the students. Each student becomes one row built by addAttendItem. Rows share state
 * by position: index i of _std_json_list, the spinner and reason-view arrays and _arr_input all
 * describe the same student. isSaveData compares server values with the current rows before any
 * navigation that would discard them.
 */
package com.lorritia.smartnotice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.lorritia.smartnotice.adapter.AttendClassSpinnerAdapter;
import com.lorritia.smartnotice.adapter.AttendDeptSpinnerAdapter;
import com.lorritia.smartnotice.adapter.AttendDetailSpinnerAdapter;
import com.lorritia.smartnotice.adapter.AttendPeriodSpinnerAdapter;
import com.lorritia.smartnotice.adapter.AttendSpinnerAdapter;
import com.lorritia.smartnotice.bean.Attend;
import com.lorritia.smartnotice.bean.Attend_Period;
import com.lorritia.smartnotice.bean.Attend_Schedule;
import com.lorritia.smartnotice.bean.Dept;
import com.lorritia.smartnotice.common.Global;
import com.lorritia.smartnotice.interfaces.IFNetworkHandle;
import com.lorritia.smartnotice.net.HttpUtil;
import com.lorritia.smartnotice.util.CommonUtil;
import com.lorritia.smartnotice.util.DateUtil;
import com.lorritia.smartnotice.util.JsonUtil;
import com.lorritia.smartnotice.util.LogUtil;
import com.lorritia.smartnotice.view.DialogActivity;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Implements IFNetworkHandle so that a network-failure DialogActivity can call back into
 * networkConnect(type) with the same string key that started the failed request.
 */
public class MyAttendFragment extends Fragment implements View.OnClickListener, IFNetworkHandle{

    /**
     * Request keys that networkConnect dispatches on; the retry dialogs pass the same literal
     * strings, so a key renamed here must also change in every DialogActivity call below.
     */
    private final static String BASIC_CODE = "BASIC_CODE";
    private final static String CLASS_LIST = "CLASS_LIST";
    private final static String DEPT_LIST = "DEPT_LIST";
    private final static String PERIOD_LIST = "PERIOD_LIST";
    private final static String STUDENT_LIST = "STUDENT_LIST";

    /**
     * Cached in onCreateView and used by every inflater, adapter, dialog and HttpUtil call, so
     * nothing in this class may run before onCreateView.
     */
    private Activity _activity;
    /**
     * Always this fragment; handed to DialogActivity so a retry re-enters networkConnect.
     */
    private IFNetworkHandle _networkHandle;

    /**
     * Holds Dept entries from the department response, with a placeholder at position 0 whose code
     * is "00"; disabled until that response arrives.
     */
    private Spinner _spn_choose_job;
    /**
     * Holds Attend_Schedule entries with a placeholder at position 0; it is enabled by every
     * schedule, period and student response, including failed ones.
     */
    private Spinner _spn_choose_schedule;
    /**
     * Display-only date spinner with a single entry; setEvent disables it and the date is changed
     * through btn_select_date instead.
     */
    private Spinner _spn_select_date;
    /**
     * Receives one row view and one 1-pixel divider per student, so its child count is twice the
     * number of students.
     */
    private LinearLayout _ll_attend_list;
    private LinearLayout _ll_center_class;
    /**
     * Toggling selects status position 1 or the placeholder in every row at once.
     */
    private ToggleButton _chk_all_attend;

    /**
     * The period title shown here is also read by getReasonComment, so reason templates built
     * before a period is shown carry an empty second line.
     */
    private TextView _tv_class_name;
    private TextView _tv_grade_name;
    private TextView _tv_place_name;
    private TextView _tv_no_std;

    /**
     * Arrow buttons page through _periodList; the matching images below are switched together with
     * their enabled state.
     */
    private Button _btn_left_arrow;
    private Button _btn_right_arrow;

    /**
     * Paired with the arrow buttons by initLeftButton, initRightButton, enableLeftButton and
     * enableRightButton.
     */
    private ImageView _img_left_arrow;
    private ImageView _img_right_arrow;

    private Button _btn_select_date;
    private Button _btn_refresh;
    /**
     * Save and reset are always enabled and disabled together by enableSaveButton and
     * disableSaveButton.
     */
    private Button _btn_attd_save;
    private Button _btn_attd_init;

    /**
     * One progress dialog shared by all tasks; each task except the status-code task replaces it
     * in onPreExecute, so when two tasks overlap only the latest dialog is held here.
     */
    private ProgressDialog _progressdlg;
    private InputMethodManager _inputManager;
    /**
     * Rebuilt whenever the date changes because it holds only one fixed label.
     */
    private ArrayAdapter<String> _adapter_date;

    /**
     * _month is 1-based, one more than Calendar.MONTH; _dayOfWeek is a Calendar.DAY_OF_WEEK value
     * and is only used for the first label.
     */
    private int _year = 0 ,_month = 0, _day = 0, _dayOfWeek = 0;
    /**
     * Written only by the date picker; the requests build their date from _year, _month and _day
     * instead.
     */
    private String _selectDate		= "";
    /**
     * _acad_cd is first set from the chosen department and then overwritten by the chosen schedule
     * and the current period; every request except the department list sends it.
     */
    private String _acad_cd 		= "";	// 학과
    private String _schd_cd 		= ""; 	// 시간표
    private String _class_cd 		= "";	// 학년
    /**
     * Comes from the chosen schedule and is sent only with the period request.
     */
    private String _time_cnt_basi_cd = "";	// 교시구분
    /**
     * These identifiers, together with _class_cd, are copied from the current period and sent with
     * the student request and, except _cors_cd, with every saved row.
     */
    private String _cors_cd 		= "";
    private String _lecturer 		= "";
    private String _lecturer_seq 	= "";
    private String _lttm_cd 		= "";
    private String _wday_cd 		= "";
    private String _lec_room 		= "";
    private String _mul_lec_cnt 	= "";

    /**
     * _current_page is a 1-based index into _periodList and _total_page equals its size; 0 total
     * pages means no periods are loaded.
     */
    private int _current_page = 1;
    private int _total_page = 0;

    /**
     * Reason templates keyed by attend_cd, filled by the status-code response; null until then, in
     * which case getReasonComment builds reasons with an empty sentence.
     */
    ArrayList<HashMap<String, String>> _msg_format_list;
    /**
     * Student JSON in server order; position i here must match position i of the spinner arrays,
     * the reason views and _arr_input.
     */
    private ArrayList<JSONObject> _std_json_list;
    /**
     * Status choices with a "00" placeholder first; addAttendItem maps positions 1 to 4 to codes
     * "01" to "04", so it relies on absn_list arriving in that order.
     */
    private ArrayList<Attend> _arrAttend;				// 출석상태
    /**
     * Reason per student; an empty entry means the template is used when the row is saved or
     * messaged.
     */
    private ArrayList<String> _arr_input;				// 출석사유 입력값 저장

    /**
     * Sized to the student count by the student response and set to null when there are no
     * students or after attendInit.
     */
    private Spinner[] _spinner_is_attend_array;		// 출석상태 스피너
    private Spinner[] _spinner_attend_detail_array;	// 출석상태 상세내용 스피너
    private TextView[] _tv_attend_reason_array;		// 출석사유 텍스트

    /**
     * Detail choices grouped by their upper_cd, rebuilt by each status-code response; a row's
     * detail spinner shows the group matching its status position.
     */
    private ArrayList<JSONObject> _arr_cd_01;		// 출석 상세 구분 출석 스피너 Array
    private ArrayList<JSONObject> _arr_cd_02;		// 출석 상세 구분 결석 스피너 Array
    private ArrayList<JSONObject> _arr_cd_03;		// 출석 상세 구분 지각 스피너 Array
    private ArrayList<JSONObject> _arr_cd_04;		// 출석 상세 구분 조퇴 스피너 Array

    // 출석 상태 스피너 아이템을 선택하면 데이터 변화가 있음으로 신호 대기
    private Boolean _is_spinner_init = false;
    // 출석 상태 상세 구분 스피너가 변경된 경우에는 true값으로 변경 ( 출석사유 수정 여부 판단을 위해서 )
    private Boolean _is_spinner_detail_init = false;

    // 네트워크 Task
    private ASyncTaskAttendJobList _aSyncTaskAttendJobList;
    /**
     * Task references are kept so that onDestroyView can cancel whichever ones are still running.
     */
    private ASyncTaskAttendDeptList _aSyncTaskAttendDeptList;
    private ASyncTaskAttendClassList _aSyncTaskAttendClassList;
    private ASyncTaskAttendPeriodList _aSyncTaskAttendPeriodList;
    private ASyncTaskAttendStudentList _aSyncTaskAttendStudentList;
    private ASyncTaskAttendSave _aSyncTaskAttendSave;
    private ASyncTaskAttendSendMsg _aSyncTaskAttendSendMsg;

    /**
     * Parallel lists rebuilt by the period response: _periodList feeds pages and the period
     * chooser, _periodTitleList only gates whether the chooser opens.
     */
    ArrayList<Attend_Period> _periodList;
    ArrayList<String> _periodTitleList;

    // 저장 여부 확인
    private Boolean _isSave;

    /**
     * No arguments are passed; all state is loaded over the network after the view is created.
     */
    public static MyAttendFragment newInstance(){
        MyAttendFragment fragment = new MyAttendFragment();
        return fragment;
    }

    /**
     * Order matters: initUI must bind the views before setAdapter fills the date spinner, and the
     * date fields must be set before that label is built.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The options menu callback only logs, so no menu items are added.
        setHasOptionsMenu(true);
        // 화면 캡처 제한 해제
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);

        // Used only by the reason dialog to raise the keyboard.
        _inputManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        View v = inflater.inflate(R.layout.my_attend_fragment, container, false);
        _activity = getActivity();
        _networkHandle = this;

        // Clears the saved and initial-load flags before any rows exist.
        initFlag();
        initUI(v);
        setTodayDate();
        setAdapter();
        setEvent();

        // These lists must exist before the department request, because its response can call
        // attendInit, which clears them.
        _std_json_list = new ArrayList<JSONObject>();
        _arr_input = new ArrayList<String>();
        _periodList = new ArrayList<Attend_Period>();
        _periodTitleList = new ArrayList<String>();

        // 학과 리스트 조회
        networkConnect(this.DEPT_LIST);

        return v;
    }

    /**
     * Adds no items; it only logs the call.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        LogUtil.d(Global.TAG, "attend onCreateOptionsMenu");
    }

    /**
     * 초기화 함수
     */
    private void initFlag(){
        // _isSave false means reason differences are judged by isSaveData rather than treated as
        // already saved.
        _isSave = false;
        _is_spinner_init = false;
        _is_spinner_detail_init = false;
    }

    /**
     * 오늘 날짜 구하기
     */
    private void setTodayDate(){

        // Calendar.MONTH is 0-based, so a month value of 2 is stored as 3 below.
        Calendar cal = Calendar.getInstance();

        _year = cal.get(Calendar.YEAR);
        _month = cal.get(Calendar.MONTH) + 1;
        _day = cal.get(Calendar.DAY_OF_MONTH);
        _dayOfWeek	= cal.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * UI 초기화
     * @param v
     */
    private void initUI(View v) {
        _spn_choose_job = (Spinner) v.findViewById(R.id.spn_choose_job);
        _spn_choose_schedule = (Spinner) v.findViewById(R.id.spn_choose_schedule);
        _ll_attend_list = (LinearLayout) v.findViewById(R.id.ll_attend_list);
        _chk_all_attend = (ToggleButton) v.findViewById(R.id.chk_all_attend);
        _tv_class_name = (TextView) v.findViewById(R.id.tv_class_name);
        _tv_grade_name = (TextView) v.findViewById(R.id.tv_grade_name);
        _tv_place_name = (TextView) v.findViewById(R.id.tv_place_name);
        _tv_no_std = (TextView) v.findViewById(R.id.tv_no_std);
        _btn_left_arrow = (Button) v.findViewById(R.id.btn_left_arrow);
        _btn_right_arrow = (Button) v.findViewById(R.id.btn_right_arrow);
        _img_left_arrow = (ImageView) v.findViewById(R.id.img_left_arrow);
        _img_right_arrow = (ImageView) v.findViewById(R.id.img_right_arrow);
        _ll_center_class = (LinearLayout) v.findViewById(R.id.ll_center_class);
        _spn_select_date = (Spinner) v.findViewById(R.id.spn_select_date);
        _btn_select_date = (Button) v.findViewById(R.id.btn_select_date);
        _btn_refresh = (Button) v.findViewById(R.id.btn_refresh);
        _btn_attd_save = (Button) v.findViewById(R.id.btn_attd_save);
        _btn_attd_init = (Button) v.findViewById(R.id.btn_attd_init);

        _spn_choose_job.setEnabled(false);
        _spn_choose_schedule.setEnabled(false);

        disableSaveButton();
        _btn_left_arrow.setEnabled(false);
        _btn_right_arrow.setEnabled(false);

    }

    /**
     * 어뎁터 설정
     */
    private void setAdapter(){

        // Builds a label of year, month and day followed by the Korean units and the weekday name
        // from DateUtil.
        String yoil = DateUtil.getDayOfWeek(_dayOfWeek);
        String selectDate = _year +"년 " + _month + "월 " + _day +"일 " + yoil;

        // A single-entry adapter, so the spinner shows the label and offers no other choice.
        _adapter_date = new ArrayAdapter<String>(_activity, android.R.layout.simple_spinner_dropdown_item, new String[]{selectDate});
        _spn_select_date.setAdapter(_adapter_date);

    }

    /**
     * 이벤트 설정
     */
    private void setEvent(){

        // All buttons share the fragment's onClick, which switches on the view id.
        _btn_left_arrow.setOnClickListener(this);
        _btn_right_arrow.setOnClickListener(this);
        _btn_select_date.setOnClickListener(this);
        _btn_refresh.setOnClickListener(this);
        _btn_attd_save.setOnClickListener(this);
        _btn_attd_init.setOnClickListener(this);
        _ll_center_class.setOnClickListener(this);

        // 전체 선택
        _chk_all_attend.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Before any student list arrives the arrays are null and toggling has no effect.
                if(_spinner_is_attend_array != null){
                    int len = _spinner_is_attend_array.length;

                    if(isChecked){
                        if(len > 0){
                            for(Spinner spn : _spinner_is_attend_array ){
                                // Position 1 is the first real status after the "00" placeholder;
                                // each selection later fires that row's listener, which rebuilds
                                // its detail spinner.
                                spn.setSelection(1);
                            }
                        }

                        // Marks the initial load as finished so the row listeners treat these
                        // selections as user edits and rewrite each stored reason from its
                        // template.
                        _is_spinner_init = true;
                    }else {
                        if(len > 0){
                            for(Spinner spn : _spinner_is_attend_array ){
                                // Unchecking returns every row to the placeholder but leaves
                                // _is_spinner_init unchanged.
                                spn.setSelection(0);
                            }
                        }
                    }
                }

            }
        });

        // Dates are chosen through the picker button, not through this spinner.
        _spn_select_date.setEnabled(false);

    }

    /**
     * 출결 항목 리스트에 데이터 뿌리기
     * @param obj
     */
    private void addAttendItem(JSONObject obj, int index, final int itemSize){

        // Final copy so the listeners below can find this student's entries; it must equal the
        // student's position in _std_json_list.
        final int itemIndex = index;

        // Inflated against the list for layout parameters but not attached; it is added at the end
        // after its listeners and selection are set.
        View view = _activity.getLayoutInflater().inflate(R.layout.my_attend_item, _ll_attend_list, false);
        TextView tv_name = (TextView)view.findViewById(R.id.tv_name);
        final Spinner spn_is_attend = (Spinner)view.findViewById(R.id.tv_is_attend);
        final TextView tv_phone_number = (TextView)view.findViewById(R.id.tv_phone_number);
        final TextView tv_reason = (TextView)view.findViewById(R.id.tv_reason);
        final Spinner spn_detail_input = (Spinner)view.findViewById(R.id.tv_detail_input);

        String nm = JsonUtil.getObject(obj, "nm");
        String parent_ctel_no = JsonUtil.getObject(obj, "parent_ctel_no");

        // Registers the row's views at its index; the arrays must already be sized to itemSize by
        // the student response.
        _spinner_is_attend_array[index] = spn_is_attend;
        _spinner_attend_detail_array[index] = spn_detail_input;
        _tv_attend_reason_array[index] = tv_reason;

        tv_name.setText(nm);
        tv_phone_number.setText(parent_ctel_no);
        // Detail, reason and phone stay disabled until a status other than the placeholder is
        // chosen and a detail item is selected.
        spn_detail_input.setEnabled(false);

        tv_reason.setEnabled(false);
        tv_phone_number.setEnabled(false);

        // 출석상태 조회 데이터
        final String attend_absn_div_cd = JsonUtil.getObject(obj, "attend_absn_div_cd");
        final String attend_absn_detail_div_cd = JsonUtil.getObject(obj, "attend_absn_detail_div_cd");
        String absn_rsn = JsonUtil.getObject(obj, "absn_rsn");

        // Without loaded status codes the row gets no status adapter; with them, each row enables
        // save and reset.
        if(_arrAttend != null ){
            if(_arrAttend.size() > 0){
                AttendSpinnerAdapter adapter = new AttendSpinnerAdapter(_activity, _arrAttend);
                spn_is_attend.setAdapter(adapter);
                enableSaveButton();
            }
        }

        // 저장 데이터
        _arr_input.add(index, absn_rsn);

        // A stored reason equal to the generated template is labelled "입력", any other non-empty
        // reason "수정", and an empty one leaves the label blank; for example a stored text the user
        // rewrote gets "수정".
        if(!absn_rsn.isEmpty()) {
            String class_nm = JsonUtil.getObject(obj, "class_nm");
            String rsn = getReasonComment(nm, class_nm, attend_absn_div_cd);

            String inputType = "";
            // Exact string match, so a template built from a different class_nm, title or status
            // gives "수정".
            if(absn_rsn.equals(rsn)){
                inputType = "입력";	// 기본 텍스트
            }else {
                inputType = "수정";
            }
            tv_reason.setText(inputType);
        }

        // Fires for the initial selection as well as for user choices; the flags below tell the
        // two apart.
        spn_is_attend.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {

                // Placeholder chosen: the detail list is removed and the reason and phone views
                // are disabled again.
                if(position == 0){
                    // Only the last row (index itemSize - 1, for example 4 of 5 students) ends the
                    // initial load, on the assumption that its callback is the last to arrive.
                    if(!_is_spinner_init && ((itemSize - 1) == itemIndex)){
                        _is_spinner_init = true;
                    }
                    spn_detail_input.setAdapter(null);
                    tv_phone_number.setEnabled(false);
                    spn_detail_input.setEnabled(false);
                    tv_reason.setEnabled(false);
                }else {
                    // During the initial load the flag is false, so only later changes reach
                    // enableSaveButton here.
                    if(!_btn_attd_save.isEnabled() && _is_spinner_init){
                        enableSaveButton();
                    }

                    // Reads the student by row index, so _std_json_list must still hold this list
                    // when the user changes a row.
                    JSONObject obj = _std_json_list.get(itemIndex);

                    String nm = JsonUtil.getObject(obj, "nm");
                    String class_nm = JsonUtil.getObject(obj, "class_nm");
                    // The selected Attend's cd is the status code; for position 1 it is the first
                    // entry of absn_list.
                    Attend attend = (Attend)parent.getSelectedItem();
                    String attend_absn_cd = attend.cd;

                    // 초기화가 완료 된 상태에서만 출석 사유를 변경
                    if(_is_spinner_init) {
                        // After the initial load any status change replaces the stored reason,
                        // including a typed one, with the template for the new status; during the
                        // load the server's reason is kept.
                        String msg = getReasonComment(nm, class_nm, attend_absn_cd);
                        _arr_input.set(itemIndex, msg);
                    }

                    LogUtil.d(Global.TAG, "_is_spinner_init : " + String.valueOf(_is_spinner_init) );

                    // A presence status disables the reason view here, but selecting a detail item
                    // below enables it again.
                    if(position == 1){ // 출석인 경우는 사유 미입력 처리
                        tv_reason.setEnabled(false);
                    }

                    // Position 1 shows group "01", 2 group "02", 3 group "03" and 4 group "04";
                    // any later position keeps the empty list.
                    ArrayList<JSONObject> list = new ArrayList<JSONObject>();
                    if(position == 1){
                        list = _arr_cd_01;
                    }

                    if(position == 2){
                        list = _arr_cd_02;
                    }else if(position == 3){
                        list = _arr_cd_03;
                    }else if(position == 4){
                        list = _arr_cd_04;
                    }

                    // 스피너 데이터 셋팅
                    AttendDetailSpinnerAdapter adapter = new AttendDetailSpinnerAdapter(_activity, list);
                    // Replacing the adapter makes the detail spinner select its first item, which
                    // fires the detail listener.
                    spn_detail_input.setAdapter(adapter);
                    spn_detail_input.setEnabled(true);

                    // Chooses the detail index from the server's stored detail code for the
                    // currently selected status; with an empty status code it stays 0.
                    int pos = 0;
                    if(!attend_absn_cd.isEmpty()){

                        // 출석
                        if(attend_absn_cd.equals("01")){
                            // Presence always selects the first detail item.
                            pos = 0;
                        }

                        // 결석
                        else if(attend_absn_cd.equals("02")){
                            // Absence codes map to list positions that are not all in order: "05"
                            // selects position 6 while "06" and "07" select 4 and 5, so this
                            // matches the order in which the server lists that group; any other
                            // code selects 0.
                            if(attend_absn_detail_div_cd.equals("01"))	{ pos = 0;}
                            else if(attend_absn_detail_div_cd.equals("02"))	{ pos = 1;}
                            else if(attend_absn_detail_div_cd.equals("03"))	{ pos = 2;}
                            else if(attend_absn_detail_div_cd.equals("04"))	{ pos = 3;}
                            else if(attend_absn_detail_div_cd.equals("05"))	{ pos = 6;}
                            else if(attend_absn_detail_div_cd.equals("06")) { pos = 4;}
                            else if(attend_absn_detail_div_cd.equals("07")) { pos = 5;}
                            else {pos = 0;}
                        }

                        // 지각
                        else if(attend_absn_cd.equals("03")){
                            // Late arrival codes "41" to "45" select positions 0 to 4; any other
                            // code selects 0.
                            if(attend_absn_detail_div_cd.equals("41"))	{ pos = 0;}
                            else if(attend_absn_detail_div_cd.equals("42"))	{ pos = 1;}
                            else if(attend_absn_detail_div_cd.equals("43"))	{ pos = 2;}
                            else if(attend_absn_detail_div_cd.equals("44"))	{ pos = 3;}
                            else if(attend_absn_detail_div_cd.equals("45"))	{ pos = 4;}
                            else {pos = 0;}
                        }

                        // 조퇴
                        else if(attend_absn_cd.equals("04")){
                            // Early leave codes "21" to "25" select positions 0 to 4; any other
                            // code selects 0.
                            if(attend_absn_detail_div_cd.equals("21"))	{ pos = 0;}
                            else if(attend_absn_detail_div_cd.equals("22"))	{ pos = 1;}
                            else if(attend_absn_detail_div_cd.equals("23"))	{ pos = 2;}
                            else if(attend_absn_detail_div_cd.equals("24"))	{ pos = 3;}
                            else if(attend_absn_detail_div_cd.equals("25"))	{ pos = 4;}
                            else {pos = 0;}
                        }
                    }
                    // Because the stored detail code is read from the server data, a status
                    // changed by the user still starts from that code's position when it belongs
                    // to the new group.
                    spn_detail_input.setSelection(pos);

                    // Same end-of-load rule as the placeholder branch, applied when the row loads
                    // with a real status.
                    if(!_is_spinner_init && ((itemSize - 1) == itemIndex)){
                        _is_spinner_init = true;
                    }

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Fires whenever the detail adapter is replaced as well as on user choice.
        spn_detail_input.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Detail changes enable saving only after the last row's first detail callback has
                // set _is_spinner_detail_init.
                if(!_btn_attd_save.isEnabled() && _is_spinner_detail_init){
                    enableSaveButton();
                }
                // As with the status spinner, the last row's first detail callback ends the
                // initial detail load.
                if(!_is_spinner_detail_init && ((itemSize - 1) == itemIndex)){
                    _is_spinner_detail_init = true;
                }

                // Any detail selection, including the automatic one, enables the reason and phone
                // views.
                tv_reason.setEnabled(true);
                tv_phone_number.setEnabled(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // 출석 사유 수정 이벤트 처리
        tv_reason.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog reads this row's current status and stored reason when it opens.
                showReasonAlert(itemIndex);
            }
        });

        tv_phone_number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message dialog uses the status selected at the moment it opens.
                showSendMessageAlert(itemIndex);
            }
        });

        // An empty stored status leaves the placeholder; codes "01" to "04" select positions 1 to
        // 4, and any other code selects 0.
        if(!attend_absn_div_cd.isEmpty()) {

            int position = 0;

            if (attend_absn_div_cd.equals("01")) {
                position = 1;
            }

            if (attend_absn_div_cd.equals("02")) {
                position = 2;
            }

            if (attend_absn_div_cd.equals("03")) {
                position = 3;
            }

            if (attend_absn_div_cd.equals("04")) {
                position = 4;
            }

            // The listener above runs for this selection and builds the detail spinner from the
            // stored detail code.
            spn_is_attend.setSelection(position);

        }

        // The row is attached only after its state is complete; the divider follows it.
        _ll_attend_list.addView(view);

        // 아이템 구분선 처리
        View line = new View(_activity);
        // A full-width divider 1 pixel high.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        // Uses the resource color without a theme argument.
        line.setBackgroundColor(getResources().getColor(R.color.actionbar_bg));

        _ll_attend_list.addView(line, params);

    }

    /**
     * 출결 사유에 대한 Default 텍스트 셋팅
     * @param nm
     * @param class_nm
     * @param attend_absn_cd : 출결 종류(출석, 결석, 지각, 조퇴)
     * @return
     */
    private String getReasonComment(String nm, String class_nm, String attend_absn_cd){
        // Before the first basic-code response no template is available. If no template
        // matches the code, for example "00", the sentence line is empty. For nm "X" and code
        // "02", the template "$NAME$학생이 결석하였습니다." gives "X학생이 결석하였습니다.". That sentence is placed
        // under class_nm and the current header title, each on its own line.
        String msg_type = "";

        // A null template list is read as empty; the first template whose attend_cd matches wins.
        for(HashMap<String, String> hash : _msg_format_list != null ? _msg_format_list : new ArrayList<HashMap<String, String>>()){
            String attend_cd = hash.get("attend_cd");
            if(attend_cd.equals(attend_absn_cd)){
                msg_type = hash.get("send_cont");
                break;
            }

        }

        // Replaces every "$NAME$" in the template; a template without it is used as is.
        msg_type = msg_type.replace("$NAME$", nm);

        String msg = class_nm + "\n"+ _tv_class_name.getText().toString() + "\n" + msg_type;

        return msg;
    }

    /**
     * 사유 입력 알림창 호출
     */
    private void showReasonAlert(final int index){

        // The dialog text starts from the stored reason, or from the template for the row's
        // current status when none is stored.
        JSONObject obj = _std_json_list.get(index);

        String nm = JsonUtil.getObject(obj, "nm");
        String class_nm = JsonUtil.getObject(obj, "class_nm");
        // Requires the row to have a status adapter, which exists only once status codes have
        // loaded.
        Attend attend = (Attend)_spinner_is_attend_array[index].getSelectedItem();
        final String attend_absn_div_cd = attend.cd;

        String msg = _arr_input.get(index);

        if(msg.isEmpty()){
            String default_msg = getReasonComment(nm, class_nm, attend_absn_div_cd);
            msg = default_msg;
        }

        // The dialog layout supplies the edit box and the modify, reset and close buttons.
        View view = _activity.getLayoutInflater().inflate(R.layout.dialog_attend_reason, _ll_attend_list, false);

        AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
        builder.setView(view);

        final EditText edt_reason_text = (EditText)view.findViewById(R.id.edt_reason_text);
        edt_reason_text.setText(msg);

        final int itemIndex = index;

        // show returns the dialog, which the modify and close buttons need in order to dismiss it.
        final AlertDialog alert = builder.show();

        // Puts the cursor after the last character.
        edt_reason_text.setSelection(msg.length());

        Button btn_modify = (Button)view.findViewById(R.id.btn_modify);
        Button btn_init = (Button)view.findViewById(R.id.btn_init);
        Button btn_close = (Button)view.findViewById(R.id.btn_close);
        LinearLayout ll_reason = (LinearLayout)view.findViewById(R.id.ll_reason);

        // Tapping the area around the edit box asks for the keyboard; flag 1 is
        // InputMethodManager.SHOW_IMPLICIT.
        ll_reason.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _inputManager.showSoftInput(edt_reason_text, 1);
            }
        });

        // 사유 내용 초기화
        btn_init.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears only the edit box; the stored reason stays until modify is pressed.
                edt_reason_text.setText("");
            }
        });

        btn_modify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty reason is refused with a toast and the dialog stays open.
                String strReason = edt_reason_text.getText().toString();

                if(strReason.isEmpty()){
                    Toast.makeText(_activity, getString(R.string.my_attend_reason_require_msg), Toast.LENGTH_SHORT).show();
                }else {
                    if(!_btn_attd_save.isEnabled()){
                        enableSaveButton();
                    };
                    // Marks the row as edited and stores the text, so later saves send it instead
                    // of the template.
                    _tv_attend_reason_array[itemIndex].setText("수정");
                    _arr_input.set(itemIndex, strReason);
                    // Clearing _isSave makes isSaveData judge this reason difference instead of
                    // counting it as saved.
                    _isSave = false;
                    alert.dismiss();
                }

            }
        });

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });

    }

    private void showSendMessageAlert(final int index){
        // Values are captured when the dialog opens, so a status changed while it is open is not
        // reflected.
        JSONObject obj = _std_json_list.get(index);
        final String parent_ctel_no = JsonUtil.getObject(obj, "parent_ctel_no");
        final String class_nm = JsonUtil.getObject(obj, "class_nm");
        final String nm = JsonUtil.getObject(obj, "nm");
        final String std_no = JsonUtil.getObject(obj, "std_no");
        Attend attend = (Attend)_spinner_is_attend_array[index].getSelectedItem();
        final String attend_absn_cd = attend.cd;
        final String attend_nm = attend.cd_nm;
        // Alias of nm for the messenger text below.
        final String name = nm;

        View view = _activity.getLayoutInflater().inflate(R.layout.dialog_attend_send_msg, _ll_attend_list, false);

        TextView tv_p_number = (TextView)view.findViewById(R.id.tv_p_number);
        tv_p_number.setText(nm + " " + parent_ctel_no);

        Button btn_close = (Button)view.findViewById(R.id.btn_close);
        Button btn_send_kakao = (Button)view.findViewById(R.id.btn_send_kakao);
        Button btn_send_sms = (Button)view.findViewById(R.id.btn_send_sms);
        Button btn_send_tel = (Button)view.findViewById(R.id.btn_send_tel);

        // 카카오톡 보내기
        btn_send_kakao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    // The text names the status read when the dialog opened.
                    // startActivity throws ActivityNotFoundException when the package set below is
                    // not installed.
                    intent.putExtra(android.content.Intent.EXTRA_TEXT, name + "님 " + attend_nm + "하였습니다.");
                    intent.setPackage("com.kakao.talk");
                    startActivity(intent);
                }catch(ActivityNotFoundException ae){

                    // 카카오톡을 설치해주세요 Toast
                    Toast.makeText(_activity, "카카오톡을 설치해주세요.", Toast.LENGTH_SHORT).show();

                    ae.printStackTrace();
                }

            }
        });

        // Message 보내기
        btn_send_sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends a single message entry holding the status code, student number, parent
                // number and text.
                ArrayList<HashMap<String, String>> message_list = new ArrayList<HashMap<String, String>>();
                HashMap<String, String> hash = new HashMap<String, String>();

                String msg = _arr_input.get(index);
                // The template is built even when a stored reason exists and is used only when the
                // stored reason is empty.
                String default_msg = getReasonComment(nm, class_nm, attend_absn_cd);

                if(msg.isEmpty()){
                    msg = default_msg;
                }

                hash.put("attend_absn_div_cd", attend_absn_cd);
                hash.put("std_no", std_no);
                hash.put("ctel_no", parent_ctel_no);
                hash.put("message", msg);

                message_list.add(hash);

                _aSyncTaskAttendSendMsg = new ASyncTaskAttendSendMsg();
                _aSyncTaskAttendSendMsg.execute(message_list);
            }
        });

        // 전화걸기
        btn_send_tel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // ACTION_DIAL only opens the dialer with the number filled in; the call itself is
                // placed by the user.
                if(parent_ctel_no.isEmpty()){
                    Toast.makeText(_activity, "전화번호가 없습니다", Toast.LENGTH_SHORT).show();
                }else {
                    Intent call = new Intent(Intent.ACTION_DIAL);
                    call.setData(Uri.parse("tel:" + parent_ctel_no));
                    startActivity(call);
                }

            }
        });

        // The dialog is created after the action buttons are wired; only close needs the dialog
        // reference.
        AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
        builder.setView(view);

        final AlertDialog alert = builder.show();

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });

    }

    /**
     * 이전 페이지
     */
    private void leftPage(){

        // Does nothing on the first page.
        if(_current_page == 1){

        }else {
            // Moving back always leaves a next page, so the right arrow is enabled; for example
            // going from page 3 of 3 to 2 enables it while the left arrow stays on.
            enableRightButton();
            _current_page--;

            setCourseData(_current_page);

            if(_current_page == 1){
                initLeftButton();
            }

            LogUtil.d(Global.TAG, "leftPage() currentPage: "+ _current_page);
        }
    }

    /**
     * 다음 페이지
     */
    private void rightPage(){

        // Does nothing on the last page.
        if(_current_page == _total_page){

        }else {
            // Moving forward always leaves a previous page; reaching _total_page disables the
            // right arrow below.
            enableLeftButton();
            _current_page++;

            setCourseData(_current_page);

            if(_current_page == _total_page){
                initRightButton();
            }

            LogUtil.d(Global.TAG, "rightPage() currentPage: "+ _current_page);
        }
    }

    /**
     * 콤포넌트 데이터 셋팅
     * @param index
     */
    private void setCourseData(int index){
        // index is the 1-based page; an empty period list leaves everything unchanged.
        if(_periodList != null){

            if(_periodList.size() == 0){

            }else {

                disableSaveButton();

                // Page 1 reads _periodList entry 0.
                int idx = index - 1;
                Attend_Period period = _periodList.get(idx);

                _tv_grade_name.setText(period.class_nm);
                _tv_class_name.setText(period.title.replace("\n", " "));
                _tv_place_name.setText(period.room_full_nm);

                _acad_cd = period.acad_cd;
                _class_cd = period.class_cd;
                _schd_cd = period.schd_cd;
                _cors_cd 	= period.cors_cd;
                _lecturer 	= period.lecturer;
                _lecturer_seq = period.lecturer_seq;
                _lttm_cd 	= period.lttm_cd;
                _wday_cd	= period.wday_cd;
                _lec_room	= period.lec_room;
                _mul_lec_cnt = period.multi_cnt;

                // Fetches the students for the period whose identifiers were just copied into the
                // fields above.
                networkConnect(STUDENT_LIST);

            }

        }
    }

    /**
     * 초기 데이터 셋팅
     */
    private void attendInit(){
        // Returns the screen to its no-selection state; used when the department placeholder is
        // chosen or a department, schedule or period list comes back empty.
        _spn_choose_schedule.setAdapter(null);
        _spn_choose_schedule.setEnabled(false);

        _ll_attend_list.removeAllViews();
        _chk_all_attend.setChecked(false);
        _current_page = 1;
        _total_page = 0;

        initLeftButton();
        initRightButton();

        _std_json_list.clear();

        // Setting the arrays to null also turns the select-all toggle into a no-op until the next
        // student list.
        _spinner_is_attend_array = null;
        _spinner_attend_detail_array = null;
        _arr_input.clear();

        _periodList.clear();
        _periodTitleList.clear();

        _tv_class_name.setText("");
        _tv_grade_name.setText("");
        _tv_place_name.setText("");

        disableSaveButton();
    }

    /**
     * 왼쪽 화살표 비 활성화
     */
    private void initLeftButton(){
        // The off images mirror the disabled state of the arrows.
        _btn_left_arrow.setEnabled(false);
        _img_left_arrow.setImageResource(R.drawable.ico_first_off);
    }

    /**
     * 오른쪽 화살표 비 활성화
     */
    private void initRightButton(){
        _btn_right_arrow.setEnabled(false);
        _img_right_arrow.setImageResource(R.drawable.ico_next_off);
    }

    /**
     * 왼쪽 화살표 활성화
     */
    private void enableLeftButton(){
        _btn_left_arrow.setEnabled(true);
        _img_left_arrow.setImageResource(R.drawable.ico_first_on);
    }

    /**
     * 오른쪽 화살표 활성화
     */
    private void enableRightButton(){
        _btn_right_arrow.setEnabled(true);
        _img_right_arrow.setImageResource(R.drawable.ico_next_on);
    }

    /**
     * 저장 버튼 활성화 처리
     */
    private void enableSaveButton(){
        // The reset button is enabled with save, so reset is only possible once rows can be saved.
        _btn_attd_save.setBackgroundResource(R.drawable.common_button_selector);
        _btn_attd_save.setEnabled(true);

        _btn_attd_init.setBackgroundResource(R.drawable.common_button_selector);
        _btn_attd_init.setEnabled(true);
    }

    /**
     * 저장버튼 비 활성화 처리
     */
    private void disableSaveButton(){
        // Called whenever a new period or student list starts loading and when no students are
        // returned.
        _btn_attd_save.setBackgroundResource(R.drawable.common_disable_button_background);
        _btn_attd_save.setEnabled(false);

        _btn_attd_init.setBackgroundResource(R.drawable.common_disable_button_background);
        _btn_attd_init.setEnabled(false);
    }

    /**
     * 데이트픽커 이벤트 처리
     */
    private DatePickerDialog.OnDateSetListener myDateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Picking the same date does nothing; monthOfYear is 0-based, so it is compared after
            // adding 1.
            if(_year != year || _month != (monthOfYear + 1) || _day != dayOfMonth){

                _year	= year;
                _month	= monthOfYear + 1;
                _day		= dayOfMonth;

                // EEEE gives the full weekday name in the device's default locale.
                SimpleDateFormat format = new SimpleDateFormat("EEEE");
                Calendar cal = Calendar.getInstance();
                // Only year, month and day are set, so the time of day stays the current time;
                // only the weekday is read from it.
                cal.set(year, monthOfYear, dayOfMonth);
                Date date = cal.getTime();

                String dayOfWeek = format.format(date);

                _selectDate = _year +"년 " + _month + "월 " + _day +"일 " + dayOfWeek;
                _adapter_date = new ArrayAdapter<String>(_activity, android.R.layout.simple_spinner_dropdown_item, new String[]{_selectDate});

                _spn_select_date.setAdapter(_adapter_date);
                _adapter_date.notifyDataSetChanged();

                // 최초 실행이 아닌 경우에는 화면 데이터 리프레쉬
                if(_spn_choose_job.getCount() > 1){
                    if(_spn_choose_job.getSelectedItemPosition() != 0){
                        if(!_acad_cd.isEmpty()){
                            networkConnect(CLASS_LIST);
                        }
                    }else {
                        _spn_choose_job.setSelection(1);
                    }
                }

            }
        }
    };

    /**
     * 달력 호출 알림창
     */
    private void showDatePicker(){

        int year = _year;
        // DatePickerDialog expects a 0-based month, so 1 is subtracted from the stored 1-based
        // month.
        int month = _month - 1;
        int day = _day;

        DatePickerDialog datePicker = new DatePickerDialog(_activity, myDateSetListener, year, month, day);
        datePicker.show();

    }

    /**
     * 새로고침(학생 리스트 조회)
     */
    private void refreshData(){

        // Reloads students only when departments, schedules and periods are all present; otherwise
        // nothing happens.
        if(_spn_choose_job.getCount() < 1){

        }else if(_spn_choose_schedule.getCount() == 0){

        }else if(_periodList.size() == 0){

        }else {
            networkConnect(STUDENT_LIST);
        }

    }

    @Override
    public void onClick(View v) {

        // Navigation actions first ask isSaveData; with unsaved rows the action runs only if the
        // alert's cancel button is pressed.
        switch (v.getId()){

            case R.id.btn_left_arrow :

                // The same guard is applied to the right arrow, the date button and refresh.
                if(!isSaveData()){
                    showSaveAlert(getString(R.string.my_attend_not_save_notice), new Runnable() {
                        @Override
                        public void run() {
                            leftPage();
                        }
                    });
                }else {
                    leftPage();
                }

                break;

            case R.id.btn_right_arrow :

                if(!isSaveData()){
                    showSaveAlert(getString(R.string.my_attend_not_save_notice), new Runnable() {
                        @Override
                        public void run() {
                            rightPage();
                        }
                    });
                }else {
                    rightPage();
                }

                break;

            case R.id.ll_center_class :
                // The period chooser opens only after a period list has loaded.
                if(_periodTitleList.size() != 0){
                    showPeriodAlertList();
                }
                break;

            case R.id.btn_select_date :

                if(!isSaveData()){
                    showSaveAlert(getString(R.string.my_attend_not_save_notice), new Runnable() {
                        @Override
                        public void run() {
                            showDatePicker();
                        }
                    });
                }else {
                    showDatePicker();
                }

                break;

            case R.id.btn_refresh :

                if(!isSaveData()){
                    showSaveAlert(getString(R.string.my_attend_not_save_notice), new Runnable() {
                        @Override
                        public void run() {
                            refreshData();
                        }
                    });
                }else {
                    refreshData();
                }

                break;

            case R.id.btn_attd_save :

                // Validates that every row has a status and sends all rows.
                attendSave(false);

                break;

            case R.id.btn_attd_init : //초기화

                // Sends every row with empty status, detail and reason.
                attendSave(true);

                break;

        }

    }

    /**
     * 교시 리스트 호출 알림창
     */
    private void showPeriodAlertList(){

        // Lists every period; tapping item which goes to page which + 1.
        AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
        final AttendPeriodSpinnerAdapter adapter = new AttendPeriodSpinnerAdapter(_activity, _periodList);
        builder.setTitle(getString(R.string.my_attend_period_dialog_title))
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Choosing the current page does nothing; otherwise the page loads and
                        // both arrows are set, for example item 1 of 4 gives page 2 with both
                        // arrows enabled.
                        if(_current_page != (which + 1)){
                            _current_page = which + 1;

                            LogUtil.d(Global.TAG, "showPeriodAlertList currentPage: "+ _current_page);

                            setCourseData(_current_page);

                            if(_current_page == 1){
                                initLeftButton();
                            }

                            if(_current_page == _total_page){
                                initRightButton();
                            }

                            // Any page before the last enables the right arrow.
                            if(_current_page < _total_page){
                                enableRightButton();
                            }

                            // The left arrow is enabled on every page after the first.
                            if(_current_page > 1){
                                enableLeftButton();
                            }

                        }

                    }
                })
                .show();

        // Refreshes the adapter after the dialog is shown.
        adapter.notifyDataSetChanged();

    }

    /**
     * 저장안함 알림창 ( 취소 시 Runnable 실행 )
     * @param msg
     * @param cancelAction
     */
    private void showSaveAlert(String msg, final Runnable cancelAction){

        // The confirm button only closes the alert so the user stays on the current rows; the
        // cancel button runs the given action and leaves those rows unsaved.
        AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
        builder.setTitle(getString(R.string.my_attend_text))
                .setMessage(msg)
                .setIcon(R.drawable.app_icon)
                .setPositiveButton(getString(R.string.common_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirm keeps the current screen untouched.
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.common_cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel carries on with the navigation that was interrupted.
                        cancelAction.run();
                    }
                })
                .show();

    }

    /**
     * 데이터 저장하기
     * @param isInit
     */
    private void attendSave(Boolean isInit){

        // Does nothing when no students are loaded.
        if(_std_json_list == null){

        }else {
            int size = _std_json_list.size();

            if(size == 0){

            }else {

                // Date built as the year followed by DateUtil's month and day strings, the same
                // form every request sends.
                String date = String.valueOf(_year) +  DateUtil.getMonth(String.valueOf(_month)) + DateUtil.getDay(String.valueOf(_day));

                ArrayList<HashMap<String,String>> save_list = new ArrayList<HashMap<String,String>>();

                for(int i=0; i<size; i++){

                    HashMap<String, String> hash = new HashMap<String, String>();

                    JSONObject obj = _std_json_list.get(i);
                    String std_no = JsonUtil.getObject(obj, "std_no");

                    // One map is built per student in list order, reading the row's current
                    // spinners.
                    Attend attend = (Attend)_spinner_is_attend_array[i].getSelectedItem();
                    String attend_absn_div_cd = attend.cd;

                    // Only for a real save, a row with an empty or "00" status stops the whole
                    // save with a toast and nothing is sent.
                    if(!isInit) { // 초기화가 아닌경우에만 체크
                        if (attend_absn_div_cd.isEmpty() || attend_absn_div_cd.equals("00")) {
                            Toast.makeText(_activity, getResources().getString(R.string.my_attend_no_check_student), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    String attend_absn_detail_div_cd = "";
                    // A row without a detail adapter sends an empty detail code.
                    JSONObject attend_detail_obj = (JSONObject) _spinner_attend_detail_array[i].getSelectedItem();
                    if(attend_detail_obj != null) {
                        attend_absn_detail_div_cd = JsonUtil.getObject(attend_detail_obj, "cd");
                    }

                    // An empty stored reason is replaced by the template for the selected status
                    // at save time.
                    String reason = _arr_input.get(i);
                    if(reason.isEmpty()){
                        String nm = JsonUtil.getObject(obj, "nm");
                        String class_nm = JsonUtil.getObject(obj, "class_nm");
                        reason = getReasonComment(nm, class_nm, attend_absn_div_cd);
                    }

                    // Department, class and course come from each student record, while schedule,
                    // lecturer, period, weekday, room and count come from the current period
                    // fields.
                    String acad_cd = JsonUtil.getObject(obj, "acad_cd");
                    String class_cd = JsonUtil.getObject(obj, "class_cd");
                    String cors_cd = JsonUtil.getObject(obj, "cors_cd");

                    hash.put("attend_absn_dt", date);
                    hash.put("acad_cd", acad_cd);
                    hash.put("class_cd", class_cd);
                    hash.put("schd_cd", _schd_cd);
                    hash.put("cors_cd", cors_cd);
                    hash.put("lecturer", _lecturer);
                    hash.put("lecturer_seq", _lecturer_seq);
                    hash.put("lttm_cd", _lttm_cd);
                    hash.put("wday_cd", _wday_cd);
                    hash.put("lec_room", _lec_room);
                    hash.put("mul_lec_cnt", _mul_lec_cnt);
                    hash.put("std_no", std_no);

                    // 초기화인 경우에는 모든 값을 초기화시켜서 전송
                    if(isInit){
                        hash.put("attend_absn_div_cd", "");
                        hash.put("attend_absn_detail_div_cd", "");
                        hash.put("rsn", "");
                    }else {
                        hash.put("attend_absn_div_cd", attend_absn_div_cd);
                        hash.put("attend_absn_detail_div_cd", attend_absn_detail_div_cd);
                        hash.put("rsn", reason);
                    }

                    save_list.add(hash);

                }

                // The flag only selects the success toast text.
                _aSyncTaskAttendSave = new ASyncTaskAttendSave(isInit);
                _aSyncTaskAttendSave.execute(save_list);

            }
        }

    }

    /**
     * 저장 데이터 유무 판단 (초기값과 save시점의 데이터를 비교)
     * @return
     */
    private Boolean isSaveData(){
        // Returns true when nothing is unsaved; rows are compared in order and the first deciding
        // row ends the loop, for example a server reason "A" changed to "B" with _isSave false
        // gives false.
        Boolean result = true;

        ArrayList<HashMap<String, String>> origin = getOriginalData();
        ArrayList<HashMap<String, String>> current = getSaveData();

        // Both lists come from _std_json_list, so their sizes match; with no students the result
        // is true.
        int size = origin.size();
        int c_size = current.size();

        LogUtil.d(Global.TAG, "origin size: " + size +", current size: " + c_size);

        for(int i=0; i<size; i++){

            HashMap<String, String> origin_hash = origin.get(i);
            HashMap<String, String> current_hash = current.get(i);

            String absn_cd = origin_hash.get("attend_absn_div_cd");
            // An empty stored status is shown as the "00" placeholder.
            if(absn_cd.isEmpty()){
                absn_cd = "00";
            }
            String absn_detail_cd = origin_hash.get("attend_absn_detail_div_cd");
            String rsn = origin_hash.get("rsn");

            String c_absn_cd = current_hash.get("attend_absn_div_cd");
            String c_absn_detail_cd = current_hash.get("attend_absn_detail_div_cd");
            String c_rsn = current_hash.get("rsn");

            // Any status difference means unsaved; an empty server status counts as the "00"
            // placeholder, so an untouched unmarked row matches.
            if(!absn_cd.equals(c_absn_cd)){
                LogUtil.d(Global.TAG, "absn_cd >> " + absn_cd + ", " + c_absn_cd);
                result = false;
                break;
            }

            // A row without a detail spinner adapter compares as an empty detail code.
            if(!absn_detail_cd.equals(c_absn_detail_cd)){
                LogUtil.d(Global.TAG, "absn_detail_cd >> " + absn_detail_cd + ", " + c_absn_detail_cd);
                result = false;
                break;
            }

            if(!rsn.equals(c_rsn)){ // 초기값과 변경된 값이 다름
                if(_isSave){ // 저장버튼을 누른경우에는 저장된 것으로 간주
                    result = true;
                    break;
                }else {
                    if(rsn.isEmpty()){ //초기값이 없는 경우에는 아직 변경 사항이 없음으로 간주함
                        result = true;
                        break;
                    }else { // 초기값이 있는 경우에는 저장되지 않은 변경으로 판단함
                        LogUtil.d(Global.TAG, "rsn >> " + rsn + ", " + c_rsn);
                        result = false;
                        break;
                    }
                }
            }

        }

        return result;

    }

    /**
     * 초기값
     * @return
     */
    private ArrayList<HashMap<String, String>> getOriginalData(){

        // Values from the server record; an unmarked student carries empty codes and reason.
        int size = _std_json_list.size();
        ArrayList<HashMap<String,String>> original_list = new ArrayList<HashMap<String,String>>();

        for(int i=0; i<size; i++){

            HashMap<String, String> hash = new HashMap<String, String>();

            JSONObject obj = _std_json_list.get(i);
            String std_no = JsonUtil.getObject(obj, "std_no");
            String attend_absn_div_cd = JsonUtil.getObject(obj, "attend_absn_div_cd");
            String attend_absn_detail_div_cd = JsonUtil.getObject(obj, "attend_absn_detail_div_cd");
            String absn_rsn = JsonUtil.getObject(obj, "absn_rsn");

            hash.put("std_no", std_no);
            hash.put("attend_absn_div_cd", attend_absn_div_cd);
            hash.put("attend_absn_detail_div_cd", attend_absn_detail_div_cd);
            hash.put("rsn", absn_rsn);

            original_list.add(hash);

        }
        return original_list;
    }

    /**
     * 현재 데이터
     * @return
     */
    private ArrayList<HashMap<String, String>> getSaveData(){
        // Current row state; unlike attendSave, an empty reason is kept empty here rather than
        // replaced by a template.
        int size = _std_json_list.size();
        ArrayList<HashMap<String, String>> save_list = new ArrayList<HashMap<String, String>>();

        for(int i=0; i<size; i++){
            HashMap<String, String> hash = new HashMap<String, String>();

            String std_no = JsonUtil.getObject(_std_json_list.get(i), "std_no");

            Attend attend = (Attend)_spinner_is_attend_array[i].getSelectedItem();
            String attend_absn_div_cd = attend.cd;

            String attend_absn_detail_div_cd = "";
            JSONObject attend_detail_obj = (JSONObject) _spinner_attend_detail_array[i].getSelectedItem();
            if(attend_detail_obj != null) {
                attend_absn_detail_div_cd = JsonUtil.getObject(attend_detail_obj, "cd");
            }

            // Stored reason as typed or as rewritten by a status change.
            String reason = _arr_input.get(i);

            hash.put("std_no", std_no);
            hash.put("attend_absn_div_cd", attend_absn_div_cd);
            hash.put("attend_absn_detail_div_cd", attend_absn_detail_div_cd);
            hash.put("rsn", reason);

            save_list.add(hash);

        }

        return save_list;
    }

    @Override
    public void onResume() {
        LogUtil.d(Global.TAG, "attend onResume");
        super.onResume();
    }

    @Override
    public void onStop() {

        // Closes the shared progress dialog when the screen stops.
        if(_progressdlg != null && _progressdlg.isShowing()){
            _progressdlg.dismiss();
        }

        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Only tasks still running are cancelled with interruption, and only their references are
        // cleared; finished or pending tasks are left as they are.
        if (_aSyncTaskAttendJobList != null)
        {
            if (_aSyncTaskAttendJobList.getStatus() == AsyncTask.Status.RUNNING) {
                _aSyncTaskAttendJobList.cancel(true);
                _aSyncTaskAttendJobList = null;
            }

        }

        if (_aSyncTaskAttendDeptList != null)
        {
            if (_aSyncTaskAttendDeptList.getStatus() == AsyncTask.Status.RUNNING) {
                _aSyncTaskAttendDeptList.cancel(true);
                _aSyncTaskAttendDeptList = null;
            }

        }

        if (_aSyncTaskAttendClassList != null)
        {
            if (_aSyncTaskAttendClassList.getStatus() == AsyncTask.Status.RUNNING) {
                _aSyncTaskAttendClassList.cancel(true);
                _aSyncTaskAttendClassList = null;
            }

        }

        if (_aSyncTaskAttendPeriodList != null)
        {
            if (_aSyncTaskAttendPeriodList.getStatus() == AsyncTask.Status.RUNNING) {
                _aSyncTaskAttendPeriodList.cancel(true);
                _aSyncTaskAttendPeriodList = null;
            }

        }

        if (_aSyncTaskAttendStudentList != null)
        {
            if (_aSyncTaskAttendStudentList.getStatus() == AsyncTask.Status.RUNNING) {
                _aSyncTaskAttendStudentList.cancel(true);
                _aSyncTaskAttendStudentList = null;
            }

        }

        if (_aSyncTaskAttendSave != null)
        {
            if (_aSyncTaskAttendSave.getStatus() == AsyncTask.Status.RUNNING) {
                _aSyncTaskAttendSave.cancel(true);
                _aSyncTaskAttendSave = null;
            }

        }

        if (_aSyncTaskAttendSendMsg != null)
        {
            if (_aSyncTaskAttendSendMsg.getStatus() == AsyncTask.Status.RUNNING) {
                _aSyncTaskAttendSendMsg.cancel(true);
                _aSyncTaskAttendSendMsg = null;
            }

        }

        // Closes any progress dialog still showing as the view goes away.
        if(_progressdlg != null && _progressdlg.isShowing()){
            _progressdlg.dismiss();
        }

        super.onDestroyView();
    }

    @Override
    public void networkConnect() {

    }

    @Override
    public void networkConnect(String type) {
        // Each call starts a new task, because an AsyncTask instance can execute only once; an
        // unknown key is ignored.
        if(type.equals(BASIC_CODE)){
            _aSyncTaskAttendJobList = new ASyncTaskAttendJobList();
            _aSyncTaskAttendJobList.execute(Global.MY_ATTEND_BASIC_CODE_JOB_ID);
        }else if(type.equals(DEPT_LIST)){
            _aSyncTaskAttendDeptList = new ASyncTaskAttendDeptList();
            _aSyncTaskAttendDeptList.execute(Global.NOTICE_JOB_LIST_JOB_ID);

        }else if(type.equals(CLASS_LIST)){
            _aSyncTaskAttendClassList = new ASyncTaskAttendClassList();
            _aSyncTaskAttendClassList.execute(Global.MY_ATTEND_CLASS_LIST_JOB_ID);

        }else if(type.equals(PERIOD_LIST)){
            _aSyncTaskAttendPeriodList = new ASyncTaskAttendPeriodList();
            _aSyncTaskAttendPeriodList.execute(Global.MY_ATTEND_PERIOD_LIST_JOB_ID);

        }else if(type.equals(STUDENT_LIST)){
            _aSyncTaskAttendStudentList = new ASyncTaskAttendStudentList();
            _aSyncTaskAttendStudentList.execute(Global.MY_ATTEND_STUDENT_LIST_JOB_ID);
        }

    }

    private Boolean isToday(){

        // Compares DateUtil's today string with the selected date built in the same form as the
        // requests.
        String today = DateUtil.getTodayWithAttend();
        String selectDate = String.valueOf(_year) + DateUtil.getMonth(String.valueOf(_month)) + DateUtil.getDay(String.valueOf(_day));

        return today.equals(selectDate) ? true : false;
    }

    /**
     * Public entry so the host can ask whether leaving would discard changes.
     */
    public Boolean isSaveCheck(){
        return isSaveData();
    }

    public void onBackPressed() {

        // Must be called by the host; the activity finishes at once when nothing is unsaved, or
        // after the alert's cancel button.
        if(!isSaveData()){
            showSaveAlert(getString(R.string.my_attend_not_save_notice), new Runnable() {
                @Override
                public void run() {
                    getActivity().finish();
                }
            });
        }else {
            getActivity().finish();
        }

    }

    // 출석 상태 코드 및 상세 구분 불러오기
    private class ASyncTaskAttendJobList extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            // Stays null when the request throws IOException, which onPostExecute reports with a
            // retry toast.
            String response = null;

            try {

                JSONObject sendParam = new JSONObject();
                // Status and detail codes are requested for the current department.
                sendParam.put("acad_cd", _acad_cd);

                String job_id = params[0];

                // The response string is either Global.SERVER_FAIL, Global.NETWORK_FAIL or the
                // JSON body.
                response = HttpUtil.connection(job_id, sendParam, _activity);

            } catch (IOException e) {
                e.printStackTrace();
            }

            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // A null or empty response shows the retry toast.
            if(result != null && !result.equals("")){
                if(result.equals(Global.SERVER_FAIL))
                {

                }else if(result.equals(Global.NETWORK_FAIL))
                {
                    // On a network failure the retry dialog is shown, as for the list requests.
                    // On a server failure nothing changes: status
                    // and detail lists keep their previous contents, or stay null before the first
                    // success.
                    new DialogActivity(9996, _networkHandle, "BASIC_CODE").show(getActivity().getSupportFragmentManager(), "network_fail_dialog");
                }
                else
                {
                    try {

                        // Parses the body into the status list and the detail list.
                        JSONParser parser = new JSONParser();
                        JSONObject obj = (JSONObject) parser.parse(result);

                        JSONArray absn_list = JsonUtil.getJSONArray(obj, "absn_list");
                        JSONArray absn_detail_list = JsonUtil.getJSONArray(obj, "absn_detail_list");

                        String result_message = JsonUtil.getObject(obj, "result_message");
                        String result_code = JsonUtil.getObject(obj, "result_code");
                        CommonUtil.common_code_result(result_code,result_message,getActivity());

                        // The groups are recreated on each response, so reloading does not
                        // duplicate entries.
                        _arr_cd_01 = new ArrayList<JSONObject>();
                        _arr_cd_02 = new ArrayList<JSONObject>();
                        _arr_cd_03 = new ArrayList<JSONObject>();
                        _arr_cd_04 = new ArrayList<JSONObject>();

                        // 기본 출결사유 텍스트 설정(출석, 결석, 지각, 조퇴)
                        _msg_format_list = new ArrayList<HashMap<String,String>>();

                        // The four templates are fixed here and do not come from the response;
                        // "$NAME$" is replaced with the student's name.
                        HashMap<String, String> hash = new HashMap<String, String>();
                        hash.put("send_cont", "$NAME$학생이 출석하였습니다.");
                        hash.put("attend_cd", "01");

                        HashMap<String, String> hash2 = new HashMap<String, String>();
                        hash2.put("send_cont", "$NAME$학생이 결석하였습니다.");
                        hash2.put("attend_cd", "02");

                        HashMap<String, String> hash3 = new HashMap<String, String>();
                        hash3.put("send_cont", "$NAME$학생이 지각하였습니다.");
                        hash3.put("attend_cd", "03");

                        HashMap<String, String> hash4 = new HashMap<String, String>();
                        hash4.put("send_cont", "$NAME$학생이 조퇴하였습니다.");
                        hash4.put("attend_cd", "04");

                        _msg_format_list.add(hash);
                        _msg_format_list.add(hash2);
                        _msg_format_list.add(hash3);
                        _msg_format_list.add(hash4);

                        // 출석 상태 변경 상세 구분
                        for(Iterator iterator = absn_detail_list.iterator(); iterator.hasNext();)
                        {
                            // Details whose upper_cd is not "01" to "04" are dropped.
                            JSONObject jsonObj = (JSONObject) iterator.next();
                            String upper_cd = JsonUtil.getObject(jsonObj, "upper_cd");

                            if(upper_cd.equals("01")){ // 출석
                                _arr_cd_01.add(jsonObj);
                            }else if(upper_cd.equals("02")){ // 결석

                                _arr_cd_02.add(jsonObj);
                            }else if(upper_cd.equals("03")){ // 지각

                                _arr_cd_03.add(jsonObj);
                            }else if(upper_cd.equals("04")){ // 조퇴

                                _arr_cd_04.add(jsonObj);
                            }

                        }

                        // 출석 상태 리스트
                        _arrAttend = new ArrayList<Attend>();

                        // 초기값 선택
                        Attend att = new Attend();
                        // Placeholder at position 0; its "00" code is what attendSave rejects and
                        // what isSaveData uses for an empty status.
                        att.cd = "00";
                        att.cd_nm = "선택";
                        _arrAttend.add(att);

                        // 출석 상태 데이터 셋팅
                        for(Iterator iterator = absn_list.iterator(); iterator.hasNext();)
                        {
                            // Statuses are appended in response order after the placeholder.
                            JSONObject jsonObj = (JSONObject) iterator.next();

                            String cd_nm = JsonUtil.getObject(jsonObj,"cd_nm");
                            String cd = JsonUtil.getObject(jsonObj,"cd");

                            Attend attend = new Attend();
                            attend.cd = cd;
                            attend.cd_nm = cd_nm;

                            _arrAttend.add(attend);

                        }

                    } catch (ParseException e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.network_retry_msg), Toast.LENGTH_SHORT).show();
                    }

                }
            }else{
                Toast.makeText(getActivity().getApplicationContext(), getString(R.string.network_retry_msg), Toast.LENGTH_SHORT).show();
            }

        }
    }

    // 학과 리스트 불러오기
    private class ASyncTaskAttendDeptList extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            // Non-cancelable, so the screen is blocked until the response is handled.
            _progressdlg = new ProgressDialog(_activity);
            _progressdlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            _progressdlg.setMessage("Loading");
            _progressdlg.setCancelable(false);
            _progressdlg.show();

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            String response = null;

            try {

                // The department list request sends no parameters.
                JSONObject sendParam = new JSONObject();

                String job_id = params[0];

                response = HttpUtil.connection(job_id, sendParam, _activity);

            } catch (IOException e) {
                e.printStackTrace();
            }

            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            _progressdlg.dismiss();

            if(result != null && !result.equals("")){

                if(result.equals(Global.SERVER_FAIL))
                {
                    // Server failure shows a dialog without retry.
                    new DialogActivity(98).show(getActivity().getSupportFragmentManager(), "server_fail_dialog");
                }else if(result.equals(Global.NETWORK_FAIL))
                {
                    // Network failure offers a retry that calls networkConnect with DEPT_LIST.
                    new DialogActivity(9996, _networkHandle, "DEPT_LIST").show(getActivity().getSupportFragmentManager(), "network_fail_dialog");

                }
                else
                {
                    try {

                        JSONParser parser = new JSONParser();
                        JSONObject obj = (JSONObject) parser.parse(result);

                        JSONArray jsonArr = JsonUtil.getJSONArray(obj, "list");

                        // A response without a list changes nothing.
                        if(jsonArr != null){

                            String result_code = JsonUtil.getObject(obj, "result_code");
                            String result_message = JsonUtil.getObject(obj, "result_message");

                            CommonUtil.common_code_result(result_code,result_message,getActivity());

                            final ArrayList<Dept> dept_list = new ArrayList<Dept>();

                            // Placeholder at position 0 whose selection runs attendInit.
                            Dept dept = new Dept();
                            dept.dept_cd = "00";
                            dept.dept_fnm = "선택";
                            dept_list.add(dept);

                            if(jsonArr.size() > 0){

                                // 학과 데이터 셋팅
                                for(Iterator iterator = jsonArr.iterator(); iterator.hasNext();)
                                {
                                    JSONObject jsonObj = (JSONObject) iterator.next();

                                    String dept_cd = JsonUtil.getObject(jsonObj, "dept_cd");
                                    String dept_fnm = JsonUtil.getObject(jsonObj, "dept_fnm");

                                    // Keeps the text after the last ">", so a path "A>B>C" becomes
                                    // "C"; a name without ">" is kept whole.
                                    String[] dept_arr = dept_fnm.split(">"); // 마지막 학과명만 사용
                                    if(dept_arr.length > 0){
                                        dept_fnm = dept_arr[dept_arr.length-1];
                                    }

                                    Dept d = new Dept();
                                    d.dept_cd = dept_cd;
                                    d.dept_fnm = dept_fnm;

                                    dept_list.add(d);

                                }

                                _spn_choose_job.setEnabled(true);
                                final AttendDeptSpinnerAdapter adapter = new AttendDeptSpinnerAdapter(_activity, dept_list);
                                _spn_choose_job.setAdapter(adapter);

                                // Selects the first real department, which fires the listener
                                // below and starts the status-code and schedule loads.
                                if(_spn_choose_job.getCount() > 1){
                                    _spn_choose_job.setSelection(1);
                                }

                                // Every department change goes through the unsaved-change check
                                // before anything is cleared or loaded.
                                _spn_choose_job.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {

                                        final int pos = position;

                                        // With unsaved rows, the change happens only if the
                                        // alert's cancel button is pressed.
                                        if(!isSaveData()){
                                            showSaveAlert(getString(R.string.my_attend_not_save_notice), new Runnable() {
                                                @Override
                                                public void run() {
                                                    if(pos == 0){
                                                        attendInit();
                                                    }else {
                                                        Dept dept = (Dept)adapter.getItem(pos);
                                                        _acad_cd = dept.dept_cd;

                                                        // 출석사항 기본 문구 조회
                                                        networkConnect(BASIC_CODE);

                                                        networkConnect(CLASS_LIST);
                                                    }

                                                }
                                            });
                                        }else {
                                            // Placeholder clears the screen; a department stores
                                            // its code and requests status codes and then
                                            // schedules.
                                            if(position == 0){
                                                attendInit();
                                            }
                                            else {
                                                Dept dept = (Dept)adapter.getItem(position);
                                                _acad_cd = dept.dept_cd;
                                                networkConnect(BASIC_CODE);
                                                networkConnect(CLASS_LIST);
                                            }
                                        }


                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {
                                    }
                                });

                            }else {
                                // An empty department list leaves the spinner disabled and resets
                                // the screen.
                                attendInit();
                            }

                        }

                    } catch (ParseException e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.network_retry_msg), Toast.LENGTH_SHORT).show();
                    }

                }
            }else{
                Toast.makeText(getActivity().getApplicationContext(), getString(R.string.network_retry_msg), Toast.LENGTH_SHORT).show();
            }

        }
    }

    // 시간표 리스트 불러오기
    private class ASyncTaskAttendClassList extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            _progressdlg = new ProgressDialog(_activity);
            _progressdlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            _progressdlg.setMessage("Loading");
            _progressdlg.setCancelable(false);
            _progressdlg.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            String response = null;

            try {

                // Schedules are requested for the current department and selected date.
                String date = String.valueOf(_year) +  DateUtil.getMonth(String.valueOf(_month)) + DateUtil.getDay(String.valueOf(_day));

                JSONObject sendParam = new JSONObject();
                sendParam.put("acad_cd", _acad_cd);
                sendParam.put("lsn_dt", date);

                String job_id = params[0];

                response = HttpUtil.connection(job_id, sendParam, _activity);

            } catch (IOException e) {
                e.printStackTrace();
            }

            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            _progressdlg.dismiss();

            // Enabled even when the request fails.
            _spn_choose_schedule.setEnabled(true);

            if(result != null && !result.equals("")){
                if(result.equals(Global.SERVER_FAIL))
                {
                    new DialogActivity(98).show(getActivity().getSupportFragmentManager(), "server_fail_dialog");
                }else if(result.equals(Global.NETWORK_FAIL))
                {
                    new DialogActivity(9996, _networkHandle, "CLASS_LIST").show(getActivity().getSupportFragmentManager(), "network_fail_dialog");
                }
                else
                {
                    try {

                        JSONParser parser = new JSONParser();
                        JSONObject obj = (JSONObject) parser.parse(result);

                        JSONArray class_list = JsonUtil.getJSONArray(obj, "schd_list");
                        String result_message = JsonUtil.getObject(obj, "result_message");
                        String result_code = JsonUtil.getObject(obj, "result_code");
                        CommonUtil.common_code_result(result_code,result_message,getActivity());

                        final ArrayList<Attend_Schedule> classList = new ArrayList<Attend_Schedule>();

                        //초기값 선택
                        Attend_Schedule attend = new Attend_Schedule();
                        // Placeholder at position 0; selecting it changes nothing.
                        attend.acad_cd = "00";
                        attend.schd_cd = "0";
                        attend.schd_nm = "선택";
                        attend.time_cnt_basi_cd = "0";
                        classList.add(attend);

                        if(class_list.size() > 0){

                            // 시간표 데이터 셋팅
                            for(Iterator iterator = class_list.iterator(); iterator.hasNext();)
                            {
                                JSONObject jsonObj = (JSONObject) iterator.next();

                                String acad_cd = JsonUtil.getObject(jsonObj, "acad_cd");
                                String schd_cd = JsonUtil.getObject(jsonObj, "schd_cd");
                                String schd_nm = JsonUtil.getObject(jsonObj, "schd_nm");
                                String time_cnt_basi_cd = JsonUtil.getObject(jsonObj, "time_cnt_basi_cd");

                                Attend_Schedule schedule = new Attend_Schedule();
                                schedule.acad_cd = acad_cd;
                                schedule.schd_cd = schd_cd;
                                schedule.schd_nm = schd_nm;
                                schedule.time_cnt_basi_cd = time_cnt_basi_cd;

                                classList.add(schedule);

                            }

                            final AttendClassSpinnerAdapter adapter = new AttendClassSpinnerAdapter(_activity, classList);
                            _spn_choose_schedule.setAdapter(adapter);

                            // A real schedule resets paging to page 1, copies its department,
                            // schedule and period basis codes, and requests periods.
                            _spn_choose_schedule.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {

                                    final int pos = position;

                                    if(!isSaveData()){
                                        showSaveAlert(getString(R.string.my_attend_not_save_notice), new Runnable() {
                                            @Override
                                            public void run() {

                                                // The placeholder is ignored even after the user
                                                // confirms leaving unsaved rows.
                                                if(pos != 0)
                                                {
                                                    _current_page = 1;
                                                    _total_page = 0;

                                                    initLeftButton();
                                                    initRightButton();

                                                    Attend_Schedule job = (Attend_Schedule) adapter.getItem(pos);
                                                    _acad_cd = job.acad_cd;
                                                    _schd_cd = job.schd_cd;
                                                    _time_cnt_basi_cd = job.time_cnt_basi_cd;

                                                    networkConnect(PERIOD_LIST);
                                                }
                                            }
                                        });
                                    }else {
                                        if(position != 0)
                                        {
                                            _current_page = 1;
                                            _total_page = 0;

                                            initLeftButton();
                                            initRightButton();

                                            Attend_Schedule job = (Attend_Schedule) adapter.getItem(pos);
                                            _acad_cd = job.acad_cd;
                                            _schd_cd = job.schd_cd;
                                            _time_cnt_basi_cd = job.time_cnt_basi_cd;

                                            networkConnect(PERIOD_LIST);
                                        }
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {
                                }
                            });

                            // The adapter holds the placeholder plus at least one schedule here,
                            // so this selects the first real schedule.
                            if(adapter.getCount() > 0){
                                _spn_choose_schedule.setSelection(1);
                            }

                        }else {
                            // No schedules: the screen is reset and a toast is shown.
                            attendInit();
                            Toast.makeText(_activity, "시간표 목록이 없습니다.", Toast.LENGTH_SHORT).show();
                        }

                    } catch (ParseException e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.network_retry_msg), Toast.LENGTH_SHORT).show();
                    }

                }

            }else{
                Toast.makeText(getActivity().getApplicationContext(), getString(R.string.network_retry_msg), Toast.LENGTH_SHORT).show();
            }

        }
    }

    // 교시 리스트 불러오기 (학과 정보 및 날짜 정보를 검색해서 교시 데이터를 불러옴)
    private class ASyncTaskAttendPeriodList extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            _progressdlg = new ProgressDialog(_activity);
            _progressdlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            _progressdlg.setMessage("Loading");
            _progressdlg.setCancelable(false);
            _progressdlg.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            String response = null;

            try {

                String date = String.valueOf(_year) +  DateUtil.getMonth(String.valueOf(_month)) + DateUtil.getDay(String.valueOf(_day));

                JSONObject sendParam = new JSONObject();
                sendParam.put("acad_cd", _acad_cd);
                sendParam.put("schd_cd", _schd_cd);
                sendParam.put("lsn_dt", date);
                // Sends the class code of the previously current period, or an empty string when
                // none has been loaded.
                sendParam.put("class_cd", _class_cd);
                sendParam.put("time_cnt_basi_cd", _time_cnt_basi_cd);

                String job_id = params[0];

                response = HttpUtil.connection(job_id, sendParam, _activity);

            } catch (IOException e) {
                e.printStackTrace();
            }

            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            _progressdlg.dismiss();

            _spn_choose_schedule.setEnabled(true);

            if(result != null && !result.equals("")){

                if(result.equals(Global.SERVER_FAIL))
                {
                    new DialogActivity(98).show(getActivity().getSupportFragmentManager(), "server_fail_dialog");
                }else if(result.equals(Global.NETWORK_FAIL))
                {
                    new DialogActivity(9996, _networkHandle, "PERIOD_LIST").show(getActivity().getSupportFragmentManager(), "network_fail_dialog");
                }
                else
                {
                    try {

                        JSONParser parser = new JSONParser();
                        JSONObject obj = (JSONObject) parser.parse(result);

                        JSONArray lttm_list = JsonUtil.getJSONArray(obj, "lttm_list");
                        String result_message = JsonUtil.getObject(obj, "result_message");
                        String result_code = JsonUtil.getObject(obj, "result_code");
                        CommonUtil.common_code_result(result_code,result_message,getActivity());

                        // Every period is one page.
                        int size = lttm_list.size();
                        _total_page = size;

                        LogUtil.d(Global.TAG, "교시목록: " + size);

                        _periodList.clear();
                        _periodTitleList.clear();

                        // Current time as an HHmm number, for example 9:05 gives "0905", which
                        // parses to 905.
                        Calendar cal = Calendar.getInstance();
                        int hh = cal.get(Calendar.HOUR_OF_DAY);
                        int mm = cal.get(Calendar.MINUTE);

                        String hour = String.valueOf(hh);
                        if(hour.length() == 1){
                            hour = "0" + hour;
                        }

                        String min = String.valueOf(mm);
                        if(min.length() == 1){
                            min = "0" + min;
                        }

                        // Compared below with st_tm and end_tm parsed the same way.
                        int currentTime = Integer.parseInt(hour + min);

                        if(size > 0){

                            // Both arrows are switched on here and then corrected by the page
                            // checks below.
                            _btn_left_arrow.setEnabled(true);
                            _btn_right_arrow.setEnabled(true);
                            _img_right_arrow.setImageResource(R.drawable.ico_next_on);

                            for(Iterator iterator = lttm_list.iterator(); iterator.hasNext();)
                            {
                                JSONObject jsonObj = (JSONObject) iterator.next();


                                String title 		= JsonUtil.getObject(jsonObj, "title");
                                String room_full_nm = JsonUtil.getObject(jsonObj, "room_full_nm");
                                String grd_nm 		= JsonUtil.getObject(jsonObj, "grd_nm");
                                String acad_grp_nm 	= JsonUtil.getObject(jsonObj, "acad_grp_nm");
                                String sch_time 	= JsonUtil.getObject(jsonObj, "sch_time");
                                String lecturer_seq = JsonUtil.getObject(jsonObj, "lecturer_seq");
                                String lecturer_nm 	= JsonUtil.getObject(jsonObj, "lecturer_nm");
                                String lecturer 	= JsonUtil.getObject(jsonObj, "lecturer");
                                String lec_room 	= JsonUtil.getObject(jsonObj, "lec_room");
                                String multi_cnt 	= JsonUtil.getObject(jsonObj, "multi_cnt");
                                String acad_cd 		= JsonUtil.getObject(jsonObj, "acad_cd");
                                String schd_cd 		= JsonUtil.getObject(jsonObj, "schd_cd");

                                String lttm_cd 		= JsonUtil.getObject(jsonObj, "lttm_cd");
                                String lttm_nm 		= JsonUtil.getObject(jsonObj, "lttm_nm");

                                String room_cd 		= JsonUtil.getObject(jsonObj, "room_cd");
                                String lsn_dt 		= JsonUtil.getObject(jsonObj, "lsn_dt");
                                String upper_cors_nm= JsonUtil.getObject(jsonObj, "upper_cors_nm");
                                String class_cd 	= JsonUtil.getObject(jsonObj, "class_cd");
                                String class_nm 	= JsonUtil.getObject(jsonObj, "class_nm");
                                String cors_cd 		= JsonUtil.getObject(jsonObj, "cors_cd");
                                String cors_nm 		= JsonUtil.getObject(jsonObj, "cors_nm");

                                String wday_cd 		= JsonUtil.getObject(jsonObj, "wday_cd");
                                String wday_nm 		= JsonUtil.getObject(jsonObj, "wday_nm");
                                String sub_lec_yn 	= JsonUtil.getObject(jsonObj, "sub_lec_yn");
                                String hap_yn 		= JsonUtil.getObject(jsonObj, "hap_yn");

                                Attend_Period period = new Attend_Period();
                                period.title 		= title;
                                period.room_full_nm = room_full_nm;
                                period.grd_nm 		= grd_nm;
                                period.acad_grp_nm 	= acad_grp_nm;
                                period.sch_time 	= sch_time;
                                period.lecturer 	= lecturer;
                                period.lecturer_seq = lecturer_seq;
                                period.lecturer_nm 	= lecturer_nm;
                                period.lec_room 	= lec_room;
                                period.multi_cnt 	= multi_cnt;
                                period.acad_cd 		= acad_cd;
                                period.schd_cd 		= schd_cd;
                                period.lttm_cd 		= lttm_cd;
                                period.lttm_nm 		= lttm_nm;
                                period.room_cd 		= room_cd;
                                period.lsn_dt 		= lsn_dt;
                                period.upper_cors_nm = upper_cors_nm;
                                period.class_cd 	= class_cd;
                                period.class_nm 	= class_nm;
                                period.cors_cd 		= cors_cd;
                                period.cors_nm 		= cors_nm;
                                period.wday_cd 		= wday_cd;
                                period.wday_nm 		= wday_nm;
                                period.sub_lec_yn 	= sub_lec_yn;
                                period.hap_yn 		= hap_yn;

                                // sub_lec_yn "Y" with hap_yn "N" or empty gives "대강", hap_yn "Y"
                                // with sub_lec_yn empty or "N" gives "합반", both "Y" gives "합반/대강",
                                // and any other pair gives an empty type; case is ignored except
                                // for emptiness.
                                String type = "";
                                if(sub_lec_yn.toUpperCase().equals("Y") && hap_yn.toUpperCase().equals("N"))
                                {
                                    type = "대강";

                                }else if(sub_lec_yn.toUpperCase().equals("Y") && hap_yn.isEmpty())
                                {
                                    type = "대강";
                                }
                                else if(hap_yn.toUpperCase().equals("Y") && sub_lec_yn.isEmpty())
                                {
                                    type = "합반";

                                }else if(hap_yn.toUpperCase().equals("Y") && sub_lec_yn.toUpperCase().equals("N"))
                                {
                                    type = "합반";

                                }else if(hap_yn.toUpperCase().equals("Y") && sub_lec_yn.toUpperCase().equals("Y")){
                                    type = "합반/대강";

                                }

                                period.type 	= type;
                                _periodList.add(period);

                                // Chooser entry of lecturer name, class name and title on two
                                // lines.
                                _periodTitleList.add(lecturer_nm + " / " + class_nm + "\n" + title);
                            }

                            // Only for today's date, picks the page of the period in progress,
                            // else the last finished one; for example at 1030 with periods
                            // 0900-1000, 1000-1100 and 1100-1200 page 2 is chosen.
                            int currentIndex = 0;
                            for(Iterator iterator = lttm_list.iterator(); iterator.hasNext();) {

                                JSONObject jsonObj = (JSONObject) iterator.next();

                                // On any other date _current_page keeps its value, which a
                                // schedule selection sets to 1.
                                if(isToday()){
                                    String st_tm 	= JsonUtil.getObject(jsonObj, "st_tm");
                                    String end_tm 	= JsonUtil.getObject(jsonObj, "end_tm");

                                    LogUtil.d(Global.TAG,"currentTime : " + currentTime + ", st_tm : " + st_tm + ", end_tm : " + end_tm );

                                    int strt_tm = 0;
                                    int ed_tm = 0;

                                    if(!st_tm.isEmpty()){
                                        strt_tm = Integer.parseInt(st_tm);
                                    }
                                    if(!end_tm.isEmpty()){
                                        ed_tm = Integer.parseInt(end_tm);
                                    }

                                    // The comparisons are strict, so a time equal to a start or
                                    // end time counts as neither finished nor in progress.
                                    if((currentTime > strt_tm)&&(currentTime > ed_tm)){//오늘의 강의 완료
                                        _current_page = currentIndex + 1;
                                    }
                                    else if((currentTime > strt_tm)&&(ed_tm > currentTime)){//오늘의 강의 진행 중

                                        _current_page = currentIndex + 1;
                                        break;
                                    }
                                }

                                currentIndex++;
                            }

                            LogUtil.d(Global.TAG, "_current_page > " + _current_page);

                            // Converts the 1-based page to an index.
                            int index = 0;
                            if(_current_page > 0){
                                index = _current_page - 1;
                            }


                            // Page 1 turns off the left arrow and page _total_page the right one;
                            // a single period turns off both.
                            if(_current_page == 1){
                                initLeftButton();
                                if(_current_page == _total_page){
                                    initRightButton();
                                }else {
                                    enableRightButton();
                                }
                            }else {
                                if(_current_page == _total_page){
                                    enableLeftButton();
                                    initRightButton();
                                }else {
                                    enableLeftButton();
                                    enableRightButton();
                                }
                            }

                            // Shows the chosen period and copies its identifiers, as setCourseData
                            // does, before loading its students.
                            Attend_Period prd = _periodList.get(index);

                            _tv_grade_name.setText(prd.class_nm);
                            _tv_class_name.setText(prd.title.replace("\n", " "));
                            _tv_place_name.setText(prd.room_full_nm);

                            _acad_cd = prd.acad_cd;
                            _class_cd = prd.class_cd;
                            _schd_cd = prd.schd_cd;
                            _cors_cd 	= prd.cors_cd;
                            _lecturer 	= prd.lecturer;
                            _lecturer_seq = prd.lecturer_seq;
                            _lttm_cd 	= prd.lttm_cd;
                            _wday_cd	= prd.wday_cd;
                            _lec_room	= prd.lec_room;
                            _mul_lec_cnt = prd.multi_cnt;

                            // 선택된 교시의 학생 데이터 로딩
                            networkConnect(STUDENT_LIST);

                        }else {
                            // No periods: the screen is reset and a toast is shown.
                            attendInit();
                            Toast.makeText(_activity, "교시 목록이 없습니다.", Toast.LENGTH_SHORT).show();
                        }

                    }catch (ParseException e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.network_retry_msg), Toast.LENGTH_SHORT).show();
                    }

                }

            }else{
                Toast.makeText(getActivity().getApplicationContext(), getString(R.string.network_retry_msg), Toast.LENGTH_SHORT).show();
            }

        }
    }

    // 출석할 학생 리스트 불러오기
    private class ASyncTaskAttendStudentList extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

            // Cleared before the rows are built so the automatic callbacks during construction are
            // not treated as edits.
            _is_spinner_init = false;
            _is_spinner_detail_init = false;

            // Unchecking a checked toggle resets the current rows to the placeholder before they
            // are replaced.
            _chk_all_attend.setChecked(false);

            _progressdlg = new ProgressDialog(_activity);
            _progressdlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            _progressdlg.setMessage("Loading");
            _progressdlg.setCancelable(false);
            _progressdlg.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            String response = null;

            try {

                String date = String.valueOf(_year) +  DateUtil.getMonth(String.valueOf(_month)) + DateUtil.getDay(String.valueOf(_day));

                JSONObject sendParam = new JSONObject();
                // The student request uses the current period's identifiers and the selected date.
                sendParam.put("acad_cd", _acad_cd);
                sendParam.put("class_cd", _class_cd);
                sendParam.put("absn_dt", date);
                sendParam.put("schd_cd", _schd_cd);
                sendParam.put("cors_cd", _cors_cd);
                sendParam.put("lecturer_seq", _lecturer_seq);
                sendParam.put("lttm_cd", _lttm_cd);
                sendParam.put("wday_cd", _wday_cd);
                sendParam.put("lec_room", _lec_room);

                String job_id = params[0];

                response = HttpUtil.connection(job_id, sendParam, _activity);

            } catch (IOException e) {
                e.printStackTrace();
            }

            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            _progressdlg.dismiss();

            _spn_choose_schedule.setEnabled(true);

            if(result != null && !result.equals("")){

                if(result.equals(Global.SERVER_FAIL))
                {
                    new DialogActivity(98).show(getActivity().getSupportFragmentManager(), "server_fail_dialog");
                }else if(result.equals(Global.NETWORK_FAIL))
                {
                    // Network failure offers a retry through the STUDENT_LIST key.
                    new DialogActivity(9996, _networkHandle, "STUDENT_LIST").show(getActivity().getSupportFragmentManager(), "server_fail_dialog");
                }
                else
                {
                    try {

                        JSONParser parser = new JSONParser();
                        JSONObject obj = (JSONObject) parser.parse(result);

                        JSONArray std_list = JsonUtil.getJSONArray(obj, "std_list");
                        String result_message = JsonUtil.getObject(obj, "result_message");
                        String result_code = JsonUtil.getObject(obj, "result_code");
                        CommonUtil.common_code_result(result_code,result_message,getActivity());

                        // Old rows are removed before the new ones are added.
                        _ll_attend_list.removeAllViews();

                        int size = std_list.size();

                        // Arrays are sized before addAttendItem fills them by index.
                        _spinner_is_attend_array = new Spinner[size];
                        _spinner_attend_detail_array = new Spinner[size];
                        _tv_attend_reason_array = new TextView[size];

                        // Both lists must be empty because addAttendItem adds each reason at its
                        // row index in order.
                        _std_json_list.clear();
                        _arr_input.clear();

                        LogUtil.d(Global.TAG, "student list size > " + size + ", _arr_input.size() > " + _arr_input.size());

                        if(size > 0){

                            _tv_no_std.setVisibility(View.GONE);

                            int index = 0;

                            // 학생 데이터 셋팅
                            for(Iterator iterator = std_list.iterator(); iterator.hasNext();)
                            {
                                JSONObject jsonObj = (JSONObject) iterator.next();

                                _std_json_list.add(jsonObj);

                                addAttendItem(jsonObj, index, size);

                                index++;
                            }

                        }else {
                            // No students: the arrays are set to null, saving is disabled and the
                            // empty-list text is shown.
                            disableSaveButton();

                            _spinner_is_attend_array = null;
                            _spinner_attend_detail_array = null;
                            _tv_attend_reason_array = null;
                            _std_json_list.clear();
                            _arr_input.clear();
                            _tv_no_std.setVisibility(View.VISIBLE);
                        }

                    }catch (ParseException e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.network_retry_msg), Toast.LENGTH_SHORT).show();
                    }
                }

            }else{
                Toast.makeText(getActivity().getApplicationContext(), getString(R.string.network_retry_msg), Toast.LENGTH_SHORT).show();
            }

        }
    }

    // 출석여부 저장하기
    private class ASyncTaskAttendSave extends AsyncTask<ArrayList<HashMap<String,String>>, Void, String> {

        /**
         * True for a reset request; it only changes the success message.
         */
        private Boolean _isInit;

        private ASyncTaskAttendSave(Boolean isInit){
            _isInit = isInit;
        }

        @Override
        protected void onPreExecute() {
            _progressdlg = new ProgressDialog(_activity);
            _progressdlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            _progressdlg.setMessage("Loading");
            _progressdlg.setCancelable(false);
            _progressdlg.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(ArrayList<HashMap<String,String>>... params) {

            String response = null;

            try {

                JSONObject sendParam = new JSONObject();
                // All rows are sent as one list under attend_list.
                sendParam.put("attend_list", params[0]);

                String job_id = Global.MY_ATTEND_SAVE_JOB_ID;

                response = HttpUtil.connection(job_id, sendParam, _activity);

            } catch (IOException e) {
                e.printStackTrace();
            }

            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            _progressdlg.dismiss();

            if(result != null && !result.equals("")){

                if(result.equals(Global.SERVER_FAIL))
                {
                    new DialogActivity(98).show(getActivity().getSupportFragmentManager(), "server_fail_dialog");
                }else if(result.equals(Global.NETWORK_FAIL))
                {
                    Toast.makeText(getActivity().getApplicationContext(),getString(R.string.network_retry_msg),Toast.LENGTH_SHORT).show();
                }
                else
                {
                    try {

                        JSONParser parser = new JSONParser();
                        JSONObject obj = (JSONObject) parser.parse(result);
                        String result_message = JsonUtil.getObject(obj, "result_message");
                        String result_code = JsonUtil.getObject(obj, "result_code");
                        CommonUtil.common_code_result(result_code,result_message,getActivity());

                        // On code "0000" the flags are reset and students are reloaded, so the
                        // server values again match the rows and isSaveData finds nothing unsaved.
                        if(result_code.equals("0000")){

                            _isSave = true;
                            _is_spinner_init = false;
                            _is_spinner_detail_init = false;

                            if(_isInit){
                                Toast.makeText(_activity, "초기화 하였습니다.", Toast.LENGTH_SHORT).show();
                            }else {
                                Toast.makeText(_activity, "저장 하였습니다.", Toast.LENGTH_SHORT).show();
                            }

                            networkConnect(STUDENT_LIST);

                        }else {
                            // Any other code keeps the rows and reports failure.
                            Toast.makeText(_activity, "실패하였습니다.\n다시 시도해 주십시오.", Toast.LENGTH_SHORT).show();
                        }

                    }catch (ParseException e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.network_retry_msg), Toast.LENGTH_SHORT).show();
                    }

                }

            }else{
                Toast.makeText(getActivity().getApplicationContext(), getString(R.string.network_retry_msg), Toast.LENGTH_SHORT).show();
            }

        }
    }

    // 메시지 보내기 네트워크
    private class ASyncTaskAttendSendMsg extends AsyncTask<ArrayList<HashMap<String,String>>, Void, String> {

        @Override
        protected void onPreExecute() {
            _progressdlg = new ProgressDialog(_activity);
            _progressdlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            _progressdlg.setMessage("Loading");
            _progressdlg.setCancelable(false);
            _progressdlg.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(ArrayList<HashMap<String,String>>... params) {

            String response = null;

            try {

                JSONObject sendParam = new JSONObject();
                // The message request also carries the current department code.
                sendParam.put("acad_cd", _acad_cd);
                sendParam.put("message_list", params[0]);

                String job_id = Global.MY_ATTEND_SEND_MSG_JOB_ID;

                response = HttpUtil.connection(job_id, sendParam, _activity);

            } catch (IOException e) {
                e.printStackTrace();
            }

            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            _progressdlg.dismiss();

            if(result != null && !result.equals("")){

                if(result.equals(Global.SERVER_FAIL))
                {
                    new DialogActivity(98).show(getActivity().getSupportFragmentManager(), "server_fail_dialog");
                }else if(result.equals(Global.NETWORK_FAIL))
                {
                    Toast.makeText(getActivity().getApplicationContext(),getString(R.string.network_retry_msg),Toast.LENGTH_SHORT).show();
                }
                else
                {
                    try {

                        JSONParser parser = new JSONParser();
                        JSONObject obj = (JSONObject) parser.parse(result);
                        String result_message = JsonUtil.getObject(obj, "result_message");
                        String result_code = JsonUtil.getObject(obj, "result_code");
                        CommonUtil.common_code_result(result_code,result_message,getActivity());

                        // Code "0000" means the message was accepted; any other code shows a retry
                        // message.
                        if(result_code.equals("0000")){

                            Toast.makeText(_activity, "전송 하였습니다.", Toast.LENGTH_SHORT).show();

                        }else {
                            Toast.makeText(_activity, "출결메시지를 보내지 못했습니다.\n다시 시도해 주세요", Toast.LENGTH_SHORT).show();
                        }

                    }catch (ParseException e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.network_retry_msg), Toast.LENGTH_SHORT).show();
                    }

                }

            }else{
                Toast.makeText(getActivity().getApplicationContext(), getString(R.string.network_retry_msg), Toast.LENGTH_SHORT).show();
            }

        }
    }
}
