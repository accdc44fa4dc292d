/*
 * Robolectric tests cover the teacher's attendance page. They check the chain of date, period,
 * schedule and department choices, saving and resetting marks against the test server, the parent
 * contact dialog, and the prompt about unsaved marks. Before each test the My screen is opened as
 * a teacher on page 0, and the first item of the period list is picked, so every test starts on
 * the same three-student class. The private helpers read the list, where each student takes two
 * children. idle advances the main looper 200 ms after a click so that posted work runs.
 */
package com.lorritia.smartnotice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.simple.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;

/** The teacher's attendance page (MyAttendFragment), the first page of the My screen for a teacher. */
@RunWith(AppTestRunner.class)
public class MyAttendTest {

	/**
	 * Set before each test and shared by every helper.
	 */
	private MyFragmentActivity my;
	/**
	 * Root view of the attendance fragment; all view lookups in the helpers start here.
	 */
	private View page;

	@Before
	public void openAttendance() throws Exception {
		my = MyPages.open(MyPages.TEACHER, 0);
		// get() on the Optional throws if no MyAttendFragment is attached, which fails setup
		// before any test runs.
		page = my.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MyAttendFragment).findFirst().get().getView();
		// The first load must produce rows before the period list is opened, or the dialog may
		// hold no periods.
		assertTrue(Screens.waitUntil(() -> rows() > 0));
		// the period shown first depends on the time of day: pick the first period from the period list
		click(R.id.ll_center_class);
		// Picking item 0 fixes the period, whatever period the time of day chose first.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		assertTrue(Screens.waitUntil(() -> text(R.id.tv_class_name).equals("1교시 고1 수학A반") && rows() == 3));
	}

	@Test
	public void chainFollowsDatePeriodScheduleAndDepartment() throws Exception {
		// For a teacher the pager holds three pages.
		assertEquals(3, ((ViewPager) my.findViewById(R.id.pager)).getAdapter().getCount());
		assertEquals("수학과", selected(R.id.spn_choose_job));
		assertEquals("고등 수학 정규", selected(R.id.spn_choose_schedule));
		assertEquals("고1 수학A반", text(R.id.tv_grade_name));
		assertEquals("본관 101호", text(R.id.tv_place_name));
		assertEquals("김민준", rowText(0, R.id.tv_name));
		assertEquals("01012340001", rowText(1, R.id.tv_phone_number));

		// The arrows step through the periods, and each step reloads the list, here to a
		// one-student class.
		click(R.id.btn_right_arrow);
		assertTrue(Screens.waitUntil(() -> text(R.id.tv_class_name).equals("2교시 고1 수학B반") && rows() == 1));
		assertEquals("윤서준", rowText(0, R.id.tv_name));
		click(R.id.btn_left_arrow);
		assertTrue(Screens.waitUntil(() -> text(R.id.tv_class_name).equals("1교시 고1 수학A반") && rows() == 3));

		// The list is rebuilt with new views on every reload. Keeping this row lets an identity
		// check prove a reload, even though the row count stays at 3.
		View today = row(0);
		click(R.id.btn_select_date);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar day = Calendar.getInstance();
		// Calendar carries the day over month and year ends; for example, the last day of a month
		// plus one becomes day 1 of the next month.
		day.add(Calendar.DAY_OF_MONTH, 1);
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Calendar.MONTH is zero-based, hence the +1; June is 5 and prints as 6월. startsWith
		// allows more text after the date in the spinner's label.
		assertTrue(Screens.waitUntil(() -> selected(R.id.spn_select_date).startsWith(day.get(Calendar.YEAR) + "년 " + (day.get(Calendar.MONTH) + 1) + "월 " + day.get(Calendar.DAY_OF_MONTH) + "일")));
		assertTrue(Screens.waitUntil(() -> rows() == 3 && row(0) != today));

		((Spinner) page.findViewById(R.id.spn_choose_schedule)).setSelection(2);
		// Choosing the third schedule loads that schedule's first period, which has a single
		// student.
		assertTrue(Screens.waitUntil(() -> text(R.id.tv_class_name).equals("1교시 주말 수학특강") && rows() == 1));

		((Spinner) page.findViewById(R.id.spn_choose_job)).setSelection(2);
		// Changing the department also replaces the schedule list, so the schedule, grade and
		// students follow the new department's first schedule.
		assertTrue(Screens.waitUntil(() -> selected(R.id.spn_choose_schedule).equals("중등 영어 정규") && text(R.id.tv_grade_name).equals("중2 영어반") && rows() == 1));
		assertEquals("김하은", rowText(0, R.id.tv_name));
	}

	@Test
	public void marksAreSavedShownOnReloadAndReset() throws Exception {
		// Saving before any student is marked is refused with a toast, and nothing is sent.
		click(R.id.btn_attd_save);
		assertEquals(my.getString(R.string.my_attend_no_check_student), ShadowToast.getTextOfLatestToast());

		((CompoundButton) page.findViewById(R.id.chk_all_attend)).setChecked(true);
		// Every student is first marked by the check-all box. Then the third row's status spinner
		// is moved to item 2, and idle lets the selection callback run before the detail spinner
		// changes.
		row(2).<Spinner>findViewById(R.id.tv_is_attend).setSelection(2);
		idle();
		// The detail spinner is set after the status, and its callback also runs on idle before
		// the next step.
		row(2).<Spinner>findViewById(R.id.tv_detail_input).setSelection(1);
		idle();

		row(0).findViewById(R.id.tv_reason).performClick();
		AlertDialog editor = (AlertDialog) ShadowDialog.getLatestDialog();
		EditText reason = editor.findViewById(R.id.edt_reason_text);
		// The reason editor opens already holding a sentence made from the student's name and the
		// current status.
		assertTrue(reason.getText().toString().endsWith("김민준학생이 출석하였습니다."));
		// The init button clears the text, so the next modify press finds it empty and is refused
		// with a toast.
		editor.findViewById(R.id.btn_init).performClick();
		editor.findViewById(R.id.btn_modify).performClick();
		assertEquals(my.getString(R.string.my_attend_reason_require_msg), ShadowToast.getTextOfLatestToast());
		reason.setText("수업 시작 직후 도착");
		editor.findViewById(R.id.btn_modify).performClick();
		// Once a reason is stored, the row's reason link reads 수정 rather than 입력.
		assertEquals("수정", rowText(0, R.id.tv_reason));

		View before = row(0);
		click(R.id.btn_attd_save);
		assertTrue(Screens.waitUntil(() -> "저장 하였습니다.".equals(ShadowToast.getTextOfLatestToast())));
		// The save is followed by a reload that rebuilds the rows; the new row identity and the
		// restored detail value show the reload has finished.
		assertTrue(Screens.waitUntil(() -> rows() == 3 && row(0) != before && selectedIn(row(2), R.id.tv_detail_input).equals("가사")));
		assertEquals("출석", selectedIn(row(0), R.id.tv_is_attend));
		assertEquals("수정", rowText(0, R.id.tv_reason));
		assertEquals("결석", selectedIn(row(2), R.id.tv_is_attend));
		assertEquals("가사", selectedIn(row(2), R.id.tv_detail_input));
		assertEquals("입력", rowText(2, R.id.tv_reason));
		// The server's stored record is found by student number, and its codes must match what the
		// app sent for the third row.
		JSONObject mark = (JSONObject) TestServer.serverList("attendance").stream()
				.filter(m -> ((JSONObject) m).get("std_no").equals("S24005")).findFirst().get();
		assertEquals("02", mark.get("attend_absn_div_cd"));
		assertEquals("02", mark.get("attend_absn_detail_div_cd"));
		assertEquals("1", mark.get("lttm_cd"));

		View saved = row(0);
		// Reset deletes the class's marks on the server and reloads the rows, which then show the
		// placeholder status again.
		click(R.id.btn_attd_init);
		assertTrue(Screens.waitUntil(() -> "초기화 하였습니다.".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(Screens.waitUntil(() -> rows() == 3 && row(0) != saved && selectedIn(row(2), R.id.tv_is_attend).equals("선택")));
		// The server's attendance list must be empty after the reset.
		assertTrue(TestServer.serverList("attendance").isEmpty());
	}

	@Test
	public void parentIsContactedAndUnsavedMarksAreAskedAbout() throws Exception {
		((CompoundButton) page.findViewById(R.id.chk_all_attend)).setChecked(true);
		idle();

		// Tapping a student's phone number opens the contact dialog, which shows the parent's name
		// and number.
		row(0).findViewById(R.id.tv_phone_number).performClick();
		AlertDialog contact = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("김민준 01055556666", ((TextView) contact.findViewById(R.id.tv_p_number)).getText().toString());
		// The count taken before sending makes the new message the element at index sent.
		int sent = TestServer.serverList("sms").size();
		contact.findViewById(R.id.btn_send_sms).performClick();
		assertTrue(Screens.waitUntil(() -> "전송 하였습니다.".equals(ShadowToast.getTextOfLatestToast())));
		JSONObject sms = (JSONObject) TestServer.serverList("sms").get(sent);
		assertEquals("01055556666", sms.get("to"));
		// The SMS text joins grade, class title and the status sentence with newlines.
		assertEquals("고1 수학A반\n1교시 고1 수학A반\n김민준학생이 출석하였습니다.", sms.get("message"));

		contact.findViewById(R.id.btn_send_kakao).performClick();
		// Each contact button starts an intent: a share to a fixed chat app package, then a dial
		// with a tel: URI.
		Intent kakao = shadowOf(my).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, kakao.getAction());
		assertEquals("com.kakao.talk", kakao.getPackage());
		assertEquals("김민준님 출석하였습니다.", kakao.getStringExtra(Intent.EXTRA_TEXT));
		contact.findViewById(R.id.btn_send_tel).performClick();
		Intent dial = shadowOf(my).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:01055556666", dial.getDataString());
		contact.findViewById(R.id.btn_close).performClick();
		// marked absent, the chat text names that status
		row(0).<Spinner>findViewById(R.id.tv_is_attend).setSelection(2);
		idle();
		row(0).findViewById(R.id.tv_phone_number).performClick();
		contact = (AlertDialog) ShadowDialog.getLatestDialog();
		contact.findViewById(R.id.btn_send_kakao).performClick();
		assertEquals("김민준님 결석하였습니다.", shadowOf(my).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
		contact.findViewById(R.id.btn_close).performClick();

		click(R.id.btn_right_arrow);
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		// Leaving the period while marks are unsaved raises this question first.
		assertEquals(my.getString(R.string.my_attend_not_save_notice), shadowOf(ask).getMessage().toString());
		// The positive button keeps the page on the first period, as the class title below shows.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("1교시 고1 수학A반", text(R.id.tv_class_name));

		my.onBackPressed();
		ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(my.getString(R.string.my_attend_not_save_notice), shadowOf(ask).getMessage().toString());
		// On back press, the negative button lets the screen finish without saving.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(my.isFinishing());
	}

	private int rows() {
		// Each student adds two children to the list, so the row count is half the child count;
		// for example, 6 children give 3 rows.
		return ((LinearLayout) page.findViewById(R.id.ll_attend_list)).getChildCount() / 2;
	}

	private View row(int i) {
		// Row i is child 2*i, the first of its pair.
		return ((LinearLayout) page.findViewById(R.id.ll_attend_list)).getChildAt(2 * i);
	}

	private String rowText(int i, int id) {
		return ((TextView) row(i).findViewById(id)).getText().toString();
	}

	private String text(int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	private String selected(int id) {
		return selectedIn(page, id);
	}

	private static String selectedIn(View parent, int id) {
		View shown = ((Spinner) parent.findViewById(id)).getSelectedView();
		// A spinner's selected view is either a TextView itself or a layout holding
		// android.R.id.text1. With nothing selected it is null and reads as "".
		return shown instanceof TextView ? ((TextView) shown).getText().toString()
				: shown == null ? "" : ((TextView) shown.findViewById(android.R.id.text1)).getText().toString();
	}

	private void click(int id) {
		page.findViewById(id).performClick();
		idle();
	}

	private static void idle() {
		// Only tasks due within the next 200 ms of the paused main looper run; later ones stay
		// queued.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}
}
