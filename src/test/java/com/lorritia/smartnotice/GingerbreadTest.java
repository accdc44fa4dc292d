/*
 * Runs the pre-ICS screens under Robolectric by forcing Build.VERSION.SDK_INT to 10 before the
 * splash is built, then drives GingerMainActivity and the notice, My, register and introduce hosts
 * against the local TestServer. Each test begins with start(), which sets the reported level,
 * follows the splash to its next screen and waits for the home list. The reported level is static
 * state shared with the whole runner, so tearDown writes the real value back. Some tests also
 * write it back early, just before a result is delivered. Expected texts come from asking the
 * server directly, so they follow the server's current data and not fixed strings.
 */
package com.lorritia.smartnotice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorritia.smartnotice.adapter.GingerBaseAdapter;
import com.lorritia.smartnotice.common.Global;
import com.lorritia.smartnotice.gingerbread.IntroduceActionBarActivity;
import com.lorritia.smartnotice.gingerbread.MyActionBarActivity;
import com.lorritia.smartnotice.gingerbread.NoticeActionBarActivity;
import com.lorritia.smartnotice.gingerbread.RegisterActionBarActivity;
import com.lorritia.smartnotice.payment.RegisterCourseInquiryActivity;
import com.lorritia.smartnotice.util.BitmapRoundDrawable;
import com.lorritia.smartnotice.util.PrefUtil;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowValueAnimator;
import org.robolectric.util.ReflectionHelpers;

/** The pre-ICS screens, on a device that reports API 10: GingerMainActivity and the gingerbread hosts. */
@RunWith(AppTestRunner.class)
@Config(shadows = GingerbreadTest.FrameDelay.class)
public class GingerbreadTest {

    /**
     * Below API 16 the support library's ViewCompat.postOnAnimation posts with ValueAnimator.getFrameDelay(),
     * which reaches Choreographer.getFrameDelay(); Robolectric's ShadowChoreographer has a test method of that
     * name returning a Duration, which it binds in its place and fails. Answers the frame delay as the framework does.
     */
    @Implements(ValueAnimator.class)
    public static class FrameDelay extends ShadowValueAnimator {
        @Implementation
        protected static long getFrameDelay() {
            // Milliseconds, the unit getFrameDelay reports.
            return 10;
        }
    }

    /**
     * Read when JUnit creates the instance, once per test and before any test changes the level,
     * so it holds the runner's own SDK level for the restores below.
     */
    private final int realSdk = Build.VERSION.SDK_INT;

    @Before
    public void setUp() {
        TestServer.start();
        // Clears the instance PrefUtil caches in its static _pref field, so prefs cached by an
        // earlier test are not reused by this one.
        ReflectionHelpers.setStaticField(PrefUtil.class, "_pref", null);
        // Granted on the shadow application before any screen is built in the test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void tearDown() {
        // Without this, later tests and test classes would still see API 10, because the field is
        // static.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", realSdk);
    }

