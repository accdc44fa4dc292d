/*
 * Drives the notice screens under Robolectric against TestServer, reaching the notice screen
 * through the home screen's drawer and checking the ViewPager's per-tab ListViews. The static
 * helpers do the shared steps. They find a tab's list by its pager fragment tag, count data rows
 * without footers and find a notice's row by article_id. They also open the detail from a row
 * click and pass the detail's result back to the tabs. serverNotice reads the server's own copy,
 * so assertions can compare what the screens show with what the server stores.
 * NoticeWriteActivityTest imports these helpers statically.
 */
package com.lorritia.smartnotice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorritia.smartnotice.common.Global;
import com.lorritia.smartnotice.net.HttpUtil;
import com.lorritia.smartnotice.util.PrefUtil;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The three notice tabs (sn3011), a notice's detail from a row (sn3021), deleting my notice (sn3033). */
@RunWith(AppTestRunner.class)
public class NoticeTabsTest {

	/**
	 * Item ids that the detail's options menu uses for its modify and delete entries; findItem and
	 * onOptionsItemSelected are called with them.
	 */
	static final int MODIFY = 282, DELETE = 283;

	@Before
	public void setUp() {
		TestServer.start();
		// Clearing the cached preference instance makes the next PrefUtil call build a new one, so
		// a preference object held from an earlier test is not reused.
		ReflectionHelpers.setStaticField(PrefUtil.class, "_pref", null);
	}

	/** A notice as the server holds it now, or null. */
	static JSONObject serverNotice(String articleId) throws Exception {
		// TestServer's private data field is read by reflection; the lookup holds that object's
		// monitor, so it does not interleave with other code that locks the same object.
		Object data = ReflectionHelpers.getField(TestServer.start(), "data");
		Object notice;
		synchronized (data) {
			notice = ReflectionHelpers.callInstanceMethod(data, "find", from(String.class, "notices"),
					from(String.class, "article_id"), from(String.class, articleId));
		}
		// Parsing the found object's string form gives the test its own JSONObject, which later
		// server changes cannot alter.
		return notice == null ? null : (JSONObject) new JSONParser().parse(notice.toString());
	}

