/*
 * Screen for looking up inquiry records. The user fills in a name, a phone number in three parts
 * and an email id plus domain, and the matching records come back from the server as a list.
 * onCreateView binds the views and starts ASyncTaskGetEmailDomainList, which fills the domain
 * spinner. The confirm button runs validationForm and then networkConnect(type), which starts
 * ASyncTaskCourseInquiry. That task reads the form through getJsonData, adds a period from
 * _period[_selectedIndex], and either shows the result list or shows the empty-result text. Both
 * tasks share _progressDialog, and refreshView returns the screen to the empty entry form.
 */
package com.lorritia.smartnotice.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lorritia.smartnotice.R;
import com.lorritia.smartnotice.adapter.SNEmailSpinnerAdapter;
import com.lorritia.smartnotice.adapter.SNRegCourseBaseAdapter;
import com.lorritia.smartnotice.bean.EmailDomain;
import com.lorritia.smartnotice.common.Global;
import com.lorritia.smartnotice.gingerbread.RegisterActionBarActivity;
import com.lorritia.smartnotice.interfaces.IFNetworkHandle;
import com.lorritia.smartnotice.net.HttpUtil;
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

public class RegisterCourseInquiryFragment extends Fragment implements IFNetworkHandle, View.OnClickListener, TextView.OnEditorActionListener {

	/**
	 * Host activity captured in onCreateView. The tasks use it for the progress dialog, toasts and
	 * the HTTP call.
	 */
	private Activity 					  _activity;
	
	/**
	 * The fragment argument representing the section number for a fragment.
	 */
	private static final String ARG_SECTION_NUMBER = "section_number";
	
	/**
	 * Set only through setActivity. onCreateOptionsMenu uses it on API levels below 14, so it must
	 * be set before the menu is built on those devices.
	 */
	private RegisterActionBarActivity _rActivity;
	
	private ProgressDialog _progressDialog;
    
    private RelativeLayout _rl_auth;
    private LinearLayout   _ll_inquiry;
    private ListView	   _lv_query_list;
    
    private Button _btn_my_query;
    
    private EditText _edt_user_name;
    private Spinner  _spn_first_number;
	private EditText _edt_middle_number;
	private EditText _edt_end_number;
	private EditText _edt_email;
	private Spinner  _spn_select_email;
	private EditText _edt_email_self_input;
	
	private TextView _tv_no_inqulry;
	private TextView _tv_line;
	
	/**
	 * Both task references are kept so that onDestroy can cancel a request that is still running.
	 */
	private ASyncTaskGetEmailDomainList _aSyncTaskGetEmailDomainList;
	private ASyncTaskCourseInquiry _aSyncTaskCourseInquiry;
	
	/**
	 * Always this fragment, assigned in onCreateView. It is handed to DialogActivity when a
	 * request fails with a network error.
	 */
	private IFNetworkHandle _networkHandle;
	
	private SNRegCourseBaseAdapter _adapter;
	
	private InputMethodManager _inputManager;
	
	private boolean _isCancel;
	
	private Button _btn_auth_confirm;
	
	/**
	 * Index into _period and into the term dialog's string array. onCreateView replaces this 0
	 * with 1, so the first query sends _period[1] = 3.
	 */
	private int _selectedIndex = 0;
	
	/**
	 * Period values sent as the "period" field. The position of each value must line up with the
	 * entries of R.array.list_my_point_term in showDialog.
	 */
	private int _period[] = { 1, 3, 6 };
	
	/**
	 * Returns a new instance of this fragment for the given section number.
	 */
	
	public static RegisterCourseInquiryFragment newInstance(int sectionNumber) {
		// The section number is stored as a string, not an int, under ARG_SECTION_NUMBER.
		RegisterCourseInquiryFragment fragment = new RegisterCourseInquiryFragment();
		Bundle args = new Bundle();
		args.putString(ARG_SECTION_NUMBER, String.valueOf(sectionNumber));
		fragment.setArguments(args);
		return fragment;
	}

	public RegisterCourseInquiryFragment() {
	}

	public void setActivity(RegisterActionBarActivity actionBarActivity) {
		_rActivity = actionBarActivity;		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.register_course_inquiry_fragment, container, false);
		
