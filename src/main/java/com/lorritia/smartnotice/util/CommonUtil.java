/*
 * Static helpers shared across the app: clearing stored login state, turning numeric strings and
 * payment, card and bank codes into display text, reacting to API result codes, registering the
 * push recipient id, detecting a rooted device, sizing ExpandableListViews to their content, and
 * reading package and intent values. Shared state lives in the PrefUtil preferences. authRelease,
 * common_code_result and registerId read and write the same keys, so a result code handled here
 * changes what later calls find there. registerId and setUserImage do their I/O on an AsyncTask
 * and touch prefs or views only in onPostExecute on the main thread.
 */
package com.lorritia.smartnotice.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorritia.smartnotice.R;
import com.lorritia.smartnotice.common.Global;
import com.lorritia.smartnotice.net.HttpUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.List;

import org.json.simple.JSONObject;

public class CommonUtil {

    /**
     * Concatenation turns the File returned by the platform into its path string, which every
     * entry of RootFilesPath is prefixed with.
     */
    private static final String ROOT_PATH = Environment.getExternalStorageDirectory() + "";

    private static final String ROOTING_PATH_1 = "/system/bin/su";
    private static final String ROOTING_PATH_2 = "/system/xbin/su";
    private static final String ROOTING_PATH_3 = "/system/app/SuperUser.apk";
    @SuppressLint("SdCardPath")
    private static final String ROOTING_PATH_4 = "/data/data/com.noshufou.android.su";
    /**
     * Candidate locations checked by checkRootingFiles when the shell search in checkRootingDevice
     * does not report a match.
     */
    private static String[] RootFilesPath = {
            ROOT_PATH + ROOTING_PATH_1,
            ROOT_PATH + ROOTING_PATH_2,
            ROOT_PATH + ROOTING_PATH_3,
            ROOT_PATH + ROOTING_PATH_4
    };

    /**
     * 제휴 회원 로그인 값 삭제
     *
     * @param context
     */
    public static void authRelease(Context context) {
        // IS_AUTH becomes "N" and the six profile and token keys are blanked. common_code_result
        // calls this for three result codes and adds its own flag updates afterwards.
        PrefUtil.getInstance(context).setStringPref(Global.IS_AUTH, "N");
        PrefUtil.getInstance(context).setStringPref(Global.USER_IMAGE, "");
        PrefUtil.getInstance(context).setStringPref(Global.USER_NAME, "");
        PrefUtil.getInstance(context).setStringPref(Global.USER_JOB, "");
        PrefUtil.getInstance(context).setStringPref(Global.USER_TYPE, "");
        PrefUtil.getInstance(context).setStringPref(Global.LOGIN_TOKE, "");
        PrefUtil.getInstance(context).setStringPref(Global.SECURE_TOKEN, "");
    }

    /**
     * String -> int [null 값 0으로 변환]
     *
     * @param val
     * @return
     */
    public static int getInt(String val) {
        // null, empty and "0" all give 0 without parsing. Anything else goes to Integer.parseInt,
        // so "12" gives 12, while " 5", "1.5" or a value beyond int range throws
        // NumberFormatException.
        int res = 0;
        if (val == null) {
            return res;
        }

        if (val.isEmpty()) {
            return res;
        }

        if (val.equals("0")) {
            return res;
        }

        return Integer.parseInt(val);
    }

    /**
     * 전화번호 가져오기
     *
     * @param context
     * @return
     */
    public static String getPhoneNumber(Context context) {
        // The line number is read from the telephony service, and a null result is normalised to
        // "" so the checks below can run.
        TelephonyManager telemamanger = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String phone_number = telemamanger.getLine1Number();
        if (phone_number == null)
            phone_number = "";

        if (!phone_number.equals("")) {
            // A number starting with the "+82" prefix has it replaced by a leading 0, e.g.
            // "+821012345678" gives "01012345678". Other prefixes are returned unchanged.
            String area_number = phone_number.substring(0, 3); // 국가번호
            if (area_number.equals("+82")) {
                phone_number = area_number.replace("+82", "0") + phone_number.substring(3, phone_number.length());
            }
        }

        return phone_number;
    }

