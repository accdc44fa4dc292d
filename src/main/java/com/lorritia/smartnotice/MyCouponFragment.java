/*
 * Fetches the coupon list each time its view is created and shows it in a ListView, marking the
 * host window FLAG_SECURE to block screenshots. ASyncTaskCouponList shows a non-cancelable spinner
 * and posts an empty JSON object to Global.MY_COUPON_LIST. onPostExecute turns an empty reply or a
 * parse failure into a retry toast, and SERVER_FAIL or NETWORK_FAIL into dialogs. Otherwise it
 * reads "coupon_list": a non-empty array feeds a CouponAdapter whose rows open MyCouponViewer, and
 * an empty one shows the no-results text. The spinner is dismissed in onStop and onDestroyView,
 * and a running task is cancelled in onDestroyView.
 */
package com.lorritia.smartnotice;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorritia.smartnotice.adapter.CouponAdapter;
import com.lorritia.smartnotice.common.Global;
import com.lorritia.smartnotice.interfaces.IFNetworkHandle;
import com.lorritia.smartnotice.net.HttpUtil;
import com.lorritia.smartnotice.util.JsonUtil;
import com.lorritia.smartnotice.util.LogUtil;
import com.lorritia.smartnotice.view.DialogActivity;

import java.io.IOException;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class MyCouponFragment extends Fragment implements IFNetworkHandle {
    /**
     * No arguments Bundle is attached; everything shown comes from the request started in
     * onCreateView.
     */
    public static MyCouponFragment newInstance() {
        MyCouponFragment fragment = new MyCouponFragment();

        return fragment;
    }

    private Activity _activity;
    private ASyncTaskCouponList _aSyncTaskCouponList;
    private IFNetworkHandle _networkHandle;
    private ProgressDialog  _progressDialog;
    private ListView        _lv_coupon_list;
    private TextView        _tv_no_inqulry;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Makes the framework call onCreateOptionsMenu below.
        setHasOptionsMenu(true);
        // Nothing in this fragment clears the flag, so it stays on the host window after the
        // fragment is removed.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE) ;
        View view;
        view = inflater.inflate(R.layout.my_coupon_fragment, container, false);
        _activity = getActivity();
        _networkHandle = this;

        _tv_no_inqulry   = (TextView) view.findViewById(R.id.tv_no_inqulry);
        _lv_coupon_list  = (ListView) view.findViewById(R.id.lv_coupon_list);

        // Runs on every view creation, so a view rebuilt from the back stack fetches the list
        // again.
        networkConnect();

        return view;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        LogUtil.d(Global.TAG, "coupon onCreateOptionsMenu");
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();


        lp.flags = WindowManager.LayoutParams.FLAG_SECURE;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        LogUtil.d(Global.TAG, "CouponFragment onPause");
        super.onPause();
    }

    @Override
    public void onStop() {
        // The task may still be running here; its onPostExecute calls dismiss again, which is
        // harmless on a dismissed dialog.
        if (_progressDialog != null && _progressDialog.isShowing()){
            _progressDialog.dismiss();
        }

        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Cancelling keeps onPostExecute, which uses getActivity() and the list views, from
        // running after the view is gone.
        if ((_aSyncTaskCouponList != null) && (_aSyncTaskCouponList.getStatus() == AsyncTask.Status.RUNNING)){
            _aSyncTaskCouponList.cancel(true);
            _aSyncTaskCouponList=null;
        }

        if (_progressDialog != null && _progressDialog.isShowing()){
            _progressDialog.dismiss();
        }

        super.onDestroyView();
    }

    @Override
    public void networkConnect() {
        // A new task is built per call because an AsyncTask instance can be executed only once;
        // this is what lets the network-fail dialog retry.
        _aSyncTaskCouponList = new ASyncTaskCouponList();
        _aSyncTaskCouponList.execute(Global.MY_COUPON_LIST);
    }

    @Override
    public void networkConnect(String type) {

    }

    private class ASyncTaskCouponList extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            _progressDialog = new ProgressDialog(getActivity());
            _progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            _progressDialog.setMessage("Loading");
            _progressDialog.setCancelable(false);
            _progressDialog.show();

            super.onPreExecute();
        }

        /**
         * 쿠폰 리스트.
         *
         * @param params the params
         * @return the string
         */
        @SuppressWarnings("unused")
        @Override
        protected String doInBackground(String... params) {
            String response = null;
            try {
                JSONObject obj = new JSONObject();

                // params[0] is the list URL from networkConnect; on IOException the response stays
                // null and the user gets the retry toast.
                response = HttpUtil.connection(params[0], obj, getActivity());
            } catch (IOException e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            _progressDialog.dismiss();
            // Unlike the bridge activity, a null or empty reply gives a toast here rather than a
            // dialog.
            if (result == null || result.equals("")) {
                Toast.makeText(getActivity(), getString(R.string.network_retry_msg), Toast.LENGTH_SHORT).show();
            } else {
                if (result.equals(Global.SERVER_FAIL)) {
                    new DialogActivity(98).show(getActivity().getSupportFragmentManager(), "server_fail_dialog");
                } else if (result.equals(Global.NETWORK_FAIL)) {
                    new DialogActivity(9999, _networkHandle).show(getActivity().getSupportFragmentManager(), "network_fail_dialog");
                } else {
                    try {
                        JSONParser parser = new JSONParser();
                        JSONObject obj = (JSONObject) parser.parse(result);
                        // Declared final so the row click listener can capture it and index it by
                        // the clicked position.
                        final JSONArray array = JsonUtil.getJSONArray(obj, "coupon_list");

                        // Hidden first and shown again only when the array is empty, so a refetch
                        // that finds coupons clears an earlier empty state.
                        _tv_no_inqulry.setVisibility(View.GONE);

                        if(array.size() > 0){
                            CouponAdapter adapter = new CouponAdapter(_activity, array);
                            _lv_coupon_list.setAdapter(adapter);
                            adapter.notifyDataSetChanged();

                            // The listener is set only when rows exist; an empty list installs no
                            // click handler.
                            _lv_coupon_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent,View v, int position, long id) {
                                    // Shadows the outer parsed reply; this is the clicked coupon's
                                    // own object.
                                    JSONObject obj = (JSONObject) array.get(position);
                                    String coupon_id = JsonUtil.getObject(obj, "coupon_id");
                                    String coupon_type = JsonUtil.getObject(obj, "coupon_type");
                                    String exp_date = JsonUtil.getObject(obj, "exp_date");

                                    Intent intent = new Intent(_activity, MyCouponViewer.class);
                                    // NEW_TASK and CLEAR_TOP together launch the viewer in a task
                                    // and clear any activities above an existing viewer.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.putExtra("coupon_id", coupon_id);
                                    intent.putExtra("coupon_type", coupon_type);
                                    intent.putExtra("exp_date", exp_date);
                                    startActivity(intent);
                                }
                            });
                        } else {
                            _tv_no_inqulry.setVisibility(View.VISIBLE);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                        // A malformed reply shares the retry toast with the empty-reply case.
                        Toast.makeText(getActivity(), getString(R.string.network_retry_msg), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

}