		// Required for onCreateOptionsMenu to be called, which is where the host's refresh button
		// is wired up.
		setHasOptionsMenu(true);
		
		_inputManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		
		_networkHandle = this;
		
		_activity = getActivity();
		
		// Default term is the second entry. A confirm before any term is chosen sends "3", and the
		// term dialog opens with index 1 checked.
		_selectedIndex = 1;
		
		_rl_auth 		 = (RelativeLayout) v.findViewById(R.id.rl_auth);
		_ll_inquiry 	 = (LinearLayout)   v.findViewById(R.id.ll_inquiry);
		_lv_query_list   = (ListView) 	    v.findViewById(R.id.lv_query_list);
		_btn_my_query    = (Button)		    v.findViewById(R.id.btn_my_query);
		
		_edt_user_name        = (EditText) v.findViewById(R.id.edt_user_name);
		_spn_first_number 	  = (Spinner)  v.findViewById(R.id.spn_first_number);
		_edt_middle_number    = (EditText) v.findViewById(R.id.edt_middle_number);
		_edt_end_number 	  = (EditText) v.findViewById(R.id.edt_end_number);
		_edt_email        	  = (EditText) v.findViewById(R.id.edt_email);
		_spn_select_email 	  = (Spinner)  v.findViewById(R.id.spn_select_email); 
		_edt_email_self_input = (EditText) v.findViewById(R.id.edt_email_self_input);
		
		_tv_no_inqulry = (TextView) v.findViewById(R.id.tv_no_inqulry);
		_tv_line		= (TextView) v.findViewById(R.id.tv_line);
		
		_btn_auth_confirm = (Button) v.findViewById(R.id.btn_auth_confirm);
		_btn_auth_confirm.setOnClickListener(this);
		_btn_my_query.setOnClickListener(this);
		
		// The last domain entry is the self-input option
		_spn_select_email.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The adapter is null until the domain list arrives, so selection events before
				// then are ignored.
				if (_spn_select_email.getAdapter() != null) {
					// With the placeholder plus five server domains, the count is 6 and
					// lastPosition is 5. Only that position shows the self-input field.
					int lastPosition = _spn_select_email.getAdapter().getCount() - 1;
					
					if (position == lastPosition) {
						_edt_email_self_input.setVisibility(View.VISIBLE);
					} else {
						// The text is cleared before the field is hidden, so input typed earlier
						// is not kept once another domain is picked.
						_edt_email_self_input.setText("");
						_edt_email_self_input.setVisibility(View.GONE);
					}
				}
				
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		
		setFocusSetting();
		
		// The domain list is requested on every view creation. Until it loads, validationForm
		// rejects the form.
		networkConnect();
		