	/** Opens the tab from the home screen's drawer. */
	static NoticeFragmentActivity openNotices(int tab) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ExpandableListView drawer = (ExpandableListView) main.findViewById(R.id.left_expan_listview);
		// The drawer group must be expanded before its children get flat positions; position 0 is
		// the group row, so tab 2 is clicked at position 3.
		drawer.expandGroup(0);
		drawer.performItemClick(null, 1 + tab, 0);
		Intent next;
		// Drops any intents queued ahead of the notice screen, so Screens.startNext launches
		// NoticeFragmentActivity.
		while ((next = shadowOf(main).peekNextStartedActivity()) != null && !next.getComponent().getClassName().endsWith("NoticeFragmentActivity")) {
			shadowOf(main).getNextStartedActivity();
		}
		NoticeFragmentActivity notices = (NoticeFragmentActivity) Screens.startNext(main);
		ListView list = list(notices, tab);
		// Returns only after the tab's first page has arrived, so callers can rely on a filled
		// list.
		assertTrue(Screens.waitUntil(() -> rows(list) > 0));
		return notices;
	}

	static ListView list(NoticeFragmentActivity notices, int tab) {
		// FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so the tab
		// index selects that page's fragment.
		Fragment fragment = notices.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab);
		return (ListView) fragment.getView().findViewById(R.id.animListView);
	}

	static int rows(ListView list) {
		// Footer views count in the adapter, so they are subtracted; a list with no adapter yet
		// counts as 0 rows.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	/** The list position of the notice, or -1. */
	static int row(ListView list, String articleId) {
		// Linear scan of the data rows by article_id; the first match wins.
		for (int i = 0; i < rows(list); i++) {
			if (articleId.equals(((JSONObject) list.getAdapter().getItem(i)).get("article_id"))) {
				return i;
			}
		}
		return -1;
	}

	/** Taps the notice's row, opens the detail asked for. */
	static NoticeSubActivity openDetail(NoticeFragmentActivity notices, int tab, String articleId) {
		ListView list = list(notices, tab);
		// Builds the row's view and clicks it as a tap would; the notice must be in the list,
		// because row returns -1 otherwise.
		list.getAdapter().getView(row(list, articleId), null, list).performClick();
		ShadowActivity.IntentForResult request = shadowOf(notices).getNextStartedActivityForResult();
		// The tabs start the detail for a result with request code 2814 and the article_id extra;
		// back() depends on that pending request.
		assertEquals(2814, request.requestCode);
		assertEquals(articleId, request.intent.getStringExtra("article_id"));
		// Robolectric does not launch started activities itself, so the detail is built from the
		// recorded intent.
		NoticeSubActivity sub = Robolectric.buildActivity(NoticeSubActivity.class, request.intent).setup().get();
		ListView replies = (ListView) sub.findViewById(R.id.lv_reply_list);
		// The header wrapper appears before the replies; the detail counts as loaded once a real
		// adapter is wrapped inside it.
		assertTrue(Screens.waitUntil(() -> replies.getAdapter() != null && ((android.widget.HeaderViewListAdapter) replies.getAdapter()).getWrappedAdapter() != null));
		return sub;
	}

	/** Back from the detail, its result to the tabs. */
	static void back(NoticeFragmentActivity notices, NoticeSubActivity sub) {
		// Taken before the detail finishes; receiveResult matches the result to the pending
		// request through the intent that started it.
		Intent started = sub.getIntent();
		sub.onBackPressed();
		shadowOf(notices).receiveResult(started, shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
	}

	/** The detail's options menu. */
	static RoboMenu optionsMenu(NoticeSubActivity sub) {
		// RoboMenu stands in for the system menu, so the detail's own onCreateOptionsMenu fills it
		// and items can be found by id.
		RoboMenu menu = new RoboMenu(sub);
		sub.onCreateOptionsMenu(menu);
		return menu;
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	// ---- tests

	@Test
	public void tabsOpenOnTheNamedTabPageToTheEndAndPullRefreshesTheTabShown() throws Exception {
		NoticeFragmentActivity notices = openNotices(2);
		ViewPager pager = (ViewPager) notices.findViewById(R.id.pager);
		assertEquals(2, pager.getCurrentItem());
		assertTrue(Screens.describe(notices).contains(Global.TITLE_ACDM_INFO));

		// A new home screen and notice screen are built for tab 0, where the first page is
		// expected to hold exactly 10 rows with the end footer hidden.
		notices = openNotices(0);
		ListView list = list(notices, 0);
		assertTrue(Screens.waitUntil(() -> rows(list) == 10));
		// The page fragment keeps its end footer in the private _EndView field, read here by
		// reflection.
		View footer = ReflectionHelpers.getField(notices.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0"), "_EndView");
		assertEquals(View.GONE, footer.getVisibility());

		// the last row shown asks for the next page, older than the first page's last disp_date
		list.setSelection(rows(list));
		assertTrue(Screens.waitUntil(() -> rows(list) > 10));
		assertEquals("N0023", ((JSONObject) list.getAdapter().getItem(rows(list) - 1)).get("article_id"));
		list.setSelection(rows(list));
		// A second scroll to the end is expected to bring up the end footer.
		assertTrue(Screens.waitUntil(() -> footer.getVisibility() == View.VISIBLE));

		// a pull reloads the tab shown (the first page), not the last tab created
		ListAdapter tab1Adapter = list(notices, 1).getAdapter();
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) notices.findViewById(R.id.swipeRefreshLayout);
		// Calls the refresh layout's private listener directly, as a pull gesture would.
		ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
		assertTrue(Screens.waitUntil(() -> rows(list) == 10 && footer.getVisibility() == View.GONE));
		// Tab 1 keeping the same adapter instance shows that the refresh reloaded only the tab on
		// screen.
		assertEquals(tab1Adapter, list(notices, 1).getAdapter());
	}

	@Test
	public void detailShowsNewestRepliesThenOlderOnesAndBackGivesTheCountToTheRow() throws Exception {
		TestServer.login(Global.AUTH_STU, Global.USER_TYPE_STU, "name", "이서연", "tel_number", "010-3333-4444");
		NoticeFragmentActivity notices = openNotices(2);
		ListView list = list(notices, 2);
		assertEquals("1", ((JSONObject) list.getAdapter().getItem(row(list, "N0014"))).get("comment_count"));
		Context app = RuntimeEnvironment.getApplication();
		// Eleven replies are posted straight through HttpUtil instead of the UI, so the detail has
		// more than one page of replies.
		for (int i = 1; i <= 11; i++) {
			HttpUtil.connection(Global.NOTICE_REPLY_WRITE_JOB_ID, (JSONObject) new JSONParser().parse("{\"article_id\":\"N0014\",\"comment_text\":\"질문 " + i + "\"}"), app);
		}
		// The expected count comes from the server's comment list instead of being added up.
		String count = String.valueOf(((java.util.List<?>) serverNotice("N0014").get("comments")).size());

		NoticeSubActivity sub = openDetail(notices, 2, "N0014");
		// Adapter position 0 is the detail's header view.
		View header = ((ListView) sub.findViewById(R.id.lv_reply_list)).getAdapter().getView(0, null, null);
		assertEquals(Global.TITLE_INFO, text(header, R.id.tv_sub_title));
		assertEquals(count, text(header, R.id.tv_sub_comment_count));
		ListView replies = (ListView) sub.findViewById(R.id.lv_reply_list);
		// The header plus only the newest ten replies.
		assertEquals(1 + 10, replies.getAdapter().getCount());
		// newest at the bottom
		assertEquals("질문 11", ((JSONObject) replies.getAdapter().getItem(10)).get("comment_text"));
		View prev = header.findViewById(R.id.ll_prev_reply_list);
		assertEquals(View.VISIBLE, prev.getVisibility());

		prev.performClick();
		// Tapping "previous" loads the rest, so the count becomes the header plus every server
		// comment, and the link then hides.
		assertTrue(Screens.waitUntil(() -> replies.getAdapter().getCount() == 1 + Integer.parseInt(count)));
		assertEquals(View.GONE, prev.getVisibility());

		back(notices, sub);
		// The detail's result carries the new comment count, which the row shows after back().
		assertEquals(count, text(list.getAdapter().getView(row(list, "N0014"), null, list), R.id.tv_notice_comment_count));
	}

	@Test
	public void myNoticeOnTheInfoTabCannotBeModifiedWithoutDepartmentsAndDeletedLeavesTheList() throws Exception {
		TestServer.login(Global.AUTH_TCH, Global.USER_TYPE_TCH, "name", "최유나", "tel_number", "010-8888-9999");
		NoticeFragmentActivity notices = openNotices(2);
		ListView list = list(notices, 2);
		// Read before the delete; checking it again afterwards shows that the reloaded list did
		// not shift another notice's count onto the first row.
		String firstCount = (String) ((JSONObject) list.getAdapter().getItem(0)).get("comment_count");

		NoticeSubActivity sub = openDetail(notices, 2, "N0024");
		RoboMenu menu = optionsMenu(sub);
		assertNotNull(menu.findItem(MODIFY));
		sub.onOptionsItemSelected(menu.findItem(MODIFY));
		// Choosing modify finishes the detail and starts NoticeModifyActivity.
		assertTrue(sub.isFinishing());
		NoticeModifyActivity modify = (NoticeModifyActivity) Screens.startNext(sub);
		modify.findViewById(R.id.writeBtn).performClick();
		// Submitting without a loaded department list ends in this toast, and the notice is not
		// sent.
		assertEquals("업무목록이 없어서, 수정할 수 없습니다.", ShadowToast.getTextOfLatestToast());

		// A new detail is opened because the previous one finished when modify was chosen.
		sub = openDetail(notices, 2, "N0024");
		Intent started = sub.getIntent();
		sub.onOptionsItemSelected(optionsMenu(sub).findItem(DELETE));
		NoticeSubActivity deleting = sub;
		assertTrue(Screens.waitUntil(deleting::isFinishing));
		assertEquals(Activity.RESULT_OK, shadowOf(sub).getResultCode());
		assertNull(serverNotice("N0024"));
		// Handing RESULT_OK back to the tabs makes them reload, after which N0024 must be gone.
		shadowOf(notices).receiveResult(started, Activity.RESULT_OK, shadowOf(sub).getResultIntent());
		assertTrue(Screens.waitUntil(() -> rows(list) > 0 && row(list, "N0024") < 0));
		assertEquals(firstCount, ((JSONObject) list.getAdapter().getItem(0)).get("comment_count"));

		// N0014 does not belong to this teacher, so its detail offers no modify item.
		assertNull(optionsMenu(openDetail(notices, 2, "N0014")).findItem(MODIFY));
	}
}
