package com.lorritia.smartnotice;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorritia.smartnotice.bean.std_info;
import com.lorritia.smartnotice.common.Global;
import com.lorritia.smartnotice.interfaces.IFNetworkHandle;
import com.lorritia.smartnotice.net.HttpUtil;
import com.lorritia.smartnotice.util.CommonUtil;
import com.lorritia.smartnotice.util.DPUtil;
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
 * My Info Fragment
 *
 */
public class MyInfoFragment extends Fragment implements IFNetworkHandle {


    /** Fragment argument */
    private static final String ARG_SECTION_NUMBER = "section_number";

    /** User Image */
    private ImageView _img_user_icon;
    /** My Profile Info Container */
    private RelativeLayout _rl_info_type;
    /** User Type (Student User/Staff User) */
    private TextView _tv_info_type_title;
    /** User Name */
    private TextView _tv_info_name;
    /** User number */
    private TextView _tv_info_phone_number;
    /** User Auth type (Student/Parent/Teacher) */
    private TextView _tv_info_user_type;
    /** Student Number OR Employee Number */
    private TextView _tv_info_std_no;
    /** Query item list container */
    private LinearLayout _ll_query_list;

    /** Retrieve Student Info async Task */
    private ASyncTaskMyInfo _asyncMyInfo;
    /** ProgressDialog */
    private ProgressDialog _progressDialog;
    /** User Profile Image async Task */
    private ASyncTaskMyProfileImage _aSyncTaskMyProfileImage;

    /** Network dialog Handler */
    private IFNetworkHandle _networkHandle;

    /** User Member Type (Student/Parent/Teacher) */
    private String _member_type;

    /** Create a new instance of Information fragment */
    public static MyInfoFragment newInstance(int sectionNumber) {
        MyInfoFragment fragment = new MyInfoFragment();
        Bundle args = new Bundle();
        // The section number is stored as a String, so it must be read back with getString, not
        // getInt.
        args.putString(ARG_SECTION_NUMBER, String.valueOf(sectionNumber));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This makes the host call onCreateOptionsMenu, which currently only logs and adds no
        // items.
        setHasOptionsMenu(true);
        View v = null;

        // Allow screenshots on this screen
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        v = inflater.inflate(R.layout.my_info_fragment, container, false); // Inflate resource file
        _networkHandle = this; // interface network Handler


        // User Profile UI Components
        // RelativeLayout
        _rl_info_type = (RelativeLayout) v.findViewById(R.id.rl_info_type);
        // ImageView
        _img_user_icon = (ImageView) v.findViewById(R.id.img_user_icon);
        // TextView
        _tv_info_type_title = (TextView) v.findViewById(R.id.tv_info_type_title);
        _tv_info_name = (TextView) v.findViewById(R.id.tv_info_name);
        _tv_info_phone_number = (TextView) v.findViewById(R.id.tv_info_phone_number);
        _tv_info_user_type = (TextView) v.findViewById(R.id.tv_info_user_type);
        _tv_info_std_no = (TextView) v.findViewById(R.id.tv_info_std_no);
        // LinearLayout
        _ll_query_list = (LinearLayout)v.findViewById(R.id.ll_query_list);

        // The info request runs only when the stored auth flag is exactly "Y". Otherwise the
        // inflated layout is returned without data.
        if(PrefUtil.getInstance(getActivity().getApplicationContext()).getStringPref(Global.IS_AUTH).equals("Y")){
            networkConnect();
        }

        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        LogUtil.d(Global.TAG,"info onCreateOptionsMenu");

    }


    /** Information target user type (Student/Parent/Teacher)
     *
     * @param type String targetType
     * @return String typeTitle
     * */
    private String getStringUserType(String type){
        String typeTitle = "";

        // The match ignores case. An unrecognized type returns an empty title rather than null.
        if(type.equalsIgnoreCase(Global.USER_TYPE_STU))
            typeTitle = getString(R.string.tv_student_title);
        else if(type.equalsIgnoreCase(Global.USER_TYPE_PRNT))
            typeTitle = getString(R.string.tv_parent_title);
        else if(type.equalsIgnoreCase(Global.USER_TYPE_TCH))
            typeTitle = getString(R.string.tv_teacher_title);

        return typeTitle;
    }