		return v;
	}

	/**
	 * Chains focus through the form: name, first-number spinner, middle part, end part, email,
	 * domain spinner.
	 */
	private void setFocusSetting() {
		_edt_user_name.setOnEditorActionListener(this);
		_edt_middle_number.setOnEditorActionListener(this);
		_edt_end_number.setOnEditorActionListener(this);
		_edt_email.setOnEditorActionListener(this);
		_spn_first_number.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the placeholder entry, so only a real prefix moves focus to the
				// middle part and forces the keyboard open.
				if (position != 0) {
					_edt_middle_number.requestFocus();
					_inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);	
				}
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		_edt_middle_number.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Moves on as soon as the field holds exactly four characters. Deleting back to
				// four also moves focus.
				if (s.length() == 4) {
					_edt_end_number.requestFocus();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		_edt_end_number.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() == 4) {
					_edt_email.requestFocus();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		Button btn_refresh = null;
		
		// Below API 14 the action bar comes from the activity passed to setActivity. Otherwise the
		// host is cast to RegisterFragmentActivity, so this fragment must be hosted by that class.
		if (Build.VERSION.SDK_INT < 14 ) {
			btn_refresh = (Button) _rActivity._customActionbar.findViewById(R.id.btn_register_refresh);
		} else {
			RegisterFragmentActivity activity = (RegisterFragmentActivity) (getActivity());
			btn_refresh = (Button) activity._customActionbar.findViewById(R.id.btn_register_refresh);
		}
		
		// The refresh button belongs to the host's custom action bar. It is made visible here and
		// only resets the form; it sends no request.
		btn_refresh.setVisibility(Button.VISIBLE);
		
		btn_refresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				refreshView();
				
			}
		});
	}
	
	
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Runs on every visibility change, both shown and hidden, so leaving and returning to this
		// page always shows a blank entry form.
		refreshView();
	
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	public void refreshView() {
		// Every view is null-checked because setUserVisibleHint can run before onCreateView has
		// bound the views.
		if (_ll_inquiry != null)
			_ll_inquiry.setVisibility(View.GONE);
		
		if (_rl_auth != null)
			_rl_auth.setVisibility(View.VISIBLE);
		
		if (_lv_query_list != null)
			_lv_query_list.setAdapter(null);
		
		if (_edt_user_name != null)
			_edt_user_name.setText("");
		
		if (_spn_first_number != null)
			_spn_first_number.setSelection(0);
		
		if (_edt_middle_number != null)
			_edt_middle_number.setText("");
		
		if (_edt_end_number != null)
			_edt_end_number.setText("");
		
		if (_edt_email != null)
			_edt_email.setText("");
		
		if (_spn_select_email != null)
			_spn_select_email.setSelection(0);
		
		if (_edt_email_self_input != null)
			_edt_email_self_input.setText("");
	}
	
	/**
	 * Returns a boxed Boolean that onClick unboxes. Any empty text field, or a spinner left on the
	 * "선택" placeholder, makes the form invalid.
	 */
	private Boolean validationForm()
	{
		String edt_user_name         = _edt_user_name.getText().toString();
		String first_number 		 = _spn_first_number.getSelectedItem().toString();
		String edt_middle_number     = _edt_middle_number.getText().toString();
		String edt_end_number        = _edt_end_number.getText().toString();
		String edt_email        	 = _edt_email.getText().toString();
		String edt_email_self_input  = _edt_email_self_input.getText().toString();
		
		Boolean isValid;
		
		// No adapter means the domain list has not loaded or failed to load, so there is nothing
		// valid to choose.
		if (_spn_select_email.getAdapter() == null) {
			isValid = false;
		} else {
			
			int pos = _spn_select_email.getSelectedItemPosition();
			
			EmailDomain domain = (EmailDomain) _spn_select_email.getAdapter().getItem(pos);
			String spn_select_email = domain.domain_nm;
			
			
			if (edt_user_name.isEmpty())
				isValid = false;
			else if (first_number.equals("선택"))
				isValid = false;
			else if (edt_middle_number.isEmpty())
				isValid = false;
			else if (edt_end_number.isEmpty())
				isValid = false;
			else if (edt_email.isEmpty())
				isValid = false;
			else if (_edt_email_self_input.getVisibility() == View.VISIBLE && edt_email_self_input.isEmpty())
				isValid = false;
			else if (spn_select_email.equals("선택")) {
				isValid = false;
			} else
				isValid = true;
		}
		
		return isValid;
	}
	
	/**
	 * Builds the request body on the UI thread from the current form values. The period is added
	 * later by the task.
	 */
	@SuppressWarnings("unchecked")
	private JSONObject getJsonData() {
		JSONObject obj = new JSONObject();
		
		String secure_token = PrefUtil.getInstance(getActivity()).getStringPref(Global.SECURE_TOKEN);
		// Every request in this file carries the stored preference token under the "$secure_token"
		// key.
		obj.put("$secure_token", secure_token);
		
		String edt_user_name         = _edt_user_name.getText().toString();
		String first_number 		 = _spn_first_number.getSelectedItem().toString();
		String edt_middle_number     = _edt_middle_number.getText().toString();
		String edt_end_number        = _edt_end_number.getText().toString();
		String edt_email        	 = _edt_email.getText().toString();
		String edt_email_self_input  = _edt_email_self_input.getText().toString();
		
		int pos = _spn_select_email.getSelectedItemPosition();
		
		EmailDomain domain = (EmailDomain) _spn_select_email.getAdapter().getItem(pos);
		String spn_select_email = domain.domain_nm;
		
		
		// When the chosen domain's name is the "직접입력" label, the typed domain replaces it, and an
		// empty entry yields null instead of an object.
		if (spn_select_email.equals("직접입력")) {
			if (edt_email_self_input.isEmpty())
				return null;
			
			spn_select_email = edt_email_self_input;
		}
		
		obj.put("nm", edt_user_name);
		// The first-number value is the spinner item's toString, sent as shown in the list.
		obj.put("appl_ctel_no1", first_number);
		obj.put("appl_ctel_no2", edt_middle_number);
		obj.put("appl_ctel_no3", edt_end_number);
		obj.put("appl_email_id", edt_email);
		obj.put("appl_email_domain_dir", spn_select_email);
		
		return obj;
		
	}
	
	@Override
	public void networkConnect() {
		_aSyncTaskGetEmailDomainList = new ASyncTaskGetEmailDomainList();
		// params[0] is the job id that the task passes to HttpUtil.connection.
		_aSyncTaskGetEmailDomainList.execute(Global.EMAIL_DOMAIN_LIST_JOB_ID);
		
	}

	@Override
	public void networkConnect(String type) {
		_aSyncTaskCourseInquiry = new ASyncTaskCourseInquiry();
		// params[0] is the job id and params[1] is the period string that doInBackground adds to
		// the body.
		_aSyncTaskCourseInquiry.execute(Global.REQUEST_COURSE_INQUIRY_JOB_ID, type);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_auth_confirm :
			// The confirm button sends the currently selected period. For example, _selectedIndex
			// 2 sends "6".
			if (!validationForm()) {
				Toast.makeText(getActivity(), "빠진 정보가 있습니다. 확인해주세요.", Toast.LENGTH_SHORT).show();
			} else {
				networkConnect(String.valueOf(_period[_selectedIndex]));
			}
			
			break;
			
		case R.id.btn_my_query :
			showDialog();
			
			break;
		}
	}
	
	private void showDialog() {
    	// Selecting a term updates the button label and immediately re-runs the inquiry with the
    	// matching period; there is no separate confirm step.
    	final String [] termArr = getResources().getStringArray(R.array.list_my_point_term);
    	
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(R.drawable.app_icon)
               .setTitle(getString(R.string.my_point_term_select))
               .setSingleChoiceItems(termArr, _selectedIndex, new DialogInterface.OnClickListener() {
        	
			@Override
			public void onClick(DialogInterface dialog, int which) {
				_selectedIndex = which;
				_btn_my_query.setText(termArr[_selectedIndex]);
				networkConnect(String.valueOf(_period[_selectedIndex]));
				dialog.dismiss();
			}
		}).show();
    }
	
	@Override
	public void onResume() {
		LogUtil.d(Global.TAG, "onResume");
		super.onResume();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.d(Global.TAG, "onActivityResult resultCode: " + resultCode);
		// The re-query runs only for RESULT_OK with an "isCancel" extra set to true. It reuses the
		// last chosen period.
		if (resultCode == Activity.RESULT_OK)
		{
			_isCancel = data.getBooleanExtra("isCancel", false);
			if (_isCancel) {
				networkConnect(String.valueOf(_period[_selectedIndex]));
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onStop() {
		// Removes a dialog left by a running task, so it does not stay on screen after the
		// fragment stops.
		if (_progressDialog != null && _progressDialog.isShowing()) {
			_progressDialog.dismiss();
		}
		
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		// Only tasks still in the RUNNING state are cancelled. Pending or finished tasks are left
		// as they are.
		if (_aSyncTaskGetEmailDomainList != null && _aSyncTaskGetEmailDomainList.getStatus() == AsyncTask.Status.RUNNING) {
			_aSyncTaskGetEmailDomainList.cancel(true);
			_aSyncTaskGetEmailDomainList = null;
		}
		
		if (_aSyncTaskCourseInquiry != null && _aSyncTaskCourseInquiry.getStatus() == AsyncTask.Status.RUNNING) {
			_aSyncTaskCourseInquiry.cancel(true);
			_aSyncTaskCourseInquiry = null;
		}
		
		super.onDestroy();
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		int id = v.getId();
		
		// The handler acts only on the IME "next" action for the four text fields. It returns true
		// to consume the action; every other case returns false so the default handling runs.
		if (actionId == EditorInfo.IME_ACTION_NEXT) {
			if (id == R.id.edt_user_name) {
				// The keyboard is hidden before the spinner is opened by performClick, because the
				// next step is a list choice rather than typing.
				_inputManager.hideSoftInputFromWindow(_edt_user_name.getWindowToken(), 0);
				v.clearFocus();
				
				_spn_first_number.requestFocus();
				_spn_first_number.performClick();
				
				return true;
			} else if (id == R.id.edt_middle_number) {
				v.clearFocus();
				_edt_end_number.requestFocus();
				
				return true;
			} else if (id == R.id.edt_end_number) {
				v.clearFocus();
				_edt_email.requestFocus();
				
				return true;
			} else if (id == R.id.edt_email) {
				_inputManager.hideSoftInputFromWindow(_edt_email.getWindowToken(), 0);
				v.clearFocus();
				
				_spn_select_email.requestFocus();
				_spn_select_email.performClick();
				
				return true;
			}
		} 
		
		return false;
	}

	/**
	 * Fetches the email domains and fills _spn_select_email, with a placeholder entry at position
	 * 0.
	 */
	private class ASyncTaskGetEmailDomainList extends AsyncTask<String, Void, String> {
		public ASyncTaskGetEmailDomainList() {
			
		}
		
		@Override
		protected void onPreExecute() {
			// Overwrites the shared _progressDialog field, which the inquiry task also assigns.
			// onStop and onPostExecute dismiss whichever dialog is currently held there.
			_progressDialog = new ProgressDialog(_activity);
			_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			_progressDialog.setMessage("Loading");
			_progressDialog.setCancelable(false);
			_progressDialog.show();
			super.onPreExecute();
		}

		@SuppressWarnings("unchecked")
		@Override
		protected String doInBackground(String... params) {
			String response = null;
			try {
				JSONObject obj = new JSONObject();
				
				String secure_token = PrefUtil.getInstance(getActivity()).getStringPref(Global.SECURE_TOKEN);
				obj.put("$secure_token", secure_token);
				
				
				// An IOException leaves the response null, which onPostExecute treats as an empty
				// reply.
				response = HttpUtil.connection(params[0], obj, getActivity());
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			return response;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// Dismissed before any branch, so every outcome below closes the loading dialog.
			_progressDialog.dismiss();
			
			// A null or empty reply only shows a retry toast. The spinner keeps no adapter, so
			// validationForm keeps rejecting the form.
			if (result == null || result.equals(""))
			{
				Toast.makeText(getActivity(), getString(R.string.network_retry_msg), Toast.LENGTH_SHORT).show();
				return;
			}
			
			if (result.equals(Global.SERVER_FAIL)) {
				DialogActivity newFragment = new DialogActivity(98);
				newFragment.show(getActivity().getSupportFragmentManager(), "server_fail_dialog");
				return;
			}
			else if (result.equals(Global.NETWORK_FAIL)) {
				// Only the network-failure dialog receives this fragment as an IFNetworkHandle.
				// The server-failure dialog gets only the code.
				DialogActivity newFragment = new DialogActivity(9999, _networkHandle);
				newFragment.show(getActivity().getSupportFragmentManager(), "network_fail_dialog");
				return;
			}
			else
			{	       	
	        	JSONParser parser = new JSONParser(); 
				Object ob;
				
				try {
					ob = parser.parse(result);
					JSONObject jsonObj = (JSONObject) ob;
					
					JSONArray domainArr = JsonUtil.getJSONArray(jsonObj, "domain_list");
					ArrayList<EmailDomain> arrDomain = new ArrayList<EmailDomain>();
					
					// Placeholder entry shown before a domain is chosen
					EmailDomain d = new EmailDomain();
					// The placeholder's "선택" name is what validationForm checks to reject an
					// unchosen domain.
					d.domain_cd = "00";
					d.domain_nm = "선택";
					
					arrDomain.add(d);
					
					// Server entries follow the placeholder in the order received. Each takes
					// domain_cd and domain_nm through JsonUtil.getObject.
					for (Object object : domainArr) {
						EmailDomain domain = new EmailDomain();
						
						JSONObject json = (JSONObject) object;
						String domain_cd = JsonUtil.getObject(json, "domain_cd");
						String domain_nm = JsonUtil.getObject(json, "domain_nm");
						
						domain.domain_cd = domain_cd;
						domain.domain_nm = domain_nm;
						
						arrDomain.add(domain);
					}
					
					SNEmailSpinnerAdapter adapter = new SNEmailSpinnerAdapter(getActivity(), arrDomain);
					// Setting the adapter also enables the self-input logic in the selection
					// listener, which checks for a non-null adapter.
					_spn_select_email.setAdapter(adapter);
					
				} catch (ParseException e) {
					e.printStackTrace();
					Toast.makeText(getActivity(), getString(R.string.network_retry_msg), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	/**
	 * Sends the form with the chosen period and shows the returned list, switching the screen from
	 * the entry form to the result view.
	 */
	private class ASyncTaskCourseInquiry extends AsyncTask<String, Void, String> {
		private JSONObject _obj;

		public ASyncTaskCourseInquiry() {
			
		}
		
		@Override
		protected void onPreExecute() {
			_progressDialog = new ProgressDialog(_activity);
			_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			_progressDialog.setMessage("Loading");
			_progressDialog.setCancelable(false);
			_progressDialog.show();
			// The form is read here, so its values are fixed before the background work starts.
			_obj = getJsonData();
			super.onPreExecute();
		}

		@SuppressWarnings("unchecked")
		@Override
		protected String doInBackground(String... params) {
			String response = null;
			try {
				// The form is read on the UI thread before the request starts, so the request uses
				// the field values at the time it is sent.
				_obj.put("period", params[1]);
				
				response = HttpUtil.connection(params[0], _obj, _activity);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			return response;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			_progressDialog.dismiss();
			
			if (result == null || result.equals(""))
			{
				Toast.makeText(_activity, getString(R.string.network_retry_msg), Toast.LENGTH_SHORT).show();
				return;
			}
			
			if (result.equals(Global.SERVER_FAIL)) {
				DialogActivity newFragment = new DialogActivity(98);
				newFragment.show(getActivity().getSupportFragmentManager(), "server_fail_dialog");
				return;
			}
			else if (result.equals(Global.NETWORK_FAIL)) {
				// The current period string is passed along with the handle, so the dialog holds
				// the same period that was sent.
				DialogActivity newFragment = new DialogActivity(9996, _networkHandle, String.valueOf(_period[_selectedIndex]));
				newFragment.show(getActivity().getSupportFragmentManager(), "network_fail_dialog");
				return;
			}
			else
			{	       	
	        	JSONParser parser = new JSONParser(); 
				Object ob;
				
				try {
					ob = parser.parse(result);
					JSONObject jsonObj = (JSONObject) ob;
					
					// A reply without a "list" key only shows the empty-result text. The entry
					// form stays visible because _ll_inquiry is not shown.
					JSONArray jsonArr = (JSONArray) jsonObj.get("list");
					if (jsonArr == null) {
						_tv_no_inqulry.setVisibility(View.VISIBLE);
						_tv_line.setVisibility(View.GONE);
					}
					else {
						// A "list" key, even an empty one, switches to the result view. An empty
						// array then shows the empty-result text in place of the list.
						_ll_inquiry.setVisibility(View.VISIBLE);
						_rl_auth.setVisibility(View.GONE);
						_adapter = new SNRegCourseBaseAdapter(getActivity(), jsonArr);
						
						if (jsonArr.size() > 0) {
							_tv_no_inqulry.setVisibility(View.GONE);
							_tv_line.setVisibility(View.VISIBLE);
							_lv_query_list.setAdapter(_adapter);
						} else {
							_tv_no_inqulry.setVisibility(View.VISIBLE);
							_tv_line.setVisibility(View.GONE);
							_lv_query_list.setAdapter(null);
						}
						
						// _adapter was just assigned, so this check is always true. The notify
						// runs even when the list view holds no adapter.
						if (_adapter != null) {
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
}