    /**
     * 3자리 숫자 콤마 ,
     *
     * @param value
     * @return
     */
    public static String formatDecimal(String value) {

        String ret = "";
        // null or "" gives "0". Otherwise the value is parsed as an int, so "1234567" gives
        // "1,234,567" and non-numeric text throws NumberFormatException.
        if (value == null || value.equals("")) {
            ret = "0";
        } else {
            int inValues = Integer.parseInt(value);
            // The "#,###" pattern groups digits by three, using the grouping symbol of the default
            // locale.
            DecimalFormat decimalFormat = new DecimalFormat("#,###");
            ret = decimalFormat.format(inValues);
        }

        return ret;
    }

    /**
     * 3자리 숫자 콤마 ,
     *
     * @param value
     * @return
     */
    public static String formatDecimal(int value) {

        String ret = "";
        // Both 0 and -1 give "0". Every other value, negative ones included, is grouped, e.g.
        // -1234 gives "-1,234".
        if (value == 0) {
            ret = "0";
        } else if (value == -1) {
            ret = "0";
        } else {
            DecimalFormat decimalFormat = new DecimalFormat("#,###");
            ret = decimalFormat.format(value);
        }

        return ret;
    }


    /**
     * 부족한 카드명을 코드로부터 가져옴 알만한 카드만 리턴
     *
     * @param cardCode
     * @return
     */
    public static String getCardNameFromCode(String cardCode) {

        String name = "";
        // Matching is exact on the code string, so "1" does not match "01". Unknown codes return
        // "", unlike getBankNameFromCode, which returns the code itself.
        if (cardCode == null || cardCode.equals("")) return name;

        if (cardCode.equals("01")) name = "외환";
        else if (cardCode.equals("03")) name = "롯데";
        else if (cardCode.equals("04")) name = "현대";
        else if (cardCode.equals("06")) name = "국민";
        else if (cardCode.equals("11")) name = "BC";
        else if (cardCode.equals("12")) name = "삼성";
        else if (cardCode.equals("14")) name = "신한";
        else if (cardCode.equals("15")) name = "한미";
        else if (cardCode.equals("16")) name = "NH";
        else if (cardCode.equals("17")) name = "하나 SK";
        else if (cardCode.equals("21")) name = "해외비자";
        else if (cardCode.equals("22")) name = "해외마스터";
        else if (cardCode.equals("23")) name = "JCB";
        else if (cardCode.equals("24")) name = "해외아멕스";
        else if (cardCode.equals("25")) name = "해외다이너스";

        return name;
    }


    /**
     * 부족한 은행명 코드로부터 가져옴 (알 수 없는 코드는 그대로 리턴)
     *
     * @param bankCode
     * @return
     */
    public static String getBankNameFromCode(String bankCode) {

        String name = "";
        if (bankCode == null || bankCode.equals("")) return name;

        // The code is the default result, so an unlisted code such as "99" comes back as "99".
        // Only null or empty input yields "".
        name = bankCode;

        if (bankCode.equals("02")) name = "한국산업은행";
        else if (bankCode.equals("03")) name = "기업은행";
        else if (bankCode.equals("04")) name = "국민은행(주택은행)";
        else if (bankCode.equals("05")) name = "외환은행";
        else if (bankCode.equals("07")) name = "수협중앙회";
        else if (bankCode.equals("11")) name = "농협중앙회";
        else if (bankCode.equals("12")) name = "단위농협";
        else if (bankCode.equals("16")) name = "축협중앙회";
        else if (bankCode.equals("20")) name = "우리은행";
        else if (bankCode.equals("21")) name = "신한은행(조흥은행)";
        else if (bankCode.equals("23")) name = "제일은행";
        else if (bankCode.equals("25")) name = "하나은행(서울은행)";
        else if (bankCode.equals("26")) name = "신한은행";
        else if (bankCode.equals("27")) name = "한국씨티은행(한미은행)";
        else if (bankCode.equals("31")) name = "대구은행";
        else if (bankCode.equals("32")) name = "부산은행";
        else if (bankCode.equals("34")) name = "광주은행";
        else if (bankCode.equals("35")) name = "제주은행";
        else if (bankCode.equals("37")) name = "전북은행";
        else if (bankCode.equals("38")) name = "강원은행";
        else if (bankCode.equals("39")) name = "경남은행";
        else if (bankCode.equals("41")) name = "비씨카드";
        else if (bankCode.equals("53")) name = "씨티은행";
        else if (bankCode.equals("54")) name = "홍콩상하이은행";
        else if (bankCode.equals("71")) name = "우체국";
        else if (bankCode.equals("81")) name = "하나은행";
        else if (bankCode.equals("83")) name = "평화은행";
        else if (bankCode.equals("87")) name = "신세계";
        else if (bankCode.equals("88")) name = "신한은행(조흥 통합)";

        return name;
    }


