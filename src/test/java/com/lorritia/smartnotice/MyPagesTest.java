/*
 * Robolectric tests check the student and parent My pages, opened through the My gate on a given
 * page index: info, points, mobile card and coupons. Each page is compared with the test server's
 * data. page() finds the fragment of a type among the screen's fragments and returns its view,
 * text() reads a TextView under a parent, and idle advances the main looper. The my field holds
 * the screen the current test opened.
 */
package com.lorritia.smartnotice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The student's and parent's My pages: info, points, mobile card and coupons, reached through the My gate. */
@RunWith(AppTestRunner.class)
public class MyPagesTest {

	/**
	 * Set by each test, because tests open different members and pages.
	 */
	private MyFragmentActivity my;

	@Test
	public void infoShowsTheMemberAndDialsTheAcademy() throws Exception {
		// Index 5 is the last of the student's six pages, the info page.
		my = MyPages.open(MyPages.STUDENT, 5);
		View info = page(MyInfoFragment.class);
		assertTrue(Screens.waitUntil(() -> text(info, R.id.tv_info_name).equals("김민준")));
		assertEquals(6, pager().getAdapter().getCount());
		assertEquals(5, pager().getCurrentItem());
		assertEquals("휴대폰 번호 : 010-1111-2222", text(info, R.id.tv_info_phone_number));
		assertEquals("학생 번호 : S24001", text(info, R.id.tv_info_std_no));
		LinearLayout rows = info.findViewById(R.id.ll_query_list);
		assertEquals("강남본원 / 재원", text(rows.getChildAt(0), R.id.tv_title));
		assertEquals("분당캠퍼스 / 재원", text(rows.getChildAt(1), R.id.tv_title));

		rows.getChildAt(0).findViewById(R.id.btn_call).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The dial starts only after the confirm dialog's positive click is handled, so the looper
		// is advanced before the intent is read.
		idle();
		Intent dial = shadowOf(my).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The academy's number is dialed without separators.
		assertEquals("tel:0215550101", dial.getDataString());

		my.findViewById(R.id.btn_left_my).performClick();
		// The My button in the drawer moves the pager to its first page within the same activity.
		assertEquals(0, pager().getCurrentItem());
	}

	@Test
	public void parentInfoGroupsTheChildren() throws Exception {
		my = MyPages.open(MyPages.PARENT, 5);
		LinearLayout rows = page(MyInfoFragment.class).findViewById(R.id.ll_query_list);
		// Five rows: two child-name headers, plus two academy rows for one child and one for the
		// other.
		assertTrue(Screens.waitUntil(() -> rows.getChildCount() == 5));
		// each child's name, then its academies (children in the order the app's HashMap gives)
		int first = text(rows.getChildAt(0), R.id.tv_child_name).equals("김민준") ? 0 : 2;
		// If the first-named child is listed first, first is 0: its block is rows 0 to 2 and the
		// other child's name is at 2. Otherwise first is 2, and the other child's name is at 2 -
		// first = 0.
		assertEquals("김민준", text(rows.getChildAt(first), R.id.tv_child_name));
		assertEquals("강남본원 / 재원", text(rows.getChildAt(first + 1), R.id.tv_title));
		assertEquals("분당캠퍼스 / 재원", text(rows.getChildAt(first + 2), R.id.tv_title));
		assertEquals("김하은", text(rows.getChildAt(2 - first), R.id.tv_child_name));
	}

	@Test
	public void pointsShowTheTotalAndTheHistoryOfTheChosenTerm() throws Exception {
		my = MyPages.open(MyPages.STUDENT, 2);
		View points = page(MyPointFragment.class);
		Spinner student = points.findViewById(R.id.spn_child_select);
		// The student spinner is filled asynchronously with two entries; item 1 is then chosen.
		assertTrue(Screens.waitUntil(() -> student.getCount() == 2));
		Screens.select(student, 1);
		LinearLayout rows = points.findViewById(R.id.ll_query_list);
		// Three history rows come back for the default term.
		assertTrue(Screens.waitUntil(() -> rows.getChildCount() == 3));
		assertEquals("6,100P", text(points, R.id.tv_total_point));
		assertEquals("고1 수학A반 5월", text(rows.getChildAt(0), R.id.tv_my_point_class));

		points.findViewById(R.id.btn_my_query).performClick();
		// Item 2 of the term list picks a longer term. The button takes that term's label, and the
		// history grows to four rows.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
		assertTrue(Screens.waitUntil(() -> rows.getChildCount() == 4));
		assertEquals("6개월", text(points, R.id.btn_my_query));
	}

