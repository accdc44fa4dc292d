/*
 * Loads a paged list of notices from the server and shows it in a ListView, with pull-to-refresh
 * and loading of the next page when the user scrolls to the bottom. networkConnect chooses
 * RefreshList or NextList; each one sets _isRefresh and starts an ASyncTaskNotice. In
 * onPostExecute that task appends the returned "list" items to _jsonArr, builds the adapter on the
 * first non-empty result and moves the _max_disp/_min_disp cursors. The flags _isLoading,
 * _isRefresh and _isEnd are shared between the scroll listener and the task, so only one next-page
 * load starts at a time and none starts after the end. The host must call setSwipe before
 * onCreateView, and on pre-14 platforms setActivity before the options menu is built.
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

public class NoticeAllNotifyFragment extends Fragment implements IFNetworkHandle {

    /**
     * Key under which newInstance stores the section number as a string; onCreateView reads it
     * back as the list_type sent with every request.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
	
	private TextView _tv_no_data;
	private ListView _listview;
	private BaseAdapter _adapter;
	/**
	 * Rows collected across pages. onPreExecute sets it to null on a refresh and onPostExecute
	 * creates it again, so a refresh starts an empty list.
	 */
	private JSONArray _jsonArr;
	
	/**
	 * Set by the scroll listener when it asks for another page and cleared on every result path of
	 * onPostExecute, so scroll events during a load start nothing.
	 */
	private boolean _isLoading;
	private boolean _isRefresh;
	/**
	 * Set when a page comes back empty or a next load ends on the same date as the load before it;
	 * only a refresh's onPreExecute clears it.
	 */
	private boolean _isEnd;
	
	private ASyncTaskNotice _asyncNotice;
	/**
	 * disp_date of the last item of the latest non-empty page; _max_disp is the first item's date.
	 * Both are sent as the cursors of a "next" request.
	 */
	private String _min_disp;
	private String _beforeDispDate = "";
	private String _max_disp;
	
	private LinearLayout _linear;
	private SwipeRefreshLayout _swipeRefreshLayout;
	private SwipeRefreshLayout.OnRefreshListener _refreshListener;
	
	private SpeedScrollListener _speedScrollListener;
	
	private IFNetworkHandle _networkHandle;
	private View _EndView;
	private ProgressDialog _progressDialog;
	
	private String _article_type;
	
	private NoticeActionBarActivity _activity;
	
	public static NoticeAllNotifyFragment newInstance(int sectionNumber) {
        NoticeAllNotifyFragment fragment = new NoticeAllNotifyFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_NUMBER, String.valueOf(sectionNumber));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Must be called before onCreateView: if the layout is null there, neither the refresh
     * listener nor the scroll listener is installed.
     */
    public void setSwipe(SwipeRefreshLayout swipeRefreshLayout) {
    	_swipeRefreshLayout = swipeRefreshLayout;
    }
    
    public void setActivity(NoticeActionBarActivity activity) {
    	_activity = activity;
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Needed so onCreateOptionsMenu runs, which hides the write button for this tab.
		setHasOptionsMenu(true);

    	_networkHandle = this;
    	
    	_isRefresh = true;
        _isLoading = false;
        _isEnd = false;
        
    	// Clears what a previous view of this same instance left behind, so a recreated view
    	// starts with no rows and no adapter.
    	_jsonArr = null;
    	_adapter = null;
    	_speedScrollListener = new SpeedScrollListener();
    	
    	// Assumes the fragment was built by newInstance; without arguments this line throws.
    	this._article_type = getArguments().getString(ARG_SECTION_NUMBER);
    	
        View v = inflater.inflate(R.layout.notice_all_fragment, container, false);
        
        _tv_no_data = (TextView)v.findViewById(R.id.tv_notice_common_no_data);
        _listview = (ListView)v.findViewById(R.id.animListView);
        
        // The first load starts before the listeners below are set; its result arrives later on
        // the main thread, after this method has returned.
        networkConnect(Global.LIST_TYPE_REFRESH);
        
        if(_swipeRefreshLayout != null) {            
            // The holo colours exist only from API 14, so older platforms use the app's own
            // colours.
            if(Build.VERSION.SDK_INT < 14) {
	            _swipeRefreshLayout.setColorSchemeColors(
	            		getResources().getColor(R.color.swipe_blue_color),
	            		getResources().getColor(R.color.swipe_green_color), 
	            		getResources().getColor(R.color.swipe_orange_color), 
	            		getResources().getColor(R.color.swipe_red_color));
            } else {
            	_swipeRefreshLayout.setColorSchemeColors(
	            		getResources().getColor(android.R.color.holo_blue_bright),
            			getResources().getColor(android.R.color.holo_green_light), 
            			getResources().getColor(android.R.color.holo_orange_light), 
            			getResources().getColor(android.R.color.holo_red_light));
            }
            
            _refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
    			
    			@Override
    			public void onRefresh() {
    				// Hides the swipe spinner after a fixed 1000 ms, whether or not the load has
    				// finished; the progress dialog covers the load itself.
    				new Handler().postDelayed(new Runnable() {
    					@Override
    					public void run() {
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
    			public void onScroll(AbsListView view, int firstVisibleItem,
    					int visibleItemCount, int totalItemCount) {
    				
    				// pull-to-refresh only when the list is scrolled to the very top
    				boolean enable = false;
                    // Example: first row at position 0 with top 0 enables the pull; scroll down by
                    // one pixel and the top becomes -1, so the pull is disabled.
                    if(_listview != null && _listview.getChildCount() > 0){
                        boolean firstItemVisible = _listview.getFirstVisiblePosition() == 0;
                        boolean topOfFirstItemVisible = _listview.getChildAt(0).getTop() == 0;
                        enable = firstItemVisible && topOfFirstItemVisible;
                    }
                    _swipeRefreshLayout.setEnabled(enable);
                    
                    // Example: firstVisibleItem 12 + visibleItemCount 8 == totalItemCount 20, so
                    // the last row (the footer counts) is on screen and the next page is asked
                    // for.
                    if(((firstVisibleItem+visibleItemCount) == totalItemCount) 
                			&& totalItemCount != 0
                			&& !_isLoading) {
    		    		// Set even when _isEnd is true, which stops later scroll events from
    		    		// re-entering; the next refresh result clears it.
    		    		_isLoading = true;
    		    		if(!_isEnd) {
    		    			NextList();
    		    		}
    		    	}
    			}
            });
        }
        
        return v;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		
		Button btn_write;
		// Before API 14 the host is the NoticeActionBarActivity given to setActivity; otherwise
		// getActivity() must be a NoticeFragmentActivity or the cast fails.
		if(Build.VERSION.SDK_INT < 14) {
    		btn_write = (Button)_activity._customActionbar.findViewById(R.id.btn_write_move);
    	} else {
    		NoticeFragmentActivity activity = (NoticeFragmentActivity)getActivity();
    		btn_write = (Button)activity._customActionbar.findViewById(R.id.btn_write_move);
    	}
		btn_write.setVisibility(View.GONE);
	}
	
	private void RefreshList() {
		if(_linear != null) _linear.removeAllViews();
		
		_isRefresh = true;
		_asyncNotice = new ASyncTaskNotice();
		// A refresh sends "0" for both cursors and this tab's section number as list type.
		_asyncNotice.execute(Global.NOTICE_JOB_ID, "refresh", "0", "0", this._article_type);
	}
	
	private void NextList() {
		_isRefresh = false;
		_asyncNotice = new ASyncTaskNotice();
		_asyncNotice.execute(Global.NOTICE_JOB_ID, "next", _min_disp, _max_disp, this._article_type);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// ViewPager can deliver this hint before onCreateView; the listener is only built when the
		// swipe layout exists, so a non-null listener means the layout is non-null too.
		if (isVisibleToUser && _refreshListener != null)
			_swipeRefreshLayout.setOnRefreshListener(_refreshListener);
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// With RESULT_OK, data is read without a null check on both request codes.
		if (resultCode == Activity.RESULT_OK) {
			LogUtil.d(Global.TAG, "onActivityResult RESULT_OK");
			// 2814: returned from the comment screen, 2815: returned after a user type change
			if (requestCode == 2814) {
				// A deleted notice leaves the list: reload it, as NoticeAllFragment does.
				if (data.getBooleanExtra("isDelete", false)) {
					// Records the delete in preferences under IS_NOTICE_DELETE before reloading
					// the whole list.
					PrefUtil.getInstance(getActivity().getApplicationContext()).setStringPref(Global.IS_NOTICE_DELETE, "Y");
					networkConnect(Global.LIST_TYPE_REFRESH);
					return;
				}
				String comment_count = data.getStringExtra("comment_count");
				int position = data.getIntExtra("position", 0);
				
				if(_jsonArr != null && _jsonArr.size() > 0) {
					try {
						// position indexes _jsonArr; if it is out of range, the exception is
						// printed and the adapter is still notified below.
						JSONObject obj = (JSONObject) _jsonArr.get(position);
						if(obj == null)
							return;
						
						// The json-simple JSONObject is a HashMap held by _jsonArr, so this
						// changes the row in place and notifyDataSetChanged redraws the new count.
						obj.put("comment_count", comment_count);
					} catch (IndexOutOfBoundsException ie) {
						ie.printStackTrace();
					}
				}
				
				if(_adapter != null)
					_adapter.notifyDataSetChanged();
				
			} else if (requestCode == 2815) {
				NoticeFragmentActivity activity = (NoticeFragmentActivity)getActivity();
	    		Button btn_write = (Button)activity._customActionbar.findViewById(R.id.btn_write_move);
	    		
	    		// When IS_AUTH is "N" the button is hidden; for Global.USER_TYPE_TCH it is shown;
	    		// any other user type leaves it as it was. The list is then reloaded.
	    		if(PrefUtil.getInstance(getActivity()).getStringPref(Global.IS_AUTH).equals("N")) {
	    			btn_write.setVisibility(View.GONE);
	    		} else {
			    	String user_type = PrefUtil.getInstance(getActivity()).getStringPref(Global.USER_TYPE);
		    		if (user_type.equals(Global.USER_TYPE_TCH)) {
		    			btn_write.setVisibility(View.VISIBLE);
		    		}
	    		}
	    		networkConnect(Global.LIST_TYPE_REFRESH);
			}
		}
	}
	
	@Override
	public void onStop() {
		// Keeps the dialog window from staying attached to a host that has stopped mid-load.
		if(_progressDialog != null && _progressDialog.isShowing()) _progressDialog.dismiss();
		super.onStop();
	}
	
	@Override
	public void onDestroyView() {
		// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the callback no
		// longer touches the destroyed views.
		if(_asyncNotice != null) { 
			if(_asyncNotice.getStatus() == AsyncTask.Status.RUNNING) {
				_asyncNotice.cancel(true);
				_asyncNotice = null;
			}
		}
		super.onDestroyView();
	}

	private class ASyncTaskNotice extends AsyncTask<String, Void, String> {
		/**
		 * Holds the get_type of this request so a network failure can show the dialog that matches
		 * a refresh or a next load.
		 */
		String type = "";
		
		@Override
		protected void onPreExecute() {
			if(_isRefresh) {
				_jsonArr = null;
				if(_adapter != null) {
					_adapter = null;
				}
				
				 // The footer is removed because onPostExecute adds it again whenever it builds a
				 // new adapter.
				 if(_EndView != null && _listview.getFooterViewsCount() > 0) 
					_listview.removeFooterView(_EndView);
				
				_isEnd = false;
			}
			
			_progressDialog = new ProgressDialog(getActivity());
			_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			_progressDialog.setMessage("Loading");
		    // A non-cancelable spinner blocks input for each load until onPostExecute dismisses
		    // it.
		    _progressDialog.setCancelable(false);
		    _progressDialog.show();
		    
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			String s = null;
			try {
				// The params are, in order: job id, get type, min cursor, max cursor, list type.
				type = params[1];
				
				JSONObject obj = new JSONObject();
				obj.put("get_type", params[1]);
				obj.put("min_disp", params[2]);
				obj.put("max_disp", params[3]);
				obj.put("list_type", params[4]);
				obj.put("recipient_id", PrefUtil.getInstance(getActivity().getApplicationContext()).getStringPref(Global.RECIPIENT_ID));
				
				// An IOException leaves s null, which onPostExecute handles with the retry toast.
				s = HttpUtil.connection(params[0], obj, getActivity());
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			return s;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			_progressDialog.dismiss();
			if(result != null && !result.equals("")) {
				if(result.equals(Global.SERVER_FAIL)) {
					new DialogActivity(98).show(getActivity().getSupportFragmentManager(), "server_fail_dialog");
					_isLoading = false;
				} else if(result.equals(Global.NETWORK_FAIL)) {
					if(type.equals(Global.LIST_TYPE_REFRESH)) {
						// The dialog gets this fragment as its IFNetworkHandle, with a different
						// code for each request type; for any other type no dialog is shown.
						new DialogActivity(9997, _networkHandle).show(getActivity().getSupportFragmentManager(), "network_fail_dialog");
					} else if(type.equals(Global.LIST_TYPE_NEXT)) {
						new DialogActivity(9998, _networkHandle).show(getActivity().getSupportFragmentManager(), "network_fail_dialog");
					}

					_isLoading = false;
				} else {

					try {
						JSONParser parser = new JSONParser();
						JSONObject obj = (JSONObject) parser.parse(result);

						if (_jsonArr == null)
							_jsonArr = new JSONArray();

						JSONArray currentJsonArr = (JSONArray) obj.get("list");

						// With no "list" key the no-data text is shown; only a refresh also clears
						// the adapter, so a next load keeps the rows already on screen.
						if (currentJsonArr == null) {
							if (_isRefresh) _listview.setAdapter(null);
							_tv_no_data.setVisibility(View.VISIBLE);
							_isLoading = false;
						} else {

							for (Object object : currentJsonArr)
								_jsonArr.add(object);

							if (_jsonArr.size() == 0) {
								_listview.setAdapter(null);
								_tv_no_data.setVisibility(View.VISIBLE);
								_isLoading = false;
							} else {
								if(_EndView == null) {
									_EndView = getActivity().getLayoutInflater().inflate(R.layout.notice_list_end, _listview, false);
								}
								
								// The first non-empty result after a refresh lands here. ListView
								// before API 19 accepts footers only before setAdapter, so the
								// footer is added first and kept hidden until the end is reached.
								if (_adapter == null) {
									_listview.addFooterView(_EndView);
									_EndView.setVisibility(View.GONE);
									
									if(Build.VERSION.SDK_INT < 14) {
										_adapter = new GingerBaseAdapter(_activity, getActivity().getApplicationContext(), _jsonArr);
									} else {
										_adapter = new SNBaseAdapter(getActivity(), getActivity().getApplicationContext(), _jsonArr, _speedScrollListener);
									}
									_listview.setAdapter(_adapter);
								}
								_adapter.notifyDataSetChanged();
								_tv_no_data.setVisibility(View.GONE);

								// An empty page leaves both cursors unchanged, so the check below
								// also finds the same date and shows the end footer.
								if (currentJsonArr.size() == 0) {
									_isEnd = true;
								}
								
								// Example: a page with dates [A, B, C] gives _max_disp = A and
								// _min_disp = C; with one item, both come from that item.
								for (int i = 0; i < currentJsonArr.size(); i++) {

									if (i == 0)
										_max_disp = JsonUtil.getObject((JSONObject) currentJsonArr.get(i),"disp_date");

									if (i == currentJsonArr.size() - 1)
										_min_disp = JsonUtil.getObject((JSONObject) currentJsonArr.get(i), "disp_date");
								}
								
								// A local copy, because _beforeDispDate is overwritten before the
								// log lines that print the old value.
								String beforeDispDate = _beforeDispDate;
								
								// If a "next" load ends on the same cursor as the previous load,
								// no progress was made, so paging stops and the end footer is
								// shown. This tab's date is overwritten after every non-empty
								// load, including refreshes.
								if(!_isRefresh && beforeDispDate.equals(_min_disp)) {
									_isEnd = true;
									_EndView.setVisibility(View.VISIBLE);
								}
								
								_beforeDispDate = _min_disp;
								
								LogUtil.d(Global.TAG, "MAX: " + _max_disp);
								LogUtil.d(Global.TAG, "MIN: " + _min_disp);
								LogUtil.d(Global.TAG, "beforeDispDate: " + beforeDispDate);
								
								_isLoading = false;
							}
						}
					} catch (ParseException e) {
						e.printStackTrace();
						Toast.makeText(getActivity(), getString(R.string.network_retry_msg), Toast.LENGTH_SHORT).show();
						_isLoading = false;
					}
				}
			} else {
				Toast.makeText(getActivity(), getString(R.string.network_retry_msg), Toast.LENGTH_SHORT).show();
				_isLoading = false;
			}
		}
	}
	
	/**
	 * The version without arguments does nothing; only the typed version starts loads.
	 */
	@Override
	public void networkConnect() {
		
	}

	@Override
	public void networkConnect(String type) {
		// A type that matches neither constant is ignored.
		if(type.equals(Global.LIST_TYPE_REFRESH)) {
			RefreshList();
		} else if(type.equals(Global.LIST_TYPE_NEXT)) {
			NextList();
		}
	}
}
