/*
 * Drives MainActivity and the screens it opens under Robolectric, starting each test from a fresh
 * launch through SplashActivity against the local TestServer. setUp wipes the shared prefs and
 * grants the phone permission, and freshStart and settle are package-static so other test classes
 * can reuse them. home() builds the splash, passes its next intent into a MainActivity controller
 * and waits for both the list and the background tasks. click() taps a view and returns the intent
 * it started, or null. open() checks the intent's target and builds that screen. Dialog helpers
 * read and answer the most recent AlertDialog, idling the main looper after each action so posted
 * work has run.
 */
package com.lorritia.smartnotice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.lorritia.smartnotice.common.Global;
import com.lorritia.smartnotice.payment.RegisterFragmentActivity;
import com.lorritia.smartnotice.util.BitmapHelper;
import com.lorritia.smartnotice.util.BitmapRoundDrawable;
import com.lorritia.smartnotice.util.PrefUtil;

import org.json.simple.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

import stubserver.Server;

/** The home screen's buttons and drawer, and the settings screen, from the app's start. */
@RunWith(AppTestRunner.class)
public class HomeScreenTest {

    /**
     * Both are set again before each test.
     */
    private Application app;
    private PrefUtil pref;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        pref = freshStart(app);
    }

    /** The server up, the app's prefs empty (PrefUtil keeps one instance per run), the phone permission granted. */
    static PrefUtil freshStart(Application app) {
        TestServer.start();
        PrefUtil pref = PrefUtil.getInstance(app);
        // Clears the file behind the kept instance. commit is synchronous, so the wipe is written
        // before the splash reads prefs.
        pref._sharedPref.edit().clear().commit();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        return pref;
    }

    /** Lets the app's AsyncTasks finish and runs what they posted. */
    static void settle() {
        // The cast relies on the platform's THREAD_POOL_EXECUTOR being a ThreadPoolExecutor.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Waits until no task is running and none is queued. The result is ignored, so a timeout
        // just moves on to idling.
        Screens.waitUntil(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        // Runs the onPostExecute callbacks and other work the tasks posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A student logged in by the auth flow (sn4011), with what AuthPhoneActivity stores. */
    private JSONObject login(String name, String tel) throws Exception {
        // Uses an empty recipient_id and the given name and phone number. The answer carries
        // user_info and the id and token that later tests reuse.
        JSONObject answer = TestServer.login("sn4011", Global.USER_TYPE_STU, "recipient_id", "", "name", name, "tel_number", tel);
        pref.setBoolPref(Global.IS_AUTH_NOTICE, false);
        // The photo URL is stored so the drawer's avatar can load.
        pref.setStringPref(Global.USER_IMAGE, (String) ((JSONObject) answer.get("user_info")).get("photo_url"));
        return answer;
    }

    /** Launcher → SplashActivity → MainActivity with its list loaded. */
    private static ActivityController<MainActivity> home() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(Screens.waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null));
        // getNextStartedActivity consumes the intent, and building MainActivity with it keeps the
        // extras the splash set.
        Intent intent = shadowOf(splash).getNextStartedActivity();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        ListView list = (ListView) main.get().findViewById(R.id.animListView);
        assertTrue("no home list", Screens.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1));
        // Lets tasks the home screen started after the list finish, so the tests start from a
        // quiet state.
        settle();
        return main;
    }

    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idles so work the click posted runs before the started intent is read. The result is
        // null when nothing was started.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Activity open(Intent intent, Class<? extends Activity> type) {
        // Throws NullPointerException when the intent is null, for example when a tap opened a
        // dialog instead.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String message() {
        // Throws ClassCastException if the latest dialog is not an AlertDialog.
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homeButtonsOpenTheirScreensAndBackAsksToExit() throws Exception {
        ActivityController<MainActivity> controller = home();
        MainActivity main = controller.get();
        // Without a stored auth, the home screen starts AuthDialogActivity first. Reading it here
        // also clears it, so later click() results belong to the buttons.
        assertEquals("com.lorritia.smartnotice.auth.AuthDialogActivity", shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        assertTrue(Screens.describe(open(click(main, R.id.btn_notice), NoticeFragmentActivity.class)).contains("공유"));
        assertTrue(Screens.describe(open(click(main, R.id.btn_introduce), IntroduceFragmentActivity.class)).contains("최상위 과정 소개"));
        Intent register = click(main, R.id.btn_signup);
        // -1 as the default tells a missing extra apart from index 0.
        assertEquals(0, register.getIntExtra(Global.LEFT_MENU_INDEX, -1));
        assertTrue(Screens.describe(open(register, RegisterFragmentActivity.class)).contains("수강 신청"));

        // not authenticated (the start stored IS_AUTH=N): My asks for it first
        assertNull(click(main, R.id.btn_my));
        assertEquals(main.getString(R.string.question_auth), message());
        answer(DialogInterface.BUTTON_POSITIVE);
        // The positive answer leads to the agreement screen of the auth flow.
        assertEquals("com.lorritia.smartnotice.auth.AuthAgreeActivity", shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The first back press is made, and then the activity is rebuilt. The test expects no
        // "dialog" fragment to survive the rebuild, and a fresh back press to show the exit
        // question.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // rebuilt while it asks (the device turns): no dialog is left without its question
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        main = controller.get();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("dialog"));
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog exit = (AlertDialog) ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        assertEquals(main.getString(R.string.app_exit_msg), shadowOf(exit).getTitle().toString());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming exit finishes the activity.
        assertTrue(main.isFinishing());
    }

    @Test
    public void drawerShowsTheMemberAndOpensItsMenus() throws Exception {
        login("김민준", "010-1111-2222");
        MainActivity main = home().get();
        assertEquals("김민준", ((TextView) main.findViewById(R.id.tv_user_name)).getText().toString());
        ImageView avatar = (ImageView) main.findViewById(R.id.img_user_avatar);
        assertTrue(Screens.waitUntil(() -> avatar.getDrawable() instanceof BitmapRoundDrawable));

        Intent header = click(main, R.id.rl_user_area);
        // The drawer header opens the My bridge with index 5.
        assertEquals(5, header.getIntExtra(Global.LEFT_MENU_INDEX, -1));
        Activity bridge = open(header, MyBridgeActivity.class);
        // The bridge starts the real My screen on its own, so the test waits for that intent and
        // then follows it.
        assertTrue(Screens.waitUntil(() -> shadowOf(bridge).peekNextStartedActivity() != null));
        assertTrue(Screens.describe(Screens.startNext(bridge)).contains("학생 번호 : S24001"));

        ExpandableListView menu = (ExpandableListView) main.findViewById(R.id.left_expan_listview);
        // Each row is {group, child, expected screen}. The child index is also the LEFT_MENU_INDEX
        // the screen must receive.
        Object[][] children = {{0, 2, NoticeFragmentActivity.class}, {1, 3, MyBridgeActivity.class},
                {2, 1, RegisterFragmentActivity.class}, {3, 1, IntroduceFragmentActivity.class}};
        for (Object[] c : children) {
            menu.expandGroup((Integer) c[0]);
            // The group is expanded first because a collapsed child has no flat position. The flat
            // position then accounts for the rows of groups above it.
            menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild((Integer) c[0], (Integer) c[1])), 0);
            // Consuming the intent makes each pass see only its own start.
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) c[2]).getName(), next.getComponent().getClassName());
            // c[1] is a boxed Integer and is compared with the boxed extra.
            assertEquals(c[1], next.getIntExtra(Global.LEFT_MENU_INDEX, -1));
        }

        // the banner of sn1001, in the drawer of every host
        assertEquals(View.VISIBLE, main.findViewById(R.id.rr_banner_layout).getVisibility());
        // Filled from the banner data the app loaded at start.
        String link = pref.getStringPref(Global.BANNER_LINK_URL);
        assertTrue(link.endsWith("/files/banner.html"));
        Class<?>[] hosts = {MainActivity.class, NoticeFragmentActivity.class, MyFragmentActivity.class, RegisterFragmentActivity.class, IntroduceFragmentActivity.class};
        for (Class<?> host : hosts) {
            // An unchecked cast. Every class in hosts is an Activity.
            Activity screen = host == MainActivity.class ? main : open(new Intent(app, host), (Class<? extends Activity>) host);
            // Each host's drawer banner opens its link with ACTION_VIEW, and its settings row
            // opens SettingActivity.
            assertEquals(Intent.ACTION_VIEW, click(screen, R.id.btn_banner).getAction());
            assertEquals(SettingActivity.class.getName(), click(screen, R.id.ll_setting).getComponent().getClassName());
        }
        // a secure link opens as stored
        pref.setStringPref(Global.BANNER_LINK_URL, "https://academy.example/banner.html");
        // An https link is passed through unchanged as the intent's data.
        assertEquals("https://academy.example/banner.html", click(main, R.id.btn_banner).getDataString());
    }

    /** Starts BitmapHelper loads, waits for the threads they start, then shows what they posted. */
    private static void load(Runnable loads) throws InterruptedException {
        // A snapshot taken first, so only threads started by the loads are joined.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        loads.run();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // "Thread-" is the default name prefix of an unnamed Thread. Each such thread gets up
            // to 20 seconds.
            if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
                thread.join(20000);
            }
        }
        // Applies the bitmaps the loader threads posted back to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int colour(ImageView view) {
        // Reads the top-left pixel and masks off alpha, so only the RGB value is compared.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0) & 0xFFFFFF;
    }

    @Test
    public void eachImageAddressShowsItsOwnImageAndAFailedOneIsLoadedAgain() throws Exception {
        MainActivity main = home().get();
        String files = TestServer.start().baseUrl() + "files/";
        ImageView banner = new ImageView(main);
        ImageView photo = new ImageView(main);
        load(() -> {
            BitmapHelper.getContentImage(banner, files + "banner.png", main, 1, false);
            BitmapHelper.getContentImage(photo, files + "photo_m101.png", main, 1, false);
        });
        // Different expected pixels show that each view got its own file.
        assertEquals(0x1E88E5, colour(banner));
        assertEquals(0x43A047, colour(photo));
        // the same file name at another address: that server fails, so nothing shows
        String failing = TestServer.failing() + "files/banner.png";
        ImageView other = new ImageView(main);
        load(() -> BitmapHelper.getContentImage(other, failing, main, 1, false));
        assertNull(other.getDrawable());

        int port;
        // Opens and closes a socket on port 0 to get a port that is free at that moment, so the
        // first load below finds nothing listening.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        String later = "http://127.0.0.1:" + port + "/smartnotice/files/banner.png";
        ImageView first = new ImageView(main);
        load(() -> BitmapHelper.getContentImage(first, later, main, 1, false));
        assertNull(first.getDrawable());
        // A stub server now listens on that port. The same address must load this time, showing
        // that the earlier failure was not kept.
        Server server = Server.start(port);
        try {
            ImageView again = new ImageView(main);
            load(() -> BitmapHelper.getContentImage(again, later, main, 1, false));
            assertEquals(0x1E88E5, colour(again));
        } finally {
            server.stop();
        }
        // a malformed address gets the placeholder
        load(() -> BitmapHelper.getBitmap(first, "banner.png", main, 1, false));
        assertTrue(first.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void settingsSwitchPushAndReleaseTheMembership() throws Exception {
        JSONObject member = login("이서연", "010-3333-4444");
        ActivityController<MainActivity> controller = home();
        MainActivity main = controller.get();
        ListView list = (ListView) main.findViewById(R.id.animListView);
        // Recorded so the count after returning from settings can be compared with it.
        int rows = list.getAdapter().getCount();
        Intent setting = click(main, R.id.ll_setting);
        SettingActivity settings = (SettingActivity) open(setting, SettingActivity.class);
        TextView version = (TextView) settings.findViewById(R.id.tv_update);
        // Polled until the version text reaches "1.0".
        assertTrue(Screens.waitUntil(() -> version.getText().toString().equals("1.0")));

        Switch push = (Switch) settings.findViewById(R.id.switch_push);
        Switch reply = (Switch) settings.findViewById(R.id.switch_reply_push);
        assertTrue(push.isChecked() && reply.isChecked());
        push.performClick();
        // Turning push off clears both push prefs and disables the reply switch. Turning it on
        // sets both prefs back.
        assertFalse(pref.getBoolPref(Global.IS_PUSH) || pref.getBoolPref(Global.IS_REPLY_PUSH) || reply.isEnabled());
        push.performClick();
        assertTrue(pref.getBoolPref(Global.IS_PUSH) && pref.getBoolPref(Global.IS_REPLY_PUSH));

        assertTrue(Screens.describe(open(click(settings, R.id.rl_private_raw), PolicyActivity.class)).contains("개인정보 취급방침"));

        // Null because releasing asks first in a dialog and starts no screen.
        assertNull(click(settings, R.id.ll_auth_release));
        answer(DialogInterface.BUTTON_POSITIVE);
        // IS_AUTH becomes "N" only after the server answers, so it is polled.
        assertTrue(Screens.waitUntil(() -> pref.getStringPref(Global.IS_AUTH).equals("N")));
        String recipientId = pref.getStringPref(Global.RECIPIENT_ID);
        // After release the app holds a new, non-empty recipient id, different from the member's.
        assertFalse(recipientId.isEmpty() || recipientId.equals(member.get("recipient_id")));
        assertEquals(View.GONE, settings.findViewById(R.id.ll_auth_release).getVisibility());
        // Sends the old id and token again. The test expects result code "4001" from the server.
        assertEquals("4001", TestServer.post("sn4001", "recipient_id", (String) member.get("recipient_id"),
                "login_token", (String) member.get("login_token")).get("result_code"));

        // back on the home screen: the list is loaded again, once
        controller.pause();
        settings.finish();
        shadowOf(main).receiveResult(setting, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        controller.resume();
        settle();
        // The same count as before shows the list was loaded again once, not added twice.
        assertEquals(rows, list.getAdapter().getCount());
    }
}
