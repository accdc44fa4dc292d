/*
 * Drives RegisterFragmentActivity against TestServer. On page 0 the test searches academies, opens
 * a course guide and the application popup, checks form validation, chooses a class and pays. On
 * page 1 it looks up an application by name, phone and e-mail, then cancels it with an SMS code.
 * The static helpers are steps shared by both tests: type, select and click act on views by id,
 * and waitToast polls the latest toast. pay plays the host's part for the payment page. It builds
 * that page, lets PayHost complete it, and feeds the page's result back into the popup through
 * receiveResult. The Config installs PayHost's shadow classes. Results are checked both on screen
 * and in the server's recorded lists.
 */
package com.lorritia.smartnotice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.lorritia.smartnotice.PayHost.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorritia.smartnotice.common.Global;
import com.lorritia.smartnotice.payment.RegisterCourseInquiryActivity;
import com.lorritia.smartnotice.payment.RegisterFragmentActivity;
import com.lorritia.smartnotice.payment.RequestCoursePayWebViewActivity;

import org.json.simple.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Random;

/** Course registration (page 0 of the register screen) with payment through the web page, and my applications (page 1). */
@RunWith(AppTestRunner.class)
@Config(shadows = {PayHost.PostingWebView.class, PayHost.UnrootedDevice.class})
public class RegisterCourseTest {

    @Before
    public void setUp() {
        // Only the first call starts a server. Every test in the run shares it and its accumulated
        // data.
        TestServer.start();
    }

