/*
 * Shows the details of one course registration, identified by the "request_no" intent extra, and
 * lets the user cancel it after a verification-number step. onCreate starts ASyncTaskCourseDetail,
 * which posts the stored secure token and the request number to the server. The JSON reply fills
 * the grouped class list and either the card panel or the virtual-account panel, and also saves
 * the applicant's name and phone for the verification dialog. The cancel button opens that dialog:
 * one button runs ASyncTaskAuthNo to request a number, and another runs ASyncTaskCourseCancel to
 * submit it. All three tasks share one _progressDialog field and the same failure handling, and
 * onStop/onDestroy tear down dialogs and running tasks.
 */
package com.lorritia.smartnotice.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorritia.smartnotice.R;
import com.lorritia.smartnotice.adapter.CourseInfoListExpandableAdapter;
import com.lorritia.smartnotice.bean.ClassInfo;
import com.lorritia.smartnotice.common.Global;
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
 * Implements IFNetworkHandle so that it can pass itself to DialogActivity on network failures;
 * networkConnect() and networkConnect(String) are the two entry points for server calls.
 */
public class RegisterCourseInquiryActivity extends FragmentActivity implements View.OnClickListener, IFNetworkHandle{
	/**
	 * Alias of this, used as the Context inside the inner AsyncTask classes and anonymous
	 * listeners, where a bare "this" would mean the inner object.
	 */
	private Activity _activity;
	
	private Button _prevBtn, _btn_register_prev, _btn_register_cancel;
	private LinearLayout _ll_pay_info, _ll_pay_schedule_info;
	private TextView _tv_pay_type_text, _tv_acad_name, _tv_aply_title, _tv_req_number, _tv_stu_name;
	private TextView _tv_req_date, _tv_buyer_name, _tv_moid, _tv_pay_amt, _tv_pay_method;
	private TextView _tv_card_info, _tv_card_number;
	
	private ImageView _img_vbank_logo;
	private TextView _tv_vbank_buyer_name, _tv_vbank_moid, _tv_vbank_pay_amt, _tv_vbank_pay_method;
	private TextView _tv_vbank_name, _tv_vbank_account_number, _tv_vbank_account_owner;
	private TextView _tv_vbank_end_date_msg;
	
	/**
	 * When the extra is absent this stays null, no detail request is made, and every view keeps
	 * its layout default.
	 */
	private String _request_no;
	private ExpandableListView _exp_class_list;
	
	private ASyncTaskCourseDetail _aSyncTaskCourseDetail;
	private ASyncTaskCourseCancel _aSyncTaskCourseCancel;
	private ASyncTaskAuthNo _aSyncTaskAuthNo;
	