    /**
     * 결제타입 코드로 명칭 가져옴
     *
     * @param ptype
     * @return
     */
    public static String getPtypeToString(String ptype) {

        String value = "";
        // Matching ignores case, so "card" and "CARD" give the same label. null or an unlisted
        // type returns "".
        if (ptype == null) return value;

        if (ptype.equalsIgnoreCase("ISP")) {
            value = "신용카드 ISP";
        } else if (ptype.equalsIgnoreCase("CARD")) {
            value = "신용카드";
        } else if (ptype.equalsIgnoreCase("BANK")) {
            value = "계좌이체";
        } else if (ptype.equalsIgnoreCase("MOBILE")) {
            value = "휴대폰";
        } else if (ptype.equalsIgnoreCase("HPMN")) {
            value = "해피머니";
        } else if (ptype.equalsIgnoreCase("CULT")) {
            value = "문화상품권";
        } else if (ptype.equalsIgnoreCase("VBANK")) {
            value = "가상계좌";
        }

        return value;
    }


    /**
     * 카드번호(format)
     * ex) 1234-5678-****-****
     * @param cardNumber
     * @return
     */
    public static String formatCardNumber(String cardNumber)
    {
        String formatNubmer = "";

        if( cardNumber == null ) return formatNubmer;

        // Only the first eight characters are shown. For "1234567890123456" the result is
        // "1234-5678-****-****".
        int len = cardNumber.length();

        if( len == 0 ) return formatNubmer;

        if (len >= 4)
        {
            formatNubmer = cardNumber.substring(0, 4) + "-";
        }

        if( len >= 8 )
        {
            formatNubmer += cardNumber.substring(4, 8) + "-";
        }
        else
        {
            // A second group shorter than four characters is padded with asterisks. "123456" gives
            // second group "56", count 2 and dot "**", so the result is "1234-56**-****-****".
            String second_place = cardNumber.substring(4, len);
            int slen = second_place.length();
            int count = 4-slen;
            String dot = "";
            for(int i=0; i<count; i++)
            {
                dot += "*";
            }

            formatNubmer += cardNumber.substring(4, len) + dot +"-";
        }

        // The last two groups are always masked, whatever the input length.
        formatNubmer += "****-****";

        return formatNubmer;
    }



