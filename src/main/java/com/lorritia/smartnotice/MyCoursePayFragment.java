/*
 * Lets a student or parent look up unpaid course fees per academy and settle them by card through
 * PayWebViewActivity, by points alone, or by reading virtual bank accounts for a transfer. When
 * the stored auth flag is "Y" and the user is a student or parent, onCreateView starts
 * ASyncTaskJobList, which fills the name spinner and then calls setSpinnerItem; choosing an
 * academy in the job spinner calls networkConnect(String), and ASyncTaskUnPaidList then renders
 * the unpaid items, accounts and point balances. Point entry, usePoint and setTotalAmtBeforePay
 * keep _use_point and _total_amount in step with the shown totals, and onClick reads them to
 * choose between ASyncTaskPointPay and the web payment screen. onActivityResult turns the payment
 * screen's JSON into a success or failure panel, and the two confirm buttons restore the selection
 * view. The three toggles act as one single-choice group by unchecking each other.
 */
package com.lorritia.smartnotice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorritia.smartnotice.adapter.MySpinnerAdapter;
import com.lorritia.smartnotice.bean.Gson_std_Info;
import com.lorritia.smartnotice.bean.std_info;
import com.lorritia.smartnotice.common.Global;
import com.lorritia.smartnotice.gingerbread.MyActionBarActivity;
import com.lorritia.smartnotice.interfaces.IFNetworkHandle;
import com.lorritia.smartnotice.net.HttpUtil;
import com.lorritia.smartnotice.payment.PayWebViewActivity;
import com.lorritia.smartnotice.util.CommonUtil;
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
 *
 * 수강료 결제 Fragment 클래스
 *
 */
public class MyCoursePayFragment extends Fragment implements IFNetworkHandle, View.OnClickListener, TextWatcher {

	private LinearLayout _ll_choose_child;			// 자녀선택 LinearLayout
	private LinearLayout _ll_choose_job;			// 직군선택 LinearLayout
	private LinearLayout _ll_no_unpay;				// 미납 없음 LinearLayout
	private LinearLayout _ll_job;					// 미납 job LinearLayout
	private LinearLayout _ll_payment_result;		// 결제완료 LinearLayout
	private LinearLayout _ll_query_list;			// 미납결과 조회 LinearLayout
	private LinearLayout _ll_account_list;			// 가상계좌 조회 LinearLayout
	private LinearLayout _ll_no_account;			// 가상계좌 조회결과 없음 LinearLayout
	private LinearLayout _ll_payment_result_fail;	// 결제실패 LinearLayout
	private LinearLayout _ll_point; 				// 포인트 사용 LinearLayout
	private LinearLayout _ll_payment_amount; 		// 결재 예정 금액 LinearLayout
	private LinearLayout _ll_image_account; 		// 가상계좌 LinearLayout
	
	private RelativeLayout _rr_use_point;			// 포인트 RelativeLayout
	
	private Spinner _spn_choose_name;				// 자녀선택 정보 Spinner
	private Spinner _spn_choose_job;				// 직군선택 정보 Spinner
	
	/**
	 * Set through setViewPager; onClick moves it to page 1 after a successful payment is
	 * confirmed, so it must be set before that button is used.
	 */
	private ViewPager _viewPager;					// viewpager
	
	private TextView _tv_pay_result_msg;			// 결제완료 message text view
	private TextView _tv_p_name;					// 결제완료 고객명 text view
	private TextView _tv_pay_id;					// 결제완료 결재번호 text view
	private TextView _tv_pay_amount;				// 결제완료 결재금액 text view
	private TextView _tv_pay_type;					// 결제완료 결제타입 text view
	private TextView _tv_pay_month;					// 결제완료 할부개월 text view
	private TextView _tv_pay_card_number;			// 결제완료 카드번호 text view
	private TextView _tv_save_point;				// 결제완료 적립포인트 text view

	private TextView _tv_pay_result_fail_msg;		// 결제실패 message text view	
	private TextView _tv_error_code;				// 결제실패 에러코드 text view
	private TextView _tv_error_message;				// 결제실패 에러메시지 text view

	private TextView _tv_acad_tel_no;				// 학원 전화번호 text view
	private TextView _tv_unpaid_amount;				// 미납금액 text view
	private TextView _tv_use_point;					// 사용요청 포인트 text view
	private TextView _tv_all_payment_amount;		// 결제예정 금액 text view
	private TextView _tv_point_amt;					// 포인트 text view
	private TextView _tv_usable_point;				// 사용가능한 포인트 text view
	private Button _btn_payment;					// 전체결제 Button
	private Button _btn_payment_point;				// 전체결제 포인트사용 Button
	private Button _btn_payment_confirm;			// 결제확인1 Button
	private Button _btn_payment_fail_confirm;		// 결제실패 확인 Button
	private Button _btn_use_point;					// 포인트 전환 Button
	private Button _btn_acad_call;					// 학원 전화연결 Button

	private EditText _edt_point;					// 전환할 포인트 edit text
	
	private ToggleButton _toggle_account;			// 계좌이체 toggle button
	private ToggleButton _toggle_creditcard;		// 신용카드 toggle button
	private ToggleButton _toggle_use_point_pay;		// 포인트 사용 toggle button

	/**
	 * Set to this fragment in onCreateView and handed to DialogActivity, so that the
	 * network-failure dialog can call networkConnect again.
	 */
	private IFNetworkHandle _networkHandle;			//interface 선언
	
	private String _std_no;							// 학생번호
	private String _acad_cd;						// 학원코드
	/**
	 * These amounts are kept as strings and parsed with Integer.parseInt in onTextChanged,
	 * usePoint, onClick and setTotalAmtBeforePay, which is why empty server values are replaced
	 * with "0".
	 */
	private String _unpaid_amt;						// 미납금액
	private String _tel_no;							// 학원 전화번호
	private String _point_amt;						// 가용포인트
	/**
	 * Compared case-insensitively with "y" and "n" to show or hide the point section; any other
	 * value leaves the current visibility alone.
	 */
	private String _point_usable_yn;				// 포인트 사용가능 여부
	private String _point_usable_amt;				// 사용 가능한 포인트
	private String _user_type;			   			// 사용자 타입
	/**
	 * Job spinner position as a string, 1-based because row 0 is the prompt; kept so that the
	 * retry dialog and a successful point payment can repeat the same academy lookup.
	 */
	private String _strToPos;						// 직군 선택 인덱스
	/**
	 * Index into _std_no_list and the three _all_ lists; for a parent it is the name spinner
	 * position minus 1, because that spinner starts with a prompt row.
	 */
	private int _child_index;						// 자녀 선택 인덱스
	/**
	 * Points applied to the current payment, after clamping to the usable balance; sent to the
	 * server as a string.
	 */
	private int _use_point = 0;						// 포인트 사용 변수
	/**
	 * Unpaid amount minus applied points; onClick tests it for 0 to decide between a point-only
	 * payment and the web payment screen.
	 */
	private int _total_amount = 0;					// 결재 금액
	
	/**
	 * Per-student lists filled by ASyncTaskJobList; for a parent _std_name_list has a leading
	 * prompt, so its index is one higher than the matching entry of _std_no_list.
	 */
	private ArrayList<String> _std_no_list;			// spinner 학번 list
	private ArrayList<String> _std_name_list;		// spinner 고객명 list
	private ArrayList<String> _std_sts_list;		// spinner 학생상태 list
	private ArrayList<String> _acad_name_list;		// spinner 학원명 list
	private ArrayList<String> _acad_cd_list;		// spinner 학원코드 list

