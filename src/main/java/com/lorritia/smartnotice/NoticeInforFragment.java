/*
 * Shows the notice list for one section number, loaded from a server page by page into a scrolling
 * LinearLayout. A full reload runs when the view is created and on pull-to-refresh, and clears the
 * rows first. Scrolling to the bottom appends the next page, using the disp_date bounds kept from
 * the previous response. Both paths go through networkConnect(type), which starts ASyncTaskNotice:
 * it shows a spinner, posts a JSON request through HttpUtil, then on the UI thread shows a failure
 * message or builds the rows with SNInfoBaseAdapter. _asyncInfo holds the latest task so
 * onDestroyView can cancel it.
 */
package com.lorritia.smartnotice;

import android.app.ProgressDialog;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorritia.smartnotice.adapter.SNInfoBaseAdapter;
import com.lorritia.smartnotice.common.Global;
import com.lorritia.smartnotice.interfaces.IFNetworkHandle;
import com.lorritia.smartnotice.interfaces.IFScrollViewListener;
import com.lorritia.smartnotice.net.HttpUtil;
import com.lorritia.smartnotice.util.JsonUtil;
import com.lorritia.smartnotice.util.LogUtil;
import com.lorritia.smartnotice.util.PrefUtil;
import com.lorritia.smartnotice.view.CustomScrollView;
import com.lorritia.smartnotice.view.DialogActivity;

