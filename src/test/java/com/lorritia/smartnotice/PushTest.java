/*
 * Tests the app's push handling under Robolectric: registration when MainActivity starts, push
 * broadcasts that become notifications, taps that open NoticeSubActivity, the push switch, and the
 * boot alarm. Robolectric only records service starts, so the helpers do the system's part: push
 * sends the broadcast, and runStartedService builds and runs the service that was asked for. Each
 * test begins from setUp's fresh application and preferences, then reads the notification shadow
 * and the broadcast log. Checks are polled through Screens.waitUntil because the app finishes its
 * work on the looper and on background threads.
 */
package com.lorritia.smartnotice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;

import com.google.android.gcm.GCMRegistrar;
import com.lorritia.smartnotice.common.Global;
import com.lorritia.smartnotice.service.GCMIntentService;
import com.lorritia.smartnotice.service.NewMessageService;
import com.lorritia.smartnotice.util.DateUtil;
import com.lorritia.smartnotice.util.PrefUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.net.URLEncoder;

/** Push registration, push messages and boot, sent as the host sends them. */
@RunWith(AppTestRunner.class)
public class PushTest {

    private Application app;
    private PrefUtil pref;
    /**
     * Notifications are looked up by id: notices use 8219 and replies use 8220.
     */
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        pref = HomeScreenTest.freshStart(app);
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Runs the service the app's receiver started, as Android would; false when none was started. */
    private boolean runStartedService() {
        // Idles the looper once so the receiver has run and recorded its service start before the
        // queue is read.
        Screens.waitUntil(() -> true);
        Intent intent = shadowOf(app).getNextStartedService();
        if (intent == null) {
            return false;
        }
        // NewMessageService goes through startCommand. Any other started service is taken as the
        // GCM service, and its onHandleIntent runs directly on this thread.
        if (intent.getComponent().getClassName().equals(NewMessageService.class.getName())) {
            Robolectric.buildService(NewMessageService.class, intent).create().startCommand(0, 1);
        } else {
            Robolectric.buildService(GCMIntentService.class, intent).create().get().onHandleIntent(intent);
        }
        return true;
    }

    /** The push host delivers a message. */
    private void push(String msgId, String title, String desc) throws Exception {
        // Copies the GCM delivery intent. The category and the package both name the app, so its
        // receiver matches.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        intent.addCategory(app.getPackageName());
        intent.setPackage(app.getPackageName());
        intent.putExtra("msg_id", msgId);
        // Title and description are sent URL-encoded. The assertions on the notification expect
        // the decoded text.
        intent.putExtra("title", URLEncoder.encode(title, "UTF-8"));
        intent.putExtra("desc", URLEncoder.encode(desc, "UTF-8"));
        app.sendBroadcast(intent);
        // A delivered push must start a service. False here means the receiver ignored the
        // broadcast.
        assertTrue(runStartedService());
    }

    private Notification waitForNotification(int id) {
        assertTrue("no notification " + id, Screens.waitUntil(() -> notifications.getNotification(id) != null));
        return notifications.getNotification(id);
    }

    /** Taps the notification: the activity it opens, as a fresh process would start it. */
    private NoticeSubActivity tap(Notification notification) throws Exception {
        notification.contentIntent.send();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(NoticeSubActivity.class.getName(), intent.getComponent().getClassName());
        // Destroying the ImageLoader singleton makes the activity start as it would in a new
        // process, where nothing has initialised the loader yet.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        return Robolectric.buildActivity(NoticeSubActivity.class, intent).setup().get();
    }

    /** The colour of the notification's large icon (each member's photo is one colour), or -1 without one. */
    private int largeIconColour(Notification notification) {
        // Reads the top-left pixel and masks off alpha. An opaque orange photo therefore gives
        // 0xFB8C00.
        return notification.getLargeIcon() == null ? -1
                : ((BitmapDrawable) notification.getLargeIcon().loadDrawable(app)).getBitmap().getPixel(0, 0) & 0xFFFFFF;
    }

