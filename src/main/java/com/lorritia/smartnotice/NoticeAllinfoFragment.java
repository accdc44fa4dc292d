/*
 * Shows one tab's notice list, loaded a page at a time from the server, for the article type given
 * as the fragment's section number. onCreateView resets the paging state and starts a refresh;
 * scrolling to the bottom then asks for older pages, and pull-to-refresh or returning from a
 * detail or write screen reloads from the start. Each load runs an ASyncTaskNotice whose
 * onPostExecute appends rows to the shared _jsonArr, builds the adapter once and updates the
 * disp_date bounds that the next request sends. The _isRefresh, _isLoading and _isEnd flags
 * coordinate these steps on the UI thread.
 */
package com.lorritia.smartnotice;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cuubonandroid.sugaredlistanimations.SpeedScrollListener;
import com.lorritia.smartnotice.adapter.GingerBaseAdapter;
import com.lorritia.smartnotice.adapter.SNBaseAdapter;
import com.lorritia.smartnotice.common.Global;
import com.lorritia.smartnotice.gingerbread.NoticeActionBarActivity;
import com.lorritia.smartnotice.interfaces.IFNetworkHandle;
import com.lorritia.smartnotice.net.HttpUtil;
import com.lorritia.smartnotice.util.JsonUtil;
import com.lorritia.smartnotice.util.LogUtil;
import com.lorritia.smartnotice.util.PrefUtil;
import com.lorritia.smartnotice.view.DialogActivity;