    /** The device reports API 10; the launcher starts, and its next screen opens with the home list loaded. */
    private GingerMainActivity start() throws Exception {
        // Has to be set before SplashActivity is built, because the splash picks its next screen
        // while it runs. If it picks any screen but GingerMainActivity, the cast below throws
        // ClassCastException.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 10);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // waitUntil polls and reports false on timeout, so a splash that never starts anything
        // fails here rather than later with a null intent.
        assertTrue(Screens.waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null));
        GingerMainActivity main = (GingerMainActivity) Screens.startNext(splash);
        ListView list = (ListView) main.findViewById(R.id.animListView);
        // A count above 1 asks for at least one notice row besides a single header or footer view,
        // since the list's adapter is a HeaderViewListAdapter (checked in the first test).
        assertTrue("no home list", Screens.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1));
        return main;
    }

    /** Taps the view and opens the screen it asks for. */
    private static Activity open(Activity from, int id) throws Exception {
        // Throws NullPointerException if the id is not in the current layout.
        from.findViewById(id).performClick();
        return Screens.startNext(from);
    }

    /** The newest notice of a list as the server sends it now. */
    private String newest(String listType) throws Exception {
        // A refresh request for the given list type. The tests below use "all" for the home list
        // and "0" for the notice host's first tab.
        JSONArray list = (JSONArray) TestServer.post(Global.NOTICE_JOB_ID, "get_type", "refresh", "min_disp", "0", "max_disp", "0", "list_type", listType).get("list");
        // Throws IndexOutOfBoundsException if the server sends an empty list, so each caller
        // depends on at least one notice existing.
        return (String) ((JSONObject) list.get(0)).get("contents");
    }

    private static String text(View root, int id) {
        // Throws ClassCastException if the id names a view that is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void preIcsStartOpensGingerMainWithTheHomeListAndItsDrawer() throws Exception {
        GingerMainActivity main = start();
        ListView list = (ListView) main.findViewById(R.id.animListView);
        // The home list is the Gingerbread adapter wrapped in a header adapter, not the adapter
        // MainActivity uses.
        assertTrue(((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() instanceof GingerBaseAdapter);
        // getChildAt(0) is the first laid-out row, so the home list's top row must show the newest
        // notice of every type.
        assertEquals(newest("all"), text(list.getChildAt(0), R.id.tv_notice_content_ellipse));

        View drawer = main.findViewById(R.id.left_drawer);
        // With no login stored, the drawer's name slot shows the no-auth label.
        assertEquals(main.getString(R.string.left_menu_no_auth), text(drawer, R.id.tv_user_name));
        String shown = Screens.describe(main);
        // Only the presence of each drawer section title is checked, not their order.
        for (int title : new int[] {R.string.title_section1, R.string.title_section3, R.string.title_section4, R.string.title_section2}) {
            assertTrue(shown.contains(main.getString(title)));
        }
        // not logged in: My asks for the auth first
        main.findViewById(R.id.btn_my).performClick();
        // Null means the tap started no activity. Instead the auth question dialog is shown.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.question_auth), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void noticeHostShowsTheThreeTabsAndTheTeachersWriteButton() throws Exception {
        // Logs in as user type "E" before the home screen starts, which is the case where the
        // write button is expected to be visible.
        TestServer.login("sn4013b", "E", "login_id", "teacher01", "login_pwd", "pass1234");
        NoticeActionBarActivity notice = (NoticeActionBarActivity) open(start(), R.id.btn_notice);
        // The starred tab is the page that is open. Compare the introduce test, where drawer child
        // 2 stars the third tab.
        assertEquals("공지사항*|알림|입시정보|", IntroduceFragmentActivityTest.tabs(notice));
        // The first fragment the manager holds is taken as the first tab's page.
        ListView list = (ListView) notice.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.animListView);
        assertTrue(Screens.waitUntil(() -> list.getChildCount() > 0));
        assertTrue(((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() instanceof GingerBaseAdapter);
        assertEquals(newest("0"), text(list.getChildAt(0), R.id.tv_notice_content_ellipse));
        assertEquals(View.VISIBLE, notice._customActionbar.findViewById(R.id.btn_write_move).getVisibility());
        // a row opens the notice's detail through the host
        list.getChildAt(0).performClick();
        // Started for a result, so the host can receive what the detail screen reports back.
        assertEquals(NoticeSubActivity.class.getName(), shadowOf(notice).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void noticeHostHandsTheDetailsResultToTheOpenTabAndAFailedShareSaysSo() throws Exception {
        TestServer.login("sn4011", "S", "name", "김민준", "tel_number", "010-1111-2222");
        GingerMainActivity main = start();
        // Drawer group 0, child 2 opens the notice host on its third tab. The tag below is the
        // FragmentPagerAdapter tag for pager position 2.
        IntroduceFragmentActivityTest.tapChild(main, 0, 2);
        NoticeActionBarActivity notice = (NoticeActionBarActivity) Screens.startNext(main);
        ListView list = (ListView) notice.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":2").getView().findViewById(R.id.animListView);
        assertTrue(Screens.waitUntil(() -> NoticeTabsTest.rows(list) > 0));
        JSONObject row = (JSONObject) list.getAdapter().getItem(0);
        // The server sends comment_count as a string.
        int count = Integer.parseInt((String) row.get("comment_count"));
        // Posts a reply straight to the server, so the server's count becomes count + 1 while the
        // list still shows count.
        TestServer.post(Global.NOTICE_REPLY_WRITE_JOB_ID, "article_id", (String) row.get("article_id"), "comment_text", "질문");

        list.getChildAt(0).performClick();
        ShadowActivity.IntentForResult request = shadowOf(notice).getNextStartedActivityForResult();
        NoticeSubActivity sub = Robolectric.buildActivity(NoticeSubActivity.class, request.intent).setup().get();
        ListView replies = (ListView) sub.findViewById(R.id.lv_reply_list);
        // Waits until the replies are loaded, so the result the detail screen sets on back comes
        // from fresh data.
        assertTrue(Screens.waitUntil(() -> replies.getAdapter() != null && ((HeaderViewListAdapter) replies.getAdapter()).getWrappedAdapter() != null));
        sub.onBackPressed();
        // Robolectric delivers the result by the reported API level's method: the real one for that step
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", realSdk);
        shadowOf(notice).receiveResult(request.intent, shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
        // The host must pass the result to the open tab, which updates that row's count in place.
        // For example, 3 becomes "4".
        assertEquals(String.valueOf(count + 1), ((JSONObject) list.getAdapter().getItem(0)).get("comment_count"));

        // SMART_NOTICE_URL is static and shared by every test, so the original is saved and put
        // back in finally even if the wait fails.
        String url = Global.SMART_NOTICE_URL;
        try {
            Global.SMART_NOTICE_URL = TestServer.failing();
            list.getChildAt(0).findViewById(R.id.share_btn).performClick();
            assertTrue(Screens.waitUntil(() -> notice.getString(R.string.server_fail_notice).equals(ShadowToast.getTextOfLatestToast())));
        } finally {
            Global.SMART_NOTICE_URL = url;
        }
    }

    @Test
    public void myHostShowsTheStudentsPages() throws Exception {
        JSONObject login = TestServer.login("sn4011", "S", "name", "김민준", "tel_number", "010-1111-2222");
        // Stores the photo URL as the auth flow would, so the drawer has an avatar to load.
        PrefUtil.getInstance(RuntimeEnvironment.getApplication()).setStringPref(Global.USER_IMAGE, (String) ((JSONObject) login.get("user_info")).get("photo_url"));
        GingerMainActivity main = start();
        assertTrue(Screens.waitUntil(() -> ((ImageView) main.findViewById(R.id.img_user_avatar)).getDrawable() instanceof BitmapRoundDrawable));
        MyActionBarActivity my = (MyActionBarActivity) open(main, R.id.rl_user_area);
        assertEquals("수강료 납부|결제 내역|포인트|모바일 수강증|내 정보*|", IntroduceFragmentActivityTest.tabs(my));
        // the member's photo, cached by the first screen, shows in this drawer too
        assertTrue(Screens.waitUntil(() -> ((ImageView) my.findViewById(R.id.img_user_avatar)).getDrawable() instanceof BitmapRoundDrawable));
        View info = null;
        // Keeps the view of the last MyInfoFragment found. If there is none, info stays null and
        // the checks below throw NullPointerException.
        for (Fragment page : my.getSupportFragmentManager().getFragments()) {
            info = page instanceof MyInfoFragment ? page.getView() : info;
        }
        // A final copy so the lambda can capture it.
        final View infoPage = info;
        // Polled because the info page fills in only after the server answers.
        assertTrue(Screens.waitUntil(() -> text(infoPage, R.id.tv_info_std_no).endsWith("S24001")));
        assertEquals("김민준", text(info, R.id.tv_info_name));
        // The first row of the query list shows the member's branch and status.
        assertEquals("강남본원 / 재원", text(((ViewGroup) info.findViewById(R.id.ll_query_list)).getChildAt(0), R.id.tv_title));
    }

    @Test
    public void registerHostShowsItsTwoPages() throws Exception {
        RegisterActionBarActivity register = (RegisterActionBarActivity) open(start(), R.id.btn_signup);
        assertEquals("수강 신청*|신청 조회|", IntroduceFragmentActivityTest.tabs(register));
        // Asks the server for the course list with empty area and name filters, then builds the
        // row text the page should show in the form "[area] name (count)".
        JSONObject course = (JSONObject) ((JSONArray) TestServer.post("sn7001", "area", "", "acad_nm", "").get("list")).get(0);
        String academy = "[" + course.get("area") + "] " + course.get("acad_nm") + " (" + course.get("aply_cnt") + ")";
        assertTrue(Screens.waitUntil(() -> Screens.describe(register).contains(academy)));
        assertTrue(Screens.describe(register).contains(register.getString(R.string.d_inquiry)));
    }

    @Test
    public void registerHostOpenedOnTheInquiryPageHandsItTheDetailsResult() throws Exception {
        GingerMainActivity main = start();
        // Drawer group 2, child 1 opens the register host on its inquiry page.
        IntroduceFragmentActivityTest.tapChild(main, 2, 1);
        RegisterActionBarActivity register = (RegisterActionBarActivity) Screens.startNext(main);
        View root = register.getWindow().getDecorView();
        RegisterCourseTest.fillInquiry(root);

        // the detail screen, started from a row as the adapter does, reports a cancelled application: the page asks again
        Intent detail = new Intent(register, RegisterCourseInquiryActivity.class);
        // Started from the host itself, so receiveResult below matches this request.
        register.startActivityForResult(detail, 2814);
        // The real level is written back before the result is delivered, for the same reason as in
        // the notice test.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", realSdk);
        shadowOf(register).receiveResult(detail, Activity.RESULT_OK, new Intent().putExtra("isCancel", true));
        ListView list = (ListView) root.findViewById(R.id.lv_query_list);
        View none = root.findViewById(R.id.tv_no_inqulry);
        // Either outcome shows that the page asked again: the list gets an adapter, or the "no
        // inquiry" text is shown.
        assertTrue(Screens.waitUntil(() -> list.getAdapter() != null || none.getVisibility() == View.VISIBLE));
    }

    @Test
    public void introduceHostOpensOnTheDrawersPage() throws Exception {
        GingerMainActivity main = start();
        // Drawer group 3, child 2 must open the introduce host on its third page.
        IntroduceFragmentActivityTest.tapChild(main, 3, 2);
        IntroduceActionBarActivity intro = (IntroduceActionBarActivity) Screens.startNext(main);
        assertEquals("학원 소개|최상위 과정|미래 과정*|뉴스터디 과정|", IntroduceFragmentActivityTest.tabs(intro));
        assertTrue(Screens.describe(intro).contains(intro.getString(R.string.e_intro_mirae_title)));
    }
}