    private int badge() {
        Intent last = null;
        // Keeps the last badge broadcast so the newest count wins. The result is -1 when no badge
        // broadcast was sent or the extra is missing.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (i.getAction().equals("android.intent.action.BADGE_COUNT_UPDATE")) {
                last = i;
            }
        }
        return last == null ? -1 : last.getIntExtra("badge_count", -1);
    }

    @Test
    public void mainRegistersForPushAndAMessageOpensItsNotice() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The started service registers the device. Afterwards the recipient id, GCMRegistrar's id
        // and today's date are all stored.
        assertTrue(runStartedService());
        assertTrue(Screens.waitUntil(() -> !pref.getStringPref(Global.RECIPIENT_ID).isEmpty()));
        String regId = GCMRegistrar.getRegistrationId(app);
        assertEquals(regId, pref.getStringPref(Global.REGISTRATION_ID));
        assertEquals(DateUtil.getToday(), pref.getStringPref(Global.RESPONSE_RECIPIENT_ID_TIME));

        // ten hours on, MainActivity registers again; not while it has no registration id
        String old = new java.text.SimpleDateFormat("yyyyMMddHH").format(new java.util.Date(System.currentTimeMillis() - 11 * 3600 * 1000L));
        // Stamps the registration 11 hours back in the hourly yyyyMMddHH format. With the id
        // cleared, a resume must not register, so the stamp stays unchanged.
        pref.setStringPref(Global.REGISTRATION_ID, "");
        pref.setStringPref(Global.RESPONSE_RECIPIENT_ID_TIME, old);
        main.pause().resume();
        HomeScreenTest.settle();
        assertEquals(old, pref.getStringPref(Global.RESPONSE_RECIPIENT_ID_TIME));
        // With the id restored, the same resume registers again and stamps today.
        pref.setStringPref(Global.REGISTRATION_ID, regId);
        main.pause().resume();
        assertTrue(Screens.waitUntil(() -> pref.getStringPref(Global.RESPONSE_RECIPIENT_ID_TIME).equals(DateUtil.getToday())));
        // a registered device is not registered again at the next start
        Robolectric.buildActivity(MainActivity.class).setup();
        // No recorded service start means no second registration.
        assertFalse(runStartedService());

        HomeScreenTest.settle();
        // Clears the log so badge() sees only the broadcasts this push causes.
        shadowOf(app).clearBroadcastIntents();
        push("P0001", "6월 학원 일정 안내", "6월 휴원일과 상담 일정");
        Notification n = waitForNotification(8219);
        // The title gets a prefix before the decoded push title. The body is the decoded
        // description, unchanged.
        assertEquals("[전체]공지사항 6월 학원 일정 안내", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("6월 휴원일과 상담 일정", n.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(Screens.waitUntil(() -> badge() >= 0));

        NoticeSubActivity sub = tap(n);
        // The opened notice shows text the push did not carry, so the page is built from the
        // message id.
        assertTrue(Screens.waitUntil(() -> Screens.describe(sub).contains("6월 휴원일과 학부모 상담 일정")));
    }

    @Test
    public void replyPushOpensTheRepliedArticle() throws Exception {
        push("P0002", "강남본원 주차 안내", "주차장 공사");
        Notification first = waitForNotification(8219);
        push("P0004", "수강증 모바일 발급 안내", "편리해졌어요!");
        // Replies use a separate id from notices, so the notice stays posted and its PendingIntent
        // is not cancelled.
        Notification reply = waitForNotification(8220);
        assertEquals("댓글알림 수강증 모바일 발급 안내", reply.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(0xFB8C00, largeIconColour(reply)); // 김하은's photo
        assertFalse(shadowOf(first.contentIntent).isCanceled());
        // a fresh process: nothing has set up the image loader yet
        NoticeSubActivity sub = tap(reply);
        assertTrue(Screens.waitUntil(() -> Screens.describe(sub).contains("이제 앱의 MY 메뉴에서 모바일 수강증을 볼 수 있습니다.")));
        assertTrue(Screens.describe(sub).contains("편리해졌어요!"));
        // Tapping the older notice still opens its own article after the reply was opened.
        NoticeSubActivity notice = tap(first);
        assertTrue(Screens.waitUntil(() -> Screens.describe(notice).contains("공사로 인해 이번 주 주차장을 이용할 수 없습니다.")));

        // the next reply, from another member, shows that member's photo
        push("P0003", "6월 학원 일정 안내", "상담 시간은 어떻게 정하나요?");
        // Reuses id 8220: the new reply replaces the earlier reply notification and shows the
        // second sender's colour.
        assertTrue(Screens.waitUntil(() -> largeIconColour(notifications.getNotification(8220)) == 0x6D4C41)); // 김정호's
    }

    @Test
    public void pushSwitchedOffShowsNothing() throws Exception {
        pref.setBoolPref(Global.IS_PUSH, false);
        // The push still starts the service, since push() asserts that. With IS_PUSH false,
        // however, nothing is posted.
        push("P0001", "6월 학원 일정 안내", "6월 휴원일과 상담 일정");
        HomeScreenTest.settle();
        assertEquals(0, notifications.size());
    }

    @Test
    public void bootSetsTheHourlyBadgeRefresh() throws Exception {
        // MAX_DISP is set before boot. The badge check at the end expects a count of at least one.
        pref.setStringPref(Global.MAX_DISP, "20250519090000");
        app.sendBroadcast(new Intent("android.intent.action.BOOT_COMPLETED").setPackage(app.getPackageName()));
        Screens.waitUntil(() -> true);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        // One hour is 60 × 60 × 1000 = 3,600,000 ms.
        assertEquals(60 * 60 * 1000, alarm.getIntervalMs());
        assertEquals("yes", pref.getStringPref(Global.IS_SERVICE));
        // Firing the alarm's PendingIntent starts the refresh service, which runStartedService
        // then runs.
        alarm.operation.send();
        assertTrue(runStartedService());
        assertTrue(Screens.waitUntil(() -> badge() >= 1));
    }
}