import java.io.IOException;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class NoticeInforFragment extends Fragment implements IFNetworkHandle, IFScrollViewListener {
    /**
     * Bundle key holding the section number as a String; onCreateView reads it into _article_type,
     * which each request sends as list_type.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    private LinearLayout	_linear;
    private CustomScrollView _scrollView;
    private ProgressDialog _progressDialog;
    /**
     * Visible rectangle of the scroll view from the previous scroll event; it is null until the
     * first event, which only fills it in.
     */
    private Rect _rect;

    /**
     * disp_date of the first and last rows of the latest response that had rows; NextList sends
     * them as max_disp and min_disp, and both stay null until such a response arrives.
     */
    private String _max_disp; private String _min_disp;
    private IFNetworkHandle _networkHandle;
    /**
     * Given by the host through setSwipe; onCreateView attaches the refresh listener only if this
     * is already set.
     */
    private SwipeRefreshLayout _swipeRefreshLayout;
    private String _article_type;
    private TextView _tv_no_data;
    private ASyncTaskNotice _asyncInfo;

    /**
     * The number is stored as text, so newInstance(2) later sends list_type "2".
     */
    public static NoticeInforFragment newInstance(int sectionNumber) {
        NoticeInforFragment fragment = new NoticeInforFragment();
        Bundle args = new Bundle();                     //값을 전달할 때 사용 번들
        args.putString(ARG_SECTION_NUMBER, String.valueOf(sectionNumber)); //키:벨류 형태로 번들에 담음
        fragment.setArguments(args);
        return fragment;
    }

    public void setSwipe(SwipeRefreshLayout swipe) {
        _swipeRefreshLayout = swipe;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The fragment hands itself to the network failure dialogs as their IFNetworkHandle.
        _networkHandle = this;
        _article_type = getArguments().getString(ARG_SECTION_NUMBER);

        View v = inflater.inflate(R.layout.notice_info_fragment, container, false);

        _tv_no_data = (TextView) v.findViewById(R.id.tv_notice_info_no_data);

        _linear = (LinearLayout)v.findViewById(R.id.ll_content);
        _scrollView = (CustomScrollView)v.findViewById(R.id.customScrollView);
        _scrollView.setScrollViewListener(this);

        // Every time the view is created, the list is cleared and reloaded before the swipe
        // listener is set up.
        networkConnect(Global.LIST_TYPE_REFRESH);

        if (_swipeRefreshLayout != null) {
            //스와이프 리프레쉬 컬러 설정
            _swipeRefreshLayout.setColorSchemeColors(getResources().getColor(android.R.color.holo_blue_bright),
                    getResources().getColor(android.R.color.holo_green_light),
                    getResources().getColor(android.R.color.holo_orange_light),
                    getResources().getColor(android.R.color.holo_red_light));

            _swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {

                    _swipeRefreshLayout.setRefreshing(true);

                    networkConnect(Global.LIST_TYPE_REFRESH);

                    // The swipe indicator is hidden after a fixed 1000 ms without waiting for the
                    // task; the ProgressDialog shows the request's real progress.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            _swipeRefreshLayout.setRefreshing(false);
                        }
                    }, 1000);
                }
            });
        }


        return v;

    }

    /**
     * Clears the rows so the response replaces the list rather than extending it; both bounds are
     * sent as "0".
     */
    private void RefreshList() {
        if(_linear != null)
            _linear.removeAllViews();
        //refresh로 타입을 설정하고
        //onPreExecute() - 프로그래스 다이얼로그 표시
        //doinbackground () - 서버와 연결 시작
        _asyncInfo = new ASyncTaskNotice();
        // The argument order (job id, get_type, min, max, list_type) must match the params indexes
        // read in doInBackground.
        _asyncInfo.execute(Global.NOTICE_JOB_ID, "refresh", "0", "0", _article_type);
    }

    /**
     * Existing rows are kept, so rows from this page are added after them.
     */
    private void NextList() {
        //next로 타입을 설정하고 최대 최소값은 가지고 있는 값
        //onPreExecute() - 프로그래스 다이얼로그 표시
        //doinbackground () - 서버와 연결 시작
        _asyncInfo = new ASyncTaskNotice();
        _asyncInfo.execute(Global.NOTICE_JOB_ID, "next", _min_disp, _max_disp, _article_type);
    }

    private class ASyncTaskNotice extends AsyncTask<String, Void, String> {
        /**
         * Keeps get_type so onPostExecute can pick the dialog for a network failure.
         */
        String type = "";
        @Override
        protected void onPreExecute() {
            // Stored in a field so onStop can dismiss it; setCancelable(false) stops the user from
            // closing it with the back key.
            _progressDialog = new ProgressDialog(getActivity());
            _progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            _progressDialog.setMessage("Loading");
            _progressDialog.setCancelable(false);
            _progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays null if HttpUtil throws an IOException, and onPostExecute then shows the retry
            // toast.
            String res = null;
            try{
                // get_type : refresh 새로고침 / min_disp : 가져올 값들의 범위의 최소값 / max_disp : 가져올 값들의 범위의 최대값 / list_type : 섹션 번호
                type = params[1];
                JSONObject obj = new JSONObject();
                obj.put("get_type", params[1]);
                obj.put("min_disp", params[2]);
                obj.put("max_disp", params[3]);
                obj.put("list_type", params[4]);
                obj.put("recipient_id", PrefUtil.getInstance(getActivity().getApplicationContext()).getStringPref(Global.RECIPIENT_ID));
                res = HttpUtil.connection(params[0], obj, getActivity());
            }
            catch(IOException e){
                e.printStackTrace();
            }

            return res;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            /**
             * 서버와 네트워크 체크해서 연결 중 에러가 났을 경우
             */
            _progressDialog.dismiss();
            // On a null or empty result, only a toast is shown and the current rows are left
            // unchanged.
            if (result == null || result.equals("")) {
                String strMsg = getString(R.string.network_retry_msg);
                Toast.makeText(getActivity(), strMsg, Toast.LENGTH_SHORT).show();
            }
            else {
                if (result.equals(Global.SERVER_FAIL)) {
                    new DialogActivity(98).show(getActivity().getSupportFragmentManager(), "server_fail_dialog");
                }
                else if (result.equals(Global.NETWORK_FAIL)) {
                    LogUtil.d(Global.TAG, "onPostExecute : " + type);
                    // The dialog code depends on whether the failed request was a refresh or a
                    // next page; any other type shows no dialog.
                    if(type.equals(Global.LIST_TYPE_REFRESH)) {
                        new DialogActivity(9997, _networkHandle).show(getActivity().getSupportFragmentManager(), "network_fail_dialog");
                    }
                    else if(type.equals(Global.LIST_TYPE_NEXT)) {
                        new DialogActivity(9998, _networkHandle).show(getActivity().getSupportFragmentManager(), "network_fail_dialog");
                    }
                }
                else{
                    JSONParser pars = new JSONParser();
                    //list에 데이터를 담아서 result에 있는 데이터를 json으로 바꾸고 get(이름)하면 원하는 값을 얻음
                    try {
                        JSONObject json = (JSONObject)pars.parse(result);
                        JSONArray jsonArr = (JSONArray)json.get("list");

                        // A response with no "list" key hides every row and shows the no-data
                        // text, even when earlier pages are on screen.
                        if(jsonArr == null) {
                            _linear.setVisibility(View.GONE);
                            _tv_no_data.setVisibility(View.VISIBLE);
                        }
                        else if(_linear.getChildCount() == 0 && jsonArr.size() == 0) {
                            _linear.setVisibility(View.GONE);
                            _tv_no_data.setVisibility(View.VISIBLE);
                        }
                        else {
                            _linear.setVisibility(View.VISIBLE);
                            _tv_no_data.setVisibility(View.GONE);
                            BaseAdapter adapter = new SNInfoBaseAdapter(getActivity(),getActivity().getApplicationContext(), jsonArr);
                            for(int i = 0; i < adapter.getCount(); i++)
                            {
                                // With three items dated d1, d2, d3, _max_disp becomes d1 and
                                // _min_disp becomes d3.
                                if(i == 0)
                                    _max_disp = JsonUtil.getObject((JSONObject)(jsonArr.get(i)), "disp_date");

                                if(i == (jsonArr.size() - 1))
                                    _min_disp = JsonUtil.getObject((JSONObject)(jsonArr.get(i)), "disp_date");

                                // Each row is built with no convertView, so no view is reused.
                                View child = adapter.getView(i, null, null);
                                _linear.addView(child);
                                // The divider is full width and 2 pixels tall.
                                LinearLayout.LayoutParams childViewParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
                                TextView line = new TextView(getActivity().getApplicationContext());
                                line.setLayoutParams(childViewParam);
                                line.setBackgroundResource(R.color.content_divider);
                                // Dividers go only between rows of the same page: three rows get
                                // two dividers, and nothing separates the last row of one page
                                // from the first row of the next.
                                if(jsonArr.size() - 1 > i)
                                    _linear.addView(line);
                            }
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), getString(R.string.network_retry_msg), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    @Override
    public void onStop() {
        // Dismisses the spinner if the fragment stops while a request is still in progress.
        if (_progressDialog != null && _progressDialog.isShowing()){
            _progressDialog.dismiss();
        }
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Only a running task is cancelled; after cancel, AsyncTask calls onCancelled instead of
        // onPostExecute, so the spinner is not dismissed through that path.
        if(_asyncInfo != null) {
            if (_asyncInfo.getStatus() == AsyncTask.Status.RUNNING) {
                _asyncInfo.cancel(true);
                _asyncInfo = null;
            }
        }
        super.onDestroyView();
    }

    @Override
    public void networkConnect() {

    }

    @Override
    public void networkConnect(String type) {
        // Any type other than refresh or next does nothing.
        if(type.equals(Global.LIST_TYPE_REFRESH)) {
            RefreshList();
        }
        else if(type.equals(Global.LIST_TYPE_NEXT)) {
            NextList();
        }
    }

    @Override
    public void onScrollChanged(CustomScrollView scrollView, int x, int y, int oldx, int oldy) {
        // The first scroll event only records the visible area and never loads a page.
        if (_rect == null){
            _rect = new Rect();
            _scrollView.getLocalVisibleRect(_rect);
        }
        else
        {
            int oldBottom = _rect.bottom;
            _scrollView.getLocalVisibleRect(_rect);
            int height = _scrollView.getMeasuredHeight();
            View v = (View)_scrollView.getChildAt(0);
            int childHeight = v.getMeasuredHeight();

            // Loads the next page only when the previous bottom and the view height are positive
            // and the visible bottom has moved. For example, with content 2400 tall, a viewport
            // 800 tall and scrollY 1600, the bottom reaches 2400 and one load starts; later events
            // at the same bottom are skipped.
            if(oldBottom > 0 && height > 0 && oldBottom != _rect.bottom)
            {
                if(_rect.bottom == childHeight) {
                    LogUtil.i(Global.TAG, "ScrollView end");
                    networkConnect(Global.LIST_TYPE_NEXT);
                }
            }
        }
    }
}