    /**
     * 공통 api 오류 처리
     * @param result_code
     * @param message
     * @param _activity
     */
    public static void common_code_result(String result_code, String message, Activity _activity) {

        // null or empty codes are ignored, and codes matching none of the branches below produce
        // no toast and no change.
        if( result_code == null || result_code.isEmpty() ) return;

        if (result_code.equals(Global.NOT_ACCESS_CODE)) {

            // This branch shows the fixed code_1001 string rather than the server message, then
            // clears login state and closes the calling activity.
            Toast.makeText(_activity, _activity.getString(R.string.code_1001), Toast.LENGTH_SHORT).show();
            authRelease(_activity);
            _activity.finish();

        } else if (result_code.equals(Global.AUTH_FAIL_CODE)) {

            Toast.makeText(_activity, message, Toast.LENGTH_SHORT).show();
            authRelease(_activity);

            // After the shared clear, USER_AUTH_COMPLETE is blanked and USER_AUTH_RELEASE set to
            // "Y", which records that authorisation was dropped.
            PrefUtil.getInstance(_activity).setStringPref(Global.USER_AUTH_COMPLETE, "");
            PrefUtil.getInstance(_activity).setStringPref(Global.USER_AUTH_RELEASE, "Y");

            _activity.finish();

        } else if (result_code.equals(Global.NOT_AUTH_USER_CODE)) {

            // This is a partial reset: unlike authRelease, it leaves USER_TYPE and LOGIN_TOKE as
            // they are and keeps the activity open.
            Toast.makeText(_activity, message, Toast.LENGTH_SHORT).show();

            //제휴사용자 아닐때 제휴사정보 초기화
            PrefUtil.getInstance(_activity).setStringPref(Global.IS_AUTH, "N");
            PrefUtil.getInstance(_activity).setStringPref(Global.USER_IMAGE, "");
            PrefUtil.getInstance(_activity).setStringPref(Global.USER_NAME, "");
            PrefUtil.getInstance(_activity).setStringPref(Global.USER_JOB, "");
            PrefUtil.getInstance(_activity).setStringPref(Global.SECURE_TOKEN, "");

        } else if (result_code.equals(Global.AUTH_RELEASE_CODE)) {

            // Same preference updates as the AUTH_FAIL_CODE branch, but the activity is not
            // finished.
            Toast.makeText(_activity, message, Toast.LENGTH_SHORT).show();
            authRelease(_activity);

            PrefUtil.getInstance(_activity).setStringPref(Global.USER_AUTH_COMPLETE, "");
            PrefUtil.getInstance(_activity).setStringPref(Global.USER_AUTH_RELEASE, "Y");
        } else if (result_code.equals(Global.AUTH_WRITE_FAIL_CODE)) {

            // Only the message and finish; no preference is touched.
            Toast.makeText(_activity, message, Toast.LENGTH_SHORT).show();
            _activity.finish();

        } else if (result_code.equals(Global.FAIL_CODE)) {

            // The generic code_9999 string is shown in place of the server message.
            Toast.makeText(_activity, _activity.getString(R.string.code_9999), Toast.LENGTH_SHORT).show();

        }
    }


