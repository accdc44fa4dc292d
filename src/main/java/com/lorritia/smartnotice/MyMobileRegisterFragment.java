/*
 * Loads and shows the monthly items of one student for one acad_cd, for USER_TYPE_STU and
 * USER_TYPE_PRNT users whose stored auth flag is "Y". When the view is created, a first request
 * fetches every student/acad row. Those rows are grouped by std_no into parallel per-student
 * lists, which feed the name spinner and, once a name is picked, the job spinner. Picking a job
 * entry maps the two spinner positions back to a std_no and acad_cd and starts a second request,
 * whose list fills a container with one row per item; paid rows open MyMobileRegister. The second
 * request depends on the shared lists and child_index filled by the first, and both tasks are
 * cancelled when the view is destroyed.
 */
package com.lorritia.smartnotice;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lorritia.smartnotice.adapter.MySpinnerAdapter;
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
import java.util.Set;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class MyMobileRegisterFragment extends Fragment implements IFNetworkHandle{

	/**
	 * Key under which newInstance stores the section number, converted to a String.
	 */
	private static final String ARG_SECTION_NUMBER = "section_number";
	private String _user_type;
	/**
	 * One inner list per student, in the same order as _std_no_list. Each inner list starts with
	 * an empty placeholder that lines up with the prompt row of the job spinner.
	 */
	private ArrayList<ArrayList<String>> _all_std_sts;
	/**
	 * Per-student acad codes with no placeholder entry, so an index into an inner list is the job
	 * spinner position minus one.
	 */
	private ArrayList<ArrayList<String>> _all_acad_cd;
	/**
	 * Per-student acad names whose first entry is the select prompt; the selected student's inner
	 * list becomes the job spinner's items.
	 */
	private ArrayList<ArrayList<String>> _all_acad_name;
	/**
	 * Items of the name spinner; for USER_TYPE_PRNT a prompt sits at index 0, so name positions
	 * run one ahead of _std_no_list.
	 */
	private ArrayList<String> _std_name_list;
	private ArrayList<String> _std_no_list;
	/**
	 * Reassigned for every student while the first response is grouped, so afterwards the field
	 * holds only the last student's list; every student's list stays reachable through the _all_
	 * lists.
	 */
	private ArrayList<String> _acad_name_list;
	private ArrayList<String> _acad_cd_list;
	private ArrayList<String> _std_sts_list;
	
	private LinearLayout _ll_query_list;
	private LinearLayout _ll_choose_job;
	private LinearLayout _ll_choose_child;
	private LinearLayout _ll_job;
	private TextView _tv_current_month;
	private TextView _tv_no_inqulry;
	private TextView _tv_point_notice;
	
	/**
	 * Written by the detail task with the acad_cd it sends, then read when a paid row is clicked
	 * and passed on to the detail screen.
	 */
	private String _acad_cd;
	/**
	 * Job spinner position as text, kept so the detail task's network-fail dialog can be handed
	 * the same position.
	 */
	private String _strToPos;
	/**
	 * Taken from the detail response before its rows are built, and read only when a row is
	 * clicked.
	 */
	private String _acad_image_url;
	private Spinner _spn_choose_name;
	private Spinner _spn_choose_job;
	private IFNetworkHandle _networkHandle;
	private ASyncTaskJobList _asyncJobList;
	private ASyncTaskJobDetail _asyncJobDetail;
	private ProgressDialog _progressDialog;
	/**
	 * Index of the chosen student into _std_no_list and the _all_ lists; it stays -1 until the
	 * name spinner selects a student.
	 */
	private int child_index= -1;
	
	public static MyMobileRegisterFragment newInstance(int sectionNumber) {
		MyMobileRegisterFragment fragment = new MyMobileRegisterFragment();
		Bundle args = new Bundle();
		args.putString(ARG_SECTION_NUMBER, String.valueOf(sectionNumber));
		fragment.setArguments(args);
		return fragment;
	}

	public MyMobileRegisterFragment() {
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Kept so the tasks' failure dialogs receive this fragment as the IFNetworkHandle.
		_networkHandle = this;
		
		View v = inflater.inflate(R.layout.my_mobile_register_fragment, container, false);
		
		_user_type = PrefUtil.getInstance(this.getActivity().getApplicationContext()).getStringPref(Global.USER_TYPE);
		
		// Created once per view; the job-list task appends one inner list per student to each.
		_all_std_sts = new ArrayList<ArrayList<String>>();
		_all_acad_cd = new ArrayList<ArrayList<String>>();
		_all_acad_name = new ArrayList<ArrayList<String>>();
		
		_ll_choose_job = (LinearLayout) v.findViewById(R.id.ll_choose_job);
		_ll_choose_child = (LinearLayout) v.findViewById(R.id.ll_choose_child);
		_ll_job = (LinearLayout) v.findViewById(R.id.ll_job);
		_ll_query_list = (LinearLayout) v.findViewById(R.id.ll_query_list);
		_tv_current_month = (TextView) v.findViewById(R.id.tv_current_month);
		_tv_no_inqulry = (TextView) v.findViewById(R.id.tv_no_inqulry);
		_tv_point_notice = (TextView) v.findViewById(R.id.tv_point_notice);
		_spn_choose_name = (Spinner) v.findViewById(R.id.spn_choose_name);
		_spn_choose_job = (Spinner) v.findViewById(R.id.spn_choose_job);

		_acad_cd = "";
		
		String isAuth = PrefUtil.getInstance(getActivity().getApplicationContext()).getStringPref(Global.IS_AUTH);
		String user_type = PrefUtil.getInstance(this.getActivity().getApplicationContext()).getStringPref(Global.USER_TYPE);
		// Data is loaded only when the stored flag equals "Y". For USER_TYPE_TCH no request is
		// made and both spinners are disabled.
		if(isAuth.equals("Y")){
			
			String date = DateUtil.getCurrentYearMonth();
			_tv_current_month.setText(date);
			
			if(user_type.equals(Global.USER_TYPE_STU)){
				
				// Student and parent users start the same request; how they differ is decided
				// later from the user type in the job-list task and in the name spinner listener.
				networkConnect();
			}
			else if(user_type.equals(Global.USER_TYPE_PRNT)){
				
				networkConnect();
			}
			else if(user_type.equals(Global.USER_TYPE_TCH)){
				
				_spn_choose_name.setEnabled(false);
				_spn_choose_job.setEnabled(false);
			}
		}

		return v;
	}
	
	/**
	 * Installs both spinner listeners. It is called only from the job-list task, after the name
	 * adapter is set, so the per-student lists already exist when a selection arrives.
	 */
	private void setSpinnerItem()
	{
		
		String user_type = PrefUtil.getInstance(this.getActivity().getApplicationContext()).getStringPref(Global.USER_TYPE);
		
		_spn_choose_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id) {
				
				// For a parent, position 0 is the prompt row, so the job panel is hidden and reset
				// instead of being filled.
				if(position == 0 && user_type.equals(Global.USER_TYPE_PRNT))
				{
					_ll_choose_child.setVisibility(View.VISIBLE);
					_ll_choose_job.setVisibility(View.GONE);
					if(_spn_choose_job.getCount() > 0)
					{
						_spn_choose_job.setSelection(0);
					}
					_spn_choose_job.setEnabled(false);
					_ll_job.setVisibility(View.GONE);
				}
				else
				{
					// Nothing is filled before the first response has produced the per-student
					// lists.
					if(_all_acad_name.size() == 0) return;

					_spn_choose_job.setEnabled(true);
					_ll_choose_child.setVisibility(View.GONE);
					removeQueryItem();


					ArrayList<String> std_sts_list = null;
					ArrayList<String> acad_name_list = null;
					
					// Students have no prompt row, so the position is the index. For a parent,
					// position 2 maps to index 1, the second grouped student.
					if(user_type.equals(Global.USER_TYPE_STU))
					{
						std_sts_list = _all_std_sts.get(position);
						acad_name_list = _all_acad_name.get(position);
						child_index = position;
					}
					else if(user_type.equals(Global.USER_TYPE_PRNT))
					{
						std_sts_list = _all_std_sts.get(position - 1);
						acad_name_list = _all_acad_name.get(position - 1);
						child_index = position -1;
						_ll_choose_job.setVisibility(View.VISIBLE);
					}
					
					
					// Names and statuses both begin with a placeholder at index 0, so the two
					// lists stay aligned row for row in the adapter.
					MySpinnerAdapter adapter = new MySpinnerAdapter(getActivity(), acad_name_list,	std_sts_list);
					_spn_choose_job.setAdapter(adapter);
					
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
				
				// Position 0 is the select prompt, which only hides the job panel and sends no
				// request.
				if (position == 0) {
					_ll_job.setVisibility(View.GONE);
				} else {
					removeQueryItem();
					_ll_choose_job.setVisibility(View.GONE);
					_ll_job.setVisibility(View.VISIBLE);
					// to call network
					_strToPos = String.valueOf(position);
					// The job position is passed as text; networkConnect(String) turns it back
					// into an index into the student's acad code list.
					networkConnect(_strToPos);
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	
	private void removeQueryItem() {
		if (_ll_query_list != null) {
			_ll_query_list.removeAllViews();
		}
	}
	
	/**
	 * Builds one row from a detail item and appends it to _ll_query_list. The row shows the item
	 * name, plus either a clickable arrow (paid) or a red status label (not paid).
	 */
	private void addQueryItem(JSONObject jsonObject){
		
		final String tlsn_yymm = JsonUtil.getObject(jsonObject, "tlsn_yymm");
		final String goods_name = JsonUtil.getObject(jsonObject, "goods_name");
		final String paid_yn = JsonUtil.getObject(jsonObject, "paid_yn");
		final String std_no = JsonUtil.getObject(jsonObject, "std_no");
		final String std_name = JsonUtil.getObject(jsonObject, "std_name");
		
		LayoutInflater inflate = LayoutInflater.from(getActivity());

		DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // The title is given 85% of the screen width; for example, 1080 px wide gives (int)(1080 *
        // 0.85) = 918 px.
        int width = (int)((metrics.widthPixels)*0.85);

		View child = inflate.inflate(R.layout.my_mobile_register_item, _ll_query_list, false);
        
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.setMargins(10,0,0,0);

		TextView tv_title = (TextView) child.findViewById(R.id.tv_title);
		tv_title.setLayoutParams(params);
		tv_title.setText(goods_name);
		
		TextView tv_is_payment = (TextView)child.findViewById(R.id.tv_is_payment);
		ImageView img_arrow = (ImageView)child.findViewById(R.id.img_arrow);
		// Only paid_yn equal to "Y", in any case, makes the row clickable.
		if(paid_yn.equalsIgnoreCase("Y"))
		{
			tv_is_payment.setVisibility(View.GONE);
			img_arrow.setVisibility(View.VISIBLE);
			
			child.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					
					// _acad_image_url and _acad_cd are read when the row is clicked, not when it
					// is built, so they carry the values from the latest detail response.
					Intent intent = new Intent(MyMobileRegisterFragment.this.getActivity(), MyMobileRegister.class);
					intent.putExtra("acad_image_url", _acad_image_url);
					intent.putExtra("tlsn_yymm", tlsn_yymm);
					intent.putExtra("goods_name", goods_name);
					intent.putExtra("paid_yn", paid_yn);
					intent.putExtra("std_no", std_no);
					intent.putExtra("std_name", std_name);
					intent.putExtra("acad_cd", _acad_cd);
					startActivity(intent);
				}
			});
		}
		else 
		{
			img_arrow.setVisibility(View.GONE);
			tv_is_payment.setVisibility(View.VISIBLE);
			tv_is_payment.setText("미납");
			tv_is_payment.setTextColor(Color.RED);
			
			// Clears any listener, so a row that is not paid does nothing when tapped.
			child.setOnClickListener(null);
		}
		
		_ll_query_list.addView(child, getLayoutParams());
	}
	
	private LinearLayout.LayoutParams getLayoutParams() {
		// Every row gets the full width and a height of 55.3 dp, converted to pixels for the
		// current screen.
		return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				(int) DPUtil.getInstance(getActivity()).dp2px(55.3f));
	}

	@Override
	public void onStop() {

		// The loading dialog is dismissed here as well, so it does not outlive the visible
		// fragment.
		if ((_progressDialog != null) && (_progressDialog.isShowing())) {
			_progressDialog.dismiss();
		}

		super.onStop();
	}

	@Override
	public void onDestroyView() {

		// cancel running tasks and drop them
		if ((_asyncJobList != null) && (_asyncJobList.getStatus() == AsyncTask.Status.RUNNING)) {
			_asyncJobList.cancel(true);
			_asyncJobList = null;
		}

		// Only a task that is still running is cancelled and dropped; a reference to a finished
		// task is left in place.
		if ((_asyncJobDetail != null) && (_asyncJobDetail.getStatus() == AsyncTask.Status.RUNNING)) {
			_asyncJobDetail.cancel(true);
			_asyncJobDetail = null;
		}

		if ((_progressDialog != null) && (_progressDialog.isShowing())){
			_progressDialog.dismiss();
		}

		super.onDestroyView();
	}

	//////////////////////////////////////
	///////  NETWORK Connection //////////
	/////////////////////////////////////
	
	@Override
	public void networkConnect() {
		// A new task object is created on each call, because an AsyncTask instance can be executed
		// only once.
		_asyncJobList = new ASyncTaskJobList();
		_asyncJobList.execute(Global.MY_BASIC_CODE_JOB_ID);		
	}

	@Override
	public void networkConnect(String type) {
		
		LogUtil.d(Global.TAG, "position: " + type);
		LogUtil.d(Global.TAG, "child_index: " + child_index);
		
		// An empty or null position starts no request.
		if(type == null || type.equals("")) return;
		
		String std_no = _std_no_list.get(child_index);
		ArrayList<String> acad_cd_list = _all_acad_cd.get(child_index);
		// The job spinner's prompt row has no acad code, so the position is shifted down by one;
		// for example, position 2 selects acad_cd_list index 1.
		int pos = Integer.parseInt(type) -1;
		String acad_cd = acad_cd_list.get(pos);
		
		LogUtil.d(Global.TAG, "_std_no: " + std_no);
		LogUtil.d(Global.TAG, "_acad_cd: " + acad_cd);
		
		_asyncJobDetail = new ASyncTaskJobDetail();
		_asyncJobDetail.execute(Global.MY_MOBILE_REGISTER_JOB_ID, std_no, acad_cd);
		
	}
	

	/**
	 * Fetches the items of one std_no/acad_cd pair and rebuilds the rows. A modal, non-cancelable
	 * progress dialog stays shown until onPostExecute, onStop or onDestroyView dismisses it.
	 */
	@SuppressWarnings("unchecked")
	private class ASyncTaskJobDetail extends AsyncTask<String, Void, String>{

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

				// Arguments arrive as job id, std_no and acad_cd, in the order
				// networkConnect(String) passes them.
				_acad_cd = params[2];
				
				JSONObject sendParam = new JSONObject();
				sendParam.put("std_no", params[1]);
				sendParam.put("acad_cd", params[2]);
				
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
			
			// A null result also covers the IOException path, where doInBackground returns without
			// setting s.
			if(result == null || result.equals(""))
			{
				Toast.makeText(getActivity().getApplicationContext(), getString(R.string.network_retry_msg), Toast.LENGTH_SHORT).show();;
				return;
			}
			
			if(result.equals(Global.SERVER_FAIL))
			{
				DialogActivity dialog = new DialogActivity(98);
				dialog.show(getActivity().getSupportFragmentManager(), "server_fail_dialog");
				
				return;
			}
			
			if(result.equals(Global.NETWORK_FAIL))
			{
				// The dialog gets this fragment and the saved position, so it can call
				// networkConnect(String) with the same selection.
				DialogActivity dialog = new DialogActivity(9996, _networkHandle, _strToPos);
				dialog.show(getActivity().getSupportFragmentManager(), "network_fail_dialog");
				
				return;
			}
			
			try {

				JSONParser parser = new JSONParser();
			    JSONObject obj = (JSONObject) parser.parse(result);
			    JSONArray jsonArr = (JSONArray)obj.get("list");
			    
			    // A response without "list" only logs its message, and the rows already cleared by
			    // the spinner listener stay empty.
			    if(jsonArr == null)  //result failed case
			    {
			    	String result_message = JsonUtil.getObject(obj, "result_message");
			    	LogUtil.d(Global.TAG, result_message);
			    }
			    else
			    {
			    	if(jsonArr.size() == 0)
			    	{
			    		_tv_no_inqulry.setVisibility(View.VISIBLE);
			    		_tv_point_notice.setVisibility(View.GONE);
			    	}
			    	else
			    	{
			    		_tv_no_inqulry.setVisibility(View.GONE);
			    		_tv_point_notice.setVisibility(View.VISIBLE);
			    	}
			    	// Read before the rows are added, so every row's click uses this response's
			    	// image URL.
			    	_acad_image_url = JsonUtil.getObject(obj, "acad_image_url");
			    	for(Object object: jsonArr)
			    	{
			    		addQueryItem((JSONObject)object);
			    	}

			    }
			    
			
			} catch (ParseException e) {

				e.printStackTrace();
				DialogActivity dialog = new DialogActivity(98);
				dialog.show(getActivity().getSupportFragmentManager(), "server_fail_dialog");
			}
		}
	}
	
	
	/**
	 * Fetches all student/acad rows for the current user and builds the parallel lists behind both
	 * spinners; it then sets the name adapter and installs the listeners.
	 */
	@SuppressWarnings("unchecked")
	private class ASyncTaskJobList extends AsyncTask<String, Void, String>{

		@Override
		protected void onPreExecute() {
			
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			String s = null;
			try {

				JSONObject sendParam = new JSONObject();
				// This request sends an empty parameter object; only the job id identifies it.
				s = HttpUtil.connection(params[0], sendParam, getActivity());

			} catch (IOException e) {
				e.printStackTrace();
			}
			return s;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			if(result == null || result.equals(""))
			{
				Toast.makeText(getActivity().getApplicationContext(), getString(R.string.network_retry_msg), Toast.LENGTH_SHORT).show();;
				return;
			}
			
			if(result.equals(Global.SERVER_FAIL))
			{
				DialogActivity dialog = new DialogActivity(98);
				dialog.show(getActivity().getSupportFragmentManager(), "server_fail_dialog");
	
				return;
			}
			
			if(result.equals(Global.NETWORK_FAIL))
			{
				DialogActivity dialog = new DialogActivity(9999, _networkHandle);
				dialog.show(getActivity().getSupportFragmentManager(), "network_fail_dialog");
				
				return;
			}
			
			try {

				JSONParser parser = new JSONParser();
			    JSONObject obj = (JSONObject) parser.parse(result);
			    JSONArray jsonArr = (JSONArray)obj.get("list");
			    
			    if(jsonArr == null)  //result failed case
			    {
			    	String result_message = JsonUtil.getObject(obj, "result_message");
			    	String result_code = JsonUtil.getObject(obj, "result_code");
			    	
			    	// On a failure response, the result code and message are handed to CommonUtil
			    	// before the message is logged.
			    	CommonUtil.common_code_result(result_code, result_message, getActivity());
			    	
			    	LogUtil.d(Global.TAG, result_message);

			    }
			    else
			    {
			    	_std_no_list = new ArrayList<String>();
			    	_std_name_list = new ArrayList<String>();
			    	_std_sts_list = new ArrayList<String>();
			    	_acad_name_list = new ArrayList<String>();
			    	
			    	// Only parents get a prompt row at index 0; spinner positions are shifted to
			    	// match it in setSpinnerItem.
			    	if(_user_type.equals(Global.USER_TYPE_PRNT))
			    		_std_name_list.add("자녀선택");
			    	
			    	// Grouping by std_no keeps every row of one student together, even when the
			    	// rows come interleaved. HashMap key order is unspecified, but name, number
			    	// and _all_ lists are all appended in the same loop, so their indexes stay
			    	// aligned.
			    	HashMap<String, ArrayList<std_info>> map = new HashMap<String, ArrayList<std_info>>();
			    	for(int i=0;i<jsonArr.size();i++)
			    	{
			    		JSONObject jobj = (JSONObject)jsonArr.get(i);
			    		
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
			    		
			    		if(!map.containsKey(std_no))
			    			map.put(std_no, new ArrayList<std_info>());
			    		
			    		ArrayList<std_info> info_arr = map.get(std_no);
			    		info_arr.add(info);
			    		
			    	}
			    	
			    	Set<String> keys = map.keySet();
			    	for(String key: keys)
			    	{
			    		ArrayList<std_info> arr = map.get(key);
			    		
			    		_acad_name_list = new ArrayList<String>();
			    		_acad_cd_list = new ArrayList<String>();
			    		_std_sts_list = new ArrayList<String>();
			    		
			    		// The prompt and the empty status take index 0, while the code list has no
			    		// such entry.
			    		_acad_name_list.add(getString(R.string.common_select_job_msg));
			    		_std_sts_list.add("");
			    		
			    		for(int j=0;j<arr.size();j++)
			    		{
			    			std_info s_info = arr.get(j);
			    			// The first row of each group supplies the student's name and number,
			    			// so each student appears only once in the name spinner.
			    			if(j == 0)
			    			{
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
			    	
			        // Creating adapter for spinner
			        ArrayAdapter<String> std_name_adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,_std_name_list);
			    	// Selecting an item fires the listener only after setSpinnerItem has installed
			    	// it below.
			    	_spn_choose_name.setAdapter(std_name_adapter);
			    	
			    	// set spinner item
			    	setSpinnerItem();

			    }
			    
			
			} catch (ParseException e) {

				e.printStackTrace();
				// A response that cannot be parsed opens the same network-fail dialog as a network
				// failure, with this fragment as its handle.
				DialogActivity dialog = new DialogActivity(9999, _networkHandle);
				dialog.show(getActivity().getSupportFragmentManager(), "network_fail_dialog");
			}
		}
	}


}