import java.io.IOException;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class NoticeAllinfoFragment extends Fragment implements IFNetworkHandle {
    private ListView _listview;
    private BaseAdapter _adapter;
    private LinearLayout _linear;
    private TextView _tv_no_data;
    private String _article_type;
    /**
     * Rows gathered across all pages since the last refresh; the adapter is built over this same
     * array, and onActivityResult edits its items by position.
     */
    private JSONArray _jsonArr;
    /**
     * disp_date of the first and last row of the most recent non-empty page; NextList sends them
     * as the bounds for the following page.
     */
    private String _max_disp;
    private String _min_disp;
    /**
     * Oldest disp_date stored by the previous page, compared with the new oldest one to find the
     * end of the list.
     */
    private String _beforeDispDate = "";
    /**
     * Tells the running task whether to clear the old rows (refresh) or append to them (next
     * page).
     */
    private boolean _isRefresh;
    /**
     * Set by the scroll listener before paging and cleared in every branch of onPostExecute, so a
     * page is not requested twice while one is loading.
     */
    private boolean _isLoading;
    private boolean _isEnd;
    private ASyncTaskNotice _asyncNotice;
    private View _EndView;
    private ProgressDialog _progressDialog;
    private SwipeRefreshLayout _swipeRefreshLayout;
    private SwipeRefreshLayout.OnRefreshListener _refreshListener;
	private SpeedScrollListener _speedScrollListener;
	private IFNetworkHandle _networkHandle;
	private NoticeActionBarActivity _activity;
	
	/**
	 * The fragment argument representing the section number for a fragment.
	 */
	private static final String ARG_SECTION_NUMBER = "section_number";

	/**
	 * Returns a new instance of this fragment for the given section number.
	 */
	public static NoticeAllinfoFragment newInstance(int sectionNumber) {
		// The section number is stored as a string because onCreateView reads it with getString
		// and sends it as "list_type".
		NoticeAllinfoFragment fragment = new NoticeAllinfoFragment();
		Bundle args = new Bundle();
		args.putString(ARG_SECTION_NUMBER, String.valueOf(sectionNumber));
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * Must be called before onCreateView: without the swipe layout, neither the pull-to-refresh
	 * listener nor the scroll listener that loads further pages is installed.
	 */
	public void setSwipe(SwipeRefreshLayout swipeRefreshLayout) {
		_swipeRefreshLayout = swipeRefreshLayout;
	}
	
	/**
	 * Only used on devices older than Ice Cream Sandwich, where the action bar and the
	 * GingerBaseAdapter are taken from this activity instead of getActivity().
	 */
	public void setActivity(NoticeActionBarActivity activity) {
		_activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		_networkHandle = this;		
		
		// Reset on each view creation so the first load clears any rows left from an earlier view.
		_isRefresh = true;
		_isLoading = false;
		_isEnd = false;
		_jsonArr = null;
		_adapter = null;		
		_speedScrollListener = new SpeedScrollListener();
		
		_article_type = getArguments().getString(ARG_SECTION_NUMBER);
		
		View v = inflater.inflate(R.layout.notice_all_fragment, container, false);
		
		_tv_no_data = (TextView)v.findViewById(R.id.tv_notice_common_no_data);
		_listview = (ListView)v.findViewById(R.id.animListView);
		
		// The first page is requested before the list gets its listeners; the request runs in the
		// background, so its result arrives after onCreateView returns.
		networkConnect(Global.LIST_TYPE_REFRESH);
		

		if (_swipeRefreshLayout != null) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				_swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.swipe_blue_color),
											getResources().getColor(R.color.swipe_green_color),
											getResources().getColor(R.color.swipe_orange_color),
											getResources().getColor(R.color.swipe_red_color));
			} else {
				_swipeRefreshLayout.setColorSchemeColors(getResources().getColor(android.R.color.holo_blue_bright),
						getResources().getColor(android.R.color.holo_green_light),
						getResources().getColor(android.R.color.holo_orange_light),
						getResources().getColor(android.R.color.holo_red_light));
			}
        	_refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
    			@Override
    			public void onRefresh() {
    				// The spinner is hidden after a fixed 1000 ms rather than when the refresh
    				// ends; the task's own progress dialog shows the actual load.
    				new Handler().postDelayed(new Runnable() {
    					@Override public void run() {
    						_swipeRefreshLayout.setRefreshing(false);
    					}
    				}, 1000);
    				networkConnect(Global.LIST_TYPE_REFRESH);
    			}
    		};
        	// The tabs share one SwipeRefreshLayout: the tab shown takes the pull (setUserVisibleHint).
        	if (getUserVisibleHint()) _swipeRefreshLayout.setOnRefreshListener(_refreshListener);
        	
        	
        	_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
        		@Override
        		public void onScrollStateChanged(AbsListView view, int scrollState) {
        		}

        		@Override
        		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        			boolean enable = false;
        			// With no rows shown, enable stays false and the pull gesture stays off.
        			if(_listview != null && _listview.getChildCount() > 0){
        				boolean firstItemVisible = _listview.getFirstVisiblePosition() == 0;
        				boolean topOfFirstItemVisible = _listview.getChildAt(0).getTop() == 0;
        				//_listview의 첫번째 항목이 top에 붙어 있는 경우
        				if(firstItemVisible && topOfFirstItemVisible) {
        					enable = true;
        				} else {
        					enable = false;
        				}
        			}
        			_swipeRefreshLayout.setEnabled(enable);
        			// Fires when the last row, including the footer, is on screen. _isLoading is
        			// set even when _isEnd is true, so once the end is reached no further page is
        			// asked for until a load's onPostExecute clears the flag.
        			if(firstVisibleItem+visibleItemCount == totalItemCount && totalItemCount != 0){
        				if(!_isLoading){
        					_isLoading = true;
        					if(!_isEnd){
        						NextList();
        					}
        				}
        			}	
        		}
        	});
		}
		
		return v;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Hides the write button in the custom action bar; on old devices this needs setActivity
		// to have been called, otherwise _activity is null.
		Button btn_write = null;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			btn_write = (Button)_activity._customActionbar.findViewById(R.id.btn_write_move);
		} else {
			NoticeFragmentActivity activity = (NoticeFragmentActivity)getActivity();
			btn_write = (Button)activity._customActionbar.findViewById(R.id.btn_write_move);
		}
		btn_write.setVisibility(View.GONE);
	}
	

	/**
	 * A refresh sends "0" for both bounds; its rows replace the current ones in onPreExecute.
	 */
	private void RefreshList(){
		if(_linear != null){
			_linear.removeAllViews();
		}
		_isRefresh = true;
		_asyncNotice = new ASyncTaskNotice();		
		_asyncNotice.execute(Global.NOTICE_JOB_ID, "refresh", "0", "0", _article_type);
	}
	
	/**
	 * Asks for the page after the current oldest row, using the bounds stored by the last
	 * non-empty page.
	 */
	private void NextList(){
		_isRefresh = false;
		_asyncNotice = new ASyncTaskNotice();
		_asyncNotice.execute(Global.NOTICE_JOB_ID, "next", _min_disp, _max_disp, _article_type);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The listener is only non-null when setSwipe was called before onCreateView, so this also
		// guards _swipeRefreshLayout.
		if (isVisibleToUser && _refreshListener != null)
			_swipeRefreshLayout.setOnRefreshListener(_refreshListener);
	}

	@Override
	public void onResume(){
		super.onResume();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		if(resultCode == Activity.RESULT_OK){
			LogUtil.d(Global.TAG, "onActivityResult RESULT_OK");
			
			// 2814 returns from a notice detail screen with either a deletion flag or the new
			// comment count for the row at "position".
			if (requestCode == 2814) {
				// A deleted notice leaves the list: reload it, as NoticeAllFragment does.
				if (data.getBooleanExtra("isDelete", false)) {
					PrefUtil.getInstance(getActivity().getApplicationContext()).setStringPref(Global.IS_NOTICE_DELETE, "Y");
					networkConnect(Global.LIST_TYPE_REFRESH);
					return;
				}
				String comment_count = data.getStringExtra("comment_count");
				// A missing position defaults to 0, so the first row's count would change; an
				// index past the end is caught below.
				int position = data.getIntExtra("position", 0);
				if (_jsonArr != null && _jsonArr.size() > 0) {
					try {
						JSONObject obj = (JSONObject)_jsonArr.get(position);
						if (obj == null)
							return;
						// The row object is changed in place, so the adapter, which holds the same
						// array, shows the new count after notifyDataSetChanged.
						obj.put("comment_count", comment_count);
					} catch (IndexOutOfBoundsException ie) {
						ie.printStackTrace();
					}					
				}
				
				if (_adapter != null) {
					_adapter.notifyDataSetChanged();
				}
			} else if (requestCode == 2815) {
				NoticeFragmentActivity activity = (NoticeFragmentActivity)getActivity();
				Button btn_write = (Button)activity._customActionbar.findViewById(R.id.btn_write_move);
				if(PrefUtil.getInstance(getActivity()).getStringPref(Global.IS_AUTH).equals("N")) {
					btn_write.setVisibility(View.GONE);
				} else {
					String user_type = PrefUtil.getInstance(getActivity()).getStringPref(Global.USER_TYPE);
					if(user_type.equals(Global.USER_TYPE_TCH))
						btn_write.setVisibility(View.VISIBLE);
				}
				networkConnect(Global.LIST_TYPE_REFRESH);
			}
		}	
	}
	
	@Override
	public void onStop(){
		// Dismissed here so the dialog does not outlive the visible fragment; onPostExecute
		// dismisses it again if the task finishes later.
		if(_progressDialog != null && _progressDialog.isShowing()){
			_progressDialog.dismiss();
		}
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		// A task that is still running is cancelled so its onPostExecute does not touch views that
		// are gone.
		if(_asyncNotice != null && _asyncNotice.getStatus() == AsyncTask.Status.RUNNING){
			_asyncNotice.cancel(true);
			_asyncNotice = null;
		}
		super.onDestroyView();
	}
	
	@Override
	public void networkConnect() {
		
	}
	
	@Override
	public void networkConnect(String type) {
		// Types other than refresh and next do nothing.
		if (type.equals(Global.LIST_TYPE_REFRESH)) {
			RefreshList();
		} else if (type.equals(Global.LIST_TYPE_NEXT)) {
			NextList();
		}		
	}
	
	private class ASyncTaskNotice extends AsyncTask<String, Void, String> {
		String type = "";
		@Override
		protected void onPreExecute() {
			// A refresh drops the rows, adapter and end footer so onPostExecute rebuilds them from
			// an empty array and re-adds the footer once.
			if(_isRefresh){
				_jsonArr = null;
				if(_adapter != null){
					_adapter = null;
				}
				if(_EndView != null && _listview.getFooterViewsCount() > 0){
					_listview.removeFooterView(_EndView);
				}
				_isEnd = false;
			}
			_progressDialog = new ProgressDialog(getActivity());
			_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			_progressDialog.setMessage("Loading");
			// Not cancelable, so the user waits for each load to finish.
			_progressDialog.setCancelable(false);
			_progressDialog.show();
			super.onPreExecute();
		}
			
		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				// Kept so onPostExecute can choose which network-failure dialog to show for this
				// request.
				type = params[1];
				JSONObject obj = new JSONObject();
				obj.put("get_type", params[1]);
				obj.put("min_disp", params[2]);
				obj.put("max_disp", params[3]);
				obj.put("list_type", params[4]);
				// The recipient id from preferences is sent with each request; an IOException
				// leaves result null, which onPostExecute handles as a retry toast.
				obj.put("recipient_id", PrefUtil.getInstance(getActivity().getApplicationContext()).getStringPref(Global.RECIPIENT_ID));
				result = HttpUtil.connection(params[0], obj, getActivity());
			} catch (IOException e1) {
				e1.printStackTrace();
			}				
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			_progressDialog.dismiss();
			if (result != null && !result.equals("")) {
				if (result.equals(Global.SERVER_FAIL)) {
					DialogActivity dialog = new DialogActivity(98);
					dialog.show(getActivity().getSupportFragmentManager(), "server_fail_dialog");
					_isLoading = false;
				} else if (result.equals(Global.NETWORK_FAIL)) {
					DialogActivity dialog = null;
					// Each failure dialog gets this fragment as its IFNetworkHandle; a type
					// matching neither the refresh nor the next constant shows no dialog but still
					// clears _isLoading.
					if (type.equals(Global.LIST_TYPE_REFRESH)) {
						dialog = new DialogActivity(9997, _networkHandle);
						dialog.show(getActivity().getSupportFragmentManager(), "network_fail_dialog");						
					} else if (type.equals(Global.LIST_TYPE_NEXT)) {
						dialog = new DialogActivity(9998, _networkHandle);
						dialog.show(getActivity().getSupportFragmentManager(), "network_fail_dialog");
					}					
					_isLoading = false;
				} else {
				//JSON 처리	
					try {
						JSONParser parser = new JSONParser();
						JSONObject obj = (JSONObject)parser.parse(result);
						// Null after a refresh, so the new page starts a fresh array; for a next
						// page the rows are appended to the existing one.
						if (_jsonArr == null) {
				        	_jsonArr = new JSONArray();
				        }
						JSONArray currentJsonArr = (JSONArray)obj.get("list");
						// A response without a "list" key shows the no-data text; a refresh also
						// clears the old rows.
						if(currentJsonArr == null){
	        				if(_isRefresh) _listview.setAdapter(null);
	        				_tv_no_data.setVisibility(View.VISIBLE);
	        				_isLoading = false;
	        			} else {
	        				for (Object object : currentJsonArr) {
	                			_jsonArr.add(object);
	                		}
	        				
	                		// Checks the accumulated rows, not just this page: an empty refresh
	                		// shows the no-data text, but an empty next page keeps the rows
	                		// already shown.
	                		if(_jsonArr.size() == 0){
	                			_listview.setAdapter(null);
	                			_tv_no_data.setVisibility(View.VISIBLE);
	                			_isLoading = false;
	                		} else {
	                			if(_EndView == null){
	                        		_EndView = getActivity().getLayoutInflater().inflate(R.layout.notice_list_end, _listview, false);
	                        	}
	                			// Only when the adapter was reset by a refresh (or never built) is
	                			// the footer added, hidden, and a new adapter set; later pages
	                			// just notify the existing one.
	                			if(_adapter == null){
	                				_listview.addFooterView(_EndView);
	                				_EndView.setVisibility(View.GONE);
	                				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	    								_adapter = new GingerBaseAdapter(_activity, getActivity().getApplicationContext(), _jsonArr);
	    							else
	    								_adapter = new SNBaseAdapter(getActivity(), getActivity().getApplicationContext(), _jsonArr, _speedScrollListener);                				
	                				_listview.setAdapter(_adapter);
	                			} 
	                			_adapter.notifyDataSetChanged();
	                			_tv_no_data.setVisibility(View.GONE);
	                			
	                			// An empty page means the server has nothing older, so paging
	                			// stops; the bounds below stay as they were.
	                			if(currentJsonArr.size() == 0){
	                				_isEnd = true;			                			
	                			}
	                			
	                			// Rows come newest first here: the first row gives _max_disp and
	                			// the last gives _min_disp. For a page of one row both take the
	                			// same date.
	                			for(int i = 0; i < currentJsonArr.size(); i++){
	                				if(i == 0) {
	                					_max_disp = JsonUtil.getObject((JSONObject)currentJsonArr.get(i), "disp_date");
	                				}
	                				if(i == currentJsonArr.size() - 1){
	                					_min_disp = JsonUtil.getObject((JSONObject)currentJsonArr.get(i), "disp_date");
	                				}
	                			}
	                			
	                			// End of list: when a "next" page ends on the same disp_date that
	                			// this tab's previous page stored, no older items came back, so paging
	                			// stops and the end footer is shown. A refresh skips this check
	                			// but still stores its own oldest date.
	                			String beforeDispDate = _beforeDispDate;
	                			// Example: the previous page ended at date D and the next page
	                			// also ends at D, or comes back empty so _min_disp stays D; both
	                			// match _beforeDispDate, so _isEnd is set and the footer appears.
	                			if(!_isRefresh && beforeDispDate.equals(_min_disp)){
	                				_isEnd = true;
	                				_EndView.setVisibility(View.VISIBLE);
	                			}
	                			
	                			// Stored after the check so the next page is compared against this
	                			// one.
	                			_beforeDispDate = _min_disp;
	                			
	                			LogUtil.d(Global.TAG, "MAX: " + _max_disp);
	                			LogUtil.d(Global.TAG, "MIN: " + _min_disp);
	                			LogUtil.d(Global.TAG, "beforeDispDate: " + beforeDispDate);
	                			
	                			_isLoading = false;
	                		}
	        			}
					} catch ( ParseException e ) {
						// A reply that cannot be parsed shows the retry toast and leaves the
						// current rows unchanged.
						e.printStackTrace();
						Toast.makeText(getActivity(),
								getString(R.string.network_retry_msg), Toast.LENGTH_SHORT)
								.show();
						_isLoading = false;
					}
				}
			} else {
				// A null reply (IOException) or an empty reply lands here.
				Toast.makeText(getActivity(),
						getString(R.string.network_retry_msg), Toast.LENGTH_SHORT)
						.show();
				_isLoading = false;
			}
		}
	
	}
}