    /**
     * Push Recipient_id 발급
     */
    public static void registerId(final Context context)
    {
        // With a null context the call only logs and nothing is sent.
        if(context == null)
        {
            LogUtil.e(Global.TAG,"MainActivity _activity is null");
        }
        else
        {
            LogUtil.e(Global.TAG,"after 10 hour Get recipient_id");
            final String recipient_id = PrefUtil.getInstance(context).getStringPref(Global.RECIPIENT_ID);
            String token_id = PrefUtil.getInstance(context).getStringPref(Global.REGISTRATION_ID);

            // A null token is skipped silently. The literal text "null" and an empty token are
            // logged and skipped. Only a real token reaches the request.
            if (token_id == null)
            {
            }
            else if (token_id.equals("null"))
            {
                LogUtil.e(Global.TAG,"GCMIntentService Token id is String 'null'");
            }
            else if (token_id.isEmpty())
            {
                LogUtil.e(Global.TAG,"GCMIntentService Token id is empty");
            }
            else
            {
                // The payload carries the stored recipient_id, the push token and device details.
                // The server reply decides the recipient_id that is stored next.
                JSONObject obj;
                obj = new JSONObject();

                obj.put("recipient_id", recipient_id);
                obj.put("token_id", token_id);
                obj.put("os_type", "1"); // 1 : Android
                obj.put("os_version", Build.VERSION.RELEASE);
                obj.put("device_model", Build.DEVICE);

                // The HTTP call runs on the AsyncTask worker thread. onPostExecute then runs on
                // the main thread, where prefs are written.
                new AsyncTask<Void, Void, String>() {
                    @Override
                    protected String doInBackground(Void... voids) {
                        String result = null;

                        try {

                            // An IOException leaves result null, and onPostExecute drops a null
                            // result.
                            result = HttpUtil.connection(Global.PUSH_REG_JOB_ID, obj, context);

                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        return result;
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        super.onPostExecute(result);

                        // Empty replies and the SERVER_FAIL and NETWORK_FAIL sentinels from
                        // HttpUtil are filtered out before JSON parsing.
                        if( result != null && !result.equals("") && !result.equals(Global.SERVER_FAIL) && !result.equals(Global.NETWORK_FAIL) )
                        {
                            Gson obj = new Gson();
                            // Gson parses the reply into a JSONObject map so JsonUtil can read
                            // fields by key.
                            JSONObject jsonObject = obj.fromJson(result, JSONObject.class);

                            String code = JsonUtil.getObject(jsonObject, "result_code");

                            // Only "0000" counts as success. Today's date is then stored as the
                            // refresh time, and the returned recipient_id overwrites the stored
                            // one.
                            if (code.equals("0000"))
                            {

                                // 재발급 시간 갱신
                                PrefUtil.getInstance(context).setStringPref(Global.RESPONSE_RECIPIENT_ID_TIME, DateUtil.getToday());

                                String recipient_id = JsonUtil.getObject(jsonObject, "recipient_id");
                                PrefUtil.getInstance(context).setStringPref(Global.RECIPIENT_ID, recipient_id);
                            }
                        }
                    }
                }.execute();
            }
        }
    }



    // 루팅 여부 확인
    public static boolean checkRootingDevice() {

        // Two stages: a shell search for an su binary, then a check of the fixed file list if the
        // search found none.
        boolean isRootingFlag = false;
        Process exec = null;
        BufferedReader dataInputStream = null;

        try {

            // Runs find over the whole filesystem and reads its standard output.
            exec = Runtime.getRuntime().exec("find / -name su");
            dataInputStream = new BufferedReader(new InputStreamReader(exec.getInputStream()));

            // ready() reports only output already buffered at this instant; it does not wait for
            // find to finish. When nothing is buffered the method returns false here, after the
            // finally block, and the file check is not reached.
            if (dataInputStream.ready()) {

                String line = dataInputStream.readLine();

                // Only the first output line is examined, and any path containing "/su" counts as
                // a match.
                if (line.contains("/su"))
                    isRootingFlag = true;
            } else {
                return false;
            }

        } catch (Exception e) {
        } finally {
            // The reader is closed and the process destroyed on every path, including the early
            // return and exceptions. An exception in the try block leaves the flag false and falls
            // through to the file check.
            if (dataInputStream != null) {
                try {
                    dataInputStream.close();
                } catch (IOException e) { }
            }
            if (exec != null) exec.destroy();
        }


        // The file list is consulted only when the shell search ran but did not match.
        if (!isRootingFlag)
            isRootingFlag = checkRootingFiles(RootFilesPath);

        return isRootingFlag;
    }


    /**
     * Returns true at the first path that exists as a regular file. An empty array, or no such
     * file, gives false.
     */
    private static boolean checkRootingFiles(String[] filePaths) {

        boolean result = false;

        for (String filePath : filePaths) {

            File file = new File(filePath);

            if (file != null && file.exists() && file.isFile()) {
                result = true;
                break;
            } else {
                result = false;
            }
        }

        return result;
    }


    public static String getLauncherClassName(Context context) {

        // Lists every launcher activity on the device and returns the first belonging to this
        // package, comparing names without case. The result is null when none matches.
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> launcherInfoList = pm.queryIntentActivities(intent, 0);

        String launcherClass = null;
        for (ResolveInfo info : launcherInfoList) {
            String pkg = info.activityInfo.applicationInfo.packageName;
            if (pkg.equalsIgnoreCase(context.getPackageName())) {
                launcherClass = info.activityInfo.name;
                return launcherClass;
            }
        }

        return launcherClass;
    }

    /**
     * ExpandableListView 높이 설정
     * 
     * @param listView
     * @param group 펼침 상태가 바뀔 그룹 위치
     */
    public static void setExpandableListViewHeight(ExpandableListView listView, int group) {
        // Sets the list's height to the sum of its measured rows, so every row fits without the
        // list scrolling on its own. With no adapter the height is left unchanged.
        ExpandableListAdapter listAdapter = listView.getExpandableListAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        int listItemCount = 0;
        // Rows are measured at most as wide as the list currently is; before the first layout that
        // width is 0.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        View groupItem = null;
        for (int i = 0; i < listAdapter.getGroupCount(); i++) {
            // The previous view is passed back as the convertView, so the adapter can reuse a
            // single instance while each row is measured in turn.
            groupItem = listAdapter.getGroupView(i, false, groupItem, listView);
            if (i == 0) { 
                groupItem.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            groupItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += groupItem.getMeasuredHeight();

            // Children are counted for the state after the pending toggle: group `group` counts as
            // flipped, the others as they are. E.g. group 2 collapsed with group == 2 counts its
            // children, and group 1 expanded with group == 1 skips them. Passing an index that is
            // no group measures the current state.
            if ((listView.isGroupExpanded(i) && i != group)
                || (!listView.isGroupExpanded(i) && i == group)) {
                View listItem = null;
                int sub_count = listAdapter.getChildrenCount(i);
                for (int j = 0; j < sub_count; j++) {

                    listItem = listAdapter.getChildView(i, j, false, listItem, listView);
                    listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);

                    totalHeight += listItem.getMeasuredHeight();

                    listItemCount++;
                }
            }            
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Divider space is one divider per gap between visible rows; e.g. 3 groups, 4 counted
        // children and a 2px divider add 12px.
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getGroupCount() + listItemCount - 1)) ;
        // requestLayout makes the parent apply the new height on the next layout pass.
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * ExpandableListView 높이 설정 ( 좌측 )
     *
     * @param listView
     * @param group 펼침 상태가 바뀔 그룹 위치
     */
    public static void setLeftExpandableListViewHeight(ExpandableListView listView, int group) {
        // Same toggle prediction as setExpandableListViewHeight. Here the width spec is
        // UNSPECIFIED and children are measured unconstrained in both directions.
        ExpandableListAdapter listAdapter = listView.getExpandableListAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        View groupItem = null;
        for (int i = 0; i < listAdapter.getGroupCount(); i++) {
            groupItem = listAdapter.getGroupView(i, false, groupItem, listView);
            if (i == 0) {
                groupItem.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            groupItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += groupItem.getMeasuredHeight();

            if ((listView.isGroupExpanded(i) && i != group)
                    || (!listView.isGroupExpanded(i) && i == group)) {
                View listItem = null;

                for (int j = 0; j < listAdapter.getChildrenCount(i); j++) {

                    listItem = listAdapter.getChildView(i, j, false, listItem, listView);
                    // Each child gets fresh layout params with height 0, then is measured with no
                    // limits, so it reports its natural size.
                    listItem.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, 0));
                    listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

                    totalHeight += listItem.getMeasuredHeight();
                }
            }
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // The divider term counts only gaps between groups, not children. With 3 groups and a 2px
        // divider it adds 4px, whichever children are shown.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getGroupCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    
    /**
     * String value가져옴( null 일경우 "" 리턴 )
     * @param intent
     * @param key
     * @return
     */
    public static String getStringExtra(Intent intent, String key)
    {
        // A missing extra, or one stored as null, comes back as "" so callers can compare without
        // null checks.
        String value = intent.getStringExtra(key);
        if( value == null ) value = "";
        return value;
    }

    /**
     * 버전명 가져옴
     * @param context
     * @return
     */
    public static String getVersionName(Context context)
    {
        String version = "";
        try {
            // Reads versionName from this app's own package info. A lookup failure leaves "".
            PackageInfo i = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = i.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return version;
    }


    /**
     * 이미지 라운드 처리
     * @param image_url
     * @param imgview
     */
    public static void setUserImage(String image_url, ImageView imgview)
    {
        // The final local lets the anonymous AsyncTask reach the view from onPostExecute.
        final ImageView userIcon = imgview;

        new AsyncTask<String, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(String... params) {

                ImageLoader loader = ImageLoader.getInstance();
                // The bitmap is loaded synchronously on the worker thread, and only when
                // ImageLoader has been initialised. Otherwise the result is null and the view
                // keeps its current image.
                return loader != null && loader.isInited() ? loader.loadImageSync(params[0]) : null;

            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);

                if( bitmap != null )
                {
                    // The loaded bitmap is wrapped in BitmapRoundDrawable and set on the view from
                    // the main thread.
                    BitmapRoundDrawable bm = new BitmapRoundDrawable(bitmap, userIcon);
                    userIcon.setImageDrawable(bm);
                }
            }
        }.execute(image_url);
    }


    /**
     * API Level 확인
     * @return
     */
    public static Boolean isLowVersion()
    {
        // True for API levels below 14, returned as a boxed Boolean.
        return Build.VERSION.SDK_INT < 14;
    }


}