	@Test
	public void emptyPointHistoryIsSaid() throws Exception {
		// A student with no point records on the server.
		my = MyPages.open(new String[] {"S", "이서연", "010-3333-4444"}, 2);
		View points = page(MyPointFragment.class);
		Spinner student = points.findViewById(R.id.spn_child_select);
		assertTrue(Screens.waitUntil(() -> student.getCount() == 2));
		Screens.select(student, 1);
		// With an empty history the no-records text becomes visible, and the total reads 0P.
		assertTrue(Screens.waitUntil(() -> points.findViewById(R.id.tv_no_inqulry).getVisibility() == View.VISIBLE));
		assertEquals("0P", text(points, R.id.tv_total_point));
	}

	@Test
	public void mobileCardRowsOpenTheCard() throws Exception {
		my = MyPages.open(MyPages.STUDENT, 3);
		View cards = page(MyMobileRegisterFragment.class);
		Spinner academy = cards.findViewById(R.id.spn_choose_job);
		// Three academy entries are loaded before item 1 is chosen.
		assertTrue(Screens.waitUntil(() -> academy.getCount() == 3));
		Screens.select(academy, 1);
		LinearLayout rows = cards.findViewById(R.id.ll_query_list);
		assertTrue(Screens.waitUntil(() -> rows.getChildCount() == 2));
		assertEquals("미납", text(rows.getChildAt(0), R.id.tv_is_payment));
		// The first card row shows its unpaid label; the second row hides the label.
		assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.tv_is_payment).getVisibility());

		rows.getChildAt(1).performClick();
		// Tapping a row starts the card screen, which Screens.startNext builds from the pending
		// intent.
		Activity card = Screens.startNext(my);
		assertTrue(Screens.waitUntil(() -> text(card.getWindow().getDecorView(), R.id.tv_std_no).equals("S24001")));
		View shown = card.getWindow().getDecorView();
		assertEquals("2025-05", text(shown, R.id.tv_tlsn_yymm));
		assertEquals("김민준", text(shown, R.id.tv_std_name));
		assertEquals("고1 수학A반", text(shown, R.id.tv_goods_name));
		// The card background image must have a drawable set.
		assertNotNull(((ImageView) shown.findViewById(R.id.img_register_bg)).getDrawable());
	}

	@Test
	public void couponsOpenTheViewerWithTheNumber() throws Exception {
		my = MyPages.open(MyPages.STUDENT, 4);
		ListView list = page(MyCouponFragment.class).findViewById(R.id.lv_coupon_list);
		// The adapter is null until the coupons load, so it is checked first to avoid a
		// NullPointerException.
		assertTrue(Screens.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
		// Clicking the first coupon starts the viewer, which shows that coupon's number.
		shadowOf(list).performItemClick(0);
		Activity viewer = Screens.startNext(my);
		assertEquals(MyCouponViewer.class, viewer.getClass());
		assertEquals("NO.TG250001", text(viewer.getWindow().getDecorView(), R.id.tv_coupon_id));
	}

	private ViewPager pager() {
		return my.findViewById(R.id.pager);
	}

	private View page(Class<? extends Fragment> type) {
		// The first fragment of the requested type wins.
		for (Fragment f : my.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return f.getView();
			}
		}
		// Failing with the page's type name shows which page was missing from the pager.
		throw new AssertionError("no page " + type.getSimpleName());
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static void idle() {
		// Only tasks due within the next 200 ms of the paused main looper run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}
}
