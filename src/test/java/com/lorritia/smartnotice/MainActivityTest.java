/*
 * Robolectric tests check the home notice list against the local test server. They cover reaching
 * it from the splash screen, paging back to older notices, pull-to-refresh, two refreshes that
 * overlap, and the server- and network-failure dialogs. setUp resets the PrefUtil singleton and
 * grants the phone-state permission before each test builds its own activity. The tests then poll
 * views or private fields through Screens.waitUntil until the asynchronous loads settle.
 */
package com.lorritia.smartnotice;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.lorritia.smartnotice.common.Global;
import com.lorritia.smartnotice.util.PrefUtil;

import org.json.simple.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;
import java.util.Set;

/** The start and the home notice list (sn3011): first page, next pages, pull-to-refresh, server failures. */
@RunWith(AppTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        TestServer.start();
        ReflectionHelpers.setStaticField(PrefUtil.class, "_pref", null);
        // The permission is granted before any activity is built, so startup code that checks
        // READ_PHONE_STATE finds it granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    private static int rows(ListView list) {
        // Footer views are part of the adapter's count, so they are subtracted to count only
        // notice rows. A list with no adapter yet counts as 0, which lets waitUntil poll before
        // the first load arrives.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    @Test
    public void startReachesHomeListWithServerNotices() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // peekNextStartedActivity does not consume the intent, so it is still there for
        // Screens.startNext on the next line.
        assertTrue(Screens.waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null));
        Activity main = Screens.startNext(splash);
        assertTrue(main instanceof MainActivity);

        ListView list = (ListView) main.findViewById(R.id.animListView);
        assertTrue(Screens.waitUntil(() -> rows(list) >= 10));
        JSONObject first = (JSONObject) list.getAdapter().getItem(0);
        // The first row's contents, with newlines turned into spaces and cut to at most 10
        // characters, must appear in the screen text from Screens.describe. A 4-character notice
        // is looked for whole.
        String contents = first.get("contents").toString().replace('\n', ' ');
        assertTrue(Screens.describe(main).contains(contents.substring(0, Math.min(10, contents.length()))));
    }

    @Test
    public void nextPagesUntilTheEndThenPullToRefresh() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) main.findViewById(R.id.animListView);
        assertTrue(Screens.waitUntil(() -> rows(list) >= 10));

        // scrolling to the last row asks for the next page, until the server has nothing older:
        // then the end footer shows
        View end = ReflectionHelpers.getField(main, "_EndView");
        assertTrue(Screens.waitUntil(() -> {
            // Selecting position rows(list), one past the last notice row, scrolls onto the footer
            // on every poll. Each new page raises the count, so the next poll scrolls further
            // until the end view shows.
            list.setSelection(rows(list));
            return end.getVisibility() == View.VISIBLE;
        }));
        // More than 10 rows proves at least one page was appended after the first.
        assertTrue(rows(list) > 10);
        for (int i = 1; i < rows(list); i++) {
            String newer = ((JSONObject) list.getAdapter().getItem(i - 1)).get("disp_date").toString();
            // Rows must run newest first: each disp_date must compare greater than or equal to the
            // next as a string, which orders dates only when they are written most significant
            // part first.
            assertTrue(newer.compareTo(((JSONObject) list.getAdapter().getItem(i)).get("disp_date").toString()) >= 0);
        }

        SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.swipeRefreshLayout);
        // The refresh listener is read from SwipeRefreshLayout's private mListener field and
        // called directly, standing in for a pull gesture.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        // After a refresh the list must hold a fresh first page again, with the end footer hidden.
        assertTrue(Screens.waitUntil(() -> rows(list) >= 10 && end.getVisibility() == View.GONE));
    }

    @Test
    public void aRefreshStartedWhileAnotherRunsShowsEachNoticeOnce() {
        // a notice deleted elsewhere asks for a refresh on resume, while the start's own refresh still runs
        PrefUtil.getInstance(RuntimeEnvironment.getApplication()).setStringPref(Global.IS_NOTICE_DELETE, "Y");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) main.findViewById(R.id.animListView);
        // Waiting for _asyncRecentList to be FINISHED, not only for 10 rows, ensures the duplicate
        // check below runs after both overlapping refreshes have written the list.
        assertTrue(Screens.waitUntil(() -> rows(list) >= 10
                && ReflectionHelpers.<AsyncTask<?, ?, ?>>getField(main, "_asyncRecentList").getStatus() == AsyncTask.Status.FINISHED));
        Set<String> shown = new HashSet<>();
        for (int i = 0; i < rows(list); i++) {
            // Set.add returns false for a row string already seen, so any notice shown twice fails
            // the test.
            assertTrue(shown.add(list.getAdapter().getItem(i).toString()));
        }
    }

    @Test
    public void serverFailureAndNetworkFailureShowTheCodesDialogs() {
        // The static URL is saved so that finally can restore it; otherwise every later test in
        // the run would use the broken address.
        String url = Global.SMART_NOTICE_URL;
        try {
            // the server answers 404 for a job it doesn't know
            Global.SMART_NOTICE_URL = url + "missing/";
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The failure is shown as a dialog fragment under the tag server_fail_dialog.
            assertTrue(Screens.waitUntil(() -> shown(main, "server_fail_dialog")));

            // nothing listens there
            Global.SMART_NOTICE_URL = "http://127.0.0.1:9/smartnotice/";
            MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertTrue(Screens.waitUntil(() -> shown(offline, "network_fail_dialog")));
        } finally {
            // Restoration happens even when an assertion above fails.
            Global.SMART_NOTICE_URL = url;
        }
    }

    /**
     * A dialog counts as shown only when a fragment is found under its tag and is still added to
     * the manager.
     */
    private static boolean shown(MainActivity activity, String tag) {
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag(tag);
        return dialog != null && dialog.isAdded();
    }
}