    // page is the ViewPager index sent as LEFT_MENU_INDEX: 0 is registration and 1 is my
    // applications.
    static Activity openRegister(int page) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterFragmentActivity.class);
        intent.putExtra(Global.LEFT_MENU_INDEX, page);
        return Robolectric.buildActivity(RegisterFragmentActivity.class, intent).setup().get();
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    static void select(View root, int id, int position) {
        ((Spinner) root.findViewById(id)).setSelection(position);
        // Idles the looper once so the spinner's selection listener has run before the next step.
        Screens.waitUntil(() -> true);
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    // On failure the message shows the toast that actually appeared.
    static void waitToast(String text) {
        assertTrue(ShadowToast.getTextOfLatestToast() + " instead of " + text,
                Screens.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast())));
    }

    static View child(ExpandableListView list, int group, int child) {
        // Asks the adapter for a new row instead of searching the laid-out list, so the group does
        // not have to be expanded or on screen.
        return list.getExpandableListAdapter().getChildView(group, child, false, null, list);
    }

    /** The inquiry page, once its e-mail domains are loaded, filled in for 이서연. */
    static void fillInquiry(View root) {
        Spinner domains = (Spinner) root.findViewById(R.id.spn_select_email);
        // The domain spinner fills in the background. Five entries mean the load finished, so
        // later selections hit real items.
        assertTrue(Screens.waitUntil(() -> domains.getCount() == 5));
        type(root, R.id.edt_user_name, "이서연");
        select(root, R.id.spn_first_number, 1);
        type(root, R.id.edt_middle_number, "3333");
        type(root, R.id.edt_end_number, "4444");
        type(root, R.id.edt_email, "seoyeon");
        select(root, R.id.spn_select_email, 3);
    }

    /** Step 1 done: step 2 shows the classes; the full one has no toggle, the first one is chosen, then step 3. */
    static void chooseClass(Activity popup) {
        ExpandableListView classes = (ExpandableListView) popup.findViewById(R.id.expListView_class_list);
        // Remembers the current adapter so the wait accepts only a newly set one. chooseClass runs
        // twice in one test, and the first run's adapter would otherwise satisfy the wait.
        Object before = classes.getExpandableListAdapter();
        click(popup.getWindow().getDecorView(), R.id.btn_1step_next);
        assertTrue(Screens.waitUntil(() -> classes.getExpandableListAdapter() != null && classes.getExpandableListAdapter() != before));
        // Child 1 of group 0 is a full class: its status image is visible and its checkbox is
        // gone, so it cannot be picked.
        View full = child(classes, 0, 1);
        assertEquals("월수금 19시반", text(full, R.id.tv_class_name));
        assertEquals(View.VISIBLE, full.findViewById(R.id.img_course_status).getVisibility());
        assertEquals(View.GONE, full.findViewById(R.id.chk_course_select).getVisibility());
        // Picks child 0, the class that gives the 150,000원 total at step 3.
        child(classes, 0, 0).findViewById(R.id.chk_course_select).performClick();
        click(popup.getWindow().getDecorView(), R.id.btn_2step_next);
        assertEquals("150,000원", text(popup.getWindow().getDecorView(), R.id.tv_3step_total_amount));
    }

    /** The payment page of the chosen method: the host runs it and hands its result back to the popup. */
    static void pay(Activity popup, int button) throws Exception {
        click(popup.getWindow().getDecorView(), button);
        // The payment button starts the payment page for a result. The recorded intent is both
        // used to build the page and passed to receiveResult, which matches it to the pending
        // request.
        Intent intent = shadowOf(popup).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(RequestCoursePayWebViewActivity.class, intent).setup().get();
        PayHost.pay(page);
        // The page finishes only after PayHost completes it. Its result code and intent are read
        // only after that.
        assertTrue(Screens.waitUntil(page::isFinishing));
        shadowOf(popup).receiveResult(intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
    }

    @Test
    public void registerForAClassByVirtualAccountAfterACardIsNotPaid() throws Exception {
        Activity register = openRegister(0);
        View root = register.getWindow().getDecorView();
        Spinner areas = (Spinner) root.findViewById(R.id.spn_area);
        ExpandableListView academies = (ExpandableListView) root.findViewById(R.id.expListView_academy_list);
        // Four areas plus an adapter mean the first load of areas and academies is done.
        assertTrue(Screens.waitUntil(() -> areas.getCount() == 4 && academies.getExpandableListAdapter() != null));
        select(root, R.id.spn_area, 1);
        type(root, R.id.edt_academy_name, "강남");
        click(root, R.id.btn_search);
        assertTrue(Screens.waitUntil(() -> academies.getExpandableListAdapter().getGroupCount() == 1));
        assertEquals("[서울] 강남본원 (2)", academies.getExpandableListAdapter().getGroup(0).toString());
        View course = child(academies, 0, 0);
        assertEquals("여름방학 고등 수학 특강", text(course, R.id.tv_course_name));
        // The course click records the guide activity, which startNext then builds.
        course.performClick();

        // the course guide, then the application form
        Activity info = Screens.startNext(register);
        assertTrue(Screens.waitUntil(() -> Screens.describe(info).contains("수학I 개념 완성")));
        click(info.getWindow().getDecorView(), R.id.btn_register_course_request);
        Activity popup = Screens.startNext(info);
        View form = popup.getWindow().getDecorView();
        Spinner domains = (Spinner) form.findViewById(R.id.spn_select_email);
        assertTrue(Screens.waitUntil(() -> domains.getCount() == 5));

        click(form, R.id.btn_1step_next);
        // An empty form fails on the student name first.
        waitToast("학생이름을 입력해주세요.");
        // A random middle number from 1000 to 9999 marks this application so it can be picked out
        // from the other applications the shared server holds.
        String middle = String.valueOf(1000 + new Random().nextInt(9000));
        type(form, R.id.edt_student_name, "정수아");
        select(form, R.id.edt_first_number, 1);
        type(form, R.id.edt_middle_number, middle);
        type(form, R.id.edt_end_number, "7777");
        select(form, R.id.spn_select_grade, 4);
        // Selecting grade position 4 is followed by the school search dialog, taken here as the
        // latest AlertDialog.
        AlertDialog schools = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) schools.findViewById(R.id.edt_school_name)).setText("서울고");
        schools.findViewById(R.id.btn_school_search).performClick();
        ListView found = (ListView) schools.findViewById(R.id.lv_school_list);
        assertTrue(Screens.waitUntil(() -> found.getAdapter() != null && found.getCount() == 1));
        // Clicking the single result writes the full school name into the form.
        found.performItemClick(null, 0, 0);
        assertEquals("서울고등학교", text(form, R.id.edt_school_name));
        type(form, R.id.edt_email, "sua");
        select(form, R.id.spn_select_email, 4);
        // Domain position 4, the last of the five, reveals the free-text domain field, which must
        // then be filled.
        assertEquals(View.VISIBLE, form.findViewById(R.id.edt_email_self_input).getVisibility());
        type(form, R.id.edt_email_self_input, "mail.kr");
        type(form, R.id.edt_parent_name, "정우성");
        select(form, R.id.edt_p_first_number, 1);
        type(form, R.id.edt_p_middle_number, "5555");
        type(form, R.id.edt_p_end_number, "8888");
        select(form, R.id.spn_p_refund_bank, 1);
        type(form, R.id.edt_p_refund_owner_name, "정우성");
        type(form, R.id.edt_p_refund_account_number, "12345678901");
        select(form, R.id.spn_p_tex_select, 1);
        click(form, R.id.btn_1step_next);
        // Every field is filled except consent, so validation now stops at the consent check.
        waitToast("개인정보 동의 체크를 해주세요.");
        ((CheckBox) form.findViewById(R.id.chk_personal_info_agree)).setChecked(true);
        chooseClass(popup);

        // a card: the stand-in answers not paid, and nothing is recorded
        pay(popup, R.id.btn_creditcard);
        // The unpaid card shows the failure panel. Confirming it lets step 1 run again through
        // chooseClass.
        assertEquals(View.VISIBLE, form.findViewById(R.id.ll_result_fail).getVisibility());
        assertTrue(text(form, R.id.tv_fail_error_detail).contains("결제되지 않았습니다"));
        click(form, R.id.btn_register_result_fail_confirm);
        chooseClass(popup);

        // a virtual account: an account to pay into by a deadline; the application is recorded unpaid
        pay(popup, R.id.btn_virtual_account);
        assertEquals(View.VISIBLE, form.findViewById(R.id.ll_virtual_account).getVisibility());
        assertEquals("국민은행(주택은행)", text(form, R.id.tv_vbank_name));
        assertEquals("강남본원", text(form, R.id.tv_vbank_account_owner));
        assertEquals("결제자", ((TextView) ((ViewGroup) form.findViewById(R.id.tv_vbank_user_name).getParent()).getChildAt(0)).getText().toString());
        assertEquals("정우성", text(form, R.id.tv_vbank_user_name));
        assertNotNull(((ImageView) form.findViewById(R.id.img_vbank_logo)).getDrawable());
        assertTrue(text(form, R.id.tv_vbank_end_date).endsWith("일까지\n미 입금 시 자동취소 됩니다."));
        JSONObject app = null;
        // Finds the application by the random middle number. The inner assertion fails if two
        // records share it. If none matches, app stays null and the next line fails.
        for (Object a : TestServer.serverList("applications")) {
            if (middle.equals(((JSONObject) a).get("appl_ctel_no2"))) {
                assertTrue("recorded twice", app == null);
                app = (JSONObject) a;
            }
        }
        assertEquals("정수아", app.get("nm"));
        assertEquals("mail.kr", app.get("appl_email_domain_dir"));
        assertEquals("SP2501A1", app.get("class_cd"));
        assertEquals("1", app.get("regi_sts"));
        // The request number on screen must equal the server's record.
        assertEquals(app.get("request_no"), text(form, R.id.tv_vbank_req_number));

        click(form, R.id.btn_register_account_confirm);
        assertTrue(popup.isFinishing());
        // Confirming closes the popup, and the register screen moves to page 1. mViewPager is read
        // as a static field.
        assertEquals(1, RegisterFragmentActivity.mViewPager.getCurrentItem());
    }

    @Test
    public void myApplicationIsCancelledWithTheNumberSentForIt() throws Exception {
        Activity register = openRegister(1);
        View root = register.getWindow().getDecorView();
        fillInquiry(root);
        // The lookup uses the details from fillInquiry and should find exactly one application.
        click(root, R.id.btn_auth_confirm);
        ListView list = (ListView) root.findViewById(R.id.lv_query_list);
        assertTrue(Screens.waitUntil(() -> list.getAdapter() != null && list.getCount() == 1));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("일산캠퍼스 논술 특강", text(row, R.id.tv_reg_result_title));
        row.performClick();

        // The row click starts the detail for a result. Its intent is kept so receiveResult can
        // answer it later.
        Intent intent = shadowOf(register).getNextStartedActivity();
        Activity detail = Robolectric.buildActivity(RegisterCourseInquiryActivity.class, intent).setup().get();
        View shown = detail.getWindow().getDecorView();
        // Waits until the detail has loaded its virtual account before checking the request
        // number.
        assertTrue(Screens.waitUntil(() -> text(shown, R.id.tv_vbank_account_number).contains("40401234567890")));
        assertEquals("RQ25060003", text(shown, R.id.tv_req_number));
        click(shown, R.id.btn_register_cancel);
        AlertDialog verify = ShadowAlertDialog.getLatestAlertDialog();
        verify.findViewById(R.id.btn_dlg_get_auth_no).performClick();
        waitToast("인증번호가 발송되었습니다.");
        // Asking for a code makes the server record an SMS. The last entry holds the code just
        // sent.
        List<?> sms = TestServer.serverList("sms");
        String number = (String) ((JSONObject) sms.get(sms.size() - 1)).get("certify_no");

        ((EditText) verify.findViewById(R.id.edt_auth_no)).setText(number.equals("000000") ? "111111" : "000000");
        verify.findViewById(R.id.btn_vali_confirm).performClick();
        waitToast("인증번호가 일치하지 않습니다.");
        ((EditText) verify.findViewById(R.id.edt_auth_no)).setText(number);
        verify.findViewById(R.id.btn_vali_confirm).performClick();
        // The right code cancels the application and finishes the detail screen.
        assertTrue(Screens.waitUntil(detail::isFinishing));

        // Handing back the detail's result must refresh page 1. With its one application
        // cancelled, the empty-list message shows.
        shadowOf(register).receiveResult(intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        TextView none = (TextView) root.findViewById(R.id.tv_no_inqulry);
        assertTrue("the list is not refreshed", Screens.waitUntil(() -> none.getVisibility() == View.VISIBLE));
    }
}
