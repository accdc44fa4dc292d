package com.lorritia.smartnotice;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.lorritia.smartnotice.common.Global;
import com.lorritia.smartnotice.net.HttpUtil;
import com.lorritia.smartnotice.util.PrefUtil;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import stubserver.Server;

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

	@SuppressWarnings("unchecked")
	static MyFragmentActivity open(String[] member, int page) throws Exception {
		TestServer.start();
		Context app = RuntimeEnvironment.getApplication();
		String type = member[0];
		JSONObject sent = new JSONObject();
		sent.put("recipient_id", "");
		sent.put("name", member[1]);
		sent.put("tel_number", member[2]);
		String job = type.equals(Global.USER_TYPE_STU) ? Global.AUTH_STU : type.equals(Global.USER_TYPE_PRNT) ? Global.AUTH_PRNT : Global.AUTH_TCH;
		JSONObject login = (JSONObject) new JSONParser().parse(HttpUtil.connection(job, sent, app));

		PrefUtil pref = PrefUtil.getInstance(app);
		pref.setStringPref(Global.USER_TYPE, type);
		pref.setStringPref(Global.USER_NAME, member[1]);
		pref.setStringPref(Global.IS_AUTH, "Y");
		pref.setStringPref(Global.RECIPIENT_ID, (String) login.get("recipient_id"));
		pref.setStringPref(Global.LOGIN_TOKE, (String) login.get("login_token"));
		pref.setStringPref(Global.SECURE_TOKEN, (String) login.get("secure_token"));
		pref.setStringPref(Global.USER_IMAGE, (String) ((JSONObject) login.get("user_info")).get("photo_url"));

		Intent intent = new Intent(app, MyBridgeActivity.class).putExtra(Global.LEFT_MENU_INDEX, page);
		final MyBridgeActivity bridge = Robolectric.buildActivity(MyBridgeActivity.class, intent).setup().get();
		assertTrue("the My gate let nobody in", Screens.waitUntil(() -> shadowOf(bridge).peekNextStartedActivity() != null));
		return (MyFragmentActivity) Screens.startNext(bridge);
	}

	/** A list of the server replacement's data (it lives outside the sandbox: read through its JSON text). */
	static JSONArray serverList(String key) throws Exception {
		Field field = Server.class.getDeclaredField("data");
		field.setAccessible(true);
		Object data = field.get(TestServer.start());
		return (JSONArray) new JSONParser().parse(data.getClass().getMethod("list", String.class).invoke(data, key).toString());
	}
}
