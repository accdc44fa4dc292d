/*
 * Handles GCM intents on the IntentService worker thread. A REGISTRATION intent's token is
 * checked, saved, and sent to the server with device details; a successful reply stores the
 * recipient id and today's date. A RECEIVE intent's URL-encoded title and desc are decoded and, if
 * push is on, the message id is posted to the server. The reply's article type, id and comment
 * data decide whether to show a toast, post a notification and refresh the badge count.
 * Preferences read through PrefUtil (push flags, recipient id, max_disp) are the state shared with
 * the receiver and NewMessageService.
 */
package com.lorritia.smartnotice.service;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.google.gson.Gson;
import com.lorritia.smartnotice.NoticeSubActivity;
import com.lorritia.smartnotice.R;
import com.lorritia.smartnotice.common.Global;
import com.lorritia.smartnotice.net.HttpUtil;
import com.lorritia.smartnotice.util.BitmapHelper;
import com.lorritia.smartnotice.util.CommonUtil;
import com.lorritia.smartnotice.util.DateUtil;
import com.lorritia.smartnotice.util.JsonUtil;
import com.lorritia.smartnotice.util.LogUtil;
import com.lorritia.smartnotice.util.PrefUtil;
import com.lorritia.smartnotice.view.CustomToast;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.List;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class GCMIntentService extends IntentService {

    public GCMIntentService() {
        super("GCMIntentService");
    }

    /**
     * The incoming intent is retargeted, keeping its action and extras. IntentService queues
     * started intents and handles them one at a time.
     */
    public static void runIntentInService(Context context, Intent intent) {
        intent.setClassName(context, GCMIntentService.class.getName());
        context.startService(intent);
    }

    /**
     * Any exception in either branch is caught at the end and only printed, so a malformed message
     * ends its own handling without stopping the service.
     */
    @Override
    public final void onHandleIntent(Intent intent) {

        try {

            String action = intent.getAction();

            if (action.equals("com.google.android.c2dm.intent.REGISTRATION")) {
                String registrationId = intent.getStringExtra("registration_id");
                // This may be the recipient id saved by an earlier registration reply, or whatever
                // PrefUtil returns when none is stored yet.
                String recipient_id = PrefUtil.getInstance(getApplicationContext()).getStringPref(Global.RECIPIENT_ID);
                registerId(registrationId, recipient_id);
                LogUtil.d(Global.TAG, "GCMIntentService registrationId: " + registrationId);
            } else if (action.equals("com.google.android.c2dm.intent.RECEIVE")) {

                final String msg_id = intent.getStringExtra("msg_id");
                String encode_title = intent.getStringExtra("title");
                String encode_desc = intent.getStringExtra("desc");

                // URLDecoder turns '+' into a space and %XX escapes into UTF-8 bytes; for example
                // "Hello%20World+1" becomes "Hello World 1".
                final String title = new String(URLDecoder.decode(encode_title, "UTF-8"));
                final String desc = new String(URLDecoder.decode(encode_desc, "UTF-8"));

                LogUtil.d(Global.TAG, "GCMIntentService Received Push title: " + title);
                LogUtil.d(Global.TAG, "GCMIntentService Received Push desc: " + desc);

                // With push turned off the message is dropped here: no server call, toast,
                // notification or badge update.
                boolean isPush = PrefUtil.getInstance(getApplicationContext()).getBoolPref(Global.IS_PUSH);

                if(isPush) {
                    String recipient_id = PrefUtil.getInstance(getApplicationContext()).getStringPref(Global.RECIPIENT_ID);
                    JSONObject obj = new JSONObject();
                    obj.put("recipient_id", recipient_id);
                    obj.put("message_id", msg_id);

                    // The server call runs in doInBackground, and onPostExecute handles the reply.
                    // The task captures obj, title and desc from this call.
                    new AsyncTask<String, Void, String>() {
                        @Override
                        protected String doInBackground(String... params) {
                            String s = null;
                            try {
                                // params[0] is the job id passed to execute below. On IOException
                                // the result stays null, which onPostExecute treats as a failure.
                                s = HttpUtil.connection(params[0], obj, getApplicationContext());


                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            return s;
                        }

                        @Override
                        protected void onPostExecute(String result) {
                            super.onPostExecute(result);

                            // A null or empty reply, or either failure sentinel string, means
                            // nothing is shown for this message.
                            if (result != null && !result.equals("") && !result.equals(Global.SERVER_FAIL) && !result.equals(Global.NETWORK_FAIL)) {

                                JSONParser parser = new JSONParser();
                                JSONObject jsonObject = null;

                                try {
                                    jsonObject = (JSONObject) parser.parse(result);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                String article_type = JsonUtil.getObject(jsonObject, "article_type");
                                String article_id = JsonUtil.getObject(jsonObject, "article_id");
                                JSONObject comment_data = JsonUtil.getJSONObject(jsonObject, "comment_data");

                                boolean isReplyPush = PrefUtil.getInstance(getApplicationContext()).getBoolPref(Global.IS_REPLY_PUSH);
                                // Both flags are read again when the reply arrives, so a change
                                // made while the request was running takes effect.
                                boolean isPush = PrefUtil.getInstance(getApplicationContext()).getBoolPref(Global.IS_PUSH);

                                // Any article type other than a reply gets a toast (when the app
                                // is not in front), a notification and a badge refresh.
                                if (isPush && !article_type.equals(Global.ARTICLE_TYPE_REPLY_PUSH)) {

                                    // getCurrentActivity is true when this app's task is on top,
                                    // so the toast appears only while the user is elsewhere.
                                    if (!getCurrentActivity()) {
                                        // For the ACDM notify type the toast uses a fixed title in
                                        // place of the pushed one.
                                        if(article_type.equals(Global.ARTICLE_TYPE_ACDM_NOTIFY)) {
                                            ShowToastInThread(Global.TITLE_TIME_SMART_NOTIFY, desc);
                                        } else {
                                            ShowToastInThread(title, desc);
                                        }
                                    }

                                    setNotification(title, desc, article_type, article_id, comment_data);

                                    getBadgeCount();

                                }

                                // A reply push is controlled by its own flag. It gets only a
                                // notification, with no toast and no badge refresh.
                                if (isReplyPush && article_type.equals(Global.ARTICLE_TYPE_REPLY_PUSH)) {
                                    setNotification(title, desc, article_type, article_id, comment_data);
                                }

                            }

                        }
                    }.execute(Global.PUSH_RECEIVE_JOB_ID);
                }

            }


        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the same unread-count query as NewMessageService: it posts recipient_id and max_disp
     * under NEW_MESSAGE_JOB_ID and sets the launcher badge to the returned new_count.
     */
    private void getBadgeCount() {

        new AsyncTask<String, Void, String>() {

            @Override
            protected String doInBackground(String... params) {

                String s = null;

                String max_disp = PrefUtil.getInstance(getApplicationContext()).getStringPref(Global.MAX_DISP);
                String recipient_id = PrefUtil.getInstance(getApplicationContext()).getStringPref(Global.RECIPIENT_ID);

                LogUtil.d(Global.TAG, "service max_disp: " + max_disp);

                // With no stored max_disp no request is made. The null result then sets the badge
                // to 0 in onPostExecute.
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

                // A null or empty reply resets the badge to 0, while a server or network failure
                // sentinel leaves the current badge unchanged.
                if (result != null && !result.equals("")) {

                    if (!result.equals(Global.SERVER_FAIL) && !result.equals(Global.NETWORK_FAIL)) {

                        JSONParser parser=new JSONParser();

                        try {

                            JSONObject jsonObject=(JSONObject)parser.parse(result);

                            String count = JsonUtil.getObject(jsonObject, "new_count");

                            // A missing new_count (empty string) means 0; a value such as "12"
                            // sets the badge to 12.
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

    }

    /**
     * Asks for only the most recent running task and compares the package of its top activity with
     * the app's package. It returns true when the app is in front and false when the list is
     * empty.
     */
    private boolean getCurrentActivity() {

        ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);

        return !taskInfo.isEmpty() && "com.lorritia.smartnotice".equals(taskInfo.get(0).topActivity.getPackageName());

    }

    private void ShowToastInThread(final String title, final String desc) {

        // Posting to the main looper makes sure CustomToast is built on the UI thread, whichever
        // thread calls this.
        Handler handler= new Handler(getMainLooper());
        handler.post(new Runnable() {

            public void run() {
                new CustomToast(getApplicationContext(), title, desc);
            }
        });

    }

    /**
     * Sends the BADGE_COUNT_UPDATE broadcast, which launchers that listen for it use to draw the
     * count on this app's launcher icon. It carries the count, the package and the launcher class
     * from CommonUtil.
     */
    private void setBadgeCount(int count) {

        Intent badgeIntent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        String packageName = getApplicationContext().getPackageName();
        String className = CommonUtil.getLauncherClassName(getApplicationContext());

        LogUtil.d(Global.TAG, "GCMIntentService Count: " + count);

        badgeIntent.putExtra("badge_count", count);
        badgeIntent.putExtra("badge_count_package_name", packageName);
        badgeIntent.putExtra("badge_count_class_name", className);

        sendBroadcast(badgeIntent);

    }

    /**
     * The visible title is a prefix picked by article type plus the pushed title. For example, the
     * notice type with title "Exam" gives TITLE_NOTICE + " Exam". An unlisted type leaves the
     * prefix empty, so the title starts with a space.
     */
    private void setNotification(String title, String desc, String article_type, String article_id, JSONObject comment_data) {

        // Non-reply notifications share this id, so each new one replaces the previous one in the
        // status bar.
        int notiId = Global.NOTIFICATION_ID;

        String notiTitle = "";

        if (article_type.equals(Global.ARTICLE_TYPE_NOTICE)) {
            notiTitle = Global.TITLE_NOTICE;
        } else if (article_type.equals(Global.ARTICLE_TYPE_INFO)) {
            notiTitle = Global.TITLE_INFO;
        } else if (article_type.equals(Global.ARTICLE_TYPE_NOTIFY)) {
            notiTitle = Global.TITLE_NOTIFICATION;
        } else if (article_type.equals(Global.ARTICLE_TYPE_ACDM_NOTIFY)) {
            notiTitle = Global.TITLE_TIME_SMART_NOTIFY;
        } else if (article_type.equals(Global.ARTICLE_TYPE_ACDM_NOTICE)) {
            notiTitle = Global.TITLE_ACDM_NOTICE;
        } else if (article_type.equals(Global.ARTICLE_TYPE_ACDM_INFO)) {
            notiTitle = Global.TITLE_ACDM_INFO;
        } else if (article_type.equals(Global.ARTICLE_TYPE_REPLY_PUSH)) {
            notiTitle = Global.TITLE_REPLY;
        }

        notiTitle = notiTitle + " " + title;

        final NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Ice Cream Sandwich and later use the framework builder, with a large icon and a custom
        // vibration pattern. Older versions use NotificationCompat with the default vibration and
        // no large icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

            Intent notificationIntent = new Intent(this, NoticeSubActivity.class);

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            // addParentStack adds the parent activities declared for NoticeSubActivity, so
            // pressing Back from the opened article leads to its parent screen.
            stackBuilder.addParentStack(NoticeSubActivity.class);
            stackBuilder.addNextIntent(notificationIntent);

            // Extras and flags go on the intent already added to the stack. This works because
            // getPendingIntent, called after them, is where the stack becomes the PendingIntent.
            notificationIntent.putExtra("article_id", article_id);
            notificationIntent.putExtra("article_type", article_type);

            String comment_photo_url = "";

            if (article_type.equals(Global.ARTICLE_TYPE_REPLY_PUSH)) {

                String reply_article_id = "";
                String reply_article_type = "";

                // Only when comment_data is present does the notification switch to the reply id.
                // Otherwise the reply extras stay empty and the regular id and request code are
                // used.
                if (comment_data != null) {

                    reply_article_id = JsonUtil.getObject(comment_data, "article_id");
                    reply_article_type = JsonUtil.getObject(comment_data, "article_type");
                    comment_photo_url = JsonUtil.getObject(comment_data, "comment_photo_url");
                    notiId = Global.NOTIFICATION_REPLY_ID;

                }

                notificationIntent.putExtra("reply_article_id", reply_article_id);
                notificationIntent.putExtra("reply_article_type", reply_article_type);

            }

            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The request code follows the notification id, so reply and regular notifications
            // keep separate PendingIntents. FLAG_CANCEL_CURRENT makes each one carry the extras of
            // the latest message of its kind.
            PendingIntent pendingIntent = stackBuilder.getPendingIntent(notiId == Global.NOTIFICATION_REPLY_ID ? Global.REQUEST_CODE_NOTICE : Global.REQUEST_CODE, PendingIntent.FLAG_CANCEL_CURRENT);

            Notification.Builder mBuilder = new Notification.Builder(this.getApplicationContext());

            mBuilder.setSmallIcon(R.drawable.app_icon);

            // The large icon is fetched through BitmapHelper only when the reply data carried a
            // photo URL.
            if(!comment_photo_url.isEmpty()) {
                Bitmap bitmap = BitmapHelper.getReplyUserImage(comment_photo_url);
                mBuilder.setLargeIcon(bitmap);
            }

            mBuilder.setTicker(notiTitle);
            mBuilder.setWhen(System.currentTimeMillis());
            mBuilder.setContentTitle(notiTitle);
            mBuilder.setContentText(desc);
            mBuilder.setDefaults(Notification.DEFAULT_SOUND);
            // The pattern is a 0 ms delay, 300 ms of vibration, then a 300 ms pause. Sound comes
            // from the defaults.
            mBuilder.setVibrate(new long[] {0, 300, 300});
            mBuilder.setContentIntent(pendingIntent);
            // Auto-cancel removes the notification once it is tapped.
            mBuilder.setAutoCancel(true);
            mBuilder.setPriority(Notification.PRIORITY_HIGH);

            Notification notification = mBuilder.build();

            nm.notify(notiId, notification);

        } else {

            Intent notificationIntent = new Intent(this, NoticeSubActivity.class);

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addParentStack(NoticeSubActivity.class);
            stackBuilder.addNextIntent(notificationIntent);

            notificationIntent.putExtra("article_id", article_id);
            notificationIntent.putExtra("article_type", article_type);

            if (article_type.equals(Global.ARTICLE_TYPE_REPLY_PUSH)) {

                String reply_article_id = "";
                String reply_article_type = "";

                if (comment_data != null) {
                    reply_article_id = JsonUtil.getObject(comment_data, "article_id");
                    reply_article_type = JsonUtil.getObject(comment_data, "article_type");
                    notiId = Global.NOTIFICATION_REPLY_ID;
                }

                notificationIntent.putExtra("reply_article_id", reply_article_id);
                notificationIntent.putExtra("reply_article_type", reply_article_type);

            }

            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = stackBuilder.getPendingIntent(notiId == Global.NOTIFICATION_REPLY_ID ? Global.REQUEST_CODE_NOTICE : Global.REQUEST_CODE, PendingIntent.FLAG_CANCEL_CURRENT);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this.getApplicationContext());

            mBuilder.setSmallIcon(R.drawable.app_icon);
            mBuilder.setTicker(notiTitle);
            mBuilder.setWhen(System.currentTimeMillis());
            mBuilder.setContentTitle(notiTitle);
            mBuilder.setContentText(desc);
            mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
            mBuilder.setContentIntent(pendingIntent);
            mBuilder.setAutoCancel(true);
            mBuilder.setPriority(Notification.PRIORITY_HIGH);

            Notification notification = mBuilder.build();

            nm.notify(notiId, notification);

        }
    }

    /**
     * The request body is built first, but nothing is sent unless the token passes the null,
     * literal "null" and empty checks below.
     */
    private void registerId(String token_id, String recipient_id) {

        final JSONObject obj = new JSONObject();
        obj.put("recipient_id", recipient_id);
        obj.put("token_id", token_id);
        obj.put("os_type", "1");
        obj.put("os_version", Build.VERSION.RELEASE);
        obj.put("device_model", Build.DEVICE);

        if (token_id == null) {
            LogUtil.e(Global.TAG, "GCMIntentService Token id is null");

            return;
        } else if (token_id != null) {

            if (token_id.equals("null")) {
                LogUtil.e(Global.TAG, "GCMIntentService Token id is String null");

                return;
            } else if (token_id.isEmpty()) {
                LogUtil.e(Global.TAG, "GCMIntentService Token id is empty");

                return;
            }
        }

        // The token is saved before the server call, so it stays stored even if registration on
        // the server fails.
        PrefUtil.getInstance(getApplicationContext()).setStringPref(Global.REGISTRATION_ID, token_id);

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String s = null;

                try {
                    s = HttpUtil.connection(Global.PUSH_REG_JOB_ID, obj, getApplicationContext());
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return s;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                if (result != null && !result.equals("") && !result.equals(Global.SERVER_FAIL) && !result.equals(Global.NETWORK_FAIL)) {

                    Gson obj = new Gson();
                    // Gson reads the reply into a JSONObject, which JsonUtil then queries by key.
                    JSONObject jsonObject = obj.fromJson(result, JSONObject.class);

                    // Only result_code "0000" leads to storing the returned recipient id and
                    // today's date. Any other code leaves the earlier values in place.
                    if (JsonUtil.getObject(jsonObject, "result_code").equals("0000")) {
                        PrefUtil.getInstance(getApplicationContext()).setStringPref(Global.RESPONSE_RECIPIENT_ID_TIME, DateUtil.getToday());
                        String recipient_id = JsonUtil.getObject(jsonObject, "recipient_id");
                        PrefUtil.getInstance(getApplicationContext()).setStringPref(Global.RECIPIENT_ID, recipient_id);
                    }

                }

            }
        }.execute();
    }
}
