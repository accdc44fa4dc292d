package com.lorritia.smartnotice;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.lorritia.smartnotice.common.Global;
import com.lorritia.smartnotice.util.PrefUtil;

import org.json.simple.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Shared setup of the My page tests: a member logs in through the server's login job, its result stored
 * under the app's PrefUtil keys as auth.AuthPhoneActivity stores it; then the My gate (MyBridgeActivity)
 * checks the login and opens MyFragmentActivity on the given page.
 */
final class MyPages {

	static final String[] STUDENT = {"S", "김민준", "010-1111-2222"};
	static final String[] PARENT = {"F", "김정호", "010-5555-6666"};
	static final String[] TEACHER = {"E", "박지훈", "010-7777-8888"};

	private MyPages() {
	}

	static MyFragmentActivity open(String[] member, int page) throws Exception {
		TestServer.start();
		Context app = RuntimeEnvironment.getApplication();
		String type = member[0];
		String job = type.equals(Global.USER_TYPE_STU) ? Global.AUTH_STU : type.equals(Global.USER_TYPE_PRNT) ? Global.AUTH_PRNT : Global.AUTH_TCH;
		JSONObject login = TestServer.login(job, type, "recipient_id", "", "name", member[1], "tel_number", member[2]);
		PrefUtil pref = PrefUtil.getInstance(app);
		pref.setStringPref(Global.USER_IMAGE, (String) ((JSONObject) login.get("user_info")).get("photo_url"));

		Intent intent = new Intent(app, MyBridgeActivity.class).putExtra(Global.LEFT_MENU_INDEX, page);
		final MyBridgeActivity bridge = Robolectric.buildActivity(MyBridgeActivity.class, intent).setup().get();
		assertTrue("the My gate let nobody in", Screens.waitUntil(() -> shadowOf(bridge).peekNextStartedActivity() != null));
		return (MyFragmentActivity) Screens.startNext(bridge);
	}

}