	/**
	 * Parallel lists with one inner list per student, in the same order as _std_no_list. The inner
	 * status and name lists start with a prompt entry and the code list does not, so job spinner
	 * position p maps to code index p-1.
	 */
	private ArrayList<ArrayList<String>> _all_std_sts;	// spinner 학생상태 all list
	private ArrayList<ArrayList<String>> _all_acad_name;// spinner 학원명 all list
	private ArrayList<ArrayList<String>> _all_acad_cd;	// spinner 학원코드 all list
	/**
	 * The vbank_list of the last unpaid lookup; addAccountItem compares its size with the rows
	 * already added to spot the final row.
	 */
	private JSONArray _accountArr;					// 가상계좌 조회 JsonArray

	/**
	 * Shared by ASyncTaskUnPaidList and ASyncTaskPointPay, each of which replaces it in
	 * onPreExecute; onStop and onDestroyView dismiss whatever one is showing.
	 */
	private ProgressDialog _progressDialog;			// progress dialog
	/**
	 * Kept, together with the unpaid-list task below, so that onDestroyView can cancel a running
	 * request.
	 */
	private ASyncTaskJobList _asyncJobList;			// job list 조회 Thread
	private ASyncTaskUnPaidList _aSyncTaskUnPaidList; // 미납 조회 Thread
	/**
	 * Creates the fragment with no arguments; the caller supplies the pager separately through
	 * setViewPager.
	 */
	public static MyCoursePayFragment newInstance() {
		MyCoursePayFragment fragment = new MyCoursePayFragment();
		return fragment;
	}
	
	/**
	 * viewpager set function
	 * 
	 * @param viewPager
	 */
	public void setViewPager(ViewPager viewPager) {
		_viewPager = viewPager;
	}

