package com.lorritia.smartnotice;

import static com.lorritia.smartnotice.NoticeTabsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.lorritia.smartnotice.bitmap.FileCacheFactory;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/** A teacher's notice: writing it for chosen departments (sn4016, sn3031), modifying (sn3032) and deleting it (sn3033). */
@RunWith(AppTestRunner.class)
public class NoticeWriteActivityTest {

	/** The gallery: one picked photo, its MediaStore path and size. */
	public static class Gallery extends ContentProvider {
		/**
		 * Set in setUp before any query or openFile; both read it without checking for null.
		 */
		static File photo;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The same single row is returned for any uri, projection or selection, giving the
			// picked photo's path and its byte length as text.
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE});
			cursor.addRow(new Object[] {photo.getPath(), String.valueOf(photo.length())});
			return cursor;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// Opens the photo read-only whatever uri is asked for.
			return ParcelFileDescriptor.open(photo, ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		ReflectionHelpers.setStaticField(PrefUtil.class, "_pref", null);
		// Logs in with account credentials instead of the name and phone pair used in
		// NoticeTabsTest.
		TestServer.login(Global.AUTH_TCH_ACCOUNT, Global.USER_TYPE_TCH, "login_id", "teacher01", "login_pwd", "pass1234");
		Gallery.photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(Gallery.photo)) {
			// The try-with-resources closes the stream, so the PNG is complete on disk before any
			// test reads it.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The authority "gallery" matches the content uri returned from the gallery pick below.
		Robolectric.setupContentProvider(Gallery.class, "gallery");
	}

	@Test
	public void teacherWritesWithAPhotoForTheDepartmentsChosen() throws Exception {
		NoticeFragmentActivity notices = openNotices(0);
		// The write button sits in the custom action bar and is expected to be visible to a
		// teacher.
		View write = notices._customActionbar.findViewById(R.id.btn_write_move);
		assertEquals(View.VISIBLE, write.getVisibility());
		write.performClick();
		NoticeWriteActivity writer = (NoticeWriteActivity) Screens.startNext(notices);
		// The target line fills in after the department list loads; by default all 2 departments
		// are targeted.
		assertTrue(Screens.waitUntil(() -> "대상 : 전체(2)".equals(text(writer.getWindow().getDecorView(), R.id.tv_target_info))));

		writer.findViewById(R.id.ll_btn_get_image).performClick();
		// The attach dialog's gallery entry starts an ACTION_PICK for a result.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_gallery).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(writer).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The content uri resolves through Gallery, so the writer reads photo.png's path and size.
		shadowOf(writer).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/images/1")));
		// The picked photo adds a second child to the content area.
		assertEquals(2, ((LinearLayout) writer.findViewById(R.id.ll_content)).getChildCount());

		writer.findViewById(R.id.ll_btn_select_target).performClick();
		ShadowActivity.IntentForResult choose = shadowOf(writer).getNextStartedActivityForResult();
		// The department screen is built from the writer's intent so that its result can be handed
		// back.
		NoticeDeptListActivity depts = Robolectric.buildActivity(NoticeDeptListActivity.class, choose.intent).setup().get();
		ListView rows = (ListView) depts.findViewById(R.id.lv_dept);
		ToggleButton all = (ToggleButton) depts.findViewById(R.id.togbtn_all_select);
		// Waits for the department list and the default "all" toggle.
		assertTrue(Screens.waitUntil(() -> rows.getAdapter() != null && all.isChecked()));
		assertEquals(2, rows.getAdapter().getCount());

		// none chosen: no write target
		all.setChecked(false);
		depts.findViewById(R.id.btnConfirm).performClick();
		assertEquals("업무단위를 선택하세요.", ShadowToast.getTextOfLatestToast());
		// one ticked, then all: each department once
		rows.performItemClick(null, 0, 0);
		all.setChecked(true);
		// Ticking a row and then choosing all leaves each code once, with no duplicate.
		assertEquals("D01,D02", String.join(",", ReflectionHelpers.<java.util.List<String>>getField(depts, "_arrDeptCd")));
		// filtered by name, one ticked
		((EditText) depts.findViewById(R.id.edt_academy_name)).setText("영어");
		// Filtering by name narrows the two rows to one.
		assertEquals(1, rows.getAdapter().getCount());
		rows.performItemClick(null, 0, 0);
		depts.findViewById(R.id.btnConfirm).performClick();
		assertTrue(depts.isFinishing());
		// Only the ticked, filtered department comes back as the result.
		assertEquals("D02", shadowOf(depts).getResultIntent().getStringExtra("result"));
		shadowOf(writer).receiveResult(choose.intent, shadowOf(depts).getResultCode(), shadowOf(depts).getResultIntent());
		assertEquals("대상 : 선택(1)", text(writer.getWindow().getDecorView(), R.id.tv_target_info));

		((EditText) writer.findViewById(R.id.edt_write_area)).setText("중등 영어 보충수업 안내\n토요일 10시에 보충수업이 있습니다.");
		writer.findViewById(R.id.writeBtn).performClick();
		assertTrue(Screens.waitUntil(writer::isFinishing));
		JSONObject notice = written("중등 영어 보충수업 안내");
		assertEquals("D02", notice.get("dept_list"));
		// The stored image name is the picked file's name.
		assertEquals("photo.png", notice.get("image_name"));
	}

	@Test
	public void failedAnswersToWritingModifyingAndSharingShowTheirMessages() throws Exception {
		// Writes a notice directly through HttpUtil with an empty file path, so the test does not
		// depend on the writer screen.
		String id = (String) ((JSONObject) new JSONParser().parse(HttpUtil.connMultipartFormData(Global.NOTICE_WRITE_JOB_ID,
				"고2 영어 듣기평가 안내", "D02", "", RuntimeEnvironment.getApplication()))).get("article_id");
		NoticeFragmentActivity notices = openNotices(0);
		NoticeSubActivity sub = openDetail(notices, 0, id);
		sub.onOptionsItemSelected(optionsMenu(sub).findItem(MODIFY));
		NoticeModifyActivity modify = (NoticeModifyActivity) Screens.startNext(sub);
		notices._customActionbar.findViewById(R.id.btn_write_move).performClick();
		NoticeWriteActivity writer = (NoticeWriteActivity) Screens.startNext(notices);
		assertTrue(Screens.waitUntil(() -> "대상 : 전체(2)".equals(text(writer.getWindow().getDecorView(), R.id.tv_target_info))));
		((EditText) writer.findViewById(R.id.edt_write_area)).setText("보충수업 안내");
		ListView list = list(notices, 0);
		// The share button is taken from the row before the URL is switched, while the list still
		// holds that notice.
		View share = list.getAdapter().getView(row(list, id), null, list).findViewById(R.id.share_btn);
		// The real URL is restored in finally so that later tests still reach TestServer.
		String url = Global.SMART_NOTICE_URL;
		try {
			Global.SMART_NOTICE_URL = TestServer.failing();
			writer.findViewById(R.id.writeBtn).performClick();
			// NoticeSubActivityTest.shown is polled until the named dialog appears on the writer.
			assertTrue(Screens.waitUntil(() -> NoticeSubActivityTest.shown(writer, "server_fail_dialog")));
			modify.findViewById(R.id.writeBtn).performClick();
			assertTrue(Screens.waitUntil(() -> NoticeSubActivityTest.shown(modify, "server_fail_dialog")));
			share.performClick();
			// A failed share answer shows only a toast, not a dialog.
			assertTrue(Screens.waitUntil(() -> notices.getString(R.string.server_fail_notice).equals(ShadowToast.getTextOfLatestToast())));
			// nothing listens there: NETWORK_FAIL; the department list is what the retry of its dialog asks for
			Global.SMART_NOTICE_URL = "http://127.0.0.1:9/smartnotice/";
			modify.networkConnect("");
			assertTrue(Screens.waitUntil(() -> NoticeSubActivityTest.shown(modify, "network_fail_dialog")));
		} finally {
			Global.SMART_NOTICE_URL = url;
		}
		// No failure closes either screen, so the text stays available for a retry.
		assertTrue(!writer.isFinishing() && !modify.isFinishing());
	}

	/** The newest notice of tab 0 with the title, as the server holds it. */
	private static JSONObject written(String title) throws Exception {
		// Asks for a refresh page of list type 0; only the rows of that one answer are searched.
		JSONObject page = (JSONObject) new JSONParser().parse(HttpUtil.connection(Global.NOTICE_JOB_ID,
				(JSONObject) new JSONParser().parse("{\"get_type\":\"refresh\",\"list_type\":\"0\"}"), RuntimeEnvironment.getApplication()));
		for (Object row : (java.util.List<?>) page.get("list")) {
			if (title.equals(((JSONObject) row).get("title"))) {
				// Returns the server's full record rather than the list row, so fields such as
				// dept_list can be checked.
				return serverNotice((String) ((JSONObject) row).get("article_id"));
			}
		}
		return null;
	}

	@Test
	public void modifyMyNoticeToOneWithoutImageOrFileThenDeleteIt() throws Exception {
		// This notice has the photo attached, so the modify screen shows an attachment row to
		// remove.
		String id = (String) ((JSONObject) new JSONParser().parse(HttpUtil.connMultipartFormData(Global.NOTICE_WRITE_JOB_ID,
				"고1 수학 단원평가 안내", "D01", Gallery.photo.getPath(), RuntimeEnvironment.getApplication()))).get("article_id");
		NoticeFragmentActivity notices = openNotices(0);
		NoticeSubActivity sub = openDetail(notices, 0, id);
		sub.onOptionsItemSelected(optionsMenu(sub).findItem(MODIFY));
		// a process that has not been through the home screen (the detail opened from a push) shows the thumbnail too
		ReflectionHelpers.setStaticField(FileCacheFactory.class, "_instance", null);
		NoticeModifyActivity modify = (NoticeModifyActivity) Screens.startNext(sub);
		EditText contents = (EditText) modify.findViewById(R.id.edt_write_area);
		assertEquals("고1 수학 단원평가 안내", contents.getText().toString());
		// The modify screen shows the target as not changeable.
		assertEquals("변경 불가능", text(modify.getWindow().getDecorView(), R.id.tv_target_info));
		LinearLayout content = (LinearLayout) modify.findViewById(R.id.ll_content);
		// Child 1 of the content area is the attachment row; child 0 holds the text.
		ImageView thumbnail = (ImageView) content.getChildAt(1).findViewById(R.id.img_box_icon);
		// The thumbnail loads asynchronously, so the test waits for a bitmap.
		assertTrue(Screens.waitUntil(() -> thumbnail.getDrawable() instanceof BitmapDrawable));
		// Removing the attachment before saving makes the server drop the image.
		content.getChildAt(1).findViewById(R.id.btn_file_delete).performClick();
		contents.setText("고1 수학 단원평가는 다음 주로 미룹니다.");
		modify.findViewById(R.id.writeBtn).performClick();
		assertTrue(Screens.waitUntil(modify::isFinishing));
		JSONObject notice = serverNotice(id);
		assertEquals("고1 수학 단원평가는 다음 주로 미룹니다.", notice.get("contents"));
		// The departments stay as written, since modify does not let them change.
		assertEquals("D01", notice.get("dept_list"));
		assertNull(notice.get("image"));

		// shown without image and attachment row
		sub = openDetail(notices, 0, id);
		View header = ((ListView) sub.findViewById(R.id.lv_reply_list)).getAdapter().getView(0, null, null);
		// Without an image or file the detail header hides both rows.
		assertEquals(View.GONE, header.findViewById(R.id.img_sub_content).getVisibility());
		assertEquals(View.GONE, header.findViewById(R.id.ll_sub_file).getVisibility());
		assertEquals("고1 수학 단원평가는 다음 주로 미룹니다.", text(header, R.id.tv_sub_contents));

		Intent started = sub.getIntent();
		sub.onOptionsItemSelected(optionsMenu(sub).findItem(DELETE));
		NoticeSubActivity deleting = sub;
		assertTrue(Screens.waitUntil(deleting::isFinishing));
		assertNull(serverNotice(id));
		// Passing the detail's result back makes the tabs reload without the deleted notice.
		shadowOf(notices).receiveResult(started, shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
		ListView list = list(notices, 0);
		assertTrue(Screens.waitUntil(() -> rows(list) > 0 && row(list, id) < 0));
		// Deleting also records "Y" under IS_NOTICE_DELETE in the preferences.
		assertEquals("Y", PrefUtil.getInstance(notices).getStringPref(Global.IS_NOTICE_DELETE));
	}
}
