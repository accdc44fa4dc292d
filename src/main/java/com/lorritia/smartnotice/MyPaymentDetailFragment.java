/*
 * Shows a user's payment history for one chosen learner and course, fetched from the server in two
 * steps. For student and parent users, when the view is created and the stored IS_AUTH preference
 * is "Y", ASyncTaskJobList loads every learner and course pair. It groups them per learner and
 * fills the name spinner and a set of parallel per-learner lists; teachers get disabled spinners
 * and no request. Picking a learner fills the job spinner from those lists, and picking a course
 * calls networkConnect(String), which resolves the learner number and course code and runs
 * ASyncTaskPayResult. That task posts them with the period chosen in the term dialog and inflates
 * one row per payment into _ll_query_list.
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

import com.lorritia.smartnotice.adapter.MySpinnerAdapter;
import com.lorritia.smartnotice.bean.std_info;
import com.lorritia.smartnotice.common.Global;
import com.lorritia.smartnotice.gingerbread.MyActionBarActivity;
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

public class MyPaymentDetailFragment extends Fragment implements IFNetworkHandle, View.OnClickListener{
	
	private LinearLayout _ll_query_list, _ll_choose_child, _ll_choose_job, _ll_job;
	private TextView _tv_no_inqulry, _tv_point_notice;
	private Button _btn_my_query;
	private Spinner _spn_choose_name, _spn_choose_job;
	/**
	 * Learner numbers in the same order as the per-learner entries of _all_std_sts, _all_acad_cd
	 * and _all_acad_name; _child_index indexes all four.
	 */
	private ArrayList<String> _std_no_list;
	private ArrayList<String> _std_name_list;
	private ArrayList<String> _std_sts_list;
	private ArrayList<String> _acad_cd_list;
	/**
	 * One list per learner, each starting with an empty placeholder status so its positions line
	 * up with the job spinner, whose entry 0 is the select prompt.
	 */
	private ArrayList<ArrayList<String>> _all_std_sts;
	/**
	 * Course codes per learner, stored without a placeholder, so job spinner position p maps to
	 * entry p - 1.
	 */
	private ArrayList<ArrayList<String>> _all_acad_cd;
	/**
	 * Job spinner position of the last picked course, kept as a string; it is reused when the term
	 * changes and handed to the network-failure dialog.
	 */
	private String _strToPos;
	/**
	 * Index of the learner whose courses the job spinner shows, already corrected for the parent
	 * prompt entry.
	 */
	private int _child_index;
	private ProgressDialog _progressDialog;
	private ASyncTaskPayResult _aSyncTaskPayResult;
	private ASyncTaskJobList _asyncJobList;
	private String _user_type, _std_no, _acad_cd;
	private IFNetworkHandle _networkHandle;
	/**
	 * Values sent as the period parameter, picked by _selectedIndex; the default index 1 sends 3.
	 */
	private int[] _period = {1, 3, 6};
	/**
	 * Shared by the term dialog's checked item and the period lookup, so dialog choice i sends
	 * _period[i].
	 */
	private int _selectedIndex;
	private ArrayList<String> _acad_name_list;
	private ArrayList<ArrayList<String>> _all_acad_name;
	
	public static MyPaymentDetailFragment newInstance() {
		MyPaymentDetailFragment fragment = new MyPaymentDetailFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.my_payment_detail_fragment, container, false);
		
		_user_type = PrefUtil.getInstance(getActivity().getApplicationContext()).getStringPref(Global.USER_TYPE);
		// Kept as a field so the failure dialogs built inside the async tasks receive this
		// fragment as their handler.
		_networkHandle = this;
		_selectedIndex = 1;
		_all_std_sts = new ArrayList<ArrayList<String>>();
		_all_acad_cd = new ArrayList<ArrayList<String>>();
		_all_acad_name = new ArrayList<ArrayList<String>>();
		
		_spn_choose_name = (Spinner)v.findViewById(R.id.spn_choose_name);
		_spn_choose_job = (Spinner)v.findViewById(R.id.spn_choose_job);
		_ll_choose_child = (LinearLayout)v.findViewById(R.id.ll_choose_child);
		_ll_choose_job = (LinearLayout)v.findViewById(R.id.ll_choose_job);
		_ll_job = (LinearLayout)v.findViewById(R.id.ll_job);
		_ll_query_list = (LinearLayout)v.findViewById(R.id.ll_query_list);
		
		_tv_no_inqulry = (TextView)v.findViewById(R.id.tv_no_inqulry);
		_tv_point_notice = (TextView)v.findViewById(R.id.tv_point_notice);
		_btn_my_query = (Button)v.findViewById(R.id.btn_my_query);
		_btn_my_query.setOnClickListener(this);
		
		// Unless the stored authentication flag is Y, nothing is loaded and neither spinner gets
		// an adapter.
		if(PrefUtil.getInstance(getActivity().getApplicationContext()).getStringPref(Global.IS_AUTH).equals("Y")){
			/* 학생 IF서비스 처음 로딩시 */
			if(_user_type.equals(Global.USER_TYPE_STU)){
				networkConnect();
			}
			else if(_user_type.equals(Global.USER_TYPE_PRNT)){
				networkConnect();
			}
			else if(_user_type.equals(Global.USER_TYPE_TCH)){
				// Teachers get no request, so setSpinnerItem is never reached and the spinners
				// stay disabled and empty.
				_spn_choose_name.setEnabled(false);
				_spn_choose_job.setEnabled(false);
			}
		}
		
		
		return v;
	}
	
	

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		LogUtil.d(Global.TAG, "PaymentDetail setUserVisibleHint: " + isVisibleToUser);
		// This hint can arrive before onCreateView has set the spinners, hence the null checks.
		if(_spn_choose_name != null){
			_spn_choose_name.setSelection(0);
		}
		// The user type is read from MyActionBarActivity below API 14 and from MyFragmentActivity
		// otherwise; parents keep their job selection here, while other users have it rewound to
		// the placeholder.
		if(android.os.Build.VERSION.SDK_INT < 14){
			if(!MyActionBarActivity.USER_TYPE.equals(Global.USER_TYPE_PRNT)){
				if(_spn_choose_job != null){
					_spn_choose_job.setSelection(0);
				}	
			}
		}
		else{
			if(!MyFragmentActivity.USER_TYPE.equals(Global.USER_TYPE_PRNT)){
				if(_spn_choose_job != null){
					_spn_choose_job.setSelection(0);
				}	
			}
		}
	};

	
	/**
	 * Must run only after the job list has arrived, because both listeners index into the
	 * per-learner lists built then.
	 */
	private void setSpinnerItem() {
		
		_spn_choose_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// For a parent, name entry 0 is the select child prompt, so the course area is
				// hidden and the job spinner is reset and disabled.
				if(position == 0 && _user_type.equals(Global.USER_TYPE_PRNT)){
					_ll_choose_child.setVisibility(View.VISIBLE);
					_ll_choose_job.setVisibility(View.GONE);
					if(_spn_choose_job.getCount() > 0){
						_spn_choose_job.setSelection(0);
					}
					_spn_choose_job.setEnabled(false);
					_ll_job.setVisibility(View.GONE);
				}
				else{
					// Skipped while no learner data has been loaded, so an early selection cannot
					// index an empty list.
					if(_all_acad_name.size() != 0){
						_spn_choose_job.setEnabled(true);
						_ll_choose_child.setVisibility(View.GONE);
						removeQueryItem();
						ArrayList<String> std_sts_list = null;
						ArrayList<String> acad_name_list = null;
						// Students have no prompt entry, so the spinner position is the learner
						// index; parents subtract one. Example: a parent picking position 2 uses
						// learner index 1.
						if(_user_type.equals(Global.USER_TYPE_STU)){
							std_sts_list = _all_std_sts.get(position);
							acad_name_list = _all_acad_name.get(position);
							_child_index = position;
						}
						else if(_user_type.equals(Global.USER_TYPE_PRNT)){
							std_sts_list = _all_std_sts.get(position - 1);
							acad_name_list = _all_acad_name.get(position - 1);
							_child_index = position - 1;
							_ll_choose_job.setVisibility(View.VISIBLE);
						}
						// Names and statuses both carry the placeholder at 0, so the adapter
						// receives two lists of equal length.
						MySpinnerAdapter adapter = new MySpinnerAdapter(getActivity(), acad_name_list, std_sts_list);
						_spn_choose_job.setAdapter(adapter);	
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
			
		});
		
		_spn_choose_job.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the select job prompt, so it clears the rows instead of querying.
				if(position == 0){
					removeQueryItem();
					_ll_job.setVisibility(View.GONE);
				}
				else{
					_ll_choose_job.setVisibility(View.GONE);
					_ll_job.setVisibility(View.VISIBLE);
					// Stored so that a later term change in showDialog can repeat the same query.
					_strToPos = String.valueOf(position);
					networkConnect(_strToPos);	
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
			
		});
	}

	/**
	 * Inflates one payment row from the list entry's fields and appends it; idx and size only
	 * decide whether the separator line shows.
	 */
	private void addQueryItem(JSONObject jsonObject, int idx, int size) {
		
		String goods_div_nm = JsonUtil.getObject(jsonObject, "goods_div_nm");
		String goods_nm = JsonUtil.getObject(jsonObject, "goods_nm");
		String receipt_dt = JsonUtil.getObject(jsonObject, "receipt_dt");
		String tot_amt = JsonUtil.getObject(jsonObject,"tot_amt");
		
		LayoutInflater inflate = LayoutInflater.from(getActivity());
		View child = inflate.inflate(R.layout.my_course_item, _ll_query_list, false);
		TextView tv_payment_type = (TextView)child.findViewById(R.id.tv_payment_type);
		TextView tv_goods_name = (TextView)child.findViewById(R.id.tv_goods_name);
		TextView tv_register_term = (TextView)child.findViewById(R.id.tv_register_term);
		TextView tv_course_pay = (TextView)child.findViewById(R.id.tv_course_pay);
		TextView tv_course_line = (TextView)child.findViewById(R.id.tv_course_line);
		
		tv_payment_type.setText("["+goods_div_nm+"]");
		tv_goods_name.setText(goods_nm);
		tv_register_term.setText("결제일 : " + receipt_dt);
		tv_course_pay.setText(CommonUtil.formatDecimal(tot_amt) + "원");
		// Hides the divider on the last row; with size 3, only idx 2 loses it.
		if(idx == size - 1 ){
			tv_course_line.setVisibility(View.GONE);
		}
		_ll_query_list.addView(child);
		
	}
	
	private void removeQueryItem() {
		if(_ll_query_list != null){
			_ll_query_list.removeAllViews();
		}
	}

	@Override
	public void networkConnect() {
		_asyncJobList = new ASyncTaskJobList();
		_asyncJobList.execute(Global.MY_BASIC_CODE_JOB_ID);
	}

	@Override
	public void networkConnect(String position) {
		// Old rows are removed first so that a new query never mixes with earlier results.
		removeQueryItem();
		LogUtil.d(Global.TAG, "position: " + position);
		LogUtil.d(Global.TAG, "_child_index: " + _child_index);
		// 수강직업을 클릭하고 query 하는 경우
		_std_no = _std_no_list.get(_child_index);
		int acad_pos = Integer.parseInt(position) - 1;						/* spinner item 0 is the placeholder */
		ArrayList<String> acad_cd_list = _all_acad_cd.get(_child_index);
		// Example: job position 3 selects entry 2 of acad_cd_list, the third course of the learner
		// at _child_index.
		_acad_cd = acad_cd_list.get(acad_pos);
		LogUtil.d(Global.TAG, "_std_no: " + _std_no);
		LogUtil.d(Global.TAG, "_acad_cd: " + _acad_cd);
		_aSyncTaskPayResult = new ASyncTaskPayResult();
		_aSyncTaskPayResult.execute(Global.MY_PAYMENT_RESULT_LIST_JOB_ID);
	}
	
	/**
	 * Fetches the payment list for _std_no, _acad_cd and the chosen period, showing a blocking
	 * progress dialog while the request runs and rendering the result on the UI thread.
	 */
	private class ASyncTaskPayResult extends AsyncTask<String, Void, String>{
		
		@Override
		protected void onPreExecute() {
			_progressDialog = new ProgressDialog(getActivity());
            _progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            _progressDialog.setMessage("Loading");
            // Not cancelable, so only onPostExecute or onStop removes it.
            _progressDialog.setCancelable(false);
            _progressDialog.show();
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(String... params) {
			
			String rsp = null;
			try {
				JSONObject sendParam = new JSONObject();
				sendParam.put("std_no", _std_no);
				sendParam.put("acad_cd", _acad_cd);
				// The fields are read here on the background thread; networkConnect(String) sets
				// them just before calling execute.
				sendParam.put("period", _period[_selectedIndex]);
				rsp = HttpUtil.connection(params[0], sendParam, getActivity());
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			return rsp;
		}

		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			_progressDialog.dismiss();
			// Null or empty means no usable response; the two sentinel strings from Global get
			// their own dialogs before any JSON parsing is tried.
			if(result == null || result.equals("")){
				Toast.makeText(getActivity().getApplicationContext(), getString(R.string.network_retry_msg), Toast.LENGTH_SHORT).show();
			}
			else if(result.equals(Global.SERVER_FAIL)){
				DialogActivity server_fail_dialog = new DialogActivity(98);
				server_fail_dialog.show(getActivity().getSupportFragmentManager(), "server_fail_dialog");
			}
			else if(result.equals(Global.NETWORK_FAIL)){
				// Receives this fragment and the job position, whereas the job-list failure dialog
				// gets only the handler.
				DialogActivity network_fail_dialog = new DialogActivity(9996, _networkHandle, _strToPos);
				network_fail_dialog.show(getActivity().getSupportFragmentManager(), "network_fail_dialog");
			}
			else{
				try {
					JSONParser parser = new JSONParser();
					JSONObject obj = (JSONObject)parser.parse(result);
					JSONArray jsonArr = (JSONArray)obj.get("list");
					
					// A missing list and an empty list both show the no-inquiry text; the server
					// message is only logged.
					if(jsonArr == null){
						String result_message = JsonUtil.getObject(obj, "result_message");
						
						_ll_query_list.setVisibility(View.GONE);
						_tv_no_inqulry.setVisibility(View.VISIBLE);
						_tv_point_notice.setVisibility(View.GONE);
						LogUtil.d(Global.TAG, result_message);
					}
					else{
						if(jsonArr.size() == 0){
							_ll_query_list.setVisibility(View.GONE);
							_tv_no_inqulry.setVisibility(View.VISIBLE);
							_tv_point_notice.setVisibility(View.GONE);
						}
						else{
							_ll_query_list.setVisibility(View.VISIBLE);
							int count = jsonArr.size();
							// count is passed along so that addQueryItem can spot the last row.
							for(int i=0; i<count; i++){
								addQueryItem((JSONObject)jsonArr.get(i), i, count);
							}
							_tv_no_inqulry.setVisibility(View.GONE);
							_tv_point_notice.setVisibility(View.VISIBLE);
						}
						
					}
				} catch (ParseException e) {
					e.printStackTrace();
					Toast.makeText(getActivity().getApplicationContext(), getString(R.string.network_retry_msg), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	/**
	 * Loads every learner and course the user may query; it sends an empty parameter object and
	 * shows no progress dialog.
	 */
	private class ASyncTaskJobList extends AsyncTask<String, Void, String>{
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(String... params) {
			
			String rsp = null;
			try {
				JSONObject sendParam = new JSONObject();
				rsp = HttpUtil.connection(params[0], sendParam, getActivity());
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			return rsp;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			if(result == null || result.equals("")){
				Toast.makeText(getActivity().getApplicationContext(), getString(R.string.network_retry_msg), Toast.LENGTH_SHORT).show();
			}
			else if(result.equals(Global.SERVER_FAIL)){
				DialogActivity server_fail_dialog = new DialogActivity(98);
				server_fail_dialog.show(getActivity().getSupportFragmentManager(), "server_fail_dialog");
			}
			else if(result.equals(Global.NETWORK_FAIL)){
				DialogActivity network_fail_dialog = new DialogActivity(9999, _networkHandle);
				network_fail_dialog.show(getActivity().getSupportFragmentManager(), "network_fail_dialog");
			}
			else{
				try {
					JSONParser parser = new JSONParser();
					JSONObject obj = (JSONObject)parser.parse(result);
					JSONArray jsonArr = (JSONArray)obj.get("list");
					// Without a list, the result code and message go to
					// CommonUtil.common_code_result and no spinner is filled.
					if(jsonArr == null){
						String result_message = JsonUtil.getObject(obj, "result_message");
						String result_code = JsonUtil.getObject(obj, "result_code");
						CommonUtil.common_code_result(result_code, result_message, getActivity());
						LogUtil.d(Global.TAG, result_message);
					}
					else{
						// Fresh lists are made per response; _all_std_sts, _all_acad_cd and
						// _all_acad_name are created once in onCreateView and only appended to
						// here.
						_std_no_list = new ArrayList<String>();
						_std_name_list = new ArrayList<String>();
						_std_sts_list = new ArrayList<String>();
						_acad_name_list = new ArrayList<String>();
						
						/* 자녀 선택란 setting for 학부모  */
						if(_user_type.equals(Global.USER_TYPE_PRNT)){
							// The prompt keeps parent name positions one ahead of learner indexes,
							// which the name listener undoes by subtracting one.
							_std_name_list.add("자녀선택");
						}
						
						// Groups rows by learner number, so two rows for the same learner become
						// two courses under one name.
						HashMap<String, ArrayList<std_info>> map = new HashMap<String, ArrayList<std_info>>();
						for (int i = 0; i < jsonArr.size(); i++) {
							JSONObject jobj = (JSONObject)jsonArr.get(i);
							String std_no = JsonUtil.getObject(jobj, "std_no");      //학습자번호
							String std_sts = JsonUtil.getObject(jobj, "std_sts");  //learner state
							String std_name = JsonUtil.getObject(jobj, "std_name");   //학습자명
							String acad_cd = JsonUtil.getObject(jobj, "acad_cd");     //학습과정코드
							String acad_name = JsonUtil.getObject(jobj, "acad_name");  //학습과정명
							
							std_info info = new std_info();
							info.std_no = std_no;
							info.std_sts = std_sts;
							info.std_name = std_name;
							info.acad_cd = acad_cd;
							info.acad_name = acad_name;
							
							if(!map.containsKey(std_no)){
								map.put(std_no, new ArrayList<std_info>());
							}
							
							ArrayList<std_info> info_arr = map.get(std_no);
							info_arr.add(info);
						}
						
						// HashMap order decides learner order, but names, numbers and course lists
						// are all appended in this same pass, so their indexes stay aligned.
						for(String key : map.keySet()){
							ArrayList<std_info> arr = map.get(key);
							_acad_name_list = new ArrayList<String>();
							_acad_cd_list = new ArrayList<String>();
							_std_sts_list = new ArrayList<String>();
							// Each learner's course name list starts with the select job prompt
							// and its status list with a matching empty string; the code list gets
							// no placeholder.
							_acad_name_list.add(getString(R.string.common_select_job_msg));
							_std_sts_list.add("");
							for(int j=0; j<arr.size(); j++){
								std_info s_info = arr.get(j);
								// Name and number are taken from the first row only, once per
								// learner. Example: rows A/c1, B/c2, A/c3 give learner A with two
								// courses and learner B with one.
								if(j == 0){
									_std_name_list.add(s_info.std_name);
									_std_no_list.add(s_info.std_no);
								}
								_acad_name_list.add(s_info.acad_name);
								_acad_cd_list.add(s_info.acad_cd);
								_std_sts_list.add(s_info.std_sts);
								LogUtil.d(Global.TAG, "name: " + s_info.std_name + ", acad_name: " + s_info.acad_name);
							}
							_all_std_sts.add(_std_sts_list);
							_all_acad_cd.add(_acad_cd_list);
							_all_acad_name.add(_acad_name_list);
						}
						
						ArrayAdapter<String> std_name_adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, _std_name_list);
						_spn_choose_name.setAdapter(std_name_adapter);
						
						// Listeners are attached after the adapter, once the lists they index are
						// complete.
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
	 * Shows a single-choice term list; picking an entry stores its index, relabels the query
	 * button and reruns the payment query for the last job position.
	 */
	private void showDialog() {
		final String[] termArr = getResources().getStringArray(R.array.list_my_point_term);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(R.drawable.app_icon);
        builder.setTitle(getString(R.string.my_point_term_select));
        
        builder.setSingleChoiceItems(termArr, _selectedIndex, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				_selectedIndex = which;
				_btn_my_query.setText(termArr[_selectedIndex]);
				// Relies on _strToPos from an earlier course pick, which networkConnect(String)
				// parses into a course index.
				networkConnect(_strToPos);
				dialog.dismiss();	
			}
		});
        
        builder.show();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_my_query:
			showDialog();
			break;
		}
	}

	@Override
	public void onStop() {
		// Closes the progress dialog when the fragment stops, since the user cannot dismiss it.
		if(_progressDialog != null && _progressDialog.isShowing()){
			_progressDialog.dismiss();
		}
		super.onStop();
	}
	
	@Override
	public void onDestroyView() {
		
		// Only tasks still in the RUNNING state are cancelled and dropped; a cancelled AsyncTask
		// calls onCancelled instead of onPostExecute, so no result reaches the released views.
		if(_asyncJobList != null && _asyncJobList.getStatus() == AsyncTask.Status.RUNNING) {
			_asyncJobList.cancel(true);
			_asyncJobList = null;
		}
		if(_aSyncTaskPayResult != null && _aSyncTaskPayResult.getStatus() == AsyncTask.Status.RUNNING) {
			_aSyncTaskPayResult.cancel(true);
			_aSyncTaskPayResult = null;
		}
		
		super.onDestroyView();
	}

}