	/**
	 * Holds the most recent verification dialog; each call to showValidationAlert replaces it.
	 */
	private AlertDialog _dialog = null;
	/**
	 * Assigned only when showValidationAlert builds the dialog, so ASyncTaskCourseCancel can only
	 * read it after that dialog has been shown at least once.
	 */
	private EditText _edt_auth_no;
	/**
	 * Shared by all three tasks: each onPreExecute overwrites it and each onPostExecute dismisses
	 * whatever it currently holds.
	 */
	private ProgressDialog _progressDialog;
	private IFNetworkHandle _networkHandle;
	/**
	 * Keys that networkConnect(String) dispatches on; REQ_AUTH_NO is also handed to the retry
	 * dialog for auth-number failures.
	 */
	private static final String REQ_AUTH_NO = "REQ_AUTH_NO";
	private static final String COURSE_CANCEL = "COURSE_CANCEL";
	/**
	 * Filled from appl_info in the detail reply; both stay null until that reply arrives, and the
	 * verification dialog shows them as they are.
	 */
	private String _name, _phone_no;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_course_inquiry_activity);
		
		_networkHandle = this;
		_activity = this;
		// The detail request starts before the views below are looked up; this works because
		// onPostExecute runs on the main thread only after onCreate has returned.
		_request_no = getIntent().getStringExtra("request_no");
		
		if(_request_no != null) {
			networkConnect();
		}
		
		_prevBtn = (Button) findViewById(R.id.prevBtn);
		_btn_register_prev = (Button) findViewById(R.id.btn_register_prev);
		_btn_register_cancel = (Button) findViewById(R.id.btn_register_cancel);
		
		_ll_pay_info = (LinearLayout) findViewById(R.id.ll_pay_info);
		_ll_pay_schedule_info = (LinearLayout) findViewById(R.id.ll_pay_schedule_info);
		_tv_pay_type_text = (TextView) findViewById(R.id.tv_pay_type_text);
		
		_tv_acad_name = (TextView) findViewById(R.id.tv_acad_name);
		_tv_aply_title = (TextView) findViewById(R.id.tv_aply_title);
		_tv_req_number = (TextView) findViewById(R.id.tv_req_number);
		_tv_stu_name = (TextView) findViewById(R.id.tv_stu_name);
		_tv_req_date = (TextView) findViewById(R.id.tv_req_date);
		_tv_buyer_name = (TextView) findViewById(R.id.tv_buyer_name);
		_tv_moid = (TextView) findViewById(R.id.tv_moid);
		_tv_pay_amt = (TextView) findViewById(R.id.tv_pay_amt);
		_tv_pay_method = (TextView) findViewById(R.id.tv_pay_method);
		_tv_card_info = (TextView) findViewById(R.id.tv_card_info);
		_tv_card_number = (TextView) findViewById(R.id.tv_card_number);
		_img_vbank_logo = (ImageView) findViewById(R.id.img_vbank_logo);
		_tv_vbank_buyer_name = (TextView) findViewById(R.id.tv_vbank_buyer_name);
		_tv_vbank_moid = (TextView) findViewById(R.id.tv_vbank_moid);
		_tv_vbank_pay_amt = (TextView) findViewById(R.id.tv_vbank_pay_amt);
		_tv_vbank_pay_method = (TextView) findViewById(R.id.tv_vbank_pay_method);
		_tv_vbank_name = (TextView) findViewById(R.id.tv_vbank_name);
		_tv_vbank_account_number = (TextView) findViewById(R.id.tv_vbank_account_number);
		_tv_vbank_account_owner = (TextView) findViewById(R.id.tv_vbank_account_owner);
		_tv_vbank_end_date_msg = (TextView) findViewById(R.id.tv_vbank_end_date_msg);
		
		_exp_class_list = (ExpandableListView) findViewById(R.id.exp_class_list);
		
		_prevBtn.setOnClickListener(this);
		_btn_register_prev.setOnClickListener(this);
		_btn_register_cancel.setOnClickListener(this);
	}
	
	/**
	 * Each call inflates a fresh layout and reassigns _edt_auth_no, so the cancel request always
	 * reads the field of the latest dialog.
	 */
	private void showValidationAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
		
		View view = getLayoutInflater().inflate(R.layout.dialog_oneself_verify, null);
		builder.setView(view);
		
		_edt_auth_no = (EditText) view.findViewById(R.id.edt_auth_no);
		Button btn_dlg_get_auth_no = (Button) view.findViewById(R.id.btn_dlg_get_auth_no);
		
		TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
		TextView tv_phone_no = (TextView) view.findViewById(R.id.tv_phone_no);
		
		tv_name.setText(_name);
		tv_phone_no.setText(_phone_no);
 		
		// Neither the auth-number button nor the confirm button closes the dialog, so the user can
		// request a number and then confirm in the same dialog.
		btn_dlg_get_auth_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				networkConnect(REQ_AUTH_NO);
			}
		});
		
		Button confirm = (Button)view.findViewById(R.id.btn_vali_confirm);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				networkConnect(COURSE_CANCEL);
			}
		});
		
		Button close = (Button) view.findViewById(R.id.btn_dialog_close);
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// _dialog is checked because onDestroy may already have cleared it.
				if(_dialog != null)
					_dialog.dismiss();
			}
		});
		
		_dialog = builder.create();
		_dialog.show();
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// btn_register_prev has no break and falls through to prevBtn, so both buttons simply
		// finish the activity.
		switch(id) {
		case R.id.btn_register_cancel:
			showValidationAlert();
			break;
		case R.id.btn_register_prev:
		case R.id.prevBtn:
			finish();
		}
	}

	@Override
	public void networkConnect() {
		_aSyncTaskCourseDetail = new ASyncTaskCourseDetail();
		_aSyncTaskCourseDetail.execute(Global.REQUEST_COURSE_INQUIRY_DETAIL_JOB_ID);
	}
	
	@Override
	public void networkConnect(String type) {
		if(type.equals(REQ_AUTH_NO)) {
			_aSyncTaskAuthNo = new ASyncTaskAuthNo();
			_aSyncTaskAuthNo.execute(Global.COURSE_CANCEL_REQ_AUTH_NO_JOB_ID);
		} else if(type.equals(COURSE_CANCEL)) {
			_aSyncTaskCourseCancel = new ASyncTaskCourseCancel();
			_aSyncTaskCourseCancel.execute(Global.COURSE_CANCEL_JOB_ID);
		}
	}
	
	/**
	 * Requests a verification number for _request_no and reports the outcome in a toast.
	 */
	private class ASyncTaskAuthNo extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			_progressDialog = new ProgressDialog(_activity);
			_progressDialog.setProgressStyle(0);
			_progressDialog.setMessage("Loading");
			_progressDialog.setCancelable(false);
			_progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// Stays null when HttpUtil throws IOException; onPostExecute treats null the same as
			// an empty reply and shows the retry toast.
			String result = null;
			
			try {
				JSONObject obj = new JSONObject();
				
				String secure_token = PrefUtil.getInstance(_activity).getStringPref(Global.SECURE_TOKEN);
				
				obj.put("$secure_token", secure_token);
				obj.put("request_no", _request_no);
				
				result = HttpUtil.connection(params[0], obj, _activity);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			_progressDialog.dismiss();
			
			// Replies are sorted into four cases: null or empty goes to the retry toast, the
			// SERVER_FAIL and NETWORK_FAIL strings open dialogs, and anything else is parsed as
			// JSON.
			if(result != null && !result.equals("")) {
				if(result.equals(Global.SERVER_FAIL)) {
					DialogActivity dialog = new DialogActivity(98);
					dialog.show(getSupportFragmentManager(), "server_fail_dialog");
					return;
				} else if(result.equals(Global.NETWORK_FAIL)) {
					// Passes this activity plus the REQ_AUTH_NO key, the same pair that
					// networkConnect(String) uses to rebuild this request.
					DialogActivity dialog = new DialogActivity(9996, _networkHandle, REQ_AUTH_NO);
					dialog.show(getSupportFragmentManager(), "network_fail_dialog");
					return;
				} else {
					try {
						JSONParser parser = new JSONParser();
						JSONObject obj = (JSONObject) parser.parse(result);
						String result_code = JsonUtil.getObject(obj, "result_code");
						String result_message = JsonUtil.getObject(obj, "result_message");
						
						// Only "0000" shows the fixed confirmation text; "3000" and every other
						// code show the server's result_message, so those two branches behave the
						// same.
						if(result_code.equals("0000")) {
							Toast.makeText(_activity, "인증번호가 발송되었습니다.", Toast.LENGTH_SHORT).show();
						} else if (result_code.equals("3000")) {
							Toast.makeText(_activity, result_message, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(_activity, result_message, Toast.LENGTH_SHORT).show();
						}
					} catch (ParseException e) {
						// A reply that is not valid JSON gets the same retry toast as an empty
						// reply.
						e.printStackTrace();
						Toast.makeText(_activity, getString(R.string.network_retry_msg), Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Toast.makeText(_activity, getString(R.string.network_retry_msg), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Submits the entered verification number to cancel the registration, and on success finishes
	 * with a result for the caller.
	 */
	private class ASyncTaskCourseCancel extends AsyncTask<String, Void, String> {
		/**
		 * Copied from the EditText in onPreExecute, which runs on the UI thread, so that
		 * doInBackground never touches the view.
		 */
		private String _certifyNo;

		@Override
		protected void onPreExecute() {
			_certifyNo = _edt_auth_no.getText().toString();
			// The progress dialog is shown only when text was entered, but the request still goes
			// out with an empty certify_no.
			if(!_edt_auth_no.getText().toString().equals("")) {
				_progressDialog = new ProgressDialog(_activity);
				_progressDialog.setProgressStyle(0);
				_progressDialog.setMessage("Loading");
				_progressDialog.setCancelable(false);
				_progressDialog.show();
				super.onPreExecute();			
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				JSONObject obj = new JSONObject();
				
				String secure_token = PrefUtil.getInstance(_activity).getStringPref(Global.SECURE_TOKEN);
				
				obj.put("$secure_token", secure_token);
				obj.put("request_no", _request_no);
				obj.put("certify_no", _certifyNo);
				
				result = HttpUtil.connection(params[0], obj, _activity);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;
		}
	
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			_progressDialog.dismiss();
			
			if(result != null && !result.equals("")) {
				if(result.equals(Global.SERVER_FAIL)) {
					DialogActivity dialog = new DialogActivity(98);
					dialog.show(getSupportFragmentManager(), "server_fail_dialog");
					return;
				} else if(result.equals(Global.NETWORK_FAIL)) {
					// Unlike the auth-number task, this network-failure dialog gets no type key.
					DialogActivity dialog = new DialogActivity(9999, _networkHandle);
					dialog.show(getSupportFragmentManager(), "network_fail_dialog");
					return;
				} else {
					try {
						JSONParser parser = new JSONParser();
						JSONObject obj = (JSONObject) parser.parse(result);
						String result_code = JsonUtil.getObject(obj, "result_code");
						String result_message = JsonUtil.getObject(obj, "result_message");
						
						// Success returns RESULT_OK with the "isCancel" extra set to true and
						// closes the screen; any other code leaves the dialog open and shows the
						// server message.
						if(result_code.equals("0000")) {
							Intent intent = new Intent();
							intent.putExtra("isCancel", true);
							setResult(RESULT_OK, intent);
							finish();
						} else {
							Toast.makeText(_activity, result_message, Toast.LENGTH_SHORT).show();
						}
						
					} catch (ParseException e) {
						e.printStackTrace();
						Toast.makeText(_activity, getString(R.string.network_retry_msg), Toast.LENGTH_SHORT).show();
					}	
				}
			} else {
				Toast.makeText(_activity, getString(R.string.network_retry_msg), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Loads the registration detail and fills both the class list and the payment views.
	 */
	private class ASyncTaskCourseDetail extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			_progressDialog = new ProgressDialog(_activity);
			_progressDialog.setProgressStyle(0);
			_progressDialog.setMessage("Loading");
			_progressDialog.setCancelable(false);
			_progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			
			try {
				JSONObject obj = new JSONObject();
				
				String secure_token = PrefUtil.getInstance(_activity).getStringPref(Global.SECURE_TOKEN);
				
				obj.put("$secure_token", secure_token);
				obj.put("request_no", _request_no);
				
				result = HttpUtil.connection(params[0], obj, _activity);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			_progressDialog.dismiss();
			
			if(result != null && !result.equals("")) {
				if(result.equals(Global.SERVER_FAIL)) {
					DialogActivity dialog = new DialogActivity(98);
					dialog.show(getSupportFragmentManager(), "server_fail_dialog");
					return;
				} else if(result.equals(Global.NETWORK_FAIL)) {
					DialogActivity dialog = new DialogActivity(9999, _networkHandle);
					dialog.show(getSupportFragmentManager(), "network_fail_dialog");
					return;
				} else {
					try {
						JSONParser parser = new JSONParser();
						JSONObject obj = (JSONObject) parser.parse(result);
						
						JSONArray class_list = (JSONArray)obj.get("class_list");
						JSONObject appl_info = JsonUtil.getJSONObject(obj, "appl_info");
				
						// Consecutive entries with the same aply_grp_nm share one group, so only
						// adjacent repeats merge. For example, group names A,A,B,A produce
						// groupList [A,B,A] and childList [[a1,a2],[b1],[a3]]: a new group opens
						// at index 2 and again at index 3, and the final index flushes [a3].
						if(class_list != null && class_list.size() > 0) {
							ArrayList<String> groupList = new ArrayList<String>();
							ArrayList<ArrayList<ClassInfo>> childList = new ArrayList<ArrayList<ClassInfo>>();
							ArrayList<ClassInfo> child = new ArrayList<ClassInfo>();

							for(int i = 0; i < class_list.size(); i++) {
								ClassInfo info = new ClassInfo();
								
								String aply_grp_nm = JsonUtil.getObject((JSONObject)class_list.get(i), "aply_grp_nm");
								String time_seq = JsonUtil.getObject((JSONObject)class_list.get(i), "time_seq");
								String class_nm = JsonUtil.getObject((JSONObject)class_list.get(i), "class_nm");
								String tlsn_amt = JsonUtil.getObject((JSONObject)class_list.get(i), "tlsn_amt");
								
								// The first entry always opens the first group.
								if(i == 0) {
									info.time_seq = time_seq;
									info.class_nm = class_nm;
									info.tlsn_amt = tlsn_amt;
									
									child.add(info);								
									groupList.add(aply_grp_nm);
								}
								
								if(i > 0) {
									String before_aply_grp_nm = JsonUtil.getObject((JSONObject)class_list.get(i - 1), "aply_grp_nm");
									
									// Compares the name with the previous raw JSON entry, not with
									// the last name added to groupList.
									if(aply_grp_nm.equals(before_aply_grp_nm)) {
										info.time_seq = time_seq;
										info.class_nm = class_nm;
										info.tlsn_amt = tlsn_amt;
										
										child.add(info);
									} else {
										// The finished group's child list is stored before a new
										// list is started for the new name.
										childList.add(child);
										
										child = new ArrayList<ClassInfo>();
										
										info.time_seq = time_seq;
										info.class_nm = class_nm;
										info.tlsn_amt = tlsn_amt;
										
										child.add(info);								
										groupList.add(aply_grp_nm);
									}
								}
								
								// Flushes the last open child list. With a single entry, both i ==
								// 0 and this check hold, which gives one group with one child.
								if (i == class_list.size() - 1) {
									childList.add(child);
								}
							}
							
							final CourseInfoListExpandableAdapter adapter = new CourseInfoListExpandableAdapter(_activity, groupList, childList);
							_exp_class_list.setAdapter(adapter);
							
							// Every group starts expanded.
							for(int i = 0; i < adapter.getGroupCount(); i++) {
								_exp_class_list.expandGroup(i);
							}
							
							// Returning false keeps the default expand/collapse behaviour; the
							// height is then recomputed for the clicked group.
							_exp_class_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
								@Override
								public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
									CommonUtil.setExpandableListViewHeight(parent, groupPosition);
									return false;
								}
							});
							
							// Sizes the list once after all groups are expanded, passing -1 where
							// the click handler passes a real group position.
							CommonUtil.setExpandableListViewHeight(_exp_class_list, -1);
				            adapter.notifyDataSetChanged();
						}
						
						if(appl_info != null) {
							String acad_nm = JsonUtil.getObject(appl_info, "acad_nm");
							String aply_title = JsonUtil.getObject(appl_info, "aply_title");
							String request_no = JsonUtil.getObject(appl_info, "request_no");
							String nm = JsonUtil.getObject(appl_info, "nm");	
							String date = JsonUtil.getObject(appl_info, "date");
							String regi_sts = JsonUtil.getObject(appl_info, "regi_sts");
							
							String buyer_name = JsonUtil.getObject(appl_info, "buyername");
							String moid = JsonUtil.getObject(appl_info, "moid");
							String totprice = JsonUtil.getObject(appl_info, "totprice");
							String paymethod = JsonUtil.getObject(appl_info, "paymethod");
							
							String card_code = JsonUtil.getObject(appl_info, "card_code");
							String card_quota = JsonUtil.getObject(appl_info, "card_quota");
							String card_interest = JsonUtil.getObject(appl_info, "card_interest");
							String card_num = JsonUtil.getObject(appl_info, "card_num");
							
							String appl_ctel_no1 = JsonUtil.getObject(appl_info, "appl_ctel_no1");
							String appl_ctel_no2 = JsonUtil.getObject(appl_info, "appl_ctel_no2");
							String appl_ctel_no3 = JsonUtil.getObject(appl_info, "appl_ctel_no3");
							
							// Saved for the verification dialog. The phone number is the three
							// parts joined with hyphens, e.g. "010","1234","5678" gives
							// "010-1234-5678".
							_name = nm;
							_phone_no = appl_ctel_no1 + "-" + appl_ctel_no2 + "-" + appl_ctel_no3;
							
							// "1" shows the cancel button and "2" hides it; any other value leaves
							// the layout's visibility unchanged.
							if(regi_sts.equals("1")) {
								_btn_register_cancel.setVisibility(View.VISIBLE);
							} else if(regi_sts.equals("2")) {
								_btn_register_cancel.setVisibility(View.GONE);
							}
							
							_tv_acad_name.setText(acad_nm);
							_tv_aply_title.setText(aply_title);
							_tv_req_number.setText(request_no);
							_tv_stu_name.setText(nm);
							// The application date goes through the same DateUtil formatter that
							// is used for the deposit deadline below.
							_tv_req_date.setText(DateUtil.getVbankEndDate(date));
							
							// The payment method is matched case-insensitively; a method that is
							// neither card nor virtual account leaves both panels in their layout
							// state.
							if(paymethod.equalsIgnoreCase(Global.PAYMETHOD_CARD)) {
								_ll_pay_info.setVisibility(View.VISIBLE);
								_ll_pay_schedule_info.setVisibility(View.GONE);
								
								_tv_pay_type_text.setVisibility(View.VISIBLE);
								_tv_pay_type_text.setText("결제내역");
								
								_tv_buyer_name.setText(buyer_name);
								_tv_moid.setText(moid);
								_tv_pay_amt.setText(CommonUtil.formatDecimal(totprice) + "원");
								_tv_pay_method.setText(CommonUtil.getPtypeToString(paymethod));
								
								// Tries a card name first; if that is empty it falls back to a
								// bank name with "은행" removed, and if both are empty cardInfo
								// stays empty.
								String cardInfo = CommonUtil.getCardNameFromCode(card_code);
								
								if(cardInfo.isEmpty()) {
									cardInfo = CommonUtil.getBankNameFromCode(card_code);
									if(!cardInfo.isEmpty()) {
										cardInfo = cardInfo.replace("은행", "");
									}
								}
								
								// "00" adds no installment suffix. Otherwise the raw quota is
								// appended, e.g. quota "03" with card_interest "1" turns name X
								// into "X/03개월 무이자할부".
								if(!card_quota.equals("00")) {
									cardInfo += ("/" + card_quota + "개월");
									if(card_interest.equals("1")) {
										cardInfo += " 무이자할부";
									}
								}
								
								_tv_card_info.setText(cardInfo);
								_tv_card_number.setText(CommonUtil.formatCardNumber(card_num));
							} else if(paymethod.equalsIgnoreCase(Global.PAYMETHOD_VBANK)) {
								_ll_pay_info.setVisibility(View.GONE);
								_ll_pay_schedule_info.setVisibility(View.VISIBLE);
								_tv_vbank_end_date_msg.setVisibility(View.VISIBLE);
								_tv_pay_type_text.setVisibility(View.VISIBLE);
								_tv_pay_type_text.setText("결제예정정보");
								// These virtual-account fields are read only in this branch
								// because only this panel shows them.
								String vact_bankcode = JsonUtil.getObject(appl_info, "vact_bankcode");
								String vact_num = JsonUtil.getObject(appl_info, "vact_num");
								String vact_name = JsonUtil.getObject(appl_info, "vact_name");
								String vact_date = JsonUtil.getObject(appl_info, "vact_date");
								
								_tv_vbank_buyer_name.setText(buyer_name);
								_tv_vbank_moid.setText(moid);
								_tv_vbank_pay_amt.setText(CommonUtil.formatDecimal(totprice) + "원");
								_tv_vbank_pay_method.setText(CommonUtil.getPtypeToString(paymethod));
								
								_tv_vbank_name.setText(CommonUtil.getBankNameFromCode(vact_bankcode));
								_tv_vbank_account_number.setText(vact_num);
								_tv_vbank_account_owner.setText(vact_name);
								
								// Bank logo drawables are named by bank code, e.g. bank_0XX
								int bank_resource = getResources().getIdentifier("bank_0" + vact_bankcode, "drawable", getPackageName()); 

								// getIdentifier returns 0 when no drawable has that name, and in
								// that case the logo below is left unchanged.
								LogUtil.i(Global.TAG, "bank resource: " + bank_resource);
								
								if(bank_resource != 0) {
									_img_vbank_logo.setImageDrawable(getResources().getDrawable(bank_resource));
								}
								
								// The deposit deadline text is built from vact_date with the
								// shared date formatter.
								_tv_vbank_end_date_msg.setText(DateUtil.getVbankEndDate(vact_date) + "까지 미 입금시 자동취소 됩니다.");
							}		
						}
					} catch (ParseException e) {
						e.printStackTrace();
						Toast.makeText(_activity, getString(R.string.network_retry_msg), Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Toast.makeText(_activity, getString(R.string.network_retry_msg), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	@Override
	protected void onStop() {
		// Only the dialog is dismissed here; a running task keeps going and later calls dismiss on
		// it again in onPostExecute.
		if(_progressDialog != null && _progressDialog.isShowing()) {
			_progressDialog.dismiss();
		}
		
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		// Only RUNNING tasks are cancelled, with interruption; a cancelled AsyncTask calls
		// onCancelled instead of onPostExecute, so it no longer updates views after destroy.
		if(_aSyncTaskAuthNo != null && _aSyncTaskAuthNo.getStatus() == AsyncTask.Status.RUNNING) {
			_aSyncTaskAuthNo.cancel(true);
			_aSyncTaskAuthNo = null;
		}
		
		if(_aSyncTaskCourseCancel != null && _aSyncTaskCourseCancel.getStatus() == AsyncTask.Status.RUNNING) {
			_aSyncTaskCourseCancel.cancel(true);
			_aSyncTaskCourseCancel = null;
		}
		
		// Dismissing a showing dialog before destroy keeps its window from outliving the activity.
		if(_dialog != null && _dialog.isShowing()) {
			_dialog.dismiss();
			_dialog = null;
		}
		
		// The detail task is checked last, after the dialogs, and follows the same rule of
		// cancelling only while RUNNING.
		if(_aSyncTaskCourseDetail != null && _aSyncTaskCourseDetail.getStatus() == AsyncTask.Status.RUNNING) {
			_aSyncTaskCourseDetail.cancel(true);
			_aSyncTaskCourseDetail = null;
		}
		
		super.onDestroy();
	}
}
