/*
 * Runs a four-step course registration and payment screen inside one layout, switching between
 * step panels by visibility. On create it loads the email-domain, grade and refund-bank lists into
 * spinners, each led by a placeholder entry. Step 1 validates the applicant form. Step 2 fetches
 * the classes of the online application, and its list adapter is handed this activity as
 * CourseSelectListener, which keeps the picks in _selectList. Step 3 sums the chosen fees, and a
 * payment button serialises the form and selection with Gson for a web view started for result,
 * whose returned status fills a success or failure panel of step 4. Network work runs in three
 * AsyncTask subclasses that share one progress dialog field and report failures through
 * DialogActivity, and the school search runs from its own dialog.
 */
package com.lorritia.smartnotice.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorritia.smartnotice.R;
import com.lorritia.smartnotice.adapter.AcademyListPopupExpandableAdapter;
import com.lorritia.smartnotice.adapter.AcademyReqCourseExpandableAdapter;
import com.lorritia.smartnotice.adapter.SNBankSpinnerAdapter;
import com.lorritia.smartnotice.adapter.SNEmailSpinnerAdapter;
import com.lorritia.smartnotice.adapter.SNGradeSpinnerAdapter;
import com.lorritia.smartnotice.adapter.SchoolListBaseAdapter;
import com.lorritia.smartnotice.bean.Bank;
import com.lorritia.smartnotice.bean.CourseInfo;
import com.lorritia.smartnotice.bean.CourseInfoApplInfo;
import com.lorritia.smartnotice.bean.EmailDomain;
import com.lorritia.smartnotice.bean.Grade;
import com.lorritia.smartnotice.bean.PopupCourse;
import com.lorritia.smartnotice.bean.School;
import com.lorritia.smartnotice.common.Global;
import com.lorritia.smartnotice.interfaces.CourseSelectListener;
import com.lorritia.smartnotice.interfaces.IFNetworkHandle;
import com.lorritia.smartnotice.net.HttpUtil;
import com.lorritia.smartnotice.util.CommonUtil;
import com.lorritia.smartnotice.util.DateUtil;
import com.lorritia.smartnotice.util.JsonUtil;
import com.lorritia.smartnotice.util.LogUtil;
import com.lorritia.smartnotice.util.PrefUtil;
import com.lorritia.smartnotice.view.DialogActivity;

import java.io.IOException;
import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Implements its own click, editor-action, spinner-selection and network-retry interfaces. It also
 * passes itself to the step-2 list adapter under the CourseSelectListener type.
 */
public class RegisterPopupActivity extends FragmentActivity implements OnClickListener, IFNetworkHandle, CourseSelectListener, OnItemSelectedListener, OnEditorActionListener {

    /**
     * One field per request kind. networkConnect(String) replaces the matching field with a new
     * task on every call, because an AsyncTask instance can be executed only once. onDestroy
     * cancels whichever of them is still running.
     */
    private ASyncTaskPoupCourseList _aSyncTaskPoupCourseList;
    private ASyncTaskSchoolList _aSyncTaskSchoolList;
    private ASyncTaskGetEmailDomainList _aSyncTaskGetEmailDomainList;

    /**
     * Same object as this, kept so inner tasks, listeners and dialogs can use the activity as a
     * Context without writing the outer-class qualifier.
     */
    private Activity _activity;

    /**
     * Adapter of the step-2 class list. It is null until the first non-empty course response.
     * selectCourse and removeCourse call notifyDataSetChanged on it, so they rely on that list
     * having been shown.
     */
    private AcademyListPopupExpandableAdapter _adapter;
    /**
     * Shared by all three tasks. Each onPreExecute replaces it with a new dialog, and each
     * onPostExecute dismisses whatever dialog it holds at that moment. onStop and onResume also
     * close it.
     */
    private ProgressDialog _progressDialog;
    /**
     * Both this field and _networkHandle hold this activity. They are stored under their interface
     * types so that inner classes can hand the activity to the list adapter and to the
     * network-failure dialogs.
     */
    private CourseSelectListener _courseSelectListener;
    private IFNetworkHandle _networkHandle;
    private InputMethodManager _inputManager;
    /**
     * Filled from the launching Intent in onCreate. getStringExtra yields null when an extra is
     * absent. _online_aply_seq is sent with the class-list request, and _acad_cd goes into the
     * payment request's appl_info.
     */
    private String _online_aply_seq;
    private String _acad_cd;

    /**
     * Tap targets of the three collapsible sections of step 1. onClick toggles the matching body
     * panels and swaps the open/close icon.
     */
    private LinearLayout _ll_title_1;
    private LinearLayout _ll_title_2;
    private LinearLayout _ll_title_3;

    private LinearLayout _ll_1step_1;
    private LinearLayout _ll_1step_2;
    private LinearLayout _ll_1step_3_1;
    private LinearLayout _ll_1step_3_2;

    private ImageView _img_open_close_status_01;
    private ImageView _img_open_close_status_02;
    private ImageView _img_open_close_status_03;

    /**
     * Scroll container of step 1. scrollToView scrolls it to bring the parent-information title
     * into view after an email domain is picked.
     */
    private ScrollView _scroll_1step;
    private ExpandableListView _expandableListView;
    /**
     * Grouped data for the step-2 list. _groupList holds one aply_grp_nm per run of equal names,
     * and _childList holds the courses of that run at the same index. Both lists are cleared and
     * refilled in place on each course response.
     */
    private ArrayList<String> _groupList;
    private ArrayList<ArrayList<PopupCourse>> _childList;

    /**
     * Step indicators along the top. The current step is drawn with the step_title colours and
     * earlier steps with the after_step colours. _ll_1step to _ll_4step are the matching panels,
     * and each step transition makes one panel visible and hides the rest.
     */
    private TextView _tv_1step;
    private TextView _tv_2step;
    private TextView _tv_3step;
    private TextView _tv_4step;
    private LinearLayout _ll_1step;
    private LinearLayout _ll_2step;
    private LinearLayout _ll_3step;
    private LinearLayout _ll_4step;
    private ExpandableListView _expListView_3step_list;
    private TextView _tv_3step_total_amount;

    /**
     * Payment buttons of step 3. Each one first checks for a rooted device, then starts the
     * payment web view with its own method.
     */
    private Button _btn_virtual_account;
    private Button _btn_creditcard;

    /**
     * Card result panels and their confirm buttons. Confirming a success leaves for the inquiry
     * page of the register pager, and confirming a failure goes back to step 1.
     */
    private Button _btn_register_result_confirm;
    private Button _btn_register_result_fail_confirm;
    private LinearLayout _ll_result_success;
    private LinearLayout _ll_result_fail;

    /**
     * Virtual-account result panels. They show the deposit deadline, the account and a bank logo
     * on success, or an error code and message on failure or cancel.
     */
    private LinearLayout _ll_virtual_account;
    private LinearLayout _ll_virtual_account_fail;
    private TextView _tv_vbank_end_date;
    private TextView _tv_vbank_user_name;
    private TextView _tv_vbank_req_number;
    private TextView _tv_vbank_pay_amt;
    private TextView _tv_vbank_pay_type;
    private TextView _tv_vbank_name;
    private TextView _tv_vbank_account_number;
    private TextView _tv_vbank_account_owner;
    private ImageView _img_vbank_logo;

    private TextView _tv_vbank_fail_error_code;
    private TextView _tv_vbank_fail_error_detail;

    private Button _btn_register_account_confirm;
    private Button _btn_register_account_result_fail_confirm;

    private TextView _tv_success_name;
    private TextView _tv_success_register_number;
    private TextView _tv_success_payment;
    private TextView _tv_success_pay_type;
    private TextView _tv_success_card_name;
    private TextView _tv_success_card_number;

    private TextView _tv_fail_error_code;
    private TextView _tv_fail_error_detail;

    /**
     * Applicant form of step 1. validationInput checks these views in a fixed order, and
     * makeParameter reads the same views to build the payment request.
     */
    private EditText _edt_school_name;
    private EditText _edt_student_name;
    private Spinner _spn_first_number;
    private EditText _edt_middle_number;
    private EditText _edt_end_number;
    private Spinner _spn_select_grade;
    private EditText _edt_email;
    private Spinner _spn_select_email;
    private EditText _edt_email_self_input;
    private EditText _edt_parent_name;
    private Spinner _spn_p_first_number;
    private EditText _edt_p_middle_number;
    private EditText _edt_p_end_number;
    private Spinner _spn_p_refund_bank;
    private EditText _edt_p_refund_owner_name;
    private EditText _edt_p_refund_account_number;
    /**
     * _spn_p_tex_select position 0 means not chosen. Position 1 gives cash-receipt code 01 with no
     * detail. Position 2 unlocks _spn_p_tex_devide and the number field and gives code 02 in
     * makeParameter.
     */
    private Spinner _spn_p_tex_select;
    private Spinner _spn_p_tex_devide;
    private EditText _edt_p_tex_number;
    private Button _btn_school_search;
    private CheckBox _chk_personal_info_agree;

    /**
     * Rebuilt by every showSchoolSearchDialog call. networkConnect(SCHOOL) reads the two popup
     * views, so a school search needs that dialog to have been built first.
     */
    private AlertDialog _schoolDialog;
    private ListView _popup_lv_school_list;
    private EditText _popup_edt_school_name;

    private Button _btn_close;

    /**
     * 1단계 다음, 2단계 다음 버튼
     */
    private Button _btn_1step_next;
    private Button _btn_2step_next;

    /**
     * Courses picked in step 2, in pick order. The list is cleared on each entry to step 2 and
     * must be non-empty before step 3. It becomes class_list of the payment request, and its first
     * entry also supplies online_aply_seq.
     */
    private ArrayList<PopupCourse> _selectList;
    /**
     * Code of the school chosen in the search dialog. It stays null until a school with a
     * non-empty name is picked, and it is copied into appl_info.sch_cd.
     */
    private String _sch_cd;

