/*
 * A tab fragment that shows a paged list of notices from the server in a ListView, with
 * pull-to-refresh and loading of the next page when the user scrolls to the bottom.
 * networkConnect(type) calls RefreshList or NextList. Each starts an ASyncTaskNotice that posts
 * the request and then, in onPostExecute, appends the returned "list" entries to the shared
 * _jsonArr, builds the adapter the first time and records the page's first and last disp_date for
 * the next request. The _isRefresh, _isLoading and _isEnd flags link the scroll listener, the task
 * and the refresh path. setSwipe must be called before onCreateView, and on pre-ICS builds
 * setActivity must be called as well.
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

/**
 * Implements IFNetworkHandle so that the network-failure dialogs can call networkConnect(type) on
 * this fragment to retry.
 */
public class NoticeAllFragment extends Fragment implements IFNetworkHandle {

	/**
	 * The fragment argument representing the section number for a fragment.
	 */
	private static final String ARG_SECTION_NUMBER = "section_number";
	private ProgressDialog _progressDialog;
	/**
	 * The most recent list request, kept so that onDestroyView can cancel it while it is running.
	 */
	private ASyncTaskNotice _asyncNotice;
	private LinearLayout _linear;
	private ListView _listview;
	private SwipeRefreshLayout _swipeRefreshLayout;
	private SwipeRefreshLayout.OnRefreshListener _refreshListener;
	/**
	 * True when the pending request replaces the whole list and false when it appends the next
	 * page; onPreExecute and onPostExecute both branch on it.
	 */
	private boolean _isRefresh;
	/**
	 * Set by the scroll listener before NextList and cleared by each handled result in
	 * onPostExecute, so repeated onScroll calls at the bottom start only one request.
	 */
	private boolean _isLoading;
	/**
	 * Set when a page comes back empty or ends on the same date as the previous page; it stops
	 * NextList until onPreExecute resets it on a refresh.
	 */
	private boolean _isEnd;
	/**
	 * _max_disp and _min_disp hold the disp_date of the first and last entries of the latest page
	 * and are sent as the bounds of the "next" request.
	 */
	private String _max_disp;
	private String _min_disp;
	/**
	 * The previous page's _min_disp, compared with the new page's _min_disp to detect that no
	 * newer page came back.
	 */
	private String _beforeDispDate = "";
	private String _article_type;
	/**
	 * Every loaded entry in arrival order. It is passed to the adapter when the adapter is built,
	 * and later pages are appended to it before notifyDataSetChanged.
	 */
	private JSONArray _jsonArr;
	private BaseAdapter _adapter;
	/**
	 * Footer inflated once and reused; it stays hidden until the end of the list is detected.
	 */
	private View _EndView;
	private SpeedScrollListener _speedScrollListener;
	private IFNetworkHandle _networkHandle;
	private TextView _tv_no_data;
	/**
	 * Only read on pre-ICS builds, to reach the custom action bar.
	 */
	private NoticeActionBarActivity _activity;

	/**
	 * Returns a new instance of this fragment for the given section number.
	 */
	public static NoticeAllFragment newInstance(int sectionNumber) {
		// The section number is stored as a string; onCreateView reads it back as _article_type,
		// which is sent as list_type. For example, section 2 sends "2".
		NoticeAllFragment fragment = new NoticeAllFragment();
		Bundle args = new Bundle();
		args.putString(ARG_SECTION_NUMBER, String.valueOf(sectionNumber));
		fragment.setArguments(args);
		return fragment;
	}

	public void setSwipe(SwipeRefreshLayout swipeRefreshLayout) {
		this._swipeRefreshLayout = swipeRefreshLayout;
	}

	public void setActivity(NoticeActionBarActivity activity) {
		this._activity = activity;
	}

	public NoticeAllFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The state is reset on every view creation, so a recreated view reloads from an empty
		// list.
		setHasOptionsMenu(true);

		this._networkHandle = this;
		this._isRefresh = true;
		this._isLoading = false;
		this._isEnd = false;
		this._jsonArr = null;
		this._adapter = null;

		this._speedScrollListener = new SpeedScrollListener();
		this._article_type = getArguments().getString(ARG_SECTION_NUMBER);
		View v = inflater.inflate(R.layout.notice_all_fragment, container,
				false);

		this._tv_no_data = (TextView) v
				.findViewById(R.id.tv_notice_common_no_data);
		this._listview = (ListView) v.findViewById(R.id.animListView);

		// The initial load goes through the same refresh path as a pull.
		networkConnect(Global.LIST_TYPE_REFRESH);

