/*
 * Robolectric tests drive the academy introduction screen, reached from the home screen's button
 * and from its side drawer. They check which pager tab opens, what the tab strip shows and where
 * the drawer leads next. setUp starts the test server and stores a logged-out state. The three
 * helpers find a started screen, tap a drawer child and render the tab strip as one string, so
 * each test compares a single line.
 */
package com.lorritia.smartnotice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lorritia.smartnotice.common.Global;
import com.lorritia.smartnotice.util.PrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(AppTestRunner.class)
public class IntroduceFragmentActivityTest {

    @Before
    public void setUp() {
        TestServer.start();
        // Nulling the static field makes getInstance build a new PrefUtil for this test's
        // application, so a preference object kept from an earlier test is not reused.
        ReflectionHelpers.setStaticField(PrefUtil.class, "_pref", null);
        // not logged in, as the launcher leaves a new user
        PrefUtil.getInstance(RuntimeEnvironment.getApplication()).setStringPref(Global.IS_AUTH, "N");
        // With IS_AUTH set to "N", this keeps the screens logged out.
        // drawerOpensTheNamedTabAndLeadsOn depends on that for the no-auth user name and for the
        // auth question.
        PrefUtil.getInstance(RuntimeEnvironment.getApplication()).setBoolPref(Global.IS_AUTH_NOTICE, false);
    }

    /** The screen of the given class that the activity started last, started as Android would. */
    private static Activity started(Activity from, Class<? extends Activity> type) {
        // Started intents are popped in order, and any for another class is discarded until one
        // names the wanted class. If none does, getNextStartedActivity returns null and
        // getComponent throws, so a screen that was never started fails the test here.
        Intent intent;
        do {
            intent = shadowOf(from).getNextStartedActivity();
        } while (!intent.getComponent().getClassName().equals(type.getName()));
        // Building from the captured intent carries its extras, such as the drawer's tab index,
        // into the new activity, and setup runs it through create, start and resume.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps a child of the host's drawer. */
    static void tapChild(Activity host, int group, int child) {
        ExpandableListView drawer = (ExpandableListView) host.findViewById(R.id.left_expan_listview);
        // A child has a flat list position only while its group is expanded, so
        // getFlatListPosition below would not find a child of a collapsed group.
        drawer.expandGroup(group);
        // The packed group/child position is turned into the flat index that performItemClick
        // expects; for example, group 3 child 3 becomes the row under the expanded fourth group.
        drawer.performItemClick(null, drawer.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
    }

    /** The pager's tab titles as its TabPageIndicator shows them, the open one marked with *. */
    static String tabs(Activity host) {
        // The indicator's first child holds one TextView per tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) host.findViewById(R.id.indicator)).getChildAt(0);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            // Every title is followed by '|', and the selected one also by '*'. With the second
            // tab open, four titles read "A|B*|C|D|".
            out.append(((TextView) tabs.getChildAt(i)).getText()).append(tabs.getChildAt(i).isSelected() ? "*" : "").append('|');
        }
        return out.toString();
    }

    @Test
    public void homeOpensTheFourIntroduceTabs() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_introduce).performClick();
        IntroduceFragmentActivity intro = (IntroduceFragmentActivity) started(main, IntroduceFragmentActivity.class);
        Screens.waitUntil(() -> true);

        // Opened from the home button, the first of the four tabs is the selected one.
        assertEquals("학원 소개*|최상위 과정|미래 과정|뉴스터디 과정|", tabs(intro));
        WebView video = (WebView) intro.findViewById(R.id.webview_intro);
        // The video WebView must have been loaded through loadDataWithBaseURL with HTML that
        // contains Global.TIME_BASE_URL.
        assertTrue(shadowOf(video).getLastLoadDataWithBaseURL().data.contains(Global.TIME_BASE_URL));
        assertTrue(Screens.describe(intro).contains(intro.getString(R.string.e_intro_highest_title)));

        // the drawer's introduce children switch the page here
        tapChild(intro, 3, 3);
        // The drawer tap changes the page inside this same activity, so tabs(intro) is read again
        // on the existing screen and the '*' has moved to the fourth tab.
        Screens.waitUntil(() -> true);
        assertEquals("학원 소개|최상위 과정|미래 과정|뉴스터디 과정*|", tabs(intro));
        assertTrue(Screens.describe(intro).contains(intro.getString(R.string.e_intro_newstudy_title)));
    }

    @Test
    public void drawerOpensTheNamedTabAndLeadsOn() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // On the home drawer, group 3 child 2 starts the introduce screen. started() builds it
        // from that intent, so it opens on the third tab.
        tapChild(main, 3, 2);
        IntroduceFragmentActivity intro = (IntroduceFragmentActivity) started(main, IntroduceFragmentActivity.class);
        assertEquals("학원 소개|최상위 과정|미래 과정*|뉴스터디 과정|", tabs(intro));
        // The pager's current item confirms the '*' mark: index 2 is the third tab.
        assertEquals(2, ((ViewPager) intro.findViewById(R.id.pager)).getCurrentItem());
        // Because setUp stored a logged-out state, the drawer header shows the no-auth text
        // instead of a member name.
        assertEquals(intro.getString(R.string.left_menu_no_auth), ((TextView) intro.findViewById(R.id.tv_user_name)).getText().toString());

        // My asks for the auth first
        intro.findViewById(R.id.btn_left_my).performClick();
        // While logged out, My raises an alert whose message is the question_auth string, and the
        // My screen is not opened.
        assertEquals(intro.getString(R.string.question_auth), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // a notice child opens that notice tab and closes this screen
        tapChild(intro, 0, 1);
        // The intent is read directly instead of through started(), because only its target class
        // and extra are checked and the notice screen is not built.
        Intent notice = shadowOf(intro).getNextStartedActivity();
        assertEquals(NoticeFragmentActivity.class.getName(), notice.getComponent().getClassName());
        // The -1 default makes a missing extra fail the comparison with 1.
        assertEquals(1, notice.getIntExtra(Global.LEFT_MENU_INDEX, -1));
        // isFinishing shows the introduce screen closed itself after starting the notice screen.
        assertTrue(intro.isFinishing());
    }
}
