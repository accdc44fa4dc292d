/*
 * Robolectric tests cover a notice's detail screen. They check tagged and plain replies with the
 * 200-character cut, deleting one's own reply, sharing, the full-screen image, downloading and
 * opening the attachment, and the failure dialogs. Screens are reached through openNotices,
 * openDetail, list, row and serverNotice, statically imported from NoticeTabsTest. Results are
 * checked both on screen and in the test server's copy of the notice.
 */
package com.lorritia.smartnotice;

import static com.lorritia.smartnotice.NoticeTabsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lorritia.smartnotice.common.Global;
import com.lorritia.smartnotice.util.PrefUtil;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** A notice's detail: replies (sn3022, sn3023), share, the image full screen, the attachment, failures. */
@RunWith(AppTestRunner.class)
public class NoticeSubActivityTest {

	@Before
	public void setUp() {
		TestServer.start();
		ReflectionHelpers.setStaticField(PrefUtil.class, "_pref", null);
	}

	private static List<?> comments(String articleId) throws Exception {
		// The server's stored notice holds its replies under comments.
		return (List<?>) serverNotice(articleId).get("comments");
	}

	/** The reply list position of the reply, header included. */
	private static int replyPosition(ListView replies, String commentId) {
		// Position 0 is the list header, so the search starts at 1. It returns -1 when no reply
		// carries the id.
		for (int i = 1; i < replies.getAdapter().getCount(); i++) {
			if (commentId.equals(((JSONObject) replies.getAdapter().getItem(i)).get("comment_id"))) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void taggedReplyThenPlainReplyCutTo200ThenDeleteMine() throws Exception {
		// Logging in as a student makes the new replies this member's own, which the long-press
		// delete at the end needs.
		TestServer.login(Global.AUTH_STU, Global.USER_TYPE_STU, "name", "김민준", "tel_number", "010-1111-2222");
		NoticeSubActivity sub = openDetail(openNotices(0), 0, "N0018");
		ListView replies = (ListView) sub.findViewById(R.id.lv_reply_list);
		EditText input = (EditText) sub.findViewById(R.id.edt_reply_text);
		View send = sub.findViewById(R.id.btn_reply_confirm);

		// an empty reply sends nothing
		Dialog loading = ShadowDialog.getLatestDialog();
		send.performClick();
		// An unchanged latest dialog shows that no request was started, and the server still holds
		// its single reply.
		assertEquals(loading, ShadowDialog.getLatestDialog());
		assertEquals(1, comments("N0018").size());

		// tapping 김하은's reply tags it
		replies.performItemClick(null, replyPosition(replies, "C0003"), 0);
		// Tapping a reply fills the input with its writer's name and a space, and marks that reply
		// as the tag.
		assertEquals("김하은 ", input.getText().toString());
		input.append("감사합니다");
		send.performClick();
		// The adapter count includes the header, so two replies give 1 + 2.
		assertTrue(Screens.waitUntil(() -> replies.getAdapter().getCount() == 1 + 2));
		JSONObject tagged = (JSONObject) comments("N0018").get(1);
		// The server stores the tagged name and the text joined by '|', and records the tagged
		// reply's id.
		assertEquals("김하은|감사합니다", tagged.get("text"));
		assertEquals("C0003", ((JSONObject) ((JSONArray) tagged.get("tags")).get(0)).get("comment_id"));
		// A successful send clears the input.
		assertEquals("", input.getText().toString());

		// over 200 characters: warned, counted, cut to 200; the earlier tag does not go along
		String longText = new String(new char[250]).replace('\0', '가');
		input.setText(longText);
		// The counter shows the typed length against the 200 limit, and a toast warns as soon as
		// the text is too long.
		assertEquals("250/200", text(sub.getWindow().getDecorView(), R.id.tv_text_length));
		assertEquals("200자를 초과하였습니다. 댓글은 200자까지만 전송됩니다.", ShadowToast.getTextOfLatestToast());
		send.performClick();
		assertTrue(Screens.waitUntil(() -> replies.getAdapter().getCount() == 1 + 3));
		JSONObject plain = (JSONObject) comments("N0018").get(2);
		// Only the first 200 of the 250 characters reach the server.
		assertEquals(longText.substring(0, 200), plain.get("text"));
		// Clearing the input after the first send also dropped its tag, so this reply goes with no
		// tags.
		assertTrue(((JSONArray) plain.get("tags")).isEmpty());

		// a long press on my reply deletes it
		replies.getOnItemLongClickListener().onItemLongClick(replies, null, replyPosition(replies, (String) plain.get("comment_id")), 0);
		Dialog menu = ShadowDialog.getLatestDialog();
		menu.findViewById(R.id.tv_delete).performClick();
		assertTrue(Screens.waitUntil(() -> replies.getAdapter().getCount() == 1 + 2));
		// The deleted reply is gone from both the list and the server.
		assertEquals(2, comments("N0018").size());
	}

	@Test
	public void shareFromDetailAndRowImageFullScreenAndAttachment() throws Exception {
		NoticeFragmentActivity notices = openNotices(0);
		NoticeSubActivity sub = openDetail(notices, 0, "N0020");
		String contents = "6월 휴원일과 학부모 상담 일정을 안내드립니다. 첨부 파일을 확인해 주세요.";

		// The share dialog offers chat, SMS and email; each button starts its intent with the
		// notice contents.
		sub.findViewById(R.id.share_btn).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		share.findViewById(R.id.btn_send_kakao).performClick();
		Intent kakao = shadowOf(sub).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, kakao.getAction());
		assertEquals("com.kakao.talk", kakao.getPackage());
		assertEquals(contents, kakao.getStringExtra(Intent.EXTRA_TEXT));
		share.findViewById(R.id.btn_send_sms).performClick();
		assertEquals(contents, shadowOf(sub).getNextStartedActivity().getStringExtra("sms_body"));
		share.findViewById(R.id.btn_send_email).performClick();
		Intent mail = shadowOf(sub).getNextStartedActivity();
		// Email uses ACTION_SENDTO, with the notice title as subject.
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("6월 학원 일정 안내", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(contents, mail.getStringExtra(Intent.EXTRA_TEXT));
		// Dismissing this dialog lets the row-share check below tell a new dialog from this one.
		share.dismiss();

		// the image full screen: a tap toggles the close bar, close finishes
		sub.findViewById(R.id.img_sub_content).performClick();
		Intent photo = shadowOf(sub).getNextStartedActivity();
		// TestServer.start() is used here only for baseUrl; the image's address is that base plus
		// the file path.
		assertEquals(TestServer.start().baseUrl() + "files/notice_0020.png", photo.getStringExtra("photo_url"));
		NoticeImageView image = Robolectric.buildActivity(NoticeImageView.class, photo).setup().get();
		View bar = image.findViewById(R.id.rl_close_area);
		int shown = bar.getVisibility();
		image.findViewById(R.id.touchImageView).performClick();
		// Any change of the bar's visibility counts as a toggle, whichever state it started in.
		assertTrue(bar.getVisibility() != shown);
		image.findViewById(R.id.btnClose).performClick();
		assertTrue(image.isFinishing());

		// the attachment: downloaded into the cache, then opened by its type
		File cached = new File(sub.getExternalCacheDir(), "6월_학원일정.txt");
		// The cached copy is deleted first, so the file read below proves that a new download
		// happened.
		cached.delete();
		sub.findViewById(R.id.ll_sub_file).performClick();
		// No app handles text yet, so the first open ends with the no-app toast; waiting for the
		// toast also waits for the download to finish.
		assertTrue(Screens.waitUntil(() -> sub.getString(R.string.common_no_app).equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("6월 학원 일정\n6일 현충일 휴원\n20일 학부모 상담", new String(Files.readAllBytes(cached.toPath()), StandardCharsets.UTF_8));
		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(cached), "text/*");
		ResolveInfo viewer = new ResolveInfo();
		viewer.activityInfo = new android.content.pm.ActivityInfo();
		viewer.activityInfo.packageName = viewer.activityInfo.name = "viewer";
		shadowOf(sub.getPackageManager()).addResolveInfoForIntent(view, viewer);
		sub.findViewById(R.id.tv_sub_file).performClick();
		// A one-element array holds the result, because the lambda can only capture effectively
		// final locals.
		Intent[] opened = new Intent[1];
		assertTrue(Screens.waitUntil(() -> (opened[0] = viewer(sub)) != null));
		assertEquals(Uri.fromFile(cached), opened[0].getData());
		assertEquals("text/*", opened[0].getType());

		// sharing from a row asks sn3021 for the notice first
		ListView list = list(notices, 0);
		// getView builds the row for N0013 directly, so its share button can be clicked without
		// scrolling the list.
		list.getAdapter().getView(row(list, "N0013"), null, list).findViewById(R.id.share_btn).performClick();
		// The share dialog appears only after the notice is fetched, so the wait is for a dialog
		// that differs from the earlier one and has the chat button.
		assertTrue(Screens.waitUntil(() -> ShadowDialog.getLatestDialog() != share && ShadowDialog.getLatestDialog().findViewById(R.id.btn_send_kakao) != null));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_send_kakao).performClick();
		assertEquals("여름방학 특강 수강신청이 시작되었습니다. 앱의 수강신청 메뉴를 이용해 주세요.",
				shadowOf(notices).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void serverAndNetworkFailuresShowTheirDialogs() throws Exception {
		NoticeSubActivity sub = openDetail(openNotices(0), 0, "N0020");
		// Saved so finally can restore the static URL for later tests.
		String url = Global.SMART_NOTICE_URL;
		try {
			// A path the server does not know makes it answer 404.
			Global.SMART_NOTICE_URL = url + "missing/";
			sub.findViewById(R.id.ll_prev_reply_list).performClick();
			assertTrue(Screens.waitUntil(() -> shown(sub, "server_fail_dialog")));
			// A notice writer built while the URL is broken must show the server-failure dialog as
			// well.
			NoticeWriteActivity writer = Robolectric.buildActivity(NoticeWriteActivity.class).setup().get();
			assertTrue(Screens.waitUntil(() -> shown(writer, "server_fail_dialog")));
			// Nothing listens on this port, so the request fails before any answer and shows the
			// network-failure dialog.
			Global.SMART_NOTICE_URL = "http://127.0.0.1:9/smartnotice/";
			sub.findViewById(R.id.ll_prev_reply_list).performClick();
			assertTrue(Screens.waitUntil(() -> shown(sub, "network_fail_dialog")));
		} finally {
			Global.SMART_NOTICE_URL = url;
		}
	}

	/** The next ACTION_VIEW the activity started, or null. */
	private static Intent viewer(NoticeSubActivity sub) {
		Intent next;
		// Started intents such as the share intents are popped and skipped until an ACTION_VIEW
		// appears. When the queue runs out, getNextStartedActivity returns null, and that null is
		// returned.
		while ((next = shadowOf(sub).getNextStartedActivity()) != null && !Intent.ACTION_VIEW.equals(next.getAction())) {
		}
		return next;
	}

	/**
	 * Package-visible so other tests in this package can use it; a dialog counts as shown only
	 * while its fragment is found under the tag and added.
	 */
	static boolean shown(android.support.v4.app.FragmentActivity activity, String tag) {
		Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag(tag);
		return dialog != null && dialog.isAdded();
	}
}
