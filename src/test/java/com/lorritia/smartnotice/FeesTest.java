/*
 * Robolectric tests of the My screen's fees page and payment-history page against the local
 * TestServer, with PayHost's PostingWebView and UnrootedDevice shadows installed for every test.
 * Each test logs in through TestServer.login with a user type and profile and opens the My screen
 * the way the drawer does. Most then find a page's fragment by class and pick a learner and an
 * academy before reading the page. Loaded data is read only after Screens.waitUntil has polled for
 * it.
 */
package com.lorritia.smartnotice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.lorritia.smartnotice.PayHost.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.ToggleButton;

import com.lorritia.smartnotice.common.Global;
import com.lorritia.smartnotice.interfaces.IFNetworkHandle;
import com.lorritia.smartnotice.payment.PayWebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Fees (page 0 of the My screen) and payment history (page 1), as student and parent. */
@RunWith(AppTestRunner.class)
@Config(shadows = {PayHost.PostingWebView.class, PayHost.UnrootedDevice.class})
public class FeesTest {

    @Before
    public void setUp() {
        // Only starts the server; each test sets its own login with TestServer.login.
        TestServer.start();
    }

    /** The My screen as the drawer opens it: MyBridgeActivity checks the login (sn4001), then MyFragmentActivity. */
    static Activity openMy() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyBridgeActivity.class);
        intent.putExtra(Global.LEFT_MENU_INDEX, 0);
        Activity bridge = Robolectric.buildActivity(MyBridgeActivity.class, intent).setup().get();
        // Polls because the next screen starts after the login check, not during setup.
        assertTrue(Screens.waitUntil(() -> shadowOf(bridge).peekNextStartedActivity() != null));
        return Screens.startNext(bridge);
    }

    static View page(Activity my, Class<?> type) {
        // Searches only fragments the manager already holds; the first of the given class wins,
        // and finding none fails the test.
        for (Fragment f : ((MyFragmentActivity) my).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Chooses the learner and the academy in the two spinners, as the user does. */
    static void choose(View root, String name, int academy) {
        Spinner names = (Spinner) root.findViewById(R.id.spn_choose_name);
        assertTrue(Screens.waitUntil(() -> names.getCount() > 0));
        // The loop does not stop at a match, so the last item equal to the name is selected; with
        // no match the spinner keeps its current choice.
        for (int i = 0; i < names.getCount(); i++) {
            if (names.getItemAtPosition(i).equals(name)) {
                names.setSelection(i);
            }
        }
        Spinner jobs = (Spinner) root.findViewById(R.id.spn_choose_job);
        // Waits until the academy spinner has an item at that index, then selects it by position.
        assertTrue(Screens.waitUntil(() -> jobs.getCount() > academy));
        jobs.setSelection(academy);
    }

    @Test
    public void studentSeesUnpaidFeesAndCardPaymentIsNotPaid() throws Exception {
        TestServer.login(Global.AUTH_STU, Global.USER_TYPE_STU, "recipient_id", "", "name", "김민준", "tel_number", "010-1111-2222");
        Activity my = openMy();
        View fees = page(my, MyCoursePayFragment.class);
        choose(fees, "김민준", 1);
        assertTrue(Screens.waitUntil(() -> fees.findViewById(R.id.ll_job).getVisibility() == View.VISIBLE));
        String shown = Screens.describe(my);
        assertTrue(shown, shown.contains("고1 수학A반 6월") && shown.contains("수학I 개념서") && shown.contains("2025-06-01~2025-06-30"));
        // Amounts are shown with thousands separators and a won suffix, and points with a P
        // suffix.
        assertEquals("298,000원", text(fees, R.id.tv_all_payment_amount));
        assertEquals("6,100P", text(fees, R.id.tv_usable_point));

        // the virtual accounts: bank logo, name and number
        ((ToggleButton) fees.findViewById(R.id.btn_image_account)).performClick();
        View accounts = fees.findViewById(R.id.ll_account_list);
        assertTrue(Screens.describe(my).contains("123401-04-567890"));
        assertEquals("국민은행", text(accounts, R.id.tv_bank_nm));
        assertNotNull(((ImageView) accounts.findViewById(R.id.img_bank_logo)).getDrawable());

        // card payment through the web page: the stand-in answers not paid
        ((ToggleButton) fees.findViewById(R.id.btn_creditcard)).performClick();
        fees.findViewById(R.id.btn_payment).performClick();
        Intent payIntent = shadowOf(my).getNextStartedActivity();
        // The payment intent carries the learner's std_no, and the pay page is built from that
        // same intent.
        assertEquals("S24001", payIntent.getStringExtra("std_no"));
        Activity payPage = Robolectric.buildActivity(PayWebViewActivity.class, payIntent).setup().get();
        PayHost.pay(payPage);
        assertTrue(Screens.waitUntil(payPage::isFinishing));
        // Hands the pay page's result code and intent to the My screen by hand, as if the page had
        // returned to it.
        shadowOf(my).receiveResult(payIntent, shadowOf(payPage).getResultCode(), shadowOf(payPage).getResultIntent());
        assertEquals(View.VISIBLE, fees.findViewById(R.id.ll_payment_result_fail).getVisibility());
        assertEquals("오류코드 : 01", text(fees, R.id.tv_error_code));
        assertTrue(text(fees, R.id.tv_error_message).contains("결제되지 않았습니다"));
    }

    @Test
    public void withoutVirtualAccountsTheAcademyIsCalled() throws Exception {
        TestServer.login(Global.AUTH_STU, Global.USER_TYPE_STU, "recipient_id", "", "name", "이서연", "tel_number", "010-3333-4444");
        Activity my = openMy();
        View fees = page(my, MyCoursePayFragment.class);
        choose(fees, "이서연", 1);
        assertTrue(Screens.waitUntil(() -> fees.findViewById(R.id.ll_job).getVisibility() == View.VISIBLE));
        ((ToggleButton) fees.findViewById(R.id.btn_image_account)).performClick();
        // With no virtual account the page shows the academy's phone and a call button instead.
        assertEquals(View.VISIBLE, fees.findViewById(R.id.ll_no_account).getVisibility());
        assertEquals("0315550202", text(fees, R.id.tv_acad_tel_no));
        fees.findViewById(R.id.btn_acad_call).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitUntil(() -> true);
        Intent dial = shadowOf(my).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0315550202", dial.getDataString());
    }

    @Test
    public void pointPaymentShowsTheAmountLeftAndTheRefusal() throws Exception {
        TestServer.login(Global.AUTH_STU, Global.USER_TYPE_STU, "recipient_id", "", "name", "김민준", "tel_number", "010-1111-2222");
        Activity my = openMy();
        View fees = page(my, MyCoursePayFragment.class);
        choose(fees, "김민준", 1);
        assertTrue(Screens.waitUntil(() -> fees.findViewById(R.id.ll_job).getVisibility() == View.VISIBLE));
        ((ToggleButton) fees.findViewById(R.id.btn_use_point_pay)).performClick();
        ((EditText) fees.findViewById(R.id.edt_point)).setText("6100");
        // Using all 6,100 points lowers the total from 298,000 to 291,900 before the payment is
        // refused.
        fees.findViewById(R.id.btn_payment_point).performClick();
        assertEquals("291,900원", text(fees, R.id.tv_all_payment_amount));
        // String.valueOf turns a missing toast into "null", so contains never throws.
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), Screens.waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("결제되지 않았습니다")));
    }

    @Test
    public void retryAfterANetworkFailureReloadsTheLearnerList() throws Exception {
        TestServer.login(Global.AUTH_STU, Global.USER_TYPE_STU, "recipient_id", "", "name", "김민준", "tel_number", "010-1111-2222");
        MyFragmentActivity my = (MyFragmentActivity) openMy();
        // Kept so the finally block can restore the server address for the next fragment and for
        // later tests.
        String url = Global.SMART_NOTICE_URL;
        for (Fragment f : my.getSupportFragmentManager().getFragments()) {
            // Only the three pages with a learner spinner and networkConnect are exercised.
            if (!(f instanceof MyCoursePayFragment || f instanceof MyPaymentDetailFragment || f instanceof MyMobileRegisterFragment)) {
                continue;
            }
            Spinner names = (Spinner) f.getView().findViewById(R.id.spn_choose_name);
            assertTrue(Screens.waitUntil(() -> names.getCount() > 0));
            SpinnerAdapter before = names.getAdapter();
            try {
                // nothing listens there
                Global.SMART_NOTICE_URL = "http://127.0.0.1:9/smartnotice/";
                ((IFNetworkHandle) f).networkConnect();
                assertTrue(Screens.waitUntil(() -> NoticeSubActivityTest.shown(my, "network_fail_dialog")));
            } finally {
                // Restored before the retry so the second attempt reaches the test server.
                Global.SMART_NOTICE_URL = url;
            }
            DialogFragment retry = (DialogFragment) my.getSupportFragmentManager().findFragmentByTag("network_fail_dialog");
            ((AlertDialog) retry.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Pressing positive on the retry dialog has to load the spinner again with a new
            // adapter.
            assertTrue(f.getClass().getSimpleName(), Screens.waitUntil(() -> names.getAdapter() != before && names.getCount() > 0));
        }
    }

    @Test
    public void parentSeesAChildsPaymentHistoryForAPeriod() throws Exception {
        TestServer.login(Global.AUTH_PRNT, Global.USER_TYPE_PRNT, "recipient_id", "", "name", "김정호", "tel_number", "010-5555-6666");
        Activity my = openMy();
        View history = page(my, MyPaymentDetailFragment.class);
        choose(history, "김민준", 1);
        // The rows are taken as loaded once a payment date label appears.
        assertTrue(Screens.waitUntil(() -> Screens.describe(my).contains("결제일 :")));
        String shown = Screens.describe(my);
        assertTrue(shown, shown.contains("[수강료]") && shown.contains("고1 수학A반 5월") && shown.contains("280,000원"));
        // The default period leaves out January's entry, which appears only after a longer period
        // is chosen.
        assertTrue(shown, !shown.contains("고1 수학A반 1월"));

        history.findViewById(R.id.btn_my_query).performClick();
        AlertDialog period = ShadowAlertDialog.getLatestAlertDialog();
        // Item 2 of the period list is the six-month choice, as the button text checked next
        // confirms.
        shadowOf(period).clickOnItem(2);
        assertTrue(Screens.waitUntil(() -> Screens.describe(my).contains("고1 수학A반 1월")));
        assertEquals("6개월", ((Button) history.findViewById(R.id.btn_my_query)).getText().toString());
    }
}
