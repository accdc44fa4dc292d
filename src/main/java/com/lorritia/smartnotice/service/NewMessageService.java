/*
 * Started by the receiver's hourly alarm, it refreshes the launcher badge. Each start posts
 * recipient_id and max_disp from preferences to the server in a background task and broadcasts the
 * returned new_count as the badge count. Empty replies reset the badge to 0, and failure replies
 * leave it as it is.
 */
package com.lorritia.smartnotice.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import com.lorritia.smartnotice.common.Global;
import com.lorritia.smartnotice.net.HttpUtil;
import com.lorritia.smartnotice.util.CommonUtil;
import com.lorritia.smartnotice.util.JsonUtil;
import com.lorritia.smartnotice.util.LogUtil;
import com.lorritia.smartnotice.util.PrefUtil;

import java.io.IOException;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class NewMessageService extends Service {

    /**
     * The service is only started, never bound, so it offers no binder.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // onStartCommand runs on the main thread, so the request goes to an AsyncTask; each alarm
        // start launches a new one.
        new AsyncTask<String, Void, String>() {

            @Override
            protected String doInBackground(String... params) {

                String s = null;

                String max_disp = PrefUtil.getInstance(getApplicationContext()).getStringPref(Global.MAX_DISP);
                String recipient_id = PrefUtil.getInstance(getApplicationContext()).getStringPref(Global.RECIPIENT_ID);

                LogUtil.d(Global.TAG, "service max_disp: " + max_disp);

                // Without a stored max_disp no request is sent, and the null result sets the badge
                // to 0.
                if (!max_disp.equals("")) {

                    JSONObject obj = new JSONObject();
                    obj.put("recipient_id", recipient_id);
                    obj.put("max_disp", max_disp);

                    try {
                        s = HttpUtil.connection(params[0], obj, getApplicationContext());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }

                return s;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                // A null or empty reply gives a badge of 0. A server or network failure sentinel
                // skips the update and keeps the old badge.
                if (result != null && !result.equals("")) {

                    if (!result.equals(Global.SERVER_FAIL) && !result.equals(Global.NETWORK_FAIL)) {

                        JSONParser parser=new JSONParser();

                        try {

                            JSONObject jsonObject=(JSONObject)parser.parse(result);

                            String count = JsonUtil.getObject(jsonObject, "new_count");

                            // An absent new_count counts as 0; otherwise the string is parsed as
                            // the count.
                            if(count.equals("")) {
                                setBadgeCount(0);
                            } else {
                                int msgCount = Integer.parseInt(count);
                                setBadgeCount(msgCount);
                            }

                        } catch(ParseException e) {
                            e.printStackTrace();
                        }

                    }

                } else {
                    setBadgeCount(0);
                }

            }
        }.execute(Global.NEW_MESSAGE_JOB_ID);

        // If the process is killed after this returns, the system restarts the service and
        // redelivers the last intent, which runs the count query again.
        return START_REDELIVER_INTENT;
    }

    /**
     * Builds the same BADGE_COUNT_UPDATE broadcast as GCMIntentService, with the count, the
     * package and the launcher class name.
     */
    private void setBadgeCount(int count) {

        Intent badgeIntent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        String packageName = getApplicationContext().getPackageName();
        String className = CommonUtil.getLauncherClassName(getApplicationContext());

        LogUtil.d(Global.TAG, "Service Count: " + count);

        badgeIntent.putExtra("badge_count", count);
        badgeIntent.putExtra("badge_count_package_name", packageName);
        badgeIntent.putExtra("badge_count_class_name", className);

        NewMessageService.this.sendBroadcast(badgeIntent);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