    /**
     * Request kind names that networkConnect(String) dispatches on. They are also handed to the
     * network-failure dialog together with the request kind that failed.
     */
    private final String SCHOOL = "SCHOOL";
    private final String COURSE_LIST = "COURSE_LIST";
    private final String AREA_LIST = "AREA_LIST";
    private final String EMAIL_DOMAIN_LIST = "EMAIL_DOMAIN_LIST";
    /**
     * Set to vbank or wcard just before a payment screen starts. onActivityResult falls back on it
     * when the returned type does not decide the panel, and on cancel it is the only guide. With
     * the initial empty value, neither cancel branch runs.
     */
    private String _payMethod;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.register_popup);

        // Used throughout to force the keyboard open after a focus move made in code, and to hide
        // it before a spinner popup opens.
        _inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        _networkHandle = this;
        _courseSelectListener = this;

        _activity = this;
        _payMethod = "";
        _online_aply_seq = "";
        _acad_cd = "";
        Intent i = getIntent();
        _online_aply_seq = i.getStringExtra("online_aply_seq");
        _acad_cd = i.getStringExtra("acad_cd");

        // Created once and later cleared in place, so an adapter built over _groupList and
        // _childList keeps working on the same list instances.
        _selectList = new ArrayList<PopupCourse>();
        _groupList = new ArrayList<String>();
        _childList = new ArrayList<ArrayList<PopupCourse>>();

        _scroll_1step = (ScrollView) findViewById(R.id.scroll_1step);

        _ll_title_1 = (LinearLayout) findViewById(R.id.ll_title_1);
        _ll_title_2 = (LinearLayout) findViewById(R.id.ll_title_2);
        _ll_title_3 = (LinearLayout) findViewById(R.id.ll_title_3);
        _ll_1step_1 = (LinearLayout) findViewById(R.id.ll_1step_1);
        _ll_1step_2 = (LinearLayout) findViewById(R.id.ll_1step_2);
        _ll_1step_3_1 = (LinearLayout) findViewById(R.id.ll_1step_3_1);
        _ll_1step_3_2 = (LinearLayout) findViewById(R.id.ll_1step_3_2);
        _img_open_close_status_01 = (ImageView) findViewById(R.id.img_open_close_status_01);
        _img_open_close_status_02 = (ImageView) findViewById(R.id.img_open_close_status_02);
        _img_open_close_status_03 = (ImageView) findViewById(R.id.img_open_close_status_03);

        // ExpandableList 선언
        _expandableListView = (ExpandableListView) findViewById(R.id.expListView_class_list);
        _tv_1step = (TextView) findViewById(R.id.tv_1step);
        _tv_2step = (TextView) findViewById(R.id.tv_2step);
        _tv_3step = (TextView) findViewById(R.id.tv_3step);
        _tv_4step = (TextView) findViewById(R.id.tv_4step);
        _ll_1step = (LinearLayout) findViewById(R.id.ll_1step);
        _ll_2step = (LinearLayout) findViewById(R.id.ll_2step);
        _ll_3step = (LinearLayout) findViewById(R.id.ll_3step);
        _ll_4step = (LinearLayout) findViewById(R.id.include_step4);

        _expListView_3step_list = (ExpandableListView) findViewById(R.id.expListView_3step_list);
        _tv_3step_total_amount = (TextView) findViewById(R.id.tv_3step_total_amount);

        _btn_virtual_account = (Button) findViewById(R.id.btn_virtual_account);
        _btn_creditcard = (Button) findViewById(R.id.btn_creditcard);

        //여러종류의 결제(가상계좌,신용카드등)의 결과에 따른 메시지 화면 View
        _btn_register_result_confirm = (Button) findViewById(R.id.btn_register_result_confirm);
        _btn_register_result_fail_confirm = (Button) findViewById(R.id.btn_register_result_fail_confirm);
        _ll_result_success = (LinearLayout) findViewById(R.id.ll_result_success);
        _ll_result_fail = (LinearLayout) findViewById(R.id.ll_result_fail);

        //개별 결제별 (가상계좌/카드)
        _ll_virtual_account = (LinearLayout) findViewById(R.id.ll_virtual_account);
        _ll_virtual_account_fail = (LinearLayout) findViewById(R.id.ll_virtual_account_fail);
        _tv_vbank_end_date = (TextView) findViewById(R.id.tv_vbank_end_date);
        _tv_vbank_user_name = (TextView) findViewById(R.id.tv_vbank_user_name);
        _tv_vbank_req_number = (TextView) findViewById(R.id.tv_vbank_req_number);
        _tv_vbank_pay_amt = (TextView) findViewById(R.id.tv_vbank_pay_amt);
        _tv_vbank_pay_type = (TextView) findViewById(R.id.tv_vbank_pay_type);
        _tv_vbank_name = (TextView) findViewById(R.id.tv_vbank_name);
        _tv_vbank_account_number = (TextView) findViewById(R.id.tv_vbank_account_number);
        _tv_vbank_account_owner = (TextView) findViewById(R.id.tv_vbank_account_owner);
        _img_vbank_logo = (ImageView) findViewById(R.id.img_vbank_logo);
        _tv_vbank_fail_error_code = (TextView) findViewById(R.id.tv_vbank_fail_error_code);
        _tv_vbank_fail_error_detail = (TextView) findViewById(R.id.tv_vbank_fail_error_detail);

        _btn_register_account_confirm = (Button) findViewById(R.id.btn_register_account_confirm);
        _btn_register_account_result_fail_confirm = (Button) findViewById(R.id.btn_register_account_result_fail_confirm);

        _tv_success_name = (TextView) findViewById(R.id.tv_success_name);
        _tv_success_register_number = (TextView) findViewById(R.id.tv_success_register_number);
        _tv_success_payment = (TextView) findViewById(R.id.tv_success_payment);
        _tv_success_pay_type = (TextView) findViewById(R.id.tv_success_pay_type);
        _tv_success_card_name = (TextView) findViewById(R.id.tv_success_card_name);
        _tv_success_card_number = (TextView) findViewById(R.id.tv_success_card_number);

        _tv_fail_error_code = (TextView) findViewById(R.id.tv_fail_error_code);
        _tv_fail_error_detail = (TextView) findViewById(R.id.tv_fail_error_detail);

        _edt_school_name = (EditText) findViewById(R.id.edt_school_name);
        _edt_student_name = (EditText) findViewById(R.id.edt_student_name);
        _spn_first_number = (Spinner) findViewById(R.id.edt_first_number);
        _edt_middle_number = (EditText) findViewById(R.id.edt_middle_number);
        _edt_end_number = (EditText) findViewById(R.id.edt_end_number);
        _spn_select_grade = (Spinner) findViewById(R.id.spn_select_grade);
        _edt_email = (EditText) findViewById(R.id.edt_email);
        _spn_select_email = (Spinner) findViewById(R.id.spn_select_email);
        _edt_email_self_input = (EditText) findViewById(R.id.edt_email_self_input);
        _edt_parent_name = (EditText) findViewById(R.id.edt_parent_name);
        _spn_p_first_number = (Spinner) findViewById(R.id.edt_p_first_number);
        _edt_p_middle_number = (EditText) findViewById(R.id.edt_p_middle_number);
        _edt_p_end_number = (EditText) findViewById(R.id.edt_p_end_number);
        _spn_p_refund_bank = (Spinner) findViewById(R.id.spn_p_refund_bank);
        _edt_p_refund_owner_name = (EditText) findViewById(R.id.edt_p_refund_owner_name);
        _edt_p_refund_account_number = (EditText) findViewById(R.id.edt_p_refund_account_number);
        _spn_p_tex_select = (Spinner) findViewById(R.id.spn_p_tex_select);
        _spn_p_tex_devide = (Spinner) findViewById(R.id.spn_p_tex_devide);
        _edt_p_tex_number = (EditText) findViewById(R.id.edt_p_tex_number);

        //학교검색
        _btn_school_search = (Button) findViewById(R.id.btn_school_search);
        _chk_personal_info_agree = (CheckBox) findViewById(R.id.chk_personal_info_agree);

        _btn_close = (Button) findViewById(R.id.btn_close);

        _btn_1step_next = (Button) findViewById(R.id.btn_1step_next);
        _btn_2step_next = (Button) findViewById(R.id.btn_2step_next);

        _ll_title_1.setOnClickListener(this);
        _ll_title_2.setOnClickListener(this);
        _ll_title_3.setOnClickListener(this);
        _tv_1step.setOnClickListener(this);
        _tv_2step.setOnClickListener(this);
        _tv_3step.setOnClickListener(this);
        _tv_4step.setOnClickListener(this);

        _btn_1step_next.setOnClickListener(this);
        _btn_2step_next.setOnClickListener(this);
        _btn_school_search.setOnClickListener(this);
        _btn_virtual_account.setOnClickListener(this);
        _btn_creditcard.setOnClickListener(this);

        _btn_register_result_confirm.setOnClickListener(this);
        _btn_register_result_fail_confirm.setOnClickListener(this);
        _btn_register_account_confirm.setOnClickListener(this);
        _btn_register_account_result_fail_confirm.setOnClickListener(this);

        _btn_close.setOnClickListener(this);

        // Wires the keyboard and focus chain before the first request, so it is already in place
        // once the spinners are filled.
        setFocusSetting();

        // Domains, grades and banks arrive in one response. Until that response is parsed, the
        // three spinners hold no adapter.
        networkConnect(EMAIL_DOMAIN_LIST);

        LogUtil.d(Global.TAG, "onCreate");
    }

    /**
     * Chains the form so each input hands focus to the next one. Editor actions move between text
     * fields, and a fourth typed digit jumps between the parts of a phone number. Picking a real
     * spinner entry moves on or opens the next picker. Position 0 is treated as the placeholder in
     * every listener, so choosing it never advances.
     */
    private void setFocusSetting() {
        _edt_student_name.setOnEditorActionListener(this);
        _edt_end_number.setOnEditorActionListener(this);
        _edt_email.setOnEditorActionListener(this);
        _edt_email_self_input.setOnEditorActionListener(this);
        _edt_parent_name.setOnEditorActionListener(this);
        _edt_p_end_number.setOnEditorActionListener(this);
        _edt_p_refund_owner_name.setOnEditorActionListener(this);

        // Only the two middle phone parts get an explicit downward focus target. The moves forward
        // from them otherwise come from the text watchers further down.
        _edt_middle_number.setNextFocusDownId(R.id.edt_end_number);
        _edt_p_middle_number.setNextFocusDownId(R.id.edt_p_end_number);

        _spn_first_number.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // A real prefix moves focus to the middle part. SHOW_FORCED raises the keyboard
                // even though the focus change came from code rather than a touch.
                if (pos != 0) {
                    _edt_middle_number.requestFocus();
                    _inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        _spn_select_email.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // The last entry is treated as manual entry. For example, with six entries (the
                // placeholder plus five domains), lastPos is 5. Picking index 5 shows the
                // self-input field, while indexes 1 to 4 hide it and move on to the parent
                // section.
                if (pos != 0) {
                    if (_spn_select_email.getAdapter() != null) {
                        int lastPos = _spn_select_email.getAdapter().getCount() - 1;
                        LogUtil.d(Global.TAG, "pos: " + pos + ",lastPos: " + lastPos);
                        if (pos == lastPos) {
                            _edt_email_self_input.setVisibility(View.VISIBLE);
                            _edt_email_self_input.requestFocus();
                            _inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                        } else {
                            // Hiding the field switches makeParameter back to the spinner's domain
                            // code and name. The text is cleared so that a later reveal starts
                            // empty.
                            _edt_email_self_input.setText("");
                            _edt_email_self_input.setVisibility(View.GONE);

                            // Brings the parent-section title to the top of the step-1 scroll
                            // before the parent name field takes focus.
                            scrollToView(_ll_title_2);
                            _edt_parent_name.requestFocus();
                            _inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        _spn_select_grade.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Choosing a real grade opens the school search dialog at once, so in the form
                // flow the school is picked right after the grade.
                if (pos != 0) {
                    showSchoolSearchDialog();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        _spn_p_first_number.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (pos != 0) {
                    _edt_p_middle_number.requestFocus();
                    _inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        _spn_p_refund_bank.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (pos != 0) {
                    _edt_p_refund_owner_name.requestFocus();
                    _inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        _spn_p_tex_select.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                //0, 1번 항목에서는 발급종류를 선택할 수 없음
                if (pos == 0 || pos == 1) {
                    // setSelection(0) on the type spinner, when it changes the selection, also
                    // fires the listener below, which clears the receipt number.
                    _edt_p_tex_number.setEnabled(false);
                    _spn_p_tex_devide.setSelection(0);
                    _spn_p_tex_devide.setEnabled(false);
                } else {
                    _spn_p_tex_devide.setEnabled(true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        _spn_p_tex_devide.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Position 0 of the type spinner means no type, so the number is wiped and locked.
                // Any other type unlocks it, and validationInput then requires a number.
                if (pos == 0) {
                    _edt_p_tex_number.setText("");
                    _edt_p_tex_number.setEnabled(false);
                } else {
                    _edt_p_tex_number.setEnabled(true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        _edt_middle_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every edit. Once the middle part reaches four characters, for example
                // after typing 1234, focus jumps to the last part.
                if (s.length() == 4) {
                    _edt_end_number.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        _edt_end_number.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A complete last part closes the keyboard and opens the grade spinner's popup
                // through performClick, which continues the chain into the school search.
                if (s.length() == 4) {
                    _inputManager.hideSoftInputFromWindow(_edt_end_number.getWindowToken(), 0);
                    _edt_end_number.clearFocus();
                    _spn_select_grade.requestFocus();
                    _spn_select_grade.performClick();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        _edt_p_middle_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 4) {
                    _edt_p_end_number.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        _edt_p_end_number.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The parent phone number ends this chain, so here the keyboard just closes and no
                // field takes focus.
                if (s.length() == 4) {
                    _edt_p_end_number.clearFocus();
                    _inputManager.hideSoftInputFromWindow(_edt_p_end_number.getWindowToken(), 0);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

    }

    /**
     * Builds a fresh search dialog on each call and points the popup fields at its views, which
     * networkConnect(SCHOOL) reads. Searching with an empty name only shows a toast. The chosen
     * school is applied by the item listener that ASyncTaskSchoolList installs on the result list.
     */
    private void showSchoolSearchDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
        LayoutInflater inflater = getLayoutInflater();

        View view = inflater.inflate(R.layout.dialog_school_search, null);
        _popup_lv_school_list = (ListView) view.findViewById(R.id.lv_school_list);
        _popup_edt_school_name = (EditText) view.findViewById(R.id.edt_school_name);
        Button btn_search = (Button) view.findViewById(R.id.btn_school_search);
        btn_search.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (_popup_edt_school_name.getText().toString().equals("")) {
                    Toast.makeText(_activity, "학교명을 입력해주세요.", Toast.LENGTH_SHORT).show();
                } else {
                    _inputManager.hideSoftInputFromWindow(_popup_edt_school_name.getWindowToken(), 0);
                    networkConnect(SCHOOL);
                }
            }
        });

        builder.setTitle("학교검색").setView(view);
        _schoolDialog = builder.create();
        _schoolDialog.show();
        // requestFocusFromTouch together with SHOW_FORCED opens the keyboard on the search field
        // without the user tapping it.
        _popup_edt_school_name.requestFocus();
        _popup_edt_school_name.requestFocusFromTouch();
        _inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    @Override
    public void networkConnect() {}

    @Override
    public void networkConnect(String type) {
        // A new task is created on every call. The earlier instance held in the field is simply
        // replaced.
        if (type.equals(SCHOOL)) {
            // The school task takes the popup views built by the latest showSchoolSearchDialog, so
            // its results go to that dialog's list.
            _aSyncTaskSchoolList = new ASyncTaskSchoolList(_popup_lv_school_list, _popup_edt_school_name);
            _aSyncTaskSchoolList.execute(Global.SCHOOL_LIST_SEARCH_JOB_ID);
        } else if (type.equals(COURSE_LIST)) {
            _aSyncTaskPoupCourseList = new ASyncTaskPoupCourseList();
            _aSyncTaskPoupCourseList.execute(Global.REQUEST_COURSE_CLASS_LIST_JOB_ID);
        } else if (type.equals(EMAIL_DOMAIN_LIST)) {
            // One request fills three spinners, so all three are passed to the task.
            _aSyncTaskGetEmailDomainList = new ASyncTaskGetEmailDomainList(_spn_select_email, _spn_select_grade, _spn_p_refund_bank);
            _aSyncTaskGetEmailDomainList.execute(Global.EMAIL_DOMAIN_LIST_JOB_ID);
        }
    }

    /**
     * Searches schools by the name typed in the popup and lists the results. Tapping one records
     * its code in _sch_cd, copies its name into the form and closes the dialog.
     */
    private class ASyncTaskSchoolList extends AsyncTask<String, Void, String> {

        private ListView _lv;
        private EditText _edt;

        public ASyncTaskSchoolList(ListView lv, EditText edt) {
            _lv = lv;
            _edt = edt;
        }

        private String _sch_nm;

        @Override
        protected void onPreExecute() {
            _progressDialog = new ProgressDialog(_activity);
            _progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            _progressDialog.setMessage("Loading");
            _progressDialog.setCancelable(false);
            _progressDialog.show();
            // The search name is read here, on the UI thread, and kept in _sch_nm so that
            // doInBackground works from a plain string.
            _sch_nm = _edt.getText().toString();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // The secure token from preferences goes into the same JSON body as the search term.
            // On IOException the response stays null, and onPostExecute reports that with the
            // retry toast.
            String response = null;
            try {
                JSONObject obj = new JSONObject();
                obj.put("sch_nm", _sch_nm);

                String secure_token = PrefUtil.getInstance(_activity).getStringPref(Global.SECURE_TOKEN);
                obj.put("$secure_token", secure_token);

                response = HttpUtil.connection(params[0], obj, _activity);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return response;

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            _progressDialog.dismiss();

            // Null or empty results show the retry toast. SERVER_FAIL and NETWORK_FAIL are
            // sentinel strings compared before any parsing. The network-failure dialog receives
            // this activity's network handle and the SCHOOL kind.
            if (result == null || result.equals("")) {
                Toast.makeText(_activity, getString(R.string.network_retry_msg), Toast.LENGTH_SHORT).show();
                return;
            }

            if (result.equals(Global.SERVER_FAIL)) {
                DialogActivity serverFail = new DialogActivity(98);
                serverFail.show(getSupportFragmentManager(), "server_fail_dialog");
            } else if (result.equals(Global.NETWORK_FAIL)) {
                DialogActivity networkFail = new DialogActivity(9996, _networkHandle, SCHOOL);
                networkFail.show(getSupportFragmentManager(), "network_fail_dialog");

            } else {
                try {
                    JSONParser parser = new JSONParser();
                    JSONObject obj = (JSONObject) parser.parse(result);
                    // The body must be a JSON object holding a list array. With no list key
                    // nothing changes, and an empty array shows a toast and clears the previous
                    // results.
                    JSONArray jsonArr = (JSONArray) obj.get("list");

                    if (jsonArr != null) {
                        if (jsonArr.size() == 0) {
                            Toast.makeText(_activity, "검색결과가 없습니다.", Toast.LENGTH_SHORT).show();
                            _lv.setAdapter(null);
                        } else {
                            // arr is final so the click listener below can map a tapped position
                            // to its School. Each School keeps the sch_cd, sch_nm and addr of its
                            // row.
                            final ArrayList<School> arr = new ArrayList<School>();
                            if (jsonArr.size() > 0) {
                                for (Object obj1 : jsonArr) {
                                    String sch_cd = JsonUtil.getObject((JSONObject) obj1, "sch_cd");
                                    String sch_nm = JsonUtil.getObject((JSONObject) obj1, "sch_nm");
                                    String addr = JsonUtil.getObject((JSONObject) obj1, "addr");
                                    School sch = new School();
                                    sch.sch_cd = sch_cd;
                                    sch.sch_nm = sch_nm;
                                    sch.sch_addr = addr;
                                    arr.add(sch);
                                }
                            }
                            SchoolListBaseAdapter adapter = new SchoolListBaseAdapter(_activity, arr);
                            _lv.setAdapter(adapter);
                            _lv.setOnItemClickListener(new OnItemClickListener() {

                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    //present school name
                                    School sch = arr.get(position);
                                    String select_school_name = sch.sch_nm;
                                    // A row with a name fills the form, remembers its code and
                                    // moves focus on to the email id. A nameless row only closes
                                    // the dialog, leaving any earlier _sch_cd in place.
                                    if (select_school_name != null && !select_school_name.equals("")) {
                                        _sch_cd = sch.sch_cd;
                                        _edt_school_name.setText(select_school_name);
                                        _edt_email.requestFocus();
                                        _inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                                        if (_schoolDialog != null) {
                                            _schoolDialog.dismiss();
                                        }
                                    } else {
                                        if (_schoolDialog != null) {
                                            _schoolDialog.dismiss();
                                        }
                                    }
                                }
                            });
                        }
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                    Toast.makeText(_activity, getString(R.string.network_retry_msg), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Fetches the classes open for this online application and shows them grouped by aply_grp_nm,
     * with every group expanded, in the step-2 list.
     */
    private class ASyncTaskPoupCourseList extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            _progressDialog = new ProgressDialog(_activity);
            _progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            _progressDialog.setMessage("Loading");
            _progressDialog.setCancelable(false);
            _progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String response = null;
            try {
                // The request identifies the applicant by name, the three phone parts and the
                // email, together with _online_aply_seq and the secure token.
                String secure_token = PrefUtil.getInstance(_activity).getStringPref(Global.SECURE_TOKEN);

                String edt_student_name = _edt_student_name.getText().toString();
                String edt_email = _edt_email.getText().toString();
                String edt_email_self_input = _edt_email_self_input.getText().toString();

                int position = _spn_select_email.getSelectedItemPosition();
                EmailDomain domain = (EmailDomain) getSpinnerAdapter(_spn_select_email, position);

                // When the domain spinner has no adapter yet, null is returned, and onPostExecute
                // turns that into the retry toast.
                if (domain == null) {
                    return null;
                }

                String spn_select_email = domain.domain_nm;

                // A domain entry labelled 직접입력 is replaced by the typed text, so the manual domain
                // is sent as appl_email_domain_dir instead of the label.
                if (spn_select_email.equals("직접입력")) {
                    spn_select_email = edt_email_self_input;
                }

                String edt_first_number = _spn_first_number.getSelectedItem().toString();
                String edt_middle_number = _edt_middle_number.getText().toString();
                String edt_end_number = _edt_end_number.getText().toString();

                JSONObject obj = new JSONObject();
                obj.put("online_aply_seq", _online_aply_seq);
                obj.put("nm", edt_student_name);
                obj.put("appl_ctel_no1", edt_first_number);
                obj.put("appl_ctel_no2", edt_middle_number);
                obj.put("appl_ctel_no3", edt_end_number);
                obj.put("appl_email_id", edt_email);
                obj.put("appl_email_domain_dir", spn_select_email);
                obj.put("$secure_token", secure_token);

                response = HttpUtil.connection(params[0], obj, _activity);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return response;

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (_progressDialog != null)
                _progressDialog.dismiss();

            if (result == null || result.equals("")) {
                Toast.makeText(_activity, getString(R.string.network_retry_msg), Toast.LENGTH_SHORT).show();
                return;
            }

            if (result.equals(Global.SERVER_FAIL)) {
                DialogActivity serverFail = new DialogActivity(98);
                serverFail.show(getSupportFragmentManager(), "server_fail_dialog");
            } else if (result.equals(Global.NETWORK_FAIL)) {
                DialogActivity networkFail = new DialogActivity(9996, _networkHandle, COURSE_LIST);
                networkFail.show(getSupportFragmentManager(), "network_fail_dialog");

            } else {
                try {
                    JSONParser parser = new JSONParser();
                    JSONObject obj = (JSONObject) parser.parse(result);

                    JSONArray jsonArr = (JSONArray) obj.get("list");

                    // The existing lists are emptied in place, so the instances shared with an
                    // attached adapter stay the same.
                    if (_groupList != null && _groupList.size() > 0) {
                        _groupList.clear();
                    }

                    if (_childList != null && _childList.size() > 0) {
                        _childList.clear();
                    }

                    if (_adapter != null) {
                        _adapter.notifyDataSetChanged();
                    }

                    // Groups are built from runs of equal aply_grp_nm in server order, so the list
                    // must arrive sorted by group. For example, names A,A,B,A give groups [A,B,A]
                    // and children [[1,2],[3],[4]]. A name that is not adjacent becomes a second
                    // group rather than merging. When the list is empty, both lists stay cleared
                    // and no new adapter is set here; the attached one was notified above.
                    if (jsonArr != null) {
                        ArrayList<PopupCourse> child = new ArrayList<PopupCourse>();
                        if (jsonArr.size() > 0) {
                            for (int i = 0; i < jsonArr.size(); i++) {
                                PopupCourse course = new PopupCourse();

                                String online_aply_seq = JsonUtil.getObject((JSONObject) jsonArr.get(i), "online_aply_seq");
                                String online_aply_grp_seq = JsonUtil.getObject((JSONObject) jsonArr.get(i), "online_aply_grp_seq");
                                String online_aply_class_seq = JsonUtil.getObject((JSONObject) jsonArr.get(i), "online_aply_class_seq");
                                String aply_grp_nm = JsonUtil.getObject((JSONObject) jsonArr.get(i), "aply_grp_nm");
                                String time_seq = JsonUtil.getObject((JSONObject) jsonArr.get(i), "time_seq");
                                String class_cd = JsonUtil.getObject((JSONObject) jsonArr.get(i), "class_cd");
                                String class_nm = JsonUtil.getObject((JSONObject) jsonArr.get(i), "class_nm");
                                String tlsn_amt = JsonUtil.getObject((JSONObject) jsonArr.get(i), "tlsn_amt");
                                String capa = JsonUtil.getObject((JSONObject) jsonArr.get(i), "capa");
                                String recpt_complt = JsonUtil.getObject((JSONObject) jsonArr.get(i), "recpt_complt");
                                String recpt_stndby = JsonUtil.getObject((JSONObject) jsonArr.get(i), "recpt_stndby");
                                String my_count = JsonUtil.getObject((JSONObject) jsonArr.get(i), "my_count");

                                // The first row always opens the first group and records its name.
                                if (i == 0) {
                                    course.online_aply_seq = online_aply_seq;
                                    course.online_aply_grp_seq = online_aply_grp_seq;
                                    course.online_aply_class_seq = online_aply_class_seq;
                                    course.aply_grp_nm = aply_grp_nm;
                                    course.time_seq = time_seq;
                                    course.class_cd = class_cd;
                                    course.class_nm = class_nm;
                                    course.tlsn_amt = tlsn_amt;
                                    course.capa = capa;
                                    course.recpt_complt = recpt_complt;
                                    course.recpt_stndby = recpt_stndby;
                                    course.my_count = my_count;
                                    child.add(course);
                                    _groupList.add(aply_grp_nm);
                                }

                                if (i > 0) {
                                    String before_aply_grp_nm = JsonUtil.getObject((JSONObject) jsonArr.get(i - 1), "aply_grp_nm");
                                    if (aply_grp_nm.equals(before_aply_grp_nm)) {
                                        course.online_aply_seq = online_aply_seq;
                                        course.online_aply_grp_seq = online_aply_grp_seq;
                                        course.online_aply_class_seq = online_aply_class_seq;
                                        course.aply_grp_nm = aply_grp_nm;
                                        course.time_seq = time_seq;
                                        course.class_cd = class_cd;
                                        course.class_nm = class_nm;
                                        course.tlsn_amt = tlsn_amt;
                                        course.capa = capa;
                                        course.recpt_complt = recpt_complt;
                                        course.recpt_stndby = recpt_stndby;
                                        course.my_count = my_count;
                                        child.add(course);
                                    } else {
                                        // A change of name closes the previous run. Its child list
                                        // is stored before a new one is started for this row.
                                        _childList.add(child);
                                        child = new ArrayList<PopupCourse>();
                                        course.online_aply_seq = online_aply_seq;
                                        course.online_aply_grp_seq = online_aply_grp_seq;
                                        course.online_aply_class_seq = online_aply_class_seq;
                                        course.aply_grp_nm = aply_grp_nm;
                                        course.time_seq = time_seq;
                                        course.class_cd = class_cd;
                                        course.class_nm = class_nm;
                                        course.tlsn_amt = tlsn_amt;
                                        course.capa = capa;
                                        course.recpt_complt = recpt_complt;
                                        course.recpt_stndby = recpt_stndby;
                                        course.my_count = my_count;
                                        child.add(course);
                                        _groupList.add(aply_grp_nm);
                                    }
                                }
                                // The last row closes whichever run is open, so _childList ends
                                // with as many entries as _groupList, even for a single row.
                                if (i == jsonArr.size() - 1) {
                                    _childList.add(child);
                                }
                            }
                            // A new adapter is built over the shared lists on each response and
                            // handed _courseSelectListener, which is the only way this activity is
                            // given to the step-2 list.
                            _adapter = new AcademyListPopupExpandableAdapter(_activity, _groupList, _childList, _courseSelectListener);
                            _expandableListView.setAdapter(_adapter);

                            // 모두 펼쳐진 상태로 만든다.
                            for (int i = 0; i < _adapter.getGroupCount(); i++) {
                                _expandableListView.expandGroup(i);
                            }
                            _adapter.notifyDataSetChanged();
                        }
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                    Toast.makeText(_activity, getString(R.string.network_retry_msg), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Loads the email-domain, grade and refund-bank lists in one request. Each spinner gets an
     * adapter whose first item is the placeholder from getArrayList, and the spinner listeners and
     * validation depend on that placeholder being at position 0.
     */
    private class ASyncTaskGetEmailDomainList extends AsyncTask<String, Void, String> {

        private Spinner _domainSpinner;
        private Spinner _grdSpinner;
        private Spinner _bankSpinner;

        public ASyncTaskGetEmailDomainList(Spinner spn, Spinner spn2, Spinner spn3) {
            _domainSpinner = spn;
            _grdSpinner = spn2;
            _bankSpinner = spn3;
        }

        @Override
        protected void onPreExecute() {
            _progressDialog = new ProgressDialog(_activity);
            _progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            _progressDialog.setMessage("Loading");
            _progressDialog.setCancelable(false);
            _progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String response = null;
            try {
                JSONObject obj = new JSONObject();
                String secure_token = PrefUtil.getInstance(_activity).getStringPref(Global.SECURE_TOKEN);
                obj.put("$secure_token", secure_token);

                response = HttpUtil.connection(params[0], obj, _activity);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return response;

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            _progressDialog.dismiss();

            if (result == null || result.equals("")) {
                Toast.makeText(_activity, getString(R.string.network_retry_msg), Toast.LENGTH_SHORT).show();
                return;
            }

            if (result.equals(Global.SERVER_FAIL)) {
                DialogActivity serverFail = new DialogActivity(98);
                serverFail.show(getSupportFragmentManager(), "server_fail_dialog");
            } else if (result.equals(Global.NETWORK_FAIL)) {
                DialogActivity networkFail = new DialogActivity(9996, _networkHandle, EMAIL_DOMAIN_LIST);
                networkFail.show(getSupportFragmentManager(), "network_fail_dialog");

            } else {

                try {
                    JSONParser parser = new JSONParser();
                    JSONObject obj = (JSONObject) parser.parse(result);

                    // Each array is read through JsonUtil.getJSONArray and walked with for-each.
                    // Rows are copied into beans as code/name pairs.
                    JSONArray domainArr = JsonUtil.getJSONArray(obj, "domain_list");
                    Log.d(Global.NETWORK_TAG, "");
                    Log.d(Global.NETWORK_TAG, "");
                    Log.d(Global.NETWORK_TAG, "domain_list=========================================: " + domainArr);
                    Log.d(Global.NETWORK_TAG, "");
                    JSONArray grdArr = JsonUtil.getJSONArray(obj, "grd_list");
                    Log.d(Global.NETWORK_TAG, "");
                    Log.d(Global.NETWORK_TAG, "");
                    Log.d(Global.NETWORK_TAG, "grd_list=========================================: " + grdArr);
                    Log.d(Global.NETWORK_TAG, "");
                    JSONArray bankArr = JsonUtil.getJSONArray(obj, "bank_list");
                    Log.d(Global.NETWORK_TAG, "");
                    Log.d(Global.NETWORK_TAG, "");
                    Log.d(Global.NETWORK_TAG, "bank_list=========================================: " + bankArr);
                    Log.d(Global.NETWORK_TAG, "");

                    // Calling getArrayList first puts the placeholder at index 0, so server rows
                    // start at position 1. For example, three domains give four spinner items,
                    // with the placeholder first.
                    ArrayList<EmailDomain> arrDomain = getArrayList(new ArrayList<EmailDomain>(), EmailDomain.class);
                    for (Object objDomain : domainArr) {
                        EmailDomain domain = new EmailDomain();
                        String domain_cd = JsonUtil.getObject((JSONObject) objDomain, "domain_cd");
                        String domain_nm = JsonUtil.getObject((JSONObject) objDomain, "domain_nm");
                        domain.domain_cd = domain_cd;
                        domain.domain_nm = domain_nm;
                        arrDomain.add(domain);
                    }
                    SNEmailSpinnerAdapter adapter = new SNEmailSpinnerAdapter(_activity, arrDomain);
                    _domainSpinner.setAdapter(adapter);

                    ArrayList<Grade> arrGradeAdapter = getArrayList(new ArrayList<Grade>(), Grade.class);
                    for (Object objGrade : grdArr) {
                        Grade grade = new Grade();
                        String grd_cd_txt = JsonUtil.getObject((JSONObject) objGrade, "grd_cd");
                        String grd_nm_txt = JsonUtil.getObject((JSONObject) objGrade, "grd_nm");
                        grade.grd_cd = grd_cd_txt;
                        grade.grd_nm = grd_nm_txt;

                        Log.d(Global.NETWORK_TAG, "");
                        Log.d(Global.NETWORK_TAG, "");
                        Log.d(Global.NETWORK_TAG, "grd_list=======: " + grade.grd_cd + "     grd_list=======: " + grade.grd_nm);
                        Log.d(Global.NETWORK_TAG, "");

                        arrGradeAdapter.add(grade);
                    }
                    SNGradeSpinnerAdapter gradeSpinner = new SNGradeSpinnerAdapter(_activity, arrGradeAdapter);
                    _grdSpinner.setAdapter(gradeSpinner);

                    // For banks, validation recognises the placeholder by its empty bank_cd rather
                    // than by its label.
                    ArrayList<Bank> arrBank = getArrayList(new ArrayList<Bank>(), Bank.class);

                    for (Object objBank : bankArr) {
                        Bank bank = new Bank();
                        String bank_cd = JsonUtil.getObject((JSONObject) objBank, "bank_cd");
                        String bank_nm = JsonUtil.getObject((JSONObject) objBank, "bank_nm");
                        bank.bank_cd = bank_cd;
                        bank.bank_nm = bank_nm;
                        arrBank.add(bank);
                    }
                    SNBankSpinnerAdapter bankAdapter = new SNBankSpinnerAdapter(_activity, arrBank);
                    _bankSpinner.setAdapter(bankAdapter);

                } catch (ParseException e) {
                    e.printStackTrace();
                    Toast.makeText(_activity, getString(R.string.network_retry_msg), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Appends a placeholder of the given bean type, with an empty code and the label 선택, to arr
     * and returns the same list. The type is matched by simple class name, so only Grade,
     * EmailDomain and Bank get a placeholder. Any other class, or a failed reflective
     * construction, leaves arr unchanged, and newInstance needs an accessible no-argument
     * constructor.
     */
    private <T> ArrayList<T> getArrayList(ArrayList<T> arr, Class<T> obj) {
        try {
            String s = obj.getSimpleName();

            if (s.equals("Grade")) {
                Grade grd = (Grade) obj.newInstance();
                grd.grd_cd = "";
                grd.grd_nm = "선택";
                arr.add((T) grd);
            } else if (s.equals("EmailDomain")) {
                EmailDomain ed = (EmailDomain) obj.newInstance();
                ed.domain_cd = "";
                ed.domain_nm = "선택";
                arr.add((T) ed);
            } else if (s.equals("Bank")) {
                Bank bnk = (Bank) obj.newInstance();
                bnk.bank_cd = "";
                bnk.bank_nm = "선택";
                arr.add((T) bnk);
            }
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return arr;
    }

    @Override
    public void onClick(View v) {
        // Single dispatcher for every view registered in onCreate, keyed on the view id.
        int id = v.getId();

        if (id == R.id.tv_1step) {
            moveTo1Step();
        } else if (id == R.id.tv_2step) {
            // Returns to step 2 from a later step's indicator without reloading the classes or
            // clearing the picks, unlike moveTo2Step.
            _ll_1step.setVisibility(View.GONE);
            _ll_2step.setVisibility(View.VISIBLE);
            _ll_3step.setVisibility(View.GONE);
            _ll_4step.setVisibility(View.GONE);
            _tv_1step.setVisibility(View.VISIBLE);
            _tv_2step.setVisibility(View.VISIBLE);
            _tv_3step.setVisibility(View.GONE);

            _tv_2step.setTextColor(getResources().getColor(R.color.register_course_step_title_text_color));
            _tv_2step.setBackgroundColor(getResources().getColor(R.color.register_course_step_title_bg_color));

            _tv_1step.setTextColor(getResources().getColor(R.color.register_course_after_step_title_text_color));
            _tv_1step.setBackgroundColor(getResources().getColor(R.color.register_course_after_step_title_bg_color));
        } else if (id == R.id.tv_3step) {
            // Shows step 3 as moveTo3Step last built it. The summary and the total are not
            // recomputed here.
            _ll_1step.setVisibility(View.GONE);
            _ll_2step.setVisibility(View.GONE);
            _ll_3step.setVisibility(View.VISIBLE);
            _ll_4step.setVisibility(View.GONE);

            _tv_3step.setTextColor(getResources().getColor(R.color.register_course_step_title_text_color));
            _tv_3step.setBackgroundColor(getResources().getColor(R.color.register_course_step_title_bg_color));

            _tv_1step.setTextColor(getResources().getColor(R.color.register_course_after_step_title_text_color));
            _tv_1step.setBackgroundColor(getResources().getColor(R.color.register_course_after_step_title_bg_color));

            _tv_2step.setTextColor(getResources().getColor(R.color.register_course_after_step_title_text_color));
            _tv_2step.setBackgroundColor(getResources().getColor(R.color.register_course_after_step_title_bg_color));
        } else if (id == R.id.tv_4step) {

        } else if (id == R.id.btn_1step_next) {
            moveTo2Step();
        } else if (id == R.id.btn_2step_next) {
            //paymethod 선택
            moveTo3Step();
        } else if (id == R.id.btn_school_search) {
            showSchoolSearchDialog();
        } else if (id == R.id.btn_virtual_account) {
            // Payment is refused on a device that CommonUtil reports as rooted, and the step
            // panels stay as they are.
            if (CommonUtil.checkRootingDevice()) {
                Toast.makeText(_activity, "디바이스가 루팅되어 결제를 진행 할 수 없습니다.", Toast.LENGTH_SHORT).show();
                return;
            } else
                buy2VirtualAcount();
        } else if (id == R.id.btn_creditcard) {
            if (CommonUtil.checkRootingDevice()) {
                Toast.makeText(_activity, "디바이스가 루팅되어 결제를 진행 할 수 없습니다.", Toast.LENGTH_SHORT).show();
                return;
            } else
                buy2Credicard();
        } else if (id == R.id.btn_close) {
            showExitDialog();

        } else if (id == R.id.btn_register_result_confirm) {
            // Both success confirms leave through moveToRegisterCourseInquiry(1). Both failure
            // confirms restart at step 1 with the form kept as entered.
            moveToRegisterCourseInquiry(1);
        } else if (id == R.id.btn_register_result_fail_confirm) {
            reOrderRegisterCourse();

        } else if (id == R.id.btn_register_account_confirm) {
            moveToRegisterCourseInquiry(1);
        } else if (id == R.id.btn_register_account_result_fail_confirm) {
            reOrderRegisterCourse();
        } else if (id == R.id.ll_title_1) {
            // The body's current visibility decides the next state, and the icon is swapped to
            // match. Section 3 toggles two bodies together but checks only the first.
            if (_ll_1step_1.getVisibility() == View.VISIBLE) {
                _ll_1step_1.setVisibility(View.GONE);
                _img_open_close_status_01.setImageResource(R.drawable.ico_open);
            } else {
                _ll_1step_1.setVisibility(View.VISIBLE);
                _img_open_close_status_01.setImageResource(R.drawable.ico_close);
            }
        } else if (id == R.id.ll_title_2) {
            if (_ll_1step_2.getVisibility() == View.VISIBLE) {
                _ll_1step_2.setVisibility(View.GONE);
                _img_open_close_status_02.setImageResource(R.drawable.ico_open);
            } else {
                _ll_1step_2.setVisibility(View.VISIBLE);
                _img_open_close_status_02.setImageResource(R.drawable.ico_close);
            }
        } else if (id == R.id.ll_title_3) {
            if (_ll_1step_3_1.getVisibility() == View.VISIBLE) {
                _ll_1step_3_1.setVisibility(View.GONE);
                _ll_1step_3_2.setVisibility(View.GONE);
                _img_open_close_status_03.setImageResource(R.drawable.ico_open);
            } else {
                _ll_1step_3_1.setVisibility(View.VISIBLE);
                _ll_1step_3_2.setVisibility(View.VISIBLE);
                _img_open_close_status_03.setImageResource(R.drawable.ico_close);
            }
        }
    }

    /**
     * Finishes the course-info activity through its static _activity reference, moves the register
     * pager's static view pager to the given page, then finishes this screen. Either static may be
     * null, in which case that step is skipped.
     */
    private void moveToRegisterCourseInquiry(int itemPosition) {
        if (RegisterCourseInfoActivity._activity != null) {
            RegisterCourseInfoActivity._activity.finish();
        }
        if (RegisterFragmentActivity.mViewPager != null) {
            RegisterFragmentActivity.mViewPager.setCurrentItem(itemPosition);
        }
        finish();
    }

    /**
     * Hides both failure panels so step 4 starts clean on the next attempt, then shows step 1. The
     * form values and _payMethod stay as they were.
     */
    private void reOrderRegisterCourse() {
        _ll_result_fail.setVisibility(View.GONE);
        _ll_virtual_account_fail.setVisibility(View.GONE);
        moveTo1Step();
    }

    /**
     * Shows only the step-1 panel and indicator. Later indicators are hidden rather than
     * recoloured, so they reappear only as their steps are reached again.
     */
    private void moveTo1Step() {
        _ll_1step.setVisibility(View.VISIBLE);
        _ll_2step.setVisibility(View.GONE);
        _ll_3step.setVisibility(View.GONE);
        _ll_4step.setVisibility(View.GONE);
        _tv_1step.setVisibility(View.VISIBLE);
        _tv_2step.setVisibility(View.GONE);
        _tv_3step.setVisibility(View.GONE);
        _tv_1step.setTextColor(getResources().getColor(R.color.register_course_step_title_text_color));
        _tv_1step.setBackgroundColor(getResources().getColor(R.color.register_course_step_title_bg_color));
    }

    /**
     * Advances only when validationInput passes and the privacy agreement is checked, in that
     * order, so a missing field is reported before the agreement. The selection is cleared before
     * the class list is requested, so a fresh pick is needed after coming back from a later step.
     */
    private void moveTo2Step() {
        if (validationInput()) {
            if (!_chk_personal_info_agree.isChecked()) {
                Toast.makeText(_activity, "개인정보 동의 체크를 해주세요.", Toast.LENGTH_SHORT).show();
                return;
            }

            _ll_1step.setVisibility(View.GONE);
            _ll_2step.setVisibility(View.VISIBLE);
            _ll_3step.setVisibility(View.GONE);
            _ll_4step.setVisibility(View.GONE);
            _tv_2step.setVisibility(View.VISIBLE);

            //수강반 목록조회
            if (_selectList != null) {
                _selectList.clear();
            }

            networkConnect(COURSE_LIST);

            _tv_2step.setTextColor(getResources().getColor(R.color.register_course_step_title_text_color));
            _tv_2step.setBackgroundColor(getResources().getColor(R.color.register_course_step_title_bg_color));

            _tv_1step.setTextColor(getResources().getColor(R.color.register_course_after_step_title_text_color));
            _tv_1step.setBackgroundColor(getResources().getColor(R.color.register_course_after_step_title_bg_color));
        }
    }

    /**
     * Returns the adapter item at the given position, or null while the spinner has no adapter,
     * that is, before the list request succeeds. Callers cast the result to the bean type they
     * installed.
     */
    private Object getSpinnerAdapter(Spinner spn, int position) {
        Object obj = spn.getAdapter();
        if (obj == null) {
            return null;
        } else {
            obj = spn.getAdapter().getItem(position);
            return obj;
        }
    }

    /**
     * Checks the form from top to bottom and stops at the first problem, showing a toast and
     * focusing that field. It returns false silently when the domain or grade spinner has no
     * adapter, but shows a toast when only the bank spinner lacks one.
     */
    private Boolean validationInput() {
        String edt_student_name = _edt_student_name.getText().toString();
        String edt_school_name = _edt_school_name.getText().toString();
        String edt_email = _edt_email.getText().toString();

        int position = _spn_select_email.getSelectedItemPosition();
        EmailDomain domain = (EmailDomain) getSpinnerAdapter(_spn_select_email, position);
        if (domain == null) {
            return false;
        }
        String spn_select_email = domain.domain_nm;

        String edt_email_self_input = _edt_email_self_input.getText().toString();

        int grade_position = _spn_select_grade.getSelectedItemPosition();
        Grade grade = (Grade) getSpinnerAdapter(_spn_select_grade, grade_position);
        if (grade == null) {
            return false;
        }
        String spn_select_grade = grade.grd_nm;

        // The phone prefix spinners are checked by their displayed text, so a prefix counts as
        // unchosen only while its selected entry reads 선택.
        String edt_first_number = _spn_first_number.getSelectedItem().toString();
        String edt_middle_number = _edt_middle_number.getText().toString();
        String edt_end_number = _edt_end_number.getText().toString();
        String edt_parent_name = _edt_parent_name.getText().toString();
        String edt_p_first_number = _spn_p_first_number.getSelectedItem().toString();
        String edt_p_middle_number = _edt_p_middle_number.getText().toString();
        String edt_p_end_number = _edt_p_end_number.getText().toString();
        String edt_p_refund_account_number = _edt_p_refund_account_number.getText().toString();
        String edt_p_refund_owner_name = _edt_p_refund_owner_name.getText().toString();

        int bank_position = _spn_p_refund_bank.getSelectedItemPosition();
        Bank bnk = (Bank) getSpinnerAdapter(_spn_p_refund_bank, bank_position);
        if (bnk == null) {
            Toast.makeText(_activity, "빠진 정보가 있습니다. 확인해주세요.", Toast.LENGTH_SHORT).show();
            return false;
        }
        String spn_select_bank_code = bnk.bank_cd;
        int tex_select_position = _spn_p_tex_select.getSelectedItemPosition();
        int tex_devide_position = _spn_p_tex_devide.getSelectedItemPosition();
        String tex_number = _edt_p_tex_number.getText().toString();

        if (edt_student_name.isEmpty()) {
            showValidationToast("학생이름을 입력해주세요.");
            _edt_student_name.requestFocus();
            return false;
        } else if (edt_first_number.equals("선택")) {
            showValidationToast("휴대폰 첫번째 자리를 선택해주세요.");
            _spn_first_number.requestFocus();
            return false;
        } else if (edt_middle_number.isEmpty()) {
            showValidationToast("휴대폰 두번째 자리를 입력해주세요.");
            _edt_middle_number.requestFocus();
            return false;
        } else if (edt_end_number.isEmpty()) {
            showValidationToast("휴대폰 세번째 자리를 입력해주세요.");
            _edt_end_number.requestFocus();
            return false;
        } else if (spn_select_grade.equals("선택")) {
            showValidationToast("학년을 선택해주세요.");
            _spn_select_grade.requestFocus();
            return false;
        } else if (edt_school_name.isEmpty()) {
            showValidationToast("학교이름을 검색해주세요.");
            _edt_school_name.requestFocus();
            return false;
        } else if (edt_email.isEmpty()) {
            showValidationToast("이메일 id를 입력해주세요.");
            _edt_email.requestFocus();
            return false;
        } else if (spn_select_email.equals("선택")) {
            showValidationToast("이메일 주소를 선택해주세요.");
            _spn_select_email.requestFocus();
            return false;
        } else if ((_edt_email_self_input.getVisibility() == View.VISIBLE) && edt_email_self_input.isEmpty()) {
            // The manual domain is required only while its field is visible, which is after the
            // last domain entry was picked.
            Toast.makeText(_activity, "이메일 직접입력을 입력해주세요.", Toast.LENGTH_SHORT).show();
            _edt_email_self_input.requestFocus();
            return false;
        } else if (edt_parent_name.isEmpty()) {
            showValidationToast("부모님 이름을 입력해주세요.");
            _edt_parent_name.requestFocus();
            return false;
        } else if (edt_p_first_number.equals("선택")) {
            showValidationToast("휴대폰 첫번째 자리를 선택해주세요.");
            _spn_p_first_number.requestFocus();
            return false;
        } else if (edt_p_middle_number.isEmpty()) {
            showValidationToast("휴대폰 두번째 자리를 입력해주세요.");
            _edt_p_middle_number.requestFocus();
            return false;
        } else if (edt_p_end_number.isEmpty()) {
            showValidationToast("휴대폰 세번째 자리를 입력해주세요.");
            _edt_p_end_number.requestFocus();
            return false;
        } else if (spn_select_bank_code.isEmpty()) {
            showValidationToast("은행을 선택해주세요.");
            _spn_p_refund_bank.requestFocus();
            return false;
        } else if (edt_p_refund_owner_name.isEmpty()) {
            showValidationToast("예금주를 입력해주세요.");
            _edt_p_refund_owner_name.requestFocus();
            return false;
        } else if (edt_p_refund_account_number.isEmpty()) {
            showValidationToast("계좌번호를 입력해주세요.");
            _edt_p_refund_account_number.requestFocus();
            return false;
        } else if (tex_select_position == 0) {
            // Cash-receipt rules: a choice is required, choice 2 needs a type, and any chosen type
            // needs a number. For example, choice 2 with type 1 and an empty number fails on the
            // last check.
            showValidationToast("현금영수증 발급여부를 체크해주세요.");
            _spn_p_tex_select.requestFocus();
            return false;
        } else if (tex_select_position == 2 && tex_devide_position == 0) {
            showValidationToast("현금영수증 발급종류를 선택해주세요.");
            _spn_p_tex_devide.requestFocus();
            return false;
        } else if (tex_devide_position != 0 && tex_number.isEmpty()) {
            showValidationToast("현금영수증 번호를 입력해주세요.");
            _edt_p_tex_number.requestFocus();
            return false;
        }
        return true;
    }

    private void showValidationToast(String msg) {
        Toast.makeText(_activity, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Records vbank as the method, switches to step 4 and starts the payment web view for result
     * with the serialised request. onActivityResult then fills the step-4 panels. If makeParameter
     * returns null, the toast shows over an empty step 4.
     */
    private void buy2VirtualAcount() {
        //결제시 결제방법에 따라 변경
        _payMethod = "vbank";
        _tv_1step.setVisibility(View.GONE);
        _tv_2step.setVisibility(View.GONE);
        _tv_3step.setVisibility(View.GONE);
        _ll_1step.setVisibility(View.GONE);
        _ll_2step.setVisibility(View.GONE);
        _ll_3step.setVisibility(View.GONE);
        _ll_4step.setVisibility(View.VISIBLE);

        // true includes the cash-receipt fields, which only the virtual-account path sends.
        String data = makeParameter(true);
        LogUtil.d(Global.TAG, "data: " + data);
        if (data == null) {
            Toast.makeText(_activity, "입력정보가 올바르지 않습니다.", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(getApplicationContext(), RequestCoursePayWebViewActivity.class);
            intent.putExtra("data", data);
            intent.putExtra("paymethod", Global.PAYMETHOD_VBANK);
            startActivityForResult(intent, 2814);
        }
    }

    /**
     * Same flow as the virtual-account payment, but recording wcard and building the request
     * without the cash-receipt fields.
     */
    private void buy2Credicard() {
        //결제시 결제방법에 따라 변경
        _payMethod = "wcard";
        _tv_1step.setVisibility(View.GONE);
        _tv_2step.setVisibility(View.GONE);
        _tv_3step.setVisibility(View.GONE);
        _ll_1step.setVisibility(View.GONE);
        _ll_2step.setVisibility(View.GONE);
        _ll_3step.setVisibility(View.GONE);
        _ll_4step.setVisibility(View.VISIBLE);

        String data = makeParameter(false);
        if (data == null) {
            Toast.makeText(_activity, "입력정보가 올바르지 않습니다.", Toast.LENGTH_SHORT).show();
        } else {
            LogUtil.d(Global.TAG, "data: " + data);
            Intent intent = new Intent(getApplicationContext(), RequestCoursePayWebViewActivity.class);
            intent.putExtra("data", data);
            intent.putExtra("paymethod", Global.PAYMETHOD_WCARD);
            startActivityForResult(intent, 2814);
        }
    }

    /**
     * Builds the payment request JSON from appl_info, filled from the form, and class_list, taken
     * from _selectList, serialised by Gson. Returns null when any of the three list spinners has
     * no adapter. It needs a non-empty _selectList, since get(0) throws otherwise, and the first
     * chosen course supplies online_aply_seq.
     */
    private String makeParameter(Boolean vbank) {
        String edt_student_name = _edt_student_name.getText().toString();
        String edt_email = _edt_email.getText().toString();

        int position = _spn_select_email.getSelectedItemPosition();
        EmailDomain domain = (EmailDomain) getSpinnerAdapter(_spn_select_email, position);
        if (domain == null) {
            return null;
        }
        String spn_select_email_code = domain.domain_cd;
        String spn_select_email_name = domain.domain_nm;

        String edt_email_self_input = _edt_email_self_input.getText().toString();

        int grdPosition = _spn_select_grade.getSelectedItemPosition();
        Grade grd = (Grade) getSpinnerAdapter(_spn_select_grade, grdPosition);
        if (grd == null) {
            return null;
        }
        String spn_select_grade = grd.grd_cd;

        String edt_first_number = _spn_first_number.getSelectedItem().toString();
        String edt_middle_number = _edt_middle_number.getText().toString();
        String edt_end_number = _edt_end_number.getText().toString();
        String edt_parent_name = _edt_parent_name.getText().toString();
        String edt_p_first_number = _spn_p_first_number.getSelectedItem().toString();
        String edt_p_middle_number = _edt_p_middle_number.getText().toString();
        String edt_p_end_number = _edt_p_end_number.getText().toString();
        String edt_p_refund_account_number = _edt_p_refund_account_number.getText().toString();
        String edt_p_refund_owner_name = _edt_p_refund_owner_name.getText().toString();

        int bankPosition = _spn_p_refund_bank.getSelectedItemPosition();
        Bank bnk = (Bank) getSpinnerAdapter(_spn_p_refund_bank, bankPosition);
        if (bnk == null) {
            return null;
        }
        String spn_select_bank = bnk.bank_cd;

        CourseInfo info = new CourseInfo();
        CourseInfoApplInfo appl_info = new CourseInfoApplInfo();

        PopupCourse course = _selectList.get(0);
        appl_info.online_aply_seq = course.online_aply_seq;
        appl_info.acad_cd = _acad_cd;
        appl_info.nm = edt_student_name;
        appl_info.appl_ctel_no1 = edt_first_number;
        appl_info.appl_ctel_no2 = edt_middle_number;
        appl_info.appl_ctel_no3 = edt_end_number;
        appl_info.grd_cd = spn_select_grade;
        appl_info.sch_cd = _sch_cd;
        appl_info.appl_email_id = edt_email;
        appl_info.appl_email_domain = spn_select_email_code;

        // A visible manual-domain field takes precedence: the domain code is blanked and the typed
        // text is sent as appl_email_domain_dir. Otherwise the chosen entry's code and name are
        // both sent.
        if (_edt_email_self_input.getVisibility() == View.VISIBLE) {
            appl_info.appl_email_domain = "";
            spn_select_email_name = edt_email_self_input;
        }
        appl_info.appl_email_domain_dir = spn_select_email_name;

        appl_info.parent_nm = edt_parent_name;
        appl_info.parent_ctel_no1 = edt_p_first_number;
        appl_info.parent_ctel_no2 = edt_p_middle_number;
        appl_info.parent_ctel_no3 = edt_p_end_number;
        appl_info.refund_bankcode = spn_select_bank;
        appl_info.refund_acct = edt_p_refund_account_number;
        appl_info.refund_user = edt_p_refund_owner_name;
        // The cash-receipt fields default to empty strings and stay that way for card payments.
        appl_info.cash_recpt_pbl_cd = "";
        appl_info.cash_recpt_pbl_div_cd = "";
        appl_info.cash_recpt_pbl_num = "";

        if (vbank) {
            int selectPosition = _spn_p_tex_select.getSelectedItemPosition();
            // Choice 1 sends code 01 with no type or number.
            if (selectPosition == 1) {
                appl_info.cash_recpt_pbl_cd = "01";
                appl_info.cash_recpt_pbl_div_cd = "";
                appl_info.cash_recpt_pbl_num = "";
            }

            // Choice 2 sends code 02, a type code made of 0 followed by the type spinner position,
            // and the number. For example, position 2 gives 02 and position 1 gives 01. When the
            // number is empty and the position is 0, the fields keep their empty defaults.
            if (selectPosition == 2) {
                String tex_num = _edt_p_tex_number.getText().toString();
                int pos = _spn_p_tex_devide.getSelectedItemPosition();
                String div_cd = "0" + pos;
                if (!tex_num.isEmpty() || pos != 0) {
                    appl_info.cash_recpt_pbl_cd = "02";
                    appl_info.cash_recpt_pbl_div_cd = div_cd;
                    appl_info.cash_recpt_pbl_num = tex_num;
                }
            }
        }

        // class_list refers to _selectList itself, so the JSON reflects the selection at the
        // moment of serialisation.
        info.appl_info = appl_info;
        info.class_list = _selectList;
        Gson sendData = new Gson();

        String jsonData = sendData.toJson(info);

        return jsonData;
    }

    /**
     * Receives a pick from the step-2 list and keeps it as the current selection, comparing
     * courses only by class_nm. A repeat of the last selected class_nm returns without a redraw. A
     * different class runs the removal loop and is then appended. The adapter is notified
     * afterwards, so _adapter must already exist.
     */
    @Override
    public void selectCourse(PopupCourse course) {
        LogUtil.d(Global.TAG, "selectCourse: " + course.class_nm);

        int size = _selectList.size();
        if (size > 0) {
            PopupCourse last_course = _selectList.get(size - 1);
            if (last_course.class_nm.equals(course.class_nm)) {
                return;
            } else {
                for (int i = 0; i < _selectList.size(); i++) {
                    _selectList.remove(i);
                }
                _selectList.add(course);
            }
        } else {
            _selectList.add(course);
        }

        _adapter.notifyDataSetChanged();
    }

    /**
     * Removes selected entries whose class_nm matches the given course, then redraws the list.
     * With nothing selected it does nothing, not even a redraw.
     */
    @Override
    public void removeCourse(PopupCourse course) {
        LogUtil.e(Global.TAG, "removeCourse: " + course.class_nm);

        if (_selectList.size() > 0) {

            for (int i = 0; i < _selectList.size(); i++) {
                if (_selectList.get(i).class_nm.equals(course.class_nm)) {
                    _selectList.remove(i);
                }
            }

            _adapter.notifyDataSetChanged();
        }
    }

    /**
     * Posting to a Handler on the main thread runs the scroll after the current event has been
     * handled. getTop is the view's offset inside its parent, and that offset is used as the
     * scroll target.
     */
    private void scrollToView(final View view) {
        // scroll to the clicked item
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                _scroll_1step.smoothScrollTo(0, view.getTop());
            }
        });
    }

    /**
     * Handles the payment web view's return whatever the requestCode. RESULT_OK expects a
     * jsonValue extra holding the result fields, and P_STATUS decides between success, status 01
     * and any other status. RESULT_CANCELED shows a cancel or error message in the panel of the
     * method that was started.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {
            _ll_4step.setVisibility(View.VISIBLE);
            // jsonValue carries the result as a JSON string. It is parsed with Gson's JsonParser,
            // and each field is read through JsonUtil.getGsonString.
            String obj = data.getStringExtra("jsonValue");
            LogUtil.i(Global.TAG, "onActivityResult obj: " + obj);
            String P_STATUS;
            String P_UNAME;
            String P_TID;
            String P_AMT;
            String P_TYPE;
            String P_RMESG1;
            String P_RMESG2;
            String P_CARD_NUM;
            String P_CARD_PURCHASE_NAME;
            String P_VACT_DATE;
            String P_VACT_NUM;
            String P_VACT_NAME;
            String P_VACT_BANK_CODE;

            // Without the jsonValue extra, the screen just closes.
            if (obj == null) {
                LogUtil.e(Global.TAG, "obj is null");
                finish();
            } else {
                JsonParser parser = new JsonParser();
                JsonElement element = parser.parse(obj);
                JsonObject jsonObject = element.getAsJsonObject();

                P_STATUS = JsonUtil.getGsonString(jsonObject, "P_STATUS");
                P_UNAME = JsonUtil.getGsonString(jsonObject, "P_UNAME");
                P_TID = JsonUtil.getGsonString(jsonObject, "P_TID");
                P_AMT = JsonUtil.getGsonString(jsonObject, "P_AMT");
                P_TYPE = JsonUtil.getGsonString(jsonObject, "P_TYPE");
                P_RMESG1 = JsonUtil.getGsonString(jsonObject, "P_RMESG1");
                P_RMESG2 = JsonUtil.getGsonString(jsonObject, "P_RMESG2");
                P_CARD_NUM = JsonUtil.getGsonString(jsonObject, "P_CARD_NUM");
                P_CARD_PURCHASE_NAME = JsonUtil.getGsonString(jsonObject, "P_CARD_PURCHASE_NAME");

                P_VACT_DATE = JsonUtil.getGsonString(jsonObject, "P_VACT_DATE");
                P_VACT_NUM = JsonUtil.getGsonString(jsonObject, "P_VACT_NUM");
                P_VACT_NAME = JsonUtil.getGsonString(jsonObject, "P_VACT_NAME");
                P_VACT_BANK_CODE = JsonUtil.getGsonString(jsonObject, "P_VACT_BANK_CODE");

                // Status 00 is treated as success. The panel is chosen by P_TYPE, VBANK or CARD
                // compared ignoring case, and any other type leaves both panels as they were.
                if (P_STATUS.equals("00")) {
                    if (P_TYPE.equalsIgnoreCase("VBANK")) {
                        // The deposit deadline comes from DateUtil.getVbankEndDate applied to
                        // P_VACT_DATE. The text adds that an order left unpaid is cancelled
                        // automatically.
                        _tv_vbank_end_date.setText(DateUtil.getVbankEndDate(P_VACT_DATE) + "까지\n미 입금 시 자동취소 됩니다.");
                        _tv_vbank_user_name.setText(P_UNAME);
                        _tv_vbank_req_number.setText(P_TID);
                        _tv_vbank_pay_amt.setText(CommonUtil.formatDecimal(P_AMT) + "원");
                        _tv_vbank_pay_type.setText(CommonUtil.getPtypeToString(P_TYPE));
                        _tv_vbank_account_number.setText(P_VACT_NUM);
                        _tv_vbank_account_owner.setText(P_VACT_NAME);
                        _tv_vbank_name.setText(CommonUtil.getBankNameFromCode(P_VACT_BANK_CODE));
                        // The logo drawable is looked up by name, bank_0 followed by the bank
                        // code, so code 11 looks for bank_011. getIdentifier returns 0 when no
                        // such drawable exists, and the logo is then left as it was.
                        int bank_resource = getResources().getIdentifier("bank_0" + P_VACT_BANK_CODE, "drawable", getPackageName());
                        LogUtil.i(Global.TAG, "bank resource: " + bank_resource);
                        if (bank_resource != 0) {
                            _img_vbank_logo.setImageDrawable(getResources().getDrawable(bank_resource));
                        }
                        _ll_virtual_account.setVisibility(View.VISIBLE);
                        _ll_virtual_account_fail.setVisibility(View.GONE);
                    } else if (P_TYPE.equalsIgnoreCase("CARD")) {
                        _ll_result_success.setVisibility(View.VISIBLE);
                        _ll_result_fail.setVisibility(View.GONE);
                        _tv_success_name.setText(P_UNAME);
                        _tv_success_register_number.setText(P_TID);
                        _tv_success_payment.setText(CommonUtil.formatDecimal(P_AMT) + "원");
                        _tv_success_pay_type.setText(CommonUtil.getPtypeToString(P_TYPE));

                        String pay_type = "";
                        // P_RMESG2 holds the instalment months. 00 shows 일시불, and any other value
                        // is parsed, so 03 becomes 3 and shows 3개월. An empty value shows 0 months.
                        if (P_RMESG2.equals("00")) {
                            pay_type = P_CARD_PURCHASE_NAME + "/일시불";
                        } else {
                            int x = 0;
                            if (!P_RMESG2.isEmpty()) {
                                x = Integer.parseInt(P_RMESG2);
                            }
                            pay_type = P_CARD_PURCHASE_NAME + " " + x + "개월";
                            LogUtil.d(Global.TAG, "P_RMESG2 : " + P_RMESG2);
                            LogUtil.d(Global.TAG, "P_RMESG2 parse : " + x);
                        }

                        _tv_success_card_name.setText(pay_type);
                        _tv_success_card_number.setText(CommonUtil.formatCardNumber(P_CARD_NUM));
                    }
                } else if (P_STATUS.equals("01")) {
                    // On status 01 the panel is chosen by P_TYPE or, if that does not match, by
                    // _payMethod, each compared with the Global method constants. The error code
                    // shown is the status itself.
                    LogUtil.i(Global.TAG, "P_RMESG1: " + P_RMESG1);
                    if (P_TYPE.equalsIgnoreCase(Global.PAYMETHOD_VBANK) || _payMethod.equalsIgnoreCase(Global.PAYMETHOD_VBANK)) {
                        _ll_virtual_account.setVisibility(View.GONE);
                        _ll_virtual_account_fail.setVisibility(View.VISIBLE);
                        _tv_vbank_fail_error_code.setText("오류코드 : " + P_STATUS);
                        _tv_vbank_fail_error_detail.setText("오류원인 : " + P_RMESG1);
                    } else if (P_TYPE.equalsIgnoreCase(Global.PAYMETHOD_CARD) || _payMethod.equalsIgnoreCase(Global.PAYMETHOD_WCARD)) {
                        _ll_result_success.setVisibility(View.GONE);
                        _ll_result_fail.setVisibility(View.VISIBLE);
                        _tv_fail_error_code.setText("오류코드 : " + P_STATUS);
                        _tv_fail_error_detail.setText("오류원인 : " + P_RMESG1);
                    }
                } else {
                    // Any other status chooses the panel by P_TYPE alone and shows the status as
                    // the error code.
                    LogUtil.i(Global.TAG, "P_RMESG1: " + P_RMESG1);
                    if (P_TYPE.equalsIgnoreCase("VBANK")) {
                        _ll_virtual_account.setVisibility(View.GONE);
                        _ll_virtual_account_fail.setVisibility(View.VISIBLE);
                        _tv_vbank_fail_error_code.setText("오류코드 : " + P_STATUS);
                        _tv_vbank_fail_error_detail.setText("오류원인 : " + P_RMESG1);
                    } else if (P_TYPE.equalsIgnoreCase("CARD")) {
                        _ll_result_success.setVisibility(View.GONE);
                        _ll_result_fail.setVisibility(View.VISIBLE);
                        _tv_fail_error_code.setText("오류코드 : " + P_STATUS);
                        _tv_fail_error_detail.setText("오류원인 : " + P_RMESG1);
                    }
                }
            }

        } else if (resultCode == RESULT_CANCELED) {
            // A cancel may arrive without data. An empty code or message gives a plain
            // cancellation text; otherwise both are shown as an error.
            String result_code = "";
            String result_message = "";
            if (data != null) {
                result_code = data.getStringExtra("result_code");
                result_message = data.getStringExtra("result_message");
            }

            LogUtil.i(Global.TAG, "RegisterPopupActivity onActivityResult RESULT_CANCELED");
            LogUtil.d(Global.TAG, "result_code: " + result_code);
            LogUtil.d(Global.TAG, "result_message: " + result_message);
            if (_payMethod.equalsIgnoreCase(Global.PAYMETHOD_VBANK)) {
                _ll_virtual_account.setVisibility(View.GONE);
                _ll_virtual_account_fail.setVisibility(View.VISIBLE);
                if (result_code.isEmpty() || result_message.isEmpty()) {
                    _tv_vbank_fail_error_code.setText("취소되었습니다");
                    _tv_vbank_fail_error_detail.setText("");
                } else {
                    _tv_vbank_fail_error_code.setText("오류코드 : " + result_code);
                    _tv_vbank_fail_error_detail.setText("오류원인 : " + result_message);

                }
            } else if (_payMethod.equalsIgnoreCase(Global.PAYMETHOD_WCARD)) {
                _ll_result_success.setVisibility(View.GONE);
                _ll_result_fail.setVisibility(View.VISIBLE);
                if (result_code.isEmpty() || result_message.isEmpty()) {
                    _tv_fail_error_code.setText("취소되었습니다.");
                    _tv_fail_error_detail.setText("");
                } else {
                    _tv_fail_error_code.setText("오류코드 : " + result_code);
                    _tv_fail_error_detail.setText("오류원인 : " + result_message);
                }
            }
        }

    }

    /**
     * Requires at least one chosen class, then builds the step-3 summary. Selected courses are
     * grouped into runs of equal aply_grp_nm in selection order, and their fees are summed. For
     * example, fees 150000 and 80000 give 230000, which is passed through formatDecimal with 원
     * appended.
     */
    private void moveTo3Step() {
        if (_selectList.size() == 0) {
            Toast.makeText(_activity, "수강반을 선택해 주세요.", Toast.LENGTH_SHORT).show();
            return;
        }

        _ll_1step.setVisibility(View.GONE);
        _ll_2step.setVisibility(View.GONE);
        _ll_3step.setVisibility(View.VISIBLE);
        _ll_4step.setVisibility(View.GONE);
        _tv_3step.setVisibility(View.VISIBLE);

        // Local lists are used, so the summary adapter shares no state with the step-2 lists.
        ArrayList<String> groupList = new ArrayList<String>();
        ArrayList<PopupCourse> pList = new ArrayList<PopupCourse>();
        ArrayList<ArrayList<PopupCourse>> childList = new ArrayList<ArrayList<PopupCourse>>();
        int total_amt = 0;

        for (int i = 0; i < _selectList.size(); i++) {
            PopupCourse course = _selectList.get(i);
            // Each fee string is converted with CommonUtil.getInt before being added, and the
            // total is kept as an int.
            total_amt += CommonUtil.getInt(course.tlsn_amt);

            if (i == 0) {
                pList.add(course);
                groupList.add(course.aply_grp_nm);
            }
            if (i > 0) {
                String before_aply_grp_nm = _selectList.get(i - 1).aply_grp_nm;
                if (before_aply_grp_nm.equals(course.aply_grp_nm)) {
                    pList.add(course);
                } else {
                    childList.add(pList);
                    pList = new ArrayList<PopupCourse>();
                    pList.add(course);
                    groupList.add(course.aply_grp_nm);
                }
            }
            if (i == _selectList.size() - 1) {
                childList.add(pList);
            }
        }

        AcademyReqCourseExpandableAdapter adapter = new AcademyReqCourseExpandableAdapter(_activity, groupList, childList);
        _expListView_3step_list.setAdapter(adapter);
        // 모두 펼쳐진 상태로 만든다.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            _expListView_3step_list.expandGroup(i);
        }

        _tv_3step_total_amount.setText(CommonUtil.formatDecimal(String.valueOf(total_amt)) + "원");

        _tv_3step.setTextColor(getResources().getColor(R.color.register_course_step_title_text_color));
        _tv_3step.setBackgroundColor(getResources().getColor(R.color.register_course_step_title_bg_color));

        _tv_1step.setTextColor(getResources().getColor(R.color.register_course_after_step_title_text_color));
        _tv_1step.setBackgroundColor(getResources().getColor(R.color.register_course_after_step_title_bg_color));

        _tv_2step.setTextColor(getResources().getColor(R.color.register_course_after_step_title_text_color));
        _tv_2step.setBackgroundColor(getResources().getColor(R.color.register_course_after_step_title_bg_color));
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of finishing the screen directly.
        showExitDialog();
    }

    private void showExitDialog() {
        DialogActivity normalDialog = new DialogActivity(96, _activity);
        normalDialog.show(getSupportFragmentManager(), "dialog");
    }

    @Override
    protected void onStart() {
        // Reports a screen view to Google Analytics through EasyTracker, using the screen-name
        // string resource, each time the activity starts.
        LogUtil.d(Global.TAG, "onStart");
        EasyTracker.getInstance(this).set(Fields.SCREEN_NAME, getString(R.string.com_lorritia_smartnotice_payment_RegisterPopupActivity));
        EasyTracker.getInstance(this).send(MapBuilder.createAppView().build());
        super.onStart();
    }

    @Override
    protected void onRestart() {
        LogUtil.d(Global.TAG, "onRestart");
        super.onRestart();
    }

    @Override
    protected void onStop() {
        // Closes the shared loading dialog and the school dialog when the activity is no longer
        // visible, for example while the payment web view covers it.
        LogUtil.d(Global.TAG, "onStop");
        if (_progressDialog != null && _progressDialog.isShowing()) {
            _progressDialog.dismiss();
        }
        if (_schoolDialog != null && _schoolDialog.isShowing()) {
            _schoolDialog.dismiss();
        }
        super.onStop();
    }

    @Override
    protected void onResume() {
        // Closes the same two dialogs again whenever the activity returns to the foreground.
        LogUtil.d(Global.TAG, "onResume");
        if (_progressDialog != null && _progressDialog.isShowing()) {
            _progressDialog.dismiss();
        }
        if (_schoolDialog != null && _schoolDialog.isShowing()) {
            _schoolDialog.dismiss();
        }

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Cancels any task still running, with interruption. A cancelled AsyncTask delivers
        // onCancelled instead of onPostExecute, so its result handling does not run on the
        // destroyed screen.
        LogUtil.d(Global.TAG, "onDestroy");
        if (_aSyncTaskPoupCourseList != null && _aSyncTaskPoupCourseList.getStatus() == AsyncTask.Status.RUNNING) {
            _aSyncTaskPoupCourseList.cancel(true);
            _aSyncTaskPoupCourseList = null;
        }
        if (_aSyncTaskSchoolList != null && _aSyncTaskSchoolList.getStatus() == AsyncTask.Status.RUNNING) {
            _aSyncTaskSchoolList.cancel(true);
            _aSyncTaskSchoolList = null;
        }

        if (_aSyncTaskGetEmailDomainList != null && _aSyncTaskGetEmailDomainList.getStatus() == AsyncTask.Status.RUNNING) {
            _aSyncTaskGetEmailDomainList.cancel(true);
            _aSyncTaskGetEmailDomainList = null;
        }

        super.onDestroy();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (position != 0) {
            int viewId = view.getId();
            if (viewId == R.id.edt_first_number) {
                _edt_middle_number.requestFocus();
                _inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            } else if (viewId == R.id.spn_select_email) {
                scrollToView(_ll_title_2);
                _edt_parent_name.requestFocus();
                _inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            } else if (viewId == R.id.spn_select_grade) {
                _edt_student_name.clearFocus();
            } else if (viewId == R.id.edt_p_first_number) {
                _edt_p_middle_number.requestFocus();
                _inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        int id = v.getId();

        // Handles only the keyboard's Next action. For each known field it moves on, opening the
        // next spinner's popup where the next input is a spinner, and returns true so the default
        // focus move is skipped. Any other field or action returns false and gets the default
        // behaviour.
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            if (id == R.id.edt_student_name) {
                _inputManager.hideSoftInputFromWindow(_edt_student_name.getWindowToken(), 0);
                v.clearFocus();
                _spn_first_number.requestFocus();
                _spn_first_number.performClick();
                return true;
            } else if (id == R.id.edt_end_number) {
                _inputManager.hideSoftInputFromWindow(_edt_end_number.getWindowToken(), 0);
                v.clearFocus();
                _spn_select_grade.requestFocus();
                _spn_select_grade.performClick();
                return true;
            } else if (id == R.id.edt_email) {
                _inputManager.hideSoftInputFromWindow(_edt_email.getWindowToken(), 0);
                v.clearFocus();
                _spn_select_email.requestFocus();
                _spn_select_email.performClick();
                return true;
            } else if (id == R.id.edt_email_self_input) {
                _edt_parent_name.requestFocus();
                return true;
            } else if (id == R.id.edt_parent_name) {
                _inputManager.hideSoftInputFromWindow(_edt_parent_name.getWindowToken(), 0);
                v.clearFocus();
                _spn_p_first_number.requestFocus();
                _spn_p_first_number.performClick();
                return true;
            } else if (id == R.id.edt_p_end_number) {
                _inputManager.hideSoftInputFromWindow(_edt_p_end_number.getWindowToken(), 0);
                v.clearFocus();
                return true;
            } else if (id == R.id.edt_p_refund_owner_name) {
                _edt_p_refund_account_number.requestFocus();
                return true;
            }
        }
        return false;
    }

}
