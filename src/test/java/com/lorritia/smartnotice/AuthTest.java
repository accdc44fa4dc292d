/*
 * Robolectric tests that drive the login screens against the local TestServer and read results
 * from the views, toasts, dialogs, started intents and stored preferences. setUp starts the
 * server, grants the phone-state permission, wipes the preferences and sets a default SIM, so each
 * test begins logged out on a phone with a carrier and a number. Tests that need another phone
 * call device again before opening a screen. The helpers chain screens by clicking a view, running
 * queued work and then starting whatever was launched.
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
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorritia.smartnotice.auth.AuthAgreeActivity;
import com.lorritia.smartnotice.auth.AuthCompleteActivity;
import com.lorritia.smartnotice.auth.AuthDialogActivity;
import com.lorritia.smartnotice.common.Global;
import com.lorritia.smartnotice.util.PrefUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 5: the auth question, login by name + phone and by teacher account, silent re-login at start, the My gate. */
@RunWith(AppTestRunner.class)
public class AuthTest {

    private Context app;
    /**
     * Used to check, and in some tests to seed, the stored login state; tearDown clears its
     * preferences directly.
     */
    private PrefUtil pref;

    @Before
    public void setUp() {
        TestServer.start();
        app = RuntimeEnvironment.getApplication();
        // Granted so that the screens under test are allowed to read the SIM line number set by
        // device().
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        pref = PrefUtil.getInstance(app);
        // Clears anything an earlier test left, the same way the cleanup after each test does.
        tearDown();
        // Default SIM for every test: a carrier and a line in +82 form, which the student test
        // expects to see as 01011112222.
        device("SKTelecom", "+821011112222");
    }

    /** PrefUtil keeps one SharedPreferences for the whole run: leave no login to other tests. */
    @After
    public void tearDown() {
        pref._sharedPref.edit().clear().commit();
    }

    /** The host's SIM: carrier name and line number. */
    private void device(String carrier, String line) {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setNetworkOperatorName(carrier);
        shadowOf(telephony).setLine1Number(line);
    }