    /** Remove all items from the query list */
    private void removeQueryItem(){
        if(_ll_query_list != null)
            _ll_query_list.removeAllViews();
    }


    /**
     * Add Parent Type Child information item
     *
     * @param map HashMap<String, ArrayList<std_info>> (key: child_name, value:std_info list)
     */
    private void addParentChildQueryItem(HashMap<String, ArrayList<std_info>> map){
        LayoutInflater inflate = LayoutInflater.from(getActivity()); // inflate from current activity
        View child = null; // add item (Child Information)
        int width; // Menu item button width
        RelativeLayout.LayoutParams params; // Menu item button style(Child Information)
        DisplayMetrics metrics = new DisplayMetrics(); // Display Metrics (for size adjust)
        String acad_name;
        String std_sts;
        View childTitle;

        // Get DefaultDisplay information
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The title is 80% of the screen width, with the fraction dropped. For example, 1080px
        // gives 864px and 1079px gives 863px.
        width = (int) ((double) metrics.widthPixels * 0.8); //display size 80% width
        // 10px left margin and child button size setting
        params = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        // setMargins takes raw pixels, so this 10px margin looks narrower on denser screens.
        params.setMargins(10, 0, 0, 0); // left margin setting


        _rl_info_type.setVisibility(View.GONE); // parent type information not using
        // HashMap iteration order is unspecified, so the children's groups do not follow the
        // server's list order; the rows inside one group do keep the server order.
        for(final String key:map.keySet()){
            ArrayList<std_info> info_list = map.get(key);
            for (int i = 0; i< info_list.size(); i++) {
                std_info info = info_list.get(i);

                final String tel_no = info.tel_no;


                // The name title is inflated only for the first row of each group, so each child's
                // name appears once above all of that child's rows.
                if(i == 0){
                    // Child Name title, added before the child's first item
                    childTitle = inflate.inflate(R.layout.my_info_parent_item, _ll_query_list, false);
                    TextView tvChildName = (TextView)childTitle.findViewById(R.id.tv_child_name);
                    tvChildName.setText(info.std_name);
                    _ll_query_list.addView(childTitle);
                }


                // Student Information Item
                child = inflate.inflate(R.layout.my_info_student_item, _ll_query_list, false); // add child(Student Information) viewer
                TextView tvTitle = (TextView) child.findViewById(R.id.tv_title);
                // One LayoutParams instance is shared by every title in the loop. Changing it
                // later changes all rows at once.
                tvTitle.setLayoutParams(params); // set Component width & left margin

                acad_name = info.acad_name;
                std_sts = info.std_sts;
                tvTitle.setText(acad_name+" / "+std_sts);


                // Student call button setting
                Button btn = (Button) child.findViewById(R.id.btn_call);
                btn.setOnClickListener(new Button.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(tel_no == null){
                            wrongNumberDialog();
                        }else if(tel_no != null && tel_no.contains("null") || tel_no != null && tel_no.isEmpty()) {
                            wrongNumberDialog();
                        }else {

                            // call number
                            showDialog(tel_no);
                        }
                    }
                });
                _ll_query_list.addView(child,getLayoutParams());
            }
        }
    }



    /**
     * Add Information item
     *
     * @param jsonObject Information JSONObject item
     * */
    private void addQueryItem(JSONObject jsonObject){

        LayoutInflater inflate = LayoutInflater.from(getActivity()); // inflate from current activity
        View child = null; // add item
        int width; // Menu item button width
        RelativeLayout.LayoutParams params; // Menu item button style
        DisplayMetrics metrics = new DisplayMetrics(); // Display Metrics (for size adjust)


        // The member type picks the row layout. Teachers get a full-width title with 10px on both
        // sides and no call button listener. Everyone else gets an 80%-wide title and a call
        // button.
        if(_member_type.equals(Global.USER_TYPE_TCH)) {

            child = inflate.inflate(R.layout.my_info_teacher_item, _ll_query_list, false); // add child(Teacher Information) viewer
            // setting layout -full width and margins
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.setMargins(10, 0, 10, 0);

            // set text title and layout style

            TextView tvTitle = (TextView) child.findViewById(R.id.tv_title);
            tvTitle.setLayoutParams(params);
            String dept_fnm =  JsonUtil.getObject(jsonObject, "dept_fnm"); // department name

            tvTitle.setText(dept_fnm);

        }else {
            // Get DefaultDisplay information
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            width = (int) ((double) metrics.widthPixels * 0.8);
            // set title size
            // 10px left margin
            params = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.setMargins(10, 0, 0, 0);

            child = inflate.inflate(R.layout.my_info_student_item, _ll_query_list, false); // add child(Student Information) viewer

            // Parent User Type
            if(_member_type.equals(Global.USER_TYPE_PRNT)){

                // Parent type hides the info type layout
                _rl_info_type.setVisibility(View.GONE);

                // Child Name title
                View childTitle = inflate.inflate(R.layout.my_info_parent_item, _ll_query_list, false);
                // set child name text
                TextView tvChildName = (TextView)childTitle.findViewById(R.id.tv_child_name);
                tvChildName.setText(JsonUtil.getObject(jsonObject,"std_name"));

                _ll_query_list.addView(childTitle);
            }


            TextView tvTitle = (TextView) child.findViewById(R.id.tv_title);
            tvTitle.setLayoutParams(params);
            String acad_name =  JsonUtil.getObject(jsonObject, "acad_name");
            String std_sts =  JsonUtil.getObject(jsonObject, "std_sts"); // class status

            // The number is captured as final so this row's listener dials its own item's number.
            final String tel_no = JsonUtil.getObject(jsonObject, "tel_no"); // Information Phone Number

            tvTitle.setText(acad_name+" / "+std_sts);


            // Student call button setting
            Button btn = (Button) child.findViewById(R.id.btn_call);
            btn.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Like the parent branch, a value containing "null" or an empty value shows
                    // the wrong-number dialog instead of dialing.
                    if(tel_no.contains("null") || tel_no.equals("")){

                        wrongNumberDialog();

                    }else{

                        // call number
                        showDialog(tel_no);
                    }
                }
            });
        }

        _ll_query_list.addView(child,getLayoutParams());

    }



    /**
     * AlertDialog build and tel_no connect
     *
     * @param phoneNumber String remote tel_no
     */
    private void showDialog(String phoneNumber) {

        AlertDialog.Builder alert_confirm = new AlertDialog.Builder(getActivity());
        // A final copy is kept so the anonymous click listener can read the number.
        final String phone_number = phoneNumber;

        alert_confirm.setTitle(getString(R.string.call_confirm_msg))
                .setIcon(R.drawable.app_icon)
                .setPositiveButton(getString(R.string.common_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ACTION_DIAL opens the dialer with the number filled in and leaves
                        // placing the call to the user, so no call permission is needed here.
                        Intent intent = new Intent(Intent.ACTION_DIAL);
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
     * Wrong Phone Number Message
     *
     */
    private void wrongNumberDialog(){
        AlertDialog.Builder alert_confirm = new AlertDialog.Builder(getActivity());

        alert_confirm.setTitle(getString(R.string.call_wrong_number))
                .setIcon(R.drawable.app_icon)
                .setPositiveButton(getString(R.string.common_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                }).show();


    }

    /** Get params for adjust UI components(set layout)
     *
     * @return LayoutParams(fullWidth, 55.3dp height)
     */
    private LinearLayout.LayoutParams getLayoutParams(){
        // Every list row gets the full width and a fixed height. The int cast drops any fractional
        // pixel.
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) DPUtil.getInstance(getActivity()).dp2px(55.3f));
    }


    @Override
    public void onStop() {
        // The non-cancelable spinner is closed here, in onDestroyView and in onPostExecute, so it
        // never stays up after the screen stops.
        if(_progressDialog != null && _progressDialog.isShowing())
            _progressDialog.dismiss();

        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Only a RUNNING task is cancelled. Once cancelled, AsyncTask skips onPostExecute, so the
        // result no longer touches the destroyed views. A task still PENDING is left alone.
        if(_asyncMyInfo != null && _asyncMyInfo.getStatus() == AsyncTask.Status.RUNNING){
            _asyncMyInfo.cancel(true);
            _asyncMyInfo = null;
        }

        if(_aSyncTaskMyProfileImage != null && _aSyncTaskMyProfileImage.getStatus() == AsyncTask.Status.RUNNING){
            _aSyncTaskMyProfileImage.cancel(true);
            _aSyncTaskMyProfileImage = null;
        }

        if(_progressDialog != null && _progressDialog.isShowing()){
            _progressDialog.dismiss();
        }
        super.onDestroyView();
    }



    /**
     * User Device internet connect start
     */
    @Override
    public void networkConnect() {
        _asyncMyInfo = new ASyncTaskMyInfo();
        // The job id becomes params[0] in doInBackground and is sent with an empty JSON body.
        _asyncMyInfo.execute(Global.MY_INFO_JOB_ID);
    }

    @Override
    public void networkConnect(String type) {
    }





    /**
     * Retrieve User Image
     */
    private class ASyncTaskMyProfileImage extends AsyncTask<String, Void, byte[]> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected byte[] doInBackground(String... params) {
            byte[] resultByte = null;
            JSONObject sendParam;
            try{
                sendParam = new JSONObject();
                resultByte = HttpUtil.connectionToByte(params[0], sendParam, getActivity()); // Retrieve profileImagebyte[] Array

            }catch (IOException e){
                e.printStackTrace();
            }
            return resultByte;
        }

        @Override
        protected void onPostExecute(byte[] result) {
            super.onPostExecute(result);
            // A missing image is only logged, and the task does not change the view either way.
            if (result == null) {
                LogUtil.e(Global.TAG,"Profile Image Byte null");

            }
        }
    }

    /**
     * Retrieve Student Information
     */
    private class ASyncTaskMyInfo extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            // The dialog is not cancelable, so the user cannot dismiss it. It closes only in
            // onPostExecute, onStop or onDestroyView.
            _progressDialog = new ProgressDialog(getActivity());
            _progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            _progressDialog.setMessage("Loading");
            _progressDialog.setCancelable(false);
            _progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            JSONObject sendParam;
            try{
                sendParam = new JSONObject();
                result = HttpUtil.connection(params[0], sendParam, getActivity()); // Retrieve Student Information(JSONString)

            }catch (IOException e){
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Dismissing before branching means the spinner closes on every outcome, including the
            // failure branches.
            _progressDialog.dismiss();
            // empty result, show retry message
            if (result == null || result.equals("")) {
                Toast toast = Toast.makeText(getActivity().getApplicationContext(), getString(R.string.network_retry_msg), Toast.LENGTH_SHORT);
                toast.show();

            } else if(result.equals(Global.SERVER_FAIL)){ //SERVER_FAIL, call Server Connect error dialog


                DialogActivity dd = new DialogActivity(98);
                dd.show(getActivity().getSupportFragmentManager(), "server_fail_dialog");

            }else if(result.equals(Global.NETWORK_FAIL)){ // NETWORK_FAIL, call Network Connect error dialog

                // Only the network-failure dialog receives this fragment as its IFNetworkHandle.
                // networkConnect() here starts a fresh ASyncTaskMyInfo.
                DialogActivity dd = new DialogActivity(9999, _networkHandle);
                dd.show(getActivity().getSupportFragmentManager(), "network_fail_dialog");

            }else {
                JSONParser j = new JSONParser();
                JSONObject obj = null; // Student JSON information String
                JSONArray jsonArr = null; // std_info Array
                String name; // Student Name
                String member_type; // User member type
                String std_no; // Student Number
                String emp_no; // Employee Number
                String result_message; // Result message
                String result_code; // Result code
                String photo_url; // User Photo Image URL
                String tel_number;

                try {
                    obj = (JSONObject) j.parse(result); // Student Information String parse JSONObject

                    jsonArr =(JSONArray) obj.get("list");

                    member_type = JsonUtil.getObject(obj, "member_type");
                    name = JsonUtil.getObject(obj, "name"); // User Name
                    // Each header value is its label string followed by the raw server value, with
                    // no separator added here.
                    tel_number = getString(R.string.my_info_phone_title) + JsonUtil.getObject(obj, "tel_number"); // Information Title (Phone Number/Employee Number) +Phone Number
                    std_no = getString(R.string.my_info_std_no_title) + JsonUtil.getObject(obj, "std_no"); // Student Number
                    emp_no = getString(R.string.my_info_emp_no_title) + JsonUtil.getObject(obj, "emp_no"); // Employee Number





                    photo_url = JsonUtil.getObject(obj, "photo_url"); // User Photo Image

                    if(!photo_url.isEmpty()){
                        // setting Profile Image URL
                        CommonUtil.setUserImage(photo_url, _img_user_icon);
                    }



                    // User Auth Type (Student(Student, Parent)/Teacher
                    _member_type = member_type;

                    _tv_info_user_type.setText(getString(R.string.my_info_user_divide_title)+getStringUserType(member_type)); // Information Title User Type(Student/Parent/Teacher)
                    _tv_info_name.setText(name); // Student Name
                    _tv_info_phone_number.setText(tel_number); //Student Phone Number
                    // Parents fall through both branches, so their student number and type title
                    // stay unset. Their info-type block is hidden when the rows are added.
                    if(member_type.equalsIgnoreCase(Global.USER_TYPE_STU)) { // Student User
                        _tv_info_std_no.setText(std_no);// Student Number
                        _tv_info_type_title.setText(getString(R.string.auth_is_student_complete_title_stu)); // info_type title('Student User')
                    }else if(member_type.equalsIgnoreCase(Global.USER_TYPE_TCH)){ // Teacher User
                        _tv_info_std_no.setText(emp_no);// Teacher(Employee) number
                        _tv_info_type_title.setText(getString(R.string.auth_is_student_complete_title_tch)); // info_type title('Teacher User')
                    }


                    // A response without "list" is treated as a result-code reply and handed to
                    // common_code_result. A present but empty list clears the old rows and adds
                    // nothing.
                    if(jsonArr == null) { // no list, handle the result code and message
                        result_message = JsonUtil.getObject(obj, "result_message");
                        result_code = JsonUtil.getObject(obj, "result_code");
                        CommonUtil.common_code_result(result_code, result_message, getActivity());
                        LogUtil.d(Global.TAG,"My Info >> result_message:"+result_message);
                    }else{


                        // Clear first so that a second load, for example after a retry, replaces
                        // the rows instead of appending duplicates.
                        removeQueryItem(); // remove previous items
                        int size = jsonArr.size(); // item count


                        if(size > 0) { // If there is at least one item


                            // This is an exact, case-sensitive comparison, unlike the
                            // equalsIgnoreCase checks used for the header fields above.
                            if(_member_type.equals(Global.USER_TYPE_PRNT)){

                                HashMap<String, ArrayList<std_info>> map = new HashMap<String, ArrayList<std_info>>();
                                ArrayList<std_info> info_arr;
                                std_info info;

                                for (Object object : jsonArr) {
                                    String tel_no = JsonUtil.getObject((JSONObject) object, "tel_no");
                                    String std_sts = JsonUtil.getObject((JSONObject) object, "std_sts");
                                    String std_name = JsonUtil.getObject((JSONObject) object, "std_name");
                                    String acad_name2 = JsonUtil.getObject((JSONObject) object, "acad_name");

                                    info = new std_info();
                                    info.tel_no=tel_no;
                                    info.std_sts=std_sts;
                                    info.std_name=std_name;
                                    info.acad_name=acad_name2;


                                    // Rows are grouped by std_name. Two children with the same
                                    // name end up in one group under one title.
                                    if(!map.containsKey(std_name)){
                                        map.put(std_name,new ArrayList<std_info>());
                                    }

                                    info_arr = map.get(std_name);
                                    info_arr.add(info);
                                }

                                addParentChildQueryItem(map);

                            }else {

                                for (Object object : jsonArr) {
                                    addQueryItem((JSONObject) object); // Add student Information item to Information list
                                }

                            }

                        }



                    }


                } catch (ParseException e) {
                    // On a parse error the stack trace is printed and the retry message is shown,
                    // and views filled earlier in this block keep their values.
                    e.printStackTrace();
                    Toast.makeText(getActivity().getApplicationContext(), getString(R.string.network_retry_msg), Toast.LENGTH_SHORT).show();
                }


            }
        }
    }
}