		if (this._swipeRefreshLayout != null) {
			// SwipeUI Color Setting
			if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
				this._swipeRefreshLayout.setColorSchemeColors(getResources()
						.getColor(R.color.swipe_blue_color),
						getResources().getColor(R.color.swipe_green_color),
						getResources().getColor(R.color.swipe_orange_color),
						getResources().getColor(R.color.swipe_red_color));
			else
				this._swipeRefreshLayout.setColorSchemeColors(getResources()
						.getColor(android.R.color.holo_blue_bright),
						getResources().getColor(android.R.color.holo_green_light),
						getResources().getColor(android.R.color.holo_orange_light),
						getResources().getColor(android.R.color.holo_red_light));
			this._refreshListener = new SwipeRefreshLayout.OnRefreshListener() {

						@Override
						public void onRefresh() {
							// The swipe spinner is hidden after a fixed 1000 ms whatever the state
							// of the request; the progress dialog shows the actual load.
							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									_swipeRefreshLayout.setRefreshing(false);
								}
							}, 1000);

							// Every pull reloads the whole list from the start.
							networkConnect(Global.LIST_TYPE_REFRESH);
						}
					};
			// The tabs share one SwipeRefreshLayout: the tab shown takes the pull (setUserVisibleHint).
			if (getUserVisibleHint()) _swipeRefreshLayout.setOnRefreshListener(_refreshListener);

			// The listener both gates the swipe gesture and triggers paging. It is installed only
			// when a swipe layout was set, so without setSwipe the next page never loads from
			// scrolling.
			this._listview.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {

				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {

					// Swiping is enabled only when the first row is at the very top, so pulling
					// down in the middle of the list scrolls instead of refreshing.
					boolean enable = false;
					if (_listview != null && _listview.getChildCount() > 0) {
						// check if the first item of the list is visible
						boolean firstItemVisible = _listview
								.getFirstVisiblePosition() == 0;
						// check if the top of the first item is visible
						boolean topOfFirstItemVisible = _listview
								.getChildAt(0).getTop() == 0;
						// enabling or disabling the refresh layout
						enable = firstItemVisible && topOfFirstItemVisible;
					}

					_swipeRefreshLayout.setEnabled(enable);

					// The last row is visible. For example, first 15 + visible 5 == total 20 asks
					// for the next page.
					if (firstVisibleItem + visibleItemCount == totalItemCount) {
						// An empty list does not page. _isLoading is set before the request so
						// later scroll events are ignored until the result arrives.
						if ((totalItemCount != 0) && _isLoading == false) {
							_isLoading = true;

							// 다음페이지 로딩
							if (_isEnd == false) {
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
		// The write button is looked up on the activity's custom action bar: on pre-ICS through
		// _activity, otherwise by casting the host activity. It is hidden when IS_AUTH is "N" and
		// shown for the teacher user type; in any other case its visibility is left unchanged.
		Button btn_write;

		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			btn_write = (Button) _activity._customActionbar.findViewById(R.id.btn_write_move); 
		} else {
			NoticeFragmentActivity activity = (NoticeFragmentActivity) getActivity();
			btn_write = (Button) activity._customActionbar.findViewById(R.id.btn_write_move);
		}
		
		if (PrefUtil.getInstance(getActivity()).getStringPref(Global.IS_AUTH)
				.equals("N")) {
			btn_write.setVisibility(View.GONE);
		} else {
			String user_type = PrefUtil.getInstance(getActivity())
					.getStringPref(Global.USER_TYPE);
			if (user_type.equals(Global.USER_TYPE_TCH)) {
				btn_write.setVisibility(View.VISIBLE);
			}
		}
		
	}

	/**
	 * Sends "refresh" with both dates set to "0". _isRefresh makes onPreExecute drop the old list,
	 * adapter and footer.
	 */
	private void RefreshList() {

		if (_linear != null)
			_linear.removeAllViews();

		this._isRefresh = true;

		_asyncNotice = new ASyncTaskNotice();
		_asyncNotice.execute(Global.NOTICE_JOB_ID, "refresh", "0", "0",
				_article_type);

	}

	/**
	 * Sends the oldest and newest dates of the last page, min first, as the task's parameter order
	 * requires.
	 */
	private void NextList() {
		this._isRefresh = false;

		this._asyncNotice = new ASyncTaskNotice();
		this._asyncNotice.execute(Global.NOTICE_JOB_ID, "next", _min_disp,
				_max_disp, _article_type);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// All tabs share one swipe layout, so the tab that becomes visible takes over the pull.
		// _refreshListener is null before onCreateView, and such early calls change nothing.
		if (isVisibleToUser && _refreshListener != null)
			_swipeRefreshLayout.setOnRefreshListener(_refreshListener);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Results other than RESULT_OK are ignored.
		if (resultCode == Activity.RESULT_OK) {
			LogUtil.d(Global.TAG, "onActivityResult RESULT_OK");
			// 2814: returned from the notice detail screen
			if (requestCode == 2814) {
				String comment_count = data.getStringExtra("comment_count");
				// A missing position defaults to 0, which updates the first row.
				int position = data.getIntExtra("position", 0);
				Boolean isDelete = data.getBooleanExtra("isDelete", false);

				if (isDelete) {

					// After a delete, the flag is recorded in prefs and the whole list is
					// reloaded, because the positions shift.
					PrefUtil.getInstance(getActivity().getApplicationContext())
							.setStringPref(Global.IS_NOTICE_DELETE, "Y");
					networkConnect(Global.LIST_TYPE_REFRESH);

				} else {

					// Only the comment count of the returned row changes, in place. A position
					// outside the list is caught and only logged.
					if (_jsonArr != null && _jsonArr.size() > 0) {
						try {
							JSONObject obj = (JSONObject) _jsonArr
									.get(position);

							if (obj == null)
								return;

							obj.put("comment_count", comment_count);
						} catch (IndexOutOfBoundsException ie) {
							ie.printStackTrace();
						}
					}

					if (_adapter != null)
						_adapter.notifyDataSetChanged();
				}
			// 2815: returned from the notice write screen
			} else if (requestCode == 2815) {
				
				// Coming back from writing, the button rules of onCreateOptionsMenu are applied
				// again and the list is reloaded to show the new notice.
				Button btn_write;

				if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					btn_write = (Button) _activity._customActionbar.findViewById(R.id.btn_write_move); 
				} else {
					NoticeFragmentActivity activity = (NoticeFragmentActivity) getActivity();
					btn_write = (Button) activity._customActionbar.findViewById(R.id.btn_write_move);
				}
				
				if (PrefUtil.getInstance(getActivity()).getStringPref(
						Global.IS_AUTH).equals("N")) {
					btn_write.setVisibility(View.GONE);
				} else {
					String user_type = PrefUtil.getInstance(getActivity())
							.getStringPref(Global.USER_TYPE);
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
		// The blocking progress dialog is closed when the fragment stops, so it does not outlive
		// the screen.
		if (_progressDialog != null && _progressDialog.isShowing())
			_progressDialog.dismiss();
		super.onStop();
	}
	
	@Override
	public void onDestroyView() {
		// Cancelling a running request keeps its onPostExecute from touching views that are being
		// destroyed.
		if (_asyncNotice != null
				&& _asyncNotice.getStatus() == AsyncTask.Status.RUNNING) {
			_asyncNotice.cancel(true);
			_asyncNotice = null;
		}
		super.onDestroyView();
	}

	/**
	 * Parameters in order: job id, get type, min_disp, max_disp, list type. The result is the raw
	 * response string or a failure marker.
	 */
	private class ASyncTaskNotice extends AsyncTask<String, Void, String> {
		/**
		 * Saved in doInBackground so that onPostExecute can choose the matching retry dialog.
		 */
		String type = "";

		@Override
		protected void onPreExecute() {

			// On a refresh, the list, adapter and footer are dropped and _isEnd is cleared, so the
			// result builds them again.
			if (_isRefresh) {
				_jsonArr = null;

				if (_adapter != null)
					_adapter = null;

				if (_EndView != null && _listview.getFooterViewsCount() > 0)
					_listview.removeFooterView(_EndView);

				_isEnd = false;
			}

			// A non-cancelable spinner blocks input during each request; onPostExecute or onStop
			// dismisses it.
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

				type = params[1];

				JSONObject obj = new JSONObject();

				obj.put("get_type", params[1]);
				obj.put("min_disp", params[2]);
				obj.put("max_disp", params[3]);
				obj.put("list_type", params[4]);
				obj.put("recipient_id", PrefUtil.getInstance(
						getActivity().getApplicationContext()).getStringPref(
						Global.RECIPIENT_ID));

				// On an IOException, s stays null and onPostExecute shows the retry toast.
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
			// Outcomes are a server failure marker, a network failure marker, a JSON body, or a
			// null or empty result.
			if (result != null && !result.equals("")) {
				if (result.equals(Global.SERVER_FAIL)) {
					DialogActivity _errorDialog = new DialogActivity(98);
					_errorDialog.show(getActivity()
							.getSupportFragmentManager(), "server_fail_dialog");
					_isLoading = false;
				} else if (result.equals(Global.NETWORK_FAIL)) {

					// Refresh and next failures open dialogs with distinct codes, each given this
					// fragment so that it can retry through networkConnect.
					if (type.equals(Global.LIST_TYPE_REFRESH)) {
						DialogActivity _errorDialog = new DialogActivity(
								9997,
								_networkHandle);
						_errorDialog.show(getActivity()
								.getSupportFragmentManager(),
								"network_fail_dialog");
					} else if (type.equals(Global.LIST_TYPE_NEXT)) {
						DialogActivity _errorDialog = new DialogActivity(
								9998, _networkHandle);
						_errorDialog.show(getActivity()
								.getSupportFragmentManager(),
								"network_fail_dialog");
					}
					_isLoading = false;
				} else {
					try {

						JSONParser parser = new JSONParser();
						JSONObject obj = (JSONObject) parser.parse(result);

						// _jsonArr is null after a refresh, so the first page starts a new array.
						if (_jsonArr == null) {
							_jsonArr = new JSONArray();
						}

						JSONArray currentJsonArr = (JSONArray) obj.get("list");

						if (currentJsonArr == null) {

							// Without a "list" key, the rows are cleared only on a refresh; on a
							// next load, the pages already shown stay.
							if (_isRefresh) _listview.setAdapter(null);
							_tv_no_data.setVisibility(View.VISIBLE);
							_isLoading = false;

						} else {

							for (Object object : currentJsonArr) {
								_jsonArr.add(object);
							}

							if (_jsonArr.size() == 0) {
								_listview.setAdapter(null);
								_tv_no_data.setVisibility(View.VISIBLE);
								_isLoading = false;

							} else {

								if (_EndView == null)
									_EndView = getActivity()
											.getLayoutInflater()
											.inflate(R.layout.notice_list_end,
													_listview, false);

								// The adapter and footer are attached only after a refresh. The
								// footer is added before setAdapter, which older ListView versions
								// require.
								if (_adapter == null) {
									_listview.addFooterView(_EndView);
									_EndView.setVisibility(View.GONE);

									if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
										_adapter = new GingerBaseAdapter(_activity,getActivity()
												.getApplicationContext(), _jsonArr);
									} else {
										_adapter = new SNBaseAdapter(
												getActivity(),
												getActivity()
														.getApplicationContext(),
												_jsonArr, _speedScrollListener);
									}

									_listview.setAdapter(_adapter);
								}

								_adapter.notifyDataSetChanged();

								_tv_no_data.setVisibility(View.GONE);

	               // An empty page ends paging. The loop below then does not run, so _min_disp
	               // keeps the previous value.
	               if (currentJsonArr.size() == 0)
	                  _isEnd = true;

	               String beforeDispDate = _beforeDispDate;
	
	               // The first entry gives _max_disp and the last gives _min_disp; a single entry
	               // sets both. For dates [d5, d4, d3], max is d5 and min is d3.
	               for (int i = 0; i < currentJsonArr.size(); i++) {
	                  if (i == 0) {
						   _max_disp = JsonUtil.getObject(
							 (JSONObject) currentJsonArr.get(i), "disp_date");
	                  }
	
	                  if (i == currentJsonArr.size() - 1) {
						   _min_disp = JsonUtil.getObject(
							 (JSONObject) currentJsonArr.get(i), "disp_date");
	                  }
	               }
	
	               // On a "next" load, if this page ends on the same disp_date as this tab's
	               // previous page, treat the list as finished and show the end footer. A refresh
	               // skips the check.
	               if (!_isRefresh && beforeDispDate.equals(_min_disp)) {
	                  _isEnd = true;
	                  _EndView.setVisibility(View.VISIBLE);
	               }
						// Keeps this page's oldest date for the next-page comparison.
						_beforeDispDate = _min_disp;


                        LogUtil.d(Global.TAG, "MAX: " + _max_disp);
                        LogUtil.d(Global.TAG, "MIN: " + _min_disp);
                        LogUtil.d(Global.TAG, "beforeDispDate: "
                              + beforeDispDate);

						_isLoading = false;
					}
				}
				} catch (ParseException e) {
						// An unparsable body is treated like a network error: the user gets the
						// retry toast and paging is unblocked.
						e.printStackTrace();
						_isLoading = false;
						Toast.makeText(getActivity(),
								getString(R.string.network_retry_msg),
								Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				// A null or empty response shows the retry toast and unblocks paging.
				Toast.makeText(getActivity(),
						getString(R.string.network_retry_msg),
						Toast.LENGTH_SHORT).show();

				_isLoading = false;
			}

		}
	}

	/**
	 * Does nothing; this fragment only uses the typed overload.
	 */
	@Override
	public void networkConnect() {
	}

	@Override
	public void networkConnect(String type) {
		// Types other than refresh and next are ignored.
		if (type.equals(Global.LIST_TYPE_REFRESH)) {
			RefreshList();
		} else if (type.equals(Global.LIST_TYPE_NEXT)) {
			NextList();
		}
	}

}