	/**
	 * Inflates the layout, resets amounts and point state to their defaults, binds every view,
	 * wires the click and toggle listeners, and starts the student list fetch for eligible users.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		View v = inflater.inflate(R.layout.my_course_pay_fragment, container, false);
		
		// The stored user type decides the spinner index offsets used later and whether the list
		// is fetched at all.
		_user_type = PrefUtil.getInstance(getActivity().getApplicationContext()).getStringPref(Global.USER_TYPE);
		_networkHandle = this;
		// Defaults of "0" give the Integer.parseInt calls in onTextChanged and usePoint a number
		// before any unpaid lookup has run, and "n" keeps the point section hidden.
		_tel_no = "";
		_unpaid_amt = "0";
		_point_usable_amt = "0";
		_point_usable_yn = "n";
		_point_amt = "0";
		
		// Created once here; ASyncTaskJobList only appends to them.
		_all_std_sts = new ArrayList<ArrayList<String>>();
		_all_acad_cd = new ArrayList<ArrayList<String>>();
		_all_acad_name = new ArrayList<ArrayList<String>>();
		
		_ll_choose_child = (LinearLayout) v.findViewById(R.id.ll_choose_child);	
		_ll_choose_job = (LinearLayout) v.findViewById(R.id.ll_choose_job);	
		_ll_no_unpay = (LinearLayout) v.findViewById(R.id.ll_no_unpay);	
		_ll_job = (LinearLayout) v.findViewById(R.id.ll_job);	
		_ll_payment_result = (LinearLayout) v.findViewById(R.id.ll_payment_result);	
		_ll_query_list = (LinearLayout) v.findViewById(R.id.ll_query_list);
		_ll_account_list = (LinearLayout) v.findViewById(R.id.ll_account_list);
		_ll_no_account = (LinearLayout) v.findViewById(R.id.ll_no_account);
		_tv_acad_tel_no = (TextView) v.findViewById(R.id.tv_acad_tel_no);	
		_btn_acad_call = (Button) v.findViewById(R.id.btn_acad_call);	

		_tv_pay_result_msg = (TextView) v.findViewById(R.id.tv_pay_result_msg);	
		_tv_p_name = (TextView) v.findViewById(R.id.tv_p_name);	
		_tv_pay_id = (TextView) v.findViewById(R.id.tv_pay_id);	
		_tv_pay_amount = (TextView) v.findViewById(R.id.tv_pay_amount);	
		_tv_pay_type = (TextView) v.findViewById(R.id.tv_pay_type);	
		_tv_pay_month = (TextView) v.findViewById(R.id.tv_pay_month);	
		_tv_pay_card_number = (TextView) v.findViewById(R.id.tv_pay_card_number);	
		_tv_save_point = (TextView) v.findViewById(R.id.tv_save_point);	

		_ll_payment_result_fail = (LinearLayout) v.findViewById(R.id.ll_payment_result_fail);
		_tv_pay_result_fail_msg = (TextView) v.findViewById(R.id.tv_pay_result_fail_msg);	
		_tv_error_code = (TextView) v.findViewById(R.id.tv_error_code);	
		_tv_error_message = (TextView) v.findViewById(R.id.tv_error_message);	
		_ll_point = (LinearLayout) v.findViewById(R.id.ll_point);
		_ll_payment_amount = (LinearLayout) v.findViewById(R.id.ll_payment_amount);
		_ll_image_account = (LinearLayout) v.findViewById(R.id.ll_image_account);
		
		_rr_use_point = (RelativeLayout) v.findViewById(R.id.rr_use_point);
		_btn_payment = (Button) v.findViewById(R.id.btn_payment);	
		_btn_payment_point = (Button) v.findViewById(R.id.btn_payment_point);
		_btn_payment_confirm = (Button) v.findViewById(R.id.btn_payment_confirm);	
		_btn_payment_fail_confirm = (Button) v.findViewById(R.id.btn_payment_fail_confirm);	
		_spn_choose_name = (Spinner) v.findViewById(R.id.spn_choose_name);
		_spn_choose_job = (Spinner) v.findViewById(R.id.spn_choose_job);
		_toggle_account = (ToggleButton) v.findViewById(R.id.btn_image_account);
		_toggle_creditcard =  (ToggleButton) v.findViewById(R.id.btn_creditcard);
		_toggle_use_point_pay = (ToggleButton) v.findViewById(R.id.btn_use_point_pay);
		_tv_point_amt = (TextView) v.findViewById(R.id.tv_point_amt);
		_tv_usable_point = (TextView) v.findViewById(R.id.tv_usable_point);
		_btn_use_point = (Button) v.findViewById(R.id.btn_use_point);		
		_edt_point = (EditText) v.findViewById(R.id.edt_point);		
		_tv_unpaid_amount = (TextView) v.findViewById(R.id.tv_unpaid_amount);	
		_tv_use_point = (TextView) v.findViewById(R.id.tv_use_point);	
		_tv_all_payment_amount = (TextView) v.findViewById(R.id.tv_all_payment_amount);	
		
		_btn_payment.setOnClickListener(this);
		_btn_payment_point.setOnClickListener(this);
		_btn_payment_confirm.setOnClickListener(this);
		_btn_payment_fail_confirm.setOnClickListener(this);
		_btn_use_point.setOnClickListener(this);
		_btn_acad_call.setOnClickListener(this);
		
		// toggle button listener
		_toggle_creditcard.setChecked(true);	
		// Card payment is the starting mode. These states are set before the listeners below are
		// attached, so none of the listeners runs for them.
		_toggle_account.setChecked(false);
		_toggle_use_point_pay.setChecked(false);
		_ll_payment_amount.setVisibility(View.VISIBLE);
		_ll_image_account.setVisibility(View.GONE);
		_btn_payment.setVisibility(View.VISIBLE);
		_btn_payment_point.setVisibility(View.GONE);
		_toggle_creditcard.setTextColor(getResources().getColor(R.color.white_color));
		_toggle_account.setTextColor(getResources().getColor(R.color.black_color));
		_toggle_use_point_pay.setTextColor(getResources().getColor(R.color.black_color));
		// When checked, this listener resets the point input, shows the point section only if
		// points are usable, shows the amount summary and the card button, and unchecks the other
		// two toggles. The background lines at the end run after those nested setChecked(false)
		// calls, whose own listeners recolor all three toggles; because they run last, this toggle
		// is left highlighted.
		_toggle_creditcard.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){		
					// The text change reaches onTextChanged, which recomputes the total with 0
					// points, so the summary shows the full unpaid amount.
					_edt_point.setText(String.valueOf(0));
					_toggle_creditcard.setTextColor(getResources().getColor(R.color.white_color));
					_toggle_account.setTextColor(getResources().getColor(R.color.black_color));
					_toggle_use_point_pay.setTextColor(getResources().getColor(R.color.black_color));
					if(_point_usable_yn.equalsIgnoreCase("n")){
						_ll_point.setVisibility(View.GONE);	
						_rr_use_point.setVisibility(View.GONE);
					}else if(_point_usable_yn.equalsIgnoreCase("y")){
						_ll_point.setVisibility(View.VISIBLE);	
						_rr_use_point.setVisibility(View.VISIBLE);
					}
					_ll_payment_amount.setVisibility(View.VISIBLE);
					_ll_image_account.setVisibility(View.GONE);
					_btn_payment.setVisibility(View.VISIBLE);
					_btn_payment_point.setVisibility(View.GONE);
					_toggle_account.setChecked(false);	
					_toggle_use_point_pay.setChecked(false);
				}
				_toggle_creditcard.setBackgroundColor(getResources().getColor(R.color.my_course_label_color));
				_toggle_account.setBackgroundColor(getResources().getColor(R.color.my_course_devide_color));
				_toggle_use_point_pay.setBackgroundColor(getResources().getColor(R.color.my_course_devide_color));
			}		
		});

		// Account mode hides the point and amount sections and both pay buttons and shows the
		// virtual account panel; in this mode no payment button is offered.
		_toggle_account.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){		
					// onTextChanged turns this empty text back into "0" and recomputes the total
					// without points.
					_edt_point.setText("");
					_toggle_creditcard.setTextColor(getResources().getColor(R.color.black_color));
					_toggle_account.setTextColor(getResources().getColor(R.color.white_color));
					_toggle_use_point_pay.setTextColor(getResources().getColor(R.color.black_color));
					_ll_point.setVisibility(View.GONE);					
					_ll_payment_amount.setVisibility(View.GONE);
					_ll_image_account.setVisibility(View.VISIBLE);
					_btn_payment.setVisibility(View.GONE);
					_btn_payment_point.setVisibility(View.GONE);
					_toggle_creditcard.setChecked(false);	
					_toggle_use_point_pay.setChecked(false);
				}
				_toggle_account.setBackgroundColor(getResources().getColor(R.color.my_course_label_color));
				_toggle_creditcard.setBackgroundColor(getResources().getColor(R.color.my_course_devide_color));
				_toggle_use_point_pay.setBackgroundColor(getResources().getColor(R.color.my_course_devide_color));
			}		
		});

		// Point mode shows the point section according to _point_usable_yn and only the point-pay
		// button; the card amount summary and account panel are hidden.
		_toggle_use_point_pay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){	
					_edt_point.setText("");
					_toggle_creditcard.setTextColor(getResources().getColor(R.color.black_color));
					_toggle_account.setTextColor(getResources().getColor(R.color.black_color));
					_toggle_use_point_pay.setTextColor(getResources().getColor(R.color.white_color));
					if(_point_usable_yn.equalsIgnoreCase("n")){
						_ll_point.setVisibility(View.GONE);	
						_rr_use_point.setVisibility(View.GONE);
					}else if(_point_usable_yn.equalsIgnoreCase("y")){
						_ll_point.setVisibility(View.VISIBLE);	
						_rr_use_point.setVisibility(View.VISIBLE);
					}
					_ll_payment_amount.setVisibility(View.GONE);
					_ll_image_account.setVisibility(View.GONE);
					_btn_payment.setVisibility(View.GONE);
					_btn_payment_point.setVisibility(View.VISIBLE);
					_toggle_creditcard.setChecked(false);	
					_toggle_account.setChecked(false);	
				}
				_toggle_use_point_pay.setBackgroundColor(getResources().getColor(R.color.my_course_label_color));
				_toggle_account.setBackgroundColor(getResources().getColor(R.color.my_course_devide_color));
				_toggle_creditcard.setBackgroundColor(getResources().getColor(R.color.my_course_devide_color));
			}		
		});
		
		// Runs only when the stored auth flag is "Y". Students and parents fetch their list;
		// teachers get disabled spinners and no request; any other type gets neither.
		if(PrefUtil.getInstance(getActivity().getApplicationContext()).getStringPref(Global.IS_AUTH).equals("Y")){
			if(_user_type.equals(Global.USER_TYPE_STU)){
				networkConnect();
			}else if (_user_type.equals(Global.USER_TYPE_PRNT)){
				networkConnect();
			}else if (_user_type.equals(Global.USER_TYPE_TCH)){
				_spn_choose_name.setEnabled(false);
				_spn_choose_job.setEnabled(false);
			}
		}
		
		// Attached last, so the setText calls made during setup do not trigger a recalculation.
		_edt_point.addTextChangedListener(this);
		
		return v;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	/**
	 * Clamps the typed points to the usable balance, recomputes the total and picks the pay button
	 * in card mode. Example: unpaid 50000, usable 30000, typed 40000 gives point 30000 and total
	 * 20000 with the card button; typed 50000 with usable 60000 gives point 50000 and total 0,
	 * which equals the debt and shows the point button instead.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Removed so that the setText calls below do not re-enter this method; it is added back at
		// the end.
		_edt_point.removeTextChangedListener(this);
		String input_point = _edt_point.getText().toString();
		// An empty field is written back as "0" at once; the local input_point stays empty, so
		// input below remains 0.
		if (input_point == null || input_point.equals("")) {
			_edt_point.setText(String.valueOf(0));
		}
		int input = 0;
		if (!input_point.isEmpty()) {
			input = Integer.parseInt(input_point);
		}
		int usable_point = Integer.parseInt(_point_usable_amt);
		int unpaid_amt = Integer.parseInt(_unpaid_amt);

		int point = input;
		// A positive entry with no usable balance becomes 0, and any other positive entry is
		// capped at the usable balance.
		if(input > 0) {
			if (usable_point <= 0) {
			point = 0;
			}
		}
		if(point > 0) {
			if (usable_point < input) {
				point = usable_point;
			}
		}
		// The total uses the clamped value; resetting a negative point to 0 afterwards changes
		// only what is displayed and stored in _use_point.
		int total = unpaid_amt - point;
		if (point < 0)
			point = 0;

		// The buttons are swapped only in card mode with something owed: when points cover the
		// whole debt, the point-pay button replaces the card button.
		if (_toggle_creditcard.isChecked()) {
			if(unpaid_amt > 0) {
				if (unpaid_amt == point) {
					_btn_payment.setVisibility(View.GONE);
					_btn_payment_point.setVisibility(View.VISIBLE);
				} else {
					_btn_payment.setVisibility(View.VISIBLE);
					_btn_payment_point.setVisibility(View.GONE);
				}
			}
		}
		// Writing the clamped value back makes an over-limit entry snap to the balance; setText
		// moves the cursor to the start, so it is put back at the end.
		_edt_point.setText(String.valueOf(point));
		_tv_use_point.setText(CommonUtil.formatDecimal(point) + "P");
		_use_point = point;
		_total_amount = total;
		_tv_all_payment_amount.setText(CommonUtil.formatDecimal(String.valueOf(total)) +"원");

		_edt_point.setSelection(_edt_point.getText().length());

		_edt_point.addTextChangedListener(this);
		LogUtil.i(Global.TAG, "_total_amount: " + _total_amount );

	}

	@Override
	public void afterTextChanged(Editable s) {}

	/**
	 * The pager calls this when the page's visibility changes. On every call, visible or not, it
	 * resets the spinners to their prompt rows and the points to 0; the null checks cover calls
	 * made before onCreateView.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		LogUtil.d(Global.TAG, "Course Pay setUserVisibleHint: " + isVisibleToUser);
		
		if(_spn_choose_name != null){
			_spn_choose_name.setSelection(0);
		}
		// Below Ice Cream Sandwich the static USER_TYPE is read from MyActionBarActivity,
		// otherwise from MyFragmentActivity; for parents the job spinner selection is left as is.
		if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){			
			if(!MyActionBarActivity.USER_TYPE.equals(Global.USER_TYPE_PRNT) ){
				if (_spn_choose_job != null) {
					_spn_choose_job.setSelection(0);
				}
			}
		}else {
			if (!MyFragmentActivity.USER_TYPE.equals(Global.USER_TYPE_PRNT)) {
				if (_spn_choose_job != null) {
					_spn_choose_job.setSelection(0);
				}
			}
		}
		if(_edt_point != null) {
			_edt_point.setText("0");
		}
	}

	/**
	 * job spinner 선택으로 미납 조회 function
	 */
	private void setSpinnerItem() {	
		// Name spinner: clears entered points, then either shows the choose-child hint (parent on
		// the prompt row) or loads the chosen student's academies into the job spinner.
		_spn_choose_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
	        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				_edt_point.setText("0");
				// For a parent, row 0 is the prompt, so the job spinner is reset and disabled and
				// the result panels are hidden.
				if(position == 0 && _user_type.equals(Global.USER_TYPE_PRNT)){
					_ll_choose_child.setVisibility(View.VISIBLE);				
					_ll_choose_job.setVisibility(View.GONE);	
					if(_spn_choose_job.getCount() > 0 ){
						_spn_choose_job.setSelection(0);
					}
					_spn_choose_job.setEnabled(false);
					_ll_no_unpay.setVisibility(View.GONE);	
					_ll_job.setVisibility(View.GONE);	
				}else{			            
					// With no academy data loaded yet, a selection changes nothing.
					if(_all_acad_name.size() == 0){
						
					}else{
						_spn_choose_job.setEnabled(true);
						
						_ll_choose_child.setVisibility(View.GONE);
						removeQueryItem();

						ArrayList<String> std_sts_list = null;
						ArrayList<String> acad_name_list = null;
						// A student's spinner has no prompt row, so the position is used directly;
						// a parent's position is reduced by 1. Example: a parent picking the
						// second child at position 2 gets _child_index 1.
						if(_user_type.equals(Global.USER_TYPE_STU)){
							std_sts_list = _all_std_sts.get(position);
							acad_name_list = _all_acad_name.get(position);

							for (String string : acad_name_list) {
								LogUtil.e(Global.TAG, "acad name : "  + string);
							}

							_child_index = position;						
						}else if(_user_type.equals(Global.USER_TYPE_PRNT)){
							std_sts_list = _all_std_sts.get(position-1);
							acad_name_list = _all_acad_name.get(position-1);
							_child_index = position-1;						
							_ll_choose_job.setVisibility(View.VISIBLE);
						}

						// A fresh adapter per student; its first row is the prompt entry added in
						// ASyncTaskJobList.
						MySpinnerAdapter adapter = new MySpinnerAdapter(getActivity(), acad_name_list, std_sts_list);
						_spn_choose_job.setAdapter(adapter);						
					}
				}
	        }
	