    /** Waits for the activity to start another one and starts it. */
    private static Activity next(Activity from) throws Exception {
        // Fails and names the source screen if nothing has been started when Screens.waitUntil
        // gives up.
        assertTrue("nothing started by " + from, Screens.waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null));
        return Screens.startNext(from);
    }

    private static Activity click(Activity screen, int id) throws Exception {
        screen.findViewById(id).performClick();
        // Runs queued main-thread work so that a launch posted by the click is recorded before
        // Screens.startNext looks for it; tests expect null when the click only closes the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return Screens.startNext(screen);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** From the agreement screen to the login screen of the chosen row. */
    private Activity loginScreen(int row) throws Exception {
        Activity agree = Robolectric.buildActivity(AuthAgreeActivity.class).setup().get();
        // The first click accepts the terms, and the second picks the account row on the selection
        // screen.
        return click(click(agree, R.id.btn_agree), row);
    }

    /** Types the name, presses the button and opens the result screen. */
    private Activity logIn(Activity phone, String name) throws Exception {
        ((EditText) phone.findViewById(R.id.edt_name)).setText(name);
        phone.findViewById(R.id.btn_agree).performClick();
        // Goes through next(), which polls, instead of idling once as click() does, so a screen
        // started some time after the click is still found.
        return next(phone);
    }

    private static boolean toastShown(String message) {
        // Polls until the latest toast equals the message, so a toast that appears some time after
        // the action still counts.
        return Screens.waitUntil(() -> message.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void studentLogsInFromTheAuthQuestionAndTheHomeListReloads() throws Exception {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        ListView list = home.get().findViewById(R.id.animListView);
        assertTrue(Screens.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1));
        // With nobody logged in, the first screen home starts is expected to be the auth question.
        Activity question = Screens.startNext(home.get());
        assertTrue(question instanceof AuthDialogActivity);
        // Pausing home here lets the later resume stand for coming back to it after the login.
        home.pause();

        Activity agree = click(question, R.id.btn_auth_now);
        assertTrue(question.isFinishing());
        Activity select = click(agree, R.id.btn_agree);
        Activity phone = click(select, R.id.rl_student);
        // The +82 line from setUp is shown in local form with a leading 0.
        assertEquals("01011112222", text(phone, R.id.tv_user_phone_number));
        Activity done = logIn(phone, "김민준");

        assertTrue(done instanceof AuthCompleteActivity);
        String shown = Screens.describe(done);
        assertTrue(shown, shown.contains("김민준님, 인증이 완료되었습니다.") && shown.contains("수강 학원")
                && shown.contains("강남본원 / 재원") && shown.contains("분당캠퍼스 / 재원"));
        assertEquals("Y", pref.getStringPref(Global.IS_AUTH));
        // Two academies are stored as the first one's name followed by [+1] for the rest.
        assertEquals("강남본원[+1]", pref.getStringPref(Global.USER_JOB));
        assertFalse(pref.getStringPref(Global.RECIPIENT_ID).isEmpty() || pref.getStringPref(Global.LOGIN_TOKE).isEmpty());

        ((LinearLayout) done.findViewById(R.id.ll_content)).getChildAt(0).findViewById(R.id.btn_call).performClick();
        AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("전화를 거시겠습니까?", shadowOf(call).getTitle().toString());
        // Confirming the call dialog starts a dial intent with the academy's number; it does not
        // place the call.
        call.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent dial = shadowOf(done).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0215550101", dial.getDataString());

        done.findViewById(R.id.btn_agree).performClick();
        // The finish button on the result screen closes the whole chain of auth screens, not only
        // itself.
        assertTrue(done.isFinishing() && agree.isFinishing() && select.isFinishing() && phone.isFinishing());

        ListAdapter before = list.getAdapter();
        home.resume();
        // The reload is detected by home setting a new adapter, not by refilling the old one.
        assertTrue("home list not reloaded", Screens.waitUntil(() -> list.getAdapter() != before && list.getAdapter().getCount() > 1));
        assertEquals("", pref.getStringPref(Global.USER_AUTH_COMPLETE));
        assertEquals("김민준", text(home.get(), R.id.tv_user_name));
    }

    @Test
    public void authQuestionLaterNeverAndADeviceWithoutCarrier() throws Exception {
        Activity question = Robolectric.buildActivity(AuthDialogActivity.class).setup().get();
        // Back is ignored on the question, which closes only through its buttons.
        question.onBackPressed();
        assertFalse(question.isFinishing());
        // Later closes the question and starts nothing, so click() returns null.
        assertNull(click(question, R.id.btn_auth_later));
        assertTrue(question.isFinishing());

        question = Robolectric.buildActivity(AuthDialogActivity.class).setup().get();
        assertNull(click(question, R.id.tv_never_see));
        assertTrue(question.isFinishing());
        // Never-see-again stores IS_AUTH_NOTICE as false, and after that home starts no question.
        assertFalse(pref.getBoolPref(Global.IS_AUTH_NOTICE));
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = home.findViewById(R.id.animListView);
        assertTrue(Screens.waitUntil(() -> list.getAdapter() != null));
        assertNull(shadowOf(home).getNextStartedActivity());

        // With no carrier and no number, the agreement screen shows a refusal dialog at once, and
        // its OK button finishes the screen.
        device("", "");
        Activity agree = Robolectric.buildActivity(AuthAgreeActivity.class).setup().get();
        AlertDialog notDevice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("휴대폰 번호가 없는 기기에서는 인증할 수 없습니다.", shadowOf(notDevice).getMessage().toString());
        notDevice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(agree.isFinishing());
    }

    @Test
    public void parentSeesEachChildsAcademiesAndTeacherHisDepartments() throws Exception {
        // A number with dashes is accepted as well as the +82 form.
        device("SKTelecom", "010-5555-6666");
        Activity phone = loginScreen(R.id.rl_parent);
        assertEquals(View.VISIBLE, phone.findViewById(R.id.tv_parent_notice).getVisibility());
        String shown = Screens.describe(logIn(phone, "김정호"));
        assertTrue(shown, shown.contains("김민준") && shown.contains("김하은") && shown.contains("분당캠퍼스 / 재원"));
        // The parent's stored summary counts [+2] beyond the first academy.
        assertEquals("강남본원[+2]", pref.getStringPref(Global.USER_JOB));

        device("SKTelecom", "+821077778888");
        phone = loginScreen(R.id.rl_teacher);
        assertEquals("강사 인증은 학원에 등록된 휴대폰 번호로 진행됩니다.", text(phone, R.id.tv_auth_notice));
        shown = Screens.describe(logIn(phone, "박지훈"));
        // Teachers get a different heading and one path per department.
        assertTrue(shown, shown.contains("소속 학원") && shown.contains("강남본원>고등부>수학과") && shown.contains("강남본원>중등부>영어과"));
    }

    @Test
    public void teacherLogsInWithIdAndPassword() throws Exception {
        Activity phone = loginScreen(R.id.rl_teacher_time_account);
        // The account login hides the name row; the two toasts show the id is checked before the
        // password.
        assertEquals(View.GONE, phone.findViewById(R.id.rr_default_name).getVisibility());
        phone.findViewById(R.id.btn_agree).performClick();
        assertEquals("아이디를 입력해 주세요.", ShadowToast.getTextOfLatestToast());
        ((EditText) phone.findViewById(R.id.edt_teacher_id)).setText("teacher01");
        phone.findViewById(R.id.btn_agree).performClick();
        assertEquals("비밀번호를 입력해 주세요.", ShadowToast.getTextOfLatestToast());

        ((EditText) phone.findViewById(R.id.edt_teacher_pwd)).setText("pass1234");
        ((EditText) phone.findViewById(R.id.edt_teacher_pwd)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Done on the password field submits the form the same way the button does.
        Activity done = next(phone);
        String shown = Screens.describe(done);
        assertTrue(shown, shown.contains("박지훈님, 인증이 완료되었습니다.") && shown.contains("강남본원>고등부>수학과"));
        assertEquals("박지훈", pref.getStringPref(Global.USER_NAME));
        assertEquals("Y", pref.getStringPref(Global.IS_AUTH));
    }

    @Test
    public void emptyNameAndUnknownMemberKeepTheScreen() throws Exception {
        Activity phone = loginScreen(R.id.rl_student);
        ((EditText) phone.findViewById(R.id.edt_name)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Done on an empty name shows no toast; only the button gives the warning.
        assertNull(ShadowToast.getTextOfLatestToast());
        phone.findViewById(R.id.btn_agree).performClick();
        assertEquals("이름을 입력해 주세요.", ShadowToast.getTextOfLatestToast());

        ((EditText) phone.findViewById(R.id.edt_name)).setText("홍길동");
        phone.findViewById(R.id.btn_agree).performClick();
        // An unknown member keeps the user on the screen with nothing started and IS_AUTH left N.
        assertTrue(toastShown("입력하신 이름과 전화번호로 등록된 회원이 없습니다."));
        assertFalse(phone.isFinishing());
        assertNull(shadowOf(phone).getNextStartedActivity());
        assertEquals("N", pref.getStringPref(Global.IS_AUTH));
    }

    @Test
    public void nextStartLogsInSilentlyAndTheDrawerShowsTheUser() throws Exception {
        // Logs in for real first, so the splash screen has stored credentials to log in again
        // with.
        logIn(loginScreen(R.id.rl_student), "김민준");
        String secureToken = pref.getStringPref(Global.SECURE_TOKEN);

        Activity home = next(Robolectric.buildActivity(SplashActivity.class).setup().get());
        assertTrue(home instanceof MainActivity);
        assertEquals("Y", pref.getStringPref(Global.IS_AUTH));
        // The silent login has to store a new secure token in place of the old one.
        assertFalse(pref.getStringPref(Global.SECURE_TOKEN).equals(secureToken));
        assertEquals("김민준", text(home, R.id.tv_user_name));
        assertEquals("강남본원[+1]", text(home, R.id.tv_user_area));
    }

    @Test
    public void staleLoginTokenAtStartLogsOut() throws Exception {
        // Seeds a logged-in state by hand, with the token value "expired", which the start is
        // expected to refuse.
        pref.setStringPref(Global.IS_AUTH, "Y");
        pref.setStringPref(Global.USER_NAME, "김민준");
        pref.setStringPref(Global.RECIPIENT_ID, "R100000001");
        pref.setStringPref(Global.LOGIN_TOKE, "expired");

        Activity home = next(Robolectric.buildActivity(SplashActivity.class).setup().get());
        assertEquals("N", pref.getStringPref(Global.IS_AUTH));
        assertEquals("", pref.getStringPref(Global.LOGIN_TOKE));
        // After the logout the drawer shows the auth prompt where the name was.
        assertEquals("인증이 필요합니다", text(home, R.id.tv_user_name));
    }

    @Test
    public void myGateOpensThePageOrLogsOut() throws Exception {
        logIn(loginScreen(R.id.rl_student), "김민준");
        // Index 3 goes through the bridge and has to select the fourth page of the pager.
        Intent toMy = new Intent(app, MyBridgeActivity.class).putExtra(Global.LEFT_MENU_INDEX, 3);
        Activity bridge = Robolectric.buildActivity(MyBridgeActivity.class, toMy).setup().get();
        Activity my = next(bridge);
        assertTrue(my instanceof MyFragmentActivity && bridge.isFinishing());
        assertEquals(3, ((ViewPager) my.findViewById(R.id.pager)).getCurrentItem());

        // With a bad token the bridge shows a toast, finishes, starts nothing and logs the user
        // out.
        pref.setStringPref(Global.LOGIN_TOKE, "expired");
        bridge = Robolectric.buildActivity(MyBridgeActivity.class, toMy).setup().get();
        assertTrue(toastShown("로그인 정보가 만료되었습니다. 다시 인증해 주세요."));
        assertTrue(bridge.isFinishing());
        assertNull(shadowOf(bridge).getNextStartedActivity());
        assertEquals("N", pref.getStringPref(Global.IS_AUTH));
    }
}