			@Override
	        public void onNothingSelected(AdapterView<?> parent) {}
	    });	
		
		// Job spinner: row 0 is the prompt and hides the results; any other row clears the old
		// rows and queries the unpaid list for that academy.
		_spn_choose_job.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
	        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (position == 0) {
					_ll_job.setVisibility(View.GONE);
					_ll_no_unpay.setVisibility(View.GONE);
				} else {
					removeQueryItem();
					_ll_choose_job.setVisibility(View.GONE);
					_strToPos = String.valueOf(position);
					networkConnect(_strToPos);
				}
	        }
	
			@Override
	        public void onNothingSelected(AdapterView<?> parent) { }
	    });	
	}
	
	/**
	 * 미납결과 조회 list view dynamic add
	 * @param jsonObject - 미납 항목 정보
	 * 
	 */
	private void addQueryItem(JSONObject jsonObject) {
		
		//종류      예) 정기등록, 강사등록
		String goods_type_nm = JsonUtil.getObject(jsonObject, "goods_type_nm");
		
		//장기등록시 정기결재 시작일 
		String sdate = JsonUtil.getObject(jsonObject, "sdate");
		
		//장기등록시 정기결재 종료일 
		String edate = JsonUtil.getObject(jsonObject, "edate");
		
		//정기결재 상품명 
		String goods_nm = JsonUtil.getObject(jsonObject, "goods_nm");
		
		//수강료
		String goods_amount = JsonUtil.getObject(jsonObject, "goods_amount");
		
		// The row is inflated with the list as parent but not attached, so it gets the list's
		// layout params and is added explicitly at the end; each unpaid item adds one row before
		// the total row is appended.
		LayoutInflater inflate = LayoutInflater.from(getActivity());
		View child = inflate.inflate(R.layout.my_course_item, _ll_query_list, false);

		TextView tv_payment_type = (TextView) child.findViewById(R.id.tv_payment_type);
		TextView tv_goods_name = (TextView) child.findViewById(R.id.tv_goods_name);
		TextView tv_register_term = (TextView) child.findViewById(R.id.tv_register_term);
		TextView tv_course_pay = (TextView) child.findViewById(R.id.tv_course_pay);

		tv_payment_type.setText(goods_type_nm);
		tv_goods_name.setText(goods_nm);
		
		// The period is shown as start~end, each date formatted by DateUtil.getMyPointDate.
		tv_register_term.setText(DateUtil.getMyPointDate(sdate) + "~" +DateUtil.getMyPointDate(edate));
		
		// Amounts are formatted by CommonUtil.formatDecimal and given the 원 suffix, as elsewhere
		// in this class.
		tv_course_pay.setText(CommonUtil.formatDecimal(goods_amount) +"원");
		_ll_query_list.addView(child);
	}

	/**
	 * 가상계좌 조회 list view dynamic add
	 * @param jsonObject - 가상계좌 정보
	 * 
	 */
	private void addAccountItem(JSONObject jsonObject) {
		
		// Builds one virtual account row from the bank code, account number and bank name.
		String bank_cd = JsonUtil.getObject(jsonObject, "bank_cd");
		String virtual_acno = JsonUtil.getObject(jsonObject, "virtual_acno");
		String bank_nm = JsonUtil.getObject(jsonObject, "bank_nm");
		
		LayoutInflater inflate = LayoutInflater.from(getActivity());
		View child = inflate.inflate(R.layout.my_course_account_item, _ll_account_list, false);

		ImageView img_bank_logo = (ImageView) child.findViewById(R.id.img_bank_logo);
		TextView tv_bank_nm = (TextView) child.findViewById(R.id.tv_bank_nm);
		TextView tv_bank_account = (TextView) child.findViewById(R.id.tv_bank_account);
		TextView tv_account_bottom_line = (TextView) child.findViewById(R.id.tv_account_bottom_line);
		// The logo drawable is looked up by the name "bank_" plus the bank code; getIdentifier
		// returns 0 when no such drawable exists, and then the layout's own image stays.
		int bank_resource = getResources().getIdentifier("bank_"+bank_cd, "drawable", getActivity().getPackageName());
		LogUtil.i(Global.TAG,"bank resource: "+bank_resource);
		if(bank_resource != 0){
			img_bank_logo.setImageDrawable(getResources().getDrawable(bank_resource));
		}
		tv_bank_nm.setText(bank_nm);
		tv_bank_account.setText(virtual_acno);
		
		// 마지막 항목은 하단 구분선을 숨김
		if(_accountArr.size() == (_ll_account_list.getChildCount() + 1)){
			// Before addView the child count equals the rows already added, so this holds only for
			// the final row; with 3 accounts it is true when 2 rows are present.
			tv_account_bottom_line.setVisibility(View.GONE);
		}
		
		_ll_account_list.addView(child);
	}
	
	/**
	 * 미납결과 조회 list view 제거
	 * 
	 */
	private void removeQueryItem() {
		// Clears both the unpaid rows and the account rows; called before each new lookup so that
		// rows do not pile up.
		if(_ll_query_list.getChildCount() > 0){
			_ll_query_list.removeAllViews();
		}
		if(_ll_account_list.getChildCount() > 0) {
			_ll_account_list.removeAllViews();
		}
	}

	/**
	 * Turns the payment screen's result into the success or failure panel; both result codes also
	 * hide the selection spinners until a confirm button restores them.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Clearing the field runs onTextChanged, which resets the point amount to 0 and the total
		// to the full unpaid amount.
		_edt_point.setText("");
		
		if(resultCode == Activity.RESULT_OK) {
			// On RESULT_OK the "jsonValue" extra is parsed with Gson's JsonParser and its fields
			// are read by name.
			String obj = data.getStringExtra("jsonValue");
			JsonParser parser = new JsonParser();
			JsonElement element = parser.parse(obj);
			JsonObject jsonObject = element.getAsJsonObject();

			String P_STATUS = JsonUtil.getGsonString(jsonObject, "P_STATUS");
			LogUtil.d(Global.TAG, "P_STATUS: " + P_STATUS);
			String P_UNAME = JsonUtil.getGsonString(jsonObject, "P_UNAME");
			String P_TID = JsonUtil.getGsonString(jsonObject, "P_TID");
			String P_AMT = JsonUtil.getGsonString(jsonObject, "P_AMT");
			String P_TYPE = JsonUtil.getGsonString(jsonObject, "P_TYPE");
			String P_RMESG1 = JsonUtil.getGsonString(jsonObject, "P_RMESG1"); 
			String P_RMESG2 = JsonUtil.getGsonString(jsonObject, "P_RMESG2"); 
			String P_CARD_NUM = JsonUtil.getGsonString(jsonObject, "P_CARD_NUM"); 
			String P_CARD_PURCHASE_NAME = JsonUtil.getGsonString(jsonObject, "P_CARD_PURCHASE_NAME");

			_spn_choose_job.setVisibility(View.GONE);
			_spn_choose_name.setVisibility(View.GONE);
			_ll_job.setVisibility(View.GONE);

			//결제성공 - 카드결제 성공 
			if (P_STATUS.equals("00")) {
				// P_STATUS "00" is the success case: the success panel is filled from the returned
				// fields.
				_ll_payment_result.setVisibility(View.VISIBLE);	
				_ll_payment_result_fail.setVisibility(View.GONE);
				
				LogUtil.i(Global.TAG, "P_UNAME: " + P_UNAME);
				LogUtil.i(Global.TAG, "P_TID: " + P_TID);
				LogUtil.i(Global.TAG, "P_AMT: " + P_AMT);
				LogUtil.i(Global.TAG, "P_TYPE: " + P_TYPE);
				LogUtil.i(Global.TAG, "P_RMESG2: " + P_RMESG2);
				LogUtil.i(Global.TAG, "P_CARD_NUM: " + P_CARD_NUM);
				
				_tv_pay_result_msg.setText(getString(R.string.payment_success_text));
				_tv_p_name.setText(P_UNAME);
				_tv_pay_id.setText(P_TID);
				_tv_pay_amount.setText(CommonUtil.formatDecimal(P_AMT) + "원");
				_tv_pay_type.setText(CommonUtil.getPtypeToString(P_TYPE));
				String pay_type;
				
				// P_RMESG2 "00" is labelled 일시불; any other value is parsed as a month count, with
				// an empty one giving 0. Example: "03" parses to 3 and shows the card name
				// followed by 3개월.
				if(P_RMESG2.equals("00")){
					pay_type = P_CARD_PURCHASE_NAME + "/" + "일시불";
				}else{
					int parse_month = 0;
					if(!P_RMESG2.isEmpty())
						parse_month = Integer.parseInt(P_RMESG2);
					
					pay_type = P_CARD_PURCHASE_NAME + " " + parse_month + "개월";
					
					LogUtil.d(Global.TAG, "P_RMESG2 : " + P_RMESG2);
					LogUtil.d(Global.TAG, "P_RMESG2 parse : " + parse_month);
				}
				_tv_pay_month.setText(pay_type);
				_tv_pay_card_number.setText(CommonUtil.formatCardNumber(P_CARD_NUM));
				// The saved-points line is left blank.
				_tv_save_point.setText("");

			//결제실패 - 카드결제 실패	
			}else if(P_STATUS.equals("01")) {
				// P_STATUS "01" is the failure case; the panel shows the status code and P_RMESG1.
				LogUtil.i(Global.TAG, "P_RMESG1: " + P_RMESG1);

				_ll_payment_result.setVisibility(View.GONE);
				_ll_payment_result_fail.setVisibility(View.VISIBLE);
				_tv_pay_result_fail_msg.setText(getString(R.string.payment_fail_text));
				_tv_error_code.setText("오류코드 : " + P_STATUS);
				_tv_error_message.setText("오류원인 : " + P_RMESG1);
			} else {
				LogUtil.i(Global.TAG, "P_RMESG1: " + P_RMESG1);
				
				// For any other status, the result_code and result_message extras are preferred
				// when both are present; otherwise the JSON status and P_RMESG1 are shown.
				String result_code = data.getStringExtra("result_code");
				String result_message = data.getStringExtra("result_message");
				
				_ll_payment_result.setVisibility(View.GONE);
				_ll_payment_result_fail.setVisibility(View.VISIBLE);
				_tv_pay_result_fail_msg.setText(getString(R.string.payment_fail_text));				

				if(result_code == null || result_message == null) {
					_tv_error_code.setText("오류코드 : " + P_STATUS);
					_tv_error_message.setText("오류원인 : " + P_RMESG1);
				}else {
					_tv_error_code.setText("오류코드 : " + result_code);
					_tv_error_message.setText("오류원인 : " + result_message);
				}
			}
		} else if( resultCode == Activity.RESULT_CANCELED) {
			// On RESULT_CANCELED the intent may be null. When the extras are missing or empty, a
			// plain cancellation text replaces the code and reason.
			_spn_choose_job.setVisibility(View.GONE);
			_spn_choose_name.setVisibility(View.GONE);
			_ll_job.setVisibility(View.GONE);
			String result_code = "";
			String result_message = "";

			if(data != null) {
				result_code = data.getStringExtra("result_code");
				result_message = data.getStringExtra("result_message");
			}
			LogUtil.i(Global.TAG, "onActivityResult RESULT_CANCELED");
			LogUtil.d(Global.TAG, "result_code: " + result_code);
			LogUtil.d(Global.TAG, "result_message: " + result_message);
			_ll_payment_result.setVisibility(View.GONE);
			_ll_payment_result_fail.setVisibility(View.VISIBLE);
			_tv_pay_result_fail_msg.setText(getString(R.string.payment_fail_text));

			if(result_code == null || result_message == null || result_code.isEmpty() || result_message.isEmpty()){
				_tv_error_code.setText("취소되었습니다.");
				_tv_error_message.setText("");
			}else {
				_tv_error_code.setText("오류코드 : " + result_code);
				_tv_error_message.setText("오류원인 : " + result_message);
			}
		}	
	}
	
	@Override
	public void onClick(View v) {
		// Routes all six buttons registered in onCreateView by view id.
		int id = v.getId();
		if (id == R.id.btn_payment) {
			// Both payment buttons refuse to proceed when CommonUtil.checkRootingDevice reports a
			// rooted device.
			if(CommonUtil.checkRootingDevice()){
				Toast.makeText(getActivity(), "디바이스가 루팅되어 결제를 진행 할 수 없습니다.", Toast.LENGTH_SHORT)
						.show();
				return;
			}
				
			// With no usable points, usePoint() first recomputes _use_point and _total_amount; for
			// a non-negative _point_amt this gives 0 points and the full unpaid amount.
			int usable_point = Integer.parseInt(_point_usable_amt);
			if (usable_point <= 0) {
				usePoint();
			}
			// A point-only payment is sent when nothing is owed after points, points are enabled
			// and no usable balance remains; every other case opens the web payment screen with
			// the student, academy and point amount.
			if(_total_amount == 0 && _point_usable_yn.equalsIgnoreCase("y") && usable_point <= 0) {
				ASyncTaskPointPay _aSyncTaskPointPay = new ASyncTaskPointPay();
				_aSyncTaskPointPay.execute(Global.MY_PAYMENT_POINT_PAY_JOB_ID, _std_no, _acad_cd, String.valueOf(_use_point));
			} else {
				Intent intent = new Intent(getActivity(), PayWebViewActivity.class);
				intent.putExtra("std_no", _std_no);
				intent.putExtra("acad_cd", _acad_cd);
				intent.putExtra("use_point_amt", String.valueOf(_use_point));
				// The result comes back to onActivityResult.
				startActivityForResult(intent, 2814);
			}

		}else if (id == R.id.btn_payment_point) {
			if(CommonUtil.checkRootingDevice()){
				Toast.makeText(getActivity(), "디바이스가 루팅되어 결제를 진행 할 수 없습니다.", Toast.LENGTH_SHORT).show();
				return;
			}

			// setTotalAmtBeforePay takes the field's value as the point amount and refreshes the
			// summary; the request is refused with a toast when no usable points exist.
			int int_point = setTotalAmtBeforePay();
			int usable_point = Integer.parseInt(_point_usable_amt);
			if (usable_point <= 0) {
				Toast.makeText(getActivity(), "사용가능한 포인트가 없습니다.", Toast.LENGTH_SHORT).show();
				return;
			}

			_use_point = int_point;
			ASyncTaskPointPay _aSyncTaskPointPay = new ASyncTaskPointPay();
			_aSyncTaskPointPay.execute(Global.MY_PAYMENT_POINT_PAY_JOB_ID, _std_no, _acad_cd, String.valueOf(_use_point));

		}else if (id == R.id.btn_payment_confirm) {
			// After a success, the selection view is restored, both spinners go back to their
			// prompt rows and the pager moves to page 1.
			_spn_choose_job.setVisibility(View.VISIBLE);
			_spn_choose_name.setVisibility(View.VISIBLE);
			_ll_job.setVisibility(View.VISIBLE);
			_ll_payment_result.setVisibility(View.GONE);
			_ll_payment_result_fail.setVisibility(View.GONE);
			_spn_choose_name.setSelection(0);
			_spn_choose_job.setSelection(0);
			_viewPager.setCurrentItem(1);
			_viewPager.refreshDrawableState();
		}else if (id == R.id.btn_payment_fail_confirm) {
			// After a failure, the same view is restored without moving the pager.
			_spn_choose_job.setVisibility(View.VISIBLE);
			_spn_choose_name.setVisibility(View.VISIBLE);
			_ll_job.setVisibility(View.VISIBLE);	
			_ll_payment_result.setVisibility(View.GONE);
			_ll_payment_result_fail.setVisibility(View.GONE);
			_spn_choose_name.setSelection(0);
			_spn_choose_job.setSelection(0);
		}else if (id == R.id.btn_use_point) {
			// Fills in the whole point balance, capped at the usable amount.
			usePoint();
		}else if (id == R.id.btn_acad_call) {
			// _tel_no is set only by a lookup that returned no virtual accounts; until then it is
			// empty and the wrong-number dialog opens.
			if(!_tel_no.contains("null") && !_tel_no.equals("") ){
				showDialog(_tel_no);
			}else{
				wrongNumberDialog();
			}
		}		
		
	}

	/**
	 * 결제 직전에 총결제 금액 계산
	 */
	private int setTotalAmtBeforePay() {

		// Unlike onTextChanged this applies no cap: the field text, already clamped while typing,
		// is subtracted as is and returned. Example: unpaid 20000 and field 20000 give a total of
		// 0 and a return value of 20000; all summary texts are refreshed.
		int unpaid_amt = Integer.parseInt(_unpaid_amt);
		String input_point = _edt_point.getText().toString();
		if (input_point.equals("") || input_point == null) {
			input_point = "0";
		}

		int int_point = Integer.parseInt(input_point);

		int total = unpaid_amt - int_point;
		_total_amount = total;

		_tv_use_point.setText(CommonUtil.formatDecimal(int_point) + "P");
		_tv_point_amt.setText(CommonUtil.formatDecimal(_point_amt) + "P");
		_tv_usable_point.setText(CommonUtil.formatDecimal(_point_usable_amt) + "P");
		_tv_unpaid_amount.setText(CommonUtil.formatDecimal(_unpaid_amt) +"원");
		_tv_all_payment_amount.setText(CommonUtil.formatDecimal(String.valueOf(total)) +"원");
		return int_point;
	}
	
	/**
	 * Asks before calling; "yes" opens the dialer with the number filled in through ACTION_DIAL,
	 * which does not place the call itself.
	 */
	private void showDialog(String phoneNumber) {

		final String phone_number = phoneNumber;
	
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.call_confirm_msg)).setIcon(R.drawable.app_icon)
		.setPositiveButton((getString(R.string.common_yes)), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent("android.intent.action.DIAL");
				intent.setData(Uri.parse("tel:" + phone_number));
				startActivity(intent);	
			}
		})
		.setNegativeButton(getString(R.string.common_no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}
	
	/**
	 * Shows only a notice that the number is not usable; confirm just dismisses it.
	 */
	private void wrongNumberDialog() {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.call_wrong_number)).setIcon(R.drawable.app_icon)
		.setPositiveButton((getString(R.string.common_confirm)), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}

	/**
	 * 가용 포인트 사용 버튼 클릭
	 */
	private void usePoint() {
		// Puts the whole balance into the field; that setText passes through onTextChanged, which
		// caps it at the usable balance and writes the capped value back, and this method then
		// applies the same cap to _use_point and _total_amount. Example: balance 5000, usable
		// 3000, unpaid 10000 gives field 3000, _use_point 3000 and total 7000.
		int point = Integer.parseInt(_point_amt);

		int unpaid_amt = Integer.parseInt(_unpaid_amt);
		
		_edt_point.setText(_point_amt);
		int usable_point = Integer.parseInt(_point_usable_amt);
		// A zero or negative balance shows 0 and treats the usable amount as 0.
		if(point <= 0 ) {
			_edt_point.setText("0");
			usable_point = 0;
		}

		if(point != 0 ) {
			if (usable_point <= 0) {
				usable_point = 0;
			}
		}
		if(usable_point < point){
			point = usable_point;
		}

		if(point > 0 && usable_point < point) {
			Toast.makeText(getActivity(), "포인트는 가용포인트 이상 사용할 수 없습니다.", Toast.LENGTH_SHORT)
					.show();
			point = usable_point;
		}
		// As in onTextChanged, the total is computed before a non-positive point is reset to 0.
		int total = unpaid_amt - point;
		if (point <= 0)
			point = 0;
		_tv_use_point.setText(CommonUtil.formatDecimal(point) + "P");
		_use_point = point;
		_total_amount = total;
		_tv_all_payment_amount.setText(CommonUtil.formatDecimal(String.valueOf(total)) +"원");
	}

	/**
	 * 입력한 포인트를 뺀 결제 금액 계산
	 */
	private void setTotalAmount() {

		int unpaid_amt = Integer.parseInt(_unpaid_amt);
		String input_point = _edt_point.getText().toString();
		if (input_point == null || input_point.equals("")) {
			input_point = "0";
		}

		int int_point = Integer.parseInt(input_point);

		int total = unpaid_amt - int_point;
		_total_amount = total;
	}

	@Override
	public void onStop() {
		// Dismisses a progress dialog that is still showing when the fragment stops.
		if (_progressDialog != null && _progressDialog.isShowing()) {
			_progressDialog.dismiss();
		}
		super.onStop();
	}
	@Override
	public void onDestroyView() {
		// A cancelled AsyncTask delivers onCancelled instead of onPostExecute, so the view updates
		// in these two tasks do not run once the view is gone.
		if (_asyncJobList != null && _asyncJobList.getStatus() == AsyncTask.Status.RUNNING) {
			_asyncJobList.cancel(true);
			_asyncJobList = null;
		}
		if (_aSyncTaskUnPaidList != null && _aSyncTaskUnPaidList.getStatus() == AsyncTask.Status.RUNNING) {
			_aSyncTaskUnPaidList.cancel(true);
			_aSyncTaskUnPaidList = null;
		}

		if (_progressDialog != null && _progressDialog.isShowing()) {
			_progressDialog.dismiss();
		}
		super.onDestroyView();
	}

	@Override
	public void networkConnect() {
		// Starts the student and academy list fetch; the retry in DialogActivity reaches it
		// through _networkHandle.
		_asyncJobList = new ASyncTaskJobList();
		_asyncJobList.execute(Global.MY_BASIC_CODE_JOB_ID);
	}

	@Override
	public void networkConnect(String type) {
		// type is the job spinner position as a string; minus 1 it indexes the chosen student's
		// academy code list, which has no prompt entry. Example: "2" selects code index 1 of
		// _all_acad_cd.get(_child_index).
		_std_no = _std_no_list.get(_child_index);
		int acad_pos = Integer.parseInt(type) -1;
		ArrayList<String> acad_cd_list = _all_acad_cd.get(_child_index);
		_acad_cd = acad_cd_list.get(acad_pos);

		LogUtil.d(Global.TAG, "_std_no: " + _std_no);
		LogUtil.d(Global.TAG, "_acad_cd: " + _acad_cd);

		// Re-registers the same click listener already set in onCreateView.
		_btn_payment_point.setOnClickListener(this);
		_aSyncTaskUnPaidList = new ASyncTaskUnPaidList();
		_aSyncTaskUnPaidList.execute(Global.MY_PAYMENT_UNPAID_LIST_JOB_ID, _std_no, _acad_cd);
		
	}

	
	/**
	 * Fetches the unpaid items, virtual accounts, point balances and academy phone for one student
	 * and academy; params are the job id, student number and academy code.
	 */
	private class ASyncTaskUnPaidList extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			// A blocking dialog that cannot be cancelled; it is dismissed first thing in
			// onPostExecute.
			_progressDialog = new ProgressDialog(getActivity());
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
				JSONObject sendParam = new JSONObject();
				
				sendParam.put("std_no", params[1]);
				sendParam.put("acad_cd", params[2]);
				
				// An IOException leaves s null; onPostExecute compares the result with empty,
				// Global.SERVER_FAIL and Global.NETWORK_FAIL before parsing it as JSON.
				s = HttpUtil.connection(params[0], sendParam, getActivity());
			} catch (IOException e) {
				e.printStackTrace();
			}
			return s;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			_progressDialog.dismiss();
			
			if(result == null || result.equals("")){
				Toast.makeText(getActivity().getApplicationContext(), getString(R.string.network_retry_msg), Toast.LENGTH_SHORT).show();
			}else if (result.equals(Global.SERVER_FAIL)){
				new DialogActivity(98).show(getActivity().getSupportFragmentManager(), "server_fail_dialog");
			}else if (result.equals(Global.NETWORK_FAIL)){
				// The failure dialog gets this fragment and _strToPos, so a retry repeats the same
				// academy lookup.
				new DialogActivity(9996, _networkHandle, _strToPos).show(getActivity().getSupportFragmentManager(), "network_fail_dialog");
			} else {
				try {
					JSONParser parser = new JSONParser();
					JSONObject obj = (JSONObject) parser.parse(result);
					JSONArray jsonArr = (JSONArray) obj.get("list");
					_accountArr = (JSONArray) obj.get("vbank_list");

					// point_info is optional; when absent the earlier point values remain, and
					// empty fields become "0".
					JSONObject point_info = JsonUtil.getJSONObject(obj, "point_info");
					if(point_info != null){
						_point_amt = JsonUtil.getObject(point_info, "point_amt");
						_point_usable_yn = JsonUtil.getObject(point_info, "point_usable_yn");
						_point_usable_amt = JsonUtil.getObject(point_info, "point_usable_amt");
						if(_point_amt.isEmpty())
							_point_amt = "0";
						if(_point_usable_amt.isEmpty())
							_point_usable_amt = "0";
					}

					// With no unpaid items only the "no unpaid" panel is shown; _unpaid_amt keeps
					// its previous value in this branch.
					if(jsonArr == null || jsonArr.size() == 0){
						_ll_no_unpay.setVisibility(View.VISIBLE);
						_ll_job.setVisibility(View.GONE);

					}else{
						_ll_no_unpay.setVisibility(View.GONE);
						_ll_job.setVisibility(View.VISIBLE);
						
						for (Object object : jsonArr) {
							addQueryItem((JSONObject)object);	
						}
						
						// With no accounts the academy phone is shown for the call button;
						// otherwise one row is added per account.
						if(_accountArr.size() == 0){
							_ll_account_list.setVisibility(View.GONE);
							_ll_no_account.setVisibility(View.VISIBLE);
							
							_tel_no = JsonUtil.getObject(obj, "tel_no");
							_tv_acad_tel_no.setText(_tel_no);
						}else{
							_ll_no_account.setVisibility(View.GONE);
							_ll_account_list.setVisibility(View.VISIBLE);	
							
							for (Object object : _accountArr) {
								addAccountItem((JSONObject)object);	
							}
						}
						// The total row is appended after all item rows, so it is always the last
						// child of the query list.
						LayoutInflater inflate = LayoutInflater.from(getActivity());
						View total_unpaid_amount = inflate.inflate(R.layout.my_course_all_unpaid_amt_item, _ll_query_list, false);
						_unpaid_amt = JsonUtil.getObject(obj, "unpaid_amt");
						if(_unpaid_amt.isEmpty())
							_unpaid_amt = "0";
							
						TextView tv_total_unpaid_amount = (TextView) total_unpaid_amount.findViewById(R.id.tv_total_unpaid_amount);
						tv_total_unpaid_amount.setText(CommonUtil.formatDecimal(_unpaid_amt) +"원");
						_ll_query_list.addView(total_unpaid_amount);

						// Only "n" hides the point section here; with "y" the visibility set by
						// the toggles remains.
						if(_point_usable_yn.equalsIgnoreCase("n")){
							_ll_point.setVisibility(View.GONE);	
							_rr_use_point.setVisibility(View.GONE);
						}
						// The point field is enabled when the balance parses to zero or more; for
						// example "0" enables it and "-10" disables it.
						if(_point_amt.isEmpty()) {
							_edt_point.setEnabled(false);
						}else {
							int point_amt = Integer.parseInt(_point_amt);
							_edt_point.setEnabled(point_amt >= 0);
						}
						
						_tv_point_amt.setText(CommonUtil.formatDecimal(_point_amt) + "P");
						_tv_usable_point.setText(CommonUtil.formatDecimal(_point_usable_amt) + "P");
						_tv_unpaid_amount.setText(CommonUtil.formatDecimal(_unpaid_amt) +"원");
						// The summary starts with no points applied and the full unpaid amount as
						// the total.
						_tv_use_point.setText("0");
						_tv_all_payment_amount.setText(CommonUtil.formatDecimal(_unpaid_amt) +"원");
						_use_point = 0;
					}	
				} catch (ParseException e) {
					e.printStackTrace();
					Toast.makeText(getActivity().getApplicationContext(), getString(R.string.network_retry_msg), Toast.LENGTH_SHORT).show();
				}	
			}
		}
	}
	
	/**
	 * Fetches the user's students and academies with an empty request body, shows no progress
	 * dialog, then builds the spinner lists and wires them through setSpinnerItem.
	 */
	private class ASyncTaskJobList extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String s = null;
			
			try {
				JSONObject sendParam = new JSONObject();
				s = HttpUtil.connection(params[0], sendParam, getActivity());
			} catch (IOException e) {
				e.printStackTrace();
			}
			return s;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			if(result == null || result.equals("")){
				Toast.makeText(getActivity().getApplicationContext(), getString(R.string.network_retry_msg), Toast.LENGTH_SHORT).show();
			}else if (result.equals(Global.SERVER_FAIL)){
				new DialogActivity(98).show(getActivity().getSupportFragmentManager(), "server_fail_dialog");
			}else if (result.equals(Global.NETWORK_FAIL)){
				// The retry dialog gets this fragment, so a retry calls networkConnect() again.
				new DialogActivity(9999, _networkHandle).show(getActivity().getSupportFragmentManager(), "network_fail_dialog");
			} else {
				try {
					JSONParser parser = new JSONParser();
					JSONObject obj = (JSONObject) parser.parse(result);
					JSONArray jsonArr = JsonUtil.getJSONArray(obj, "list");
					// A response without "list" is treated as a result code and message, and
					// handled by CommonUtil.common_code_result.
					if(jsonArr == null){
						String result_message = JsonUtil.getObject(obj, "result_message");
						String result_code = JsonUtil.getObject(obj, "result_code");
						CommonUtil.common_code_result(result_code, result_message, getActivity());
					}else{
						_std_no_list = new ArrayList<String>();
						_std_name_list = new ArrayList<String>();
						_std_sts_list = new ArrayList<String>();
						_acad_name_list = new ArrayList<String>();
						
						// The parent's prompt row is index 0, which is why parent positions are
						// reduced by 1 in setSpinnerItem.
						if(_user_type.equals(Global.USER_TYPE_PRNT))
							_std_name_list.add("자녀선택");

						// 학생번호별로 학원 정보를 묶기 위해 Map 사용
						HashMap<String, ArrayList<std_info>> map = new HashMap<String, ArrayList<std_info>>();

						// Response rows are grouped by std_no; the rows of one student share a
						// list and keep their order.
						for (int i = 0; i < jsonArr.size(); i++) {
							JSONObject jobj = (JSONObject) jsonArr.get(i);
							String std_no = JsonUtil.getObject(jobj, "std_no");
							String std_sts = JsonUtil.getObject(jobj, "std_sts");
							String std_name = JsonUtil.getObject(jobj, "std_name");
							String acad_cd = JsonUtil.getObject(jobj, "acad_cd");
							String acad_name = JsonUtil.getObject(jobj, "acad_name");

							std_info info = new std_info();
							info.std_no = std_no;
							info.std_sts = std_sts;
							info.std_name = std_name;
							info.acad_cd = acad_cd;
							info.acad_name = acad_name;

							if(map.containsKey(std_no) == false){
								map.put(std_no, new ArrayList<std_info>());
							}
							ArrayList<std_info> info_arr = map.get(std_no);
							info_arr.add(info);
						}

						// HashMap iteration order is unspecified, so students appear in that order
						// rather than the response's; every list below is appended in the same
						// pass, which keeps them index-aligned.
						for(String key: map.keySet()){
							ArrayList<std_info> arr = map.get(key);
							_acad_name_list = new ArrayList<String>();
							_acad_cd_list = new ArrayList<String>();
							_std_sts_list = new ArrayList<String>();

							// Prompt entries go at index 0 of the academy name and status lists
							// only; the code list gets none.
							_acad_name_list.add(getString(R.string.common_select_job_msg));
							_std_sts_list.add("");

							for (int j = 0; j < arr.size(); j++) {
								std_info s_info = arr.get(j);
								// Each student's name and number are taken from the first row of
								// the group.
								if (j == 0) {
									_std_name_list.add(s_info.std_name);
									_std_no_list.add(s_info.std_no);
								}
								_acad_name_list.add(s_info.acad_name);
								_acad_cd_list.add(s_info.acad_cd);
								_std_sts_list.add(s_info.std_sts);
								LogUtil.d(Global.TAG, "name: " + s_info.std_name + ", acad_name: " + s_info.acad_name);
							}
							// Appended to the lists created in onCreateView, one entry per
							// student.
							_all_std_sts.add(_std_sts_list);
							_all_acad_cd.add(_acad_cd_list);
							_all_acad_name.add(_acad_name_list);
						}

						ArrayAdapter<String> std_name_adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,  _std_name_list);
						_spn_choose_name.setAdapter(std_name_adapter);

						// The listeners are attached only after the name adapter is set.
						setSpinnerItem();
					}	
					
				} catch (ParseException e) {
					e.printStackTrace();
					Toast.makeText(getActivity().getApplicationContext(), getString(R.string.network_retry_msg), Toast.LENGTH_SHORT).show();
				}	
			}
		}	
	}
	
	/**
	 * 포인트 캐쉬를 바로 사용한 결제 진행
	 * 
	 */
	private class ASyncTaskPointPay extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {			
			_progressDialog = new ProgressDialog(getActivity());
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
				JSONObject sendParam = new JSONObject();

				// The student and academy go into a Gson_std_Info with the point amount,
				// serialized as a JSON string under "data"; the "paymethod" value is fixed.
				Gson_std_Info obj = new Gson_std_Info();
				std_info std_info = new std_info();
				std_info.std_no=params[1];
				std_info.acad_cd= params[2];
				obj.std_info = std_info;
				obj.use_point_amt = params[3];

				Gson sendData = new Gson();
				String data = sendData.toJson(obj);
				sendParam.put("data", data);
				sendParam.put("paymethod", "wcard");

				s = HttpUtil.connection(params[0], sendParam, getActivity());
			} catch (IOException e) {
				e.printStackTrace();
			}
			return s;
		}

		/**
		 * 포인트 결재 결과
		 *
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Skips all UI work when the fragment no longer has an activity or a view.
			if (getActivity() == null || getView() == null) {
				return;
			}
			_progressDialog.dismiss();

			if(result == null || result.equals("")){
				Toast.makeText(getActivity().getApplicationContext(), getString(R.string.network_retry_msg), Toast.LENGTH_SHORT).show();
			}else if (result.equals(Global.SERVER_FAIL)){
				new DialogActivity(98).show(getActivity().getSupportFragmentManager(), "server_fail_dialog");
			}else if (result.equals(Global.NETWORK_FAIL)){
				Toast.makeText(getActivity().getApplicationContext(), getString(R.string.network_retry_msg), Toast.LENGTH_SHORT).show();
			}else{
				try {
					JSONParser parser = new JSONParser();
					JSONObject obj = (JSONObject) parser.parse(result);
					String result_code = JsonUtil.getObject(obj, "result_code");
					String result_message = JsonUtil.getObject(obj, "result_message");

					// On success the rows are cleared and the unpaid lookup is repeated for the
					// same academy through _strToPos, so the screen shows the amounts after
					// payment.
					if (result_code.equals(Global.SUCCESS_CODE)) {
						Toast.makeText(getActivity(), "결제 되었습니다", Toast.LENGTH_SHORT).show();
						removeQueryItem();
						networkConnect(_strToPos);
						LogUtil.e(Global.TAG,  "_strToPos : "  + _strToPos );
					} else{
						// Any other result code shows the server's message.
						Toast.makeText(getActivity(), result_message, Toast.LENGTH_SHORT).show();
					}

				} catch (ParseException e) {
					e.printStackTrace();
					Toast.makeText(getActivity().getApplicationContext(), getString(R.string.network_retry_msg), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
}
