/*
 * Hosts the member's personal pages in a tabbed ViewPager beside a left navigation drawer, whose
 * expandable list also routes to the notice, registration and introduction screens. onCreate reads
 * the stored user type, builds the drawer through initLeftView, then attaches SectionsPagerAdapter
 * and the tab indicator and jumps to the page index passed in the launching intent. Most state
 * comes from PrefUtil preferences. The user type decides how many pages exist and which fragment
 * comes first. The IS_AUTH flag decides which drawer groups stay expanded, what the user header
 * shows and whether my-page navigation is allowed. Picking another drawer group starts that
 * screen's activity and finishes this one.
 */
package com.lorritia.smartnotice.gingerbread;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.lorritia.smartnotice.MyCoursePayFragment;
import com.lorritia.smartnotice.MyInfoFragment;
import com.lorritia.smartnotice.MyMobileRegisterFragment;
import com.lorritia.smartnotice.MyPaymentDetailFragment;
import com.lorritia.smartnotice.MyPointFragment;
import com.lorritia.smartnotice.R;
import com.lorritia.smartnotice.SettingActivity;
import com.lorritia.smartnotice.adapter.SNBaseExpandableAdapter;
import com.lorritia.smartnotice.common.Global;
import com.lorritia.smartnotice.net.HttpUtil;
import com.lorritia.smartnotice.util.BitmapHelper;
import com.lorritia.smartnotice.util.CommonUtil;
import com.lorritia.smartnotice.util.CustomActionBarUtil;
import com.lorritia.smartnotice.util.DPUtil;
import com.lorritia.smartnotice.util.LogUtil;
import com.lorritia.smartnotice.util.PrefUtil;
import com.lorritia.smartnotice.view.ResizableImageView;
import com.viewpagerindicator.TabPageIndicator;

import java.io.IOException;
import java.util.ArrayList;

import org.json.simple.JSONObject;

public class MyActionBarActivity extends AppCompatActivity implements
		OnClickListener {

	/**
	 * Same object as this, kept so the anonymous drawer toggle and the preference lookups can pass
	 * the activity without qualifying MyActionBarActivity.this.
	 */
	private AppCompatActivity _activity;

	/**
	 * The {@link android.support.v4.view.PagerAdapter} that will provide
	 * fragments for each of the sections. We use a {@link FragmentPagerAdapter}
	 * derivative, which will keep every loaded fragment in memory. If this
	 * becomes too memory intensive, it may be best to switch to a
	 * {@link android.support.v4.app.FragmentStatePagerAdapter}.
	 */
	private SectionsPagerAdapter mSectionsPagerAdapter;

	/**
	 * The {@link ViewPager} that will host the section contents.
	 */
	public ViewPager mViewPager;

	// For LeftView
	private DrawerLayout _drawerLayout;
	private ActionBarDrawerToggle _drawerToggle;
	private LinearLayout _drawerLinear;
	/**
	 * Header holding the avatar, name and job; setUserData resets its height on every resume
	 * according to the auth state and the length of the job text.
	 */
	private RelativeLayout _rl_leftUserArea;
	private ImageView _leftUserImage;
	private TextView _leftUserName, _leftUserArea;
	private Button _leftHomeButton, _leftMyButton, _leftRegisterButton;
	private RelativeLayout _leftSetting;
	private ExpandableListView _drawerListView;
	private SNBaseExpandableAdapter _expandableAdapter;
	private ASyncTaskMyProfileImage _aSyncTaskMyProfileImage;

	// 배너 이미지
	private Button _btn_banner;
	private ResizableImageView _leftBannerImage;
	/**
	 * Read once in initLeftView; the banner button in onClick reuses this copy, so a URL stored
	 * after creation is not seen until the activity is created again.
	 */
	private String _image_url;

	// User Type
	public static String USER_TYPE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_frag_main);

		// Must be assigned before initLeftView, because getChildList and the banner lookup there
		// pass _activity to PrefUtil.
		_activity = this;

		USER_TYPE = PrefUtil.getInstance(_activity).getStringPref(
				Global.USER_TYPE);

		// For LeftView
		initLeftView();

		// Create the adapter that will return a fragment for each of the
		// sections of the app.
		mSectionsPagerAdapter = new SectionsPagerAdapter(
				getSupportFragmentManager());

		// Set up the ViewPager with the sections adapter.
		mViewPager = (ViewPager) findViewById(R.id.pager);
		// The adapter is attached before the tab indicator is bound, since
		// TabPageIndicator.setViewPager needs a pager that already has an adapter to build its
		// tabs from.
		mViewPager.setAdapter(mSectionsPagerAdapter);

		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(mViewPager);

		Intent i = getIntent();
		// This screen's own drawer and the other drawer screens pass a tapped child position here,
		// so a child index doubles as a page index; without the extra, page 0 is shown.
		int index = i.getIntExtra(Global.LEFT_MENU_INDEX, 0);
		mViewPager.setCurrentItem(index);
	}

	/**
	 * Wires the drawer: the expandable menu, the user header, the shortcut buttons and the banner,
	 * then the drawer toggle and the custom action bar. The drawer layout is looked up after the
	 * child listener is set, which works because the listener only reads it when a click happens.
	 */
	private void initLeftView() {
		_drawerLinear = (LinearLayout) findViewById(R.id.left_drawer);
		_drawerListView = (ExpandableListView) _drawerLinear
				.findViewById(R.id.left_expan_listview);
		_expandableAdapter = new SNBaseExpandableAdapter(this, getGroupList(),
				getChildList());
		_drawerListView.setAdapter(_expandableAdapter);
		_drawerListView
				.setOnChildClickListener(new OnChildClickListener() {

					@Override
					public boolean onChildClick(ExpandableListView parent, View v,
												int groupPosition, int childPosition, long id) {
						// True tells the list the click was consumed. It becomes false only when a
						// user with IS_AUTH "N" taps a my-page child, so the click goes unhandled
						// and the page stays the same.
						boolean returnData = true;
						_drawerLayout.closeDrawers();

						String isAuth = PrefUtil.getInstance(
								getApplicationContext()).getStringPref(Global.IS_AUTH);

						// Group positions follow getGroupList: 0 notices, 1 this screen's my
						// pages, 2 registration, 3 introduction. Every branch that starts another
						// activity also finishes this one, so this screen is not left open behind
						// it.
						if (groupPosition == 0) {
							Intent noticeIntent = new Intent(
									MyActionBarActivity.this, NoticeActionBarActivity.class);
							noticeIntent.putExtra(Global.LEFT_MENU_INDEX, childPosition);
							startActivity(noticeIntent);
							finish();
						} else if (groupPosition == 1) {
							if (isAuth.equals("N")) {
								returnData = false;
							} else {
								// Child order in group 1 matches the pager's page order. For
								// example, a non-teacher tapping the third child (title_my_1)
								// lands on page 2, MyPointFragment, and a teacher's only child
								// maps to page 0, MyInfoFragment.
								mViewPager.setCurrentItem(childPosition);
							}
						} else if (groupPosition == 2) {
							Intent introIntent = new Intent(
									MyActionBarActivity.this,
									RegisterActionBarActivity.class);
							introIntent.putExtra(Global.LEFT_MENU_INDEX, childPosition);
							startActivity(introIntent);
							finish();
						} else if (groupPosition == 3) {
							Intent introIntent = new Intent(
									MyActionBarActivity.this,
									IntroduceActionBarActivity.class);
							introIntent.putExtra(Global.LEFT_MENU_INDEX, childPosition);
							startActivity(introIntent);
							finish();
						}

						return returnData;
					}
				});

		_rl_leftUserArea = (RelativeLayout) _drawerLinear
				.findViewById(R.id.rl_user_area);

		_leftUserImage = (ImageView) _drawerLinear
				.findViewById(R.id.img_user_avatar);
		_leftUserName = (TextView) _drawerLinear
				.findViewById(R.id.tv_user_name);
		_leftUserArea = (TextView) _drawerLinear
				.findViewById(R.id.tv_user_area);
		_leftHomeButton = (Button) _drawerLinear
				.findViewById(R.id.btn_left_home);
		_leftMyButton = (Button) _drawerLinear.findViewById(R.id.btn_left_my);
		_leftRegisterButton = (Button) _drawerLinear
				.findViewById(R.id.btn_left_register);
		_leftSetting = (RelativeLayout) _drawerLinear
				.findViewById(R.id.ll_setting);

		// 이미지 배너
		_btn_banner = (Button) _drawerLinear.findViewById(R.id.btn_banner);
		_leftBannerImage = (ResizableImageView) _drawerLinear
				.findViewById(R.id.img_banner);

		// 버튼 리스너
		_btn_banner.setOnClickListener(this);
		_rl_leftUserArea.setOnClickListener(this);
		_leftHomeButton.setOnClickListener(this);
		_leftMyButton.setOnClickListener(this);
		_leftRegisterButton.setOnClickListener(this);
		_leftSetting.setOnClickListener(this);

		_drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// The same app_name string is used as both the open and the close description. Opening or
		// closing the drawer invalidates the options menu, so onPrepareOptionsMenu runs again.
		_drawerToggle = new ActionBarDrawerToggle(this,	_drawerLayout, R.drawable.ic_drawer, R.string.app_name, R.string.app_name){

					@Override
					public void onDrawerOpened(View drawerView) {
						super.onDrawerOpened(drawerView);
						ActivityCompat
								.invalidateOptionsMenu(_activity);// onPrepareOptionsMenu() 호출

					}

					@Override
					public void onDrawerClosed(View drawerView) {
						super.onDrawerClosed(drawerView);
						ActivityCompat
								.invalidateOptionsMenu(_activity); // onPrepareOptionsMenu()
					}

				};
		// The toggle has to be the drawer listener for its indicator state and the open and close
		// callbacks above to be driven by the drawer.
		_drawerLayout.setDrawerListener(_drawerToggle);

		// Hands the drawer and its panel to the action bar helper with title_section3, the same
		// title as drawer group 1, which this screen represents.
		CustomActionBarUtil
				.CustomActionBar(this, _drawerLayout, _drawerLinear,
						getString(R.string.title_section3));

		// Banner Image
		_image_url = PrefUtil.getInstance(_activity).getStringPref(
				Global.BANNER_IMAGE_URL);
		// An empty URL means no banner is configured, so nothing is loaded, and onClick ignores
		// the banner button for the same reason.
		if (!_image_url.isEmpty()) {
			BitmapHelper.getBitmap(_leftBannerImage, _image_url, _activity, 1, false);
		}
	}

	/**
	 * The order is fixed and must match the groupPosition branches in onChildClick and the
	 * collapse indices in setUserData; section3 sits second and section2 last.
	 */
	private ArrayList<String> getGroupList() {
		ArrayList<String> groupList = new ArrayList<String>();

		groupList.add(getString(R.string.title_section1));
		groupList.add(getString(R.string.title_section3));
		groupList.add(getString(R.string.title_section4));
		groupList.add(getString(R.string.title_section2));

		return groupList;
	}

	/**
	 * Builds the children for each group in getGroupList order. Group 1 mirrors the pager: a
	 * non-teacher gets five entries in page order (my_4, my_5, my_1, my_2, my_3), and a teacher
	 * gets only my_3, matching the single-page pager.
	 */
	private ArrayList<ArrayList<String>> getChildList() {
		String user_type = PrefUtil.getInstance(_activity).getStringPref(
				Global.USER_TYPE);

		ArrayList<ArrayList<String>> childList = new ArrayList<ArrayList<String>>();
		ArrayList<String> childContent_01 = new ArrayList<String>();
		childContent_01.add(getString(R.string.title_notice_1));
		childContent_01.add(getString(R.string.title_notice_2));
		childContent_01.add(getString(R.string.title_notice_3));

		ArrayList<String> childContent_02 = new ArrayList<String>();
		if (!user_type.equals(Global.USER_TYPE_TCH)) {
			childContent_02.add(getString(R.string.title_my_4));
			childContent_02.add(getString(R.string.title_my_5));
			childContent_02.add(getString(R.string.title_my_1));
			childContent_02.add(getString(R.string.title_my_2));
		}
		childContent_02.add(getString(R.string.title_my_3));

		ArrayList<String> childContent_03 = new ArrayList<String>();
		childContent_03.add(getString(R.string.title_register_1));
		childContent_03.add(getString(R.string.title_register_2));

		ArrayList<String> childContent_04 = new ArrayList<String>();
		childContent_04.add(getString(R.string.title_intro_1));
		childContent_04.add(getString(R.string.title_intro_2));
		childContent_04.add(getString(R.string.title_intro_3));
		childContent_04.add(getString(R.string.title_intro_4));

		childList.add(childContent_01);
		childList.add(childContent_02);
		childList.add(childContent_03);
		childList.add(childContent_04);

		return childList;
	}

	@Override
	protected void onResume() {
		// finish() only asks for the activity to close, so setUserData and super.onResume still
		// run before it goes away.
		if (PrefUtil.getInstance(this).getStringPref(Global.IS_AUTH).equals("N")) {
			finish();
		}
		// 자신 정보 셋팅
		setUserData();
		super.onResume();
	}

	/**
	 * Refreshes the drawer on each resume. Every group is expanded, then one is collapsed by auth
	 * state: group 3 (introduction) for "Y", group 1 (my pages) otherwise. The header then shows
	 * either the stored profile or the not-registered placeholder.
	 */
	private void setUserData() {
		for (int i = 0; i < _expandableAdapter.getGroupCount(); i++)
			_drawerListView.expandGroup(i);

		String isAuth = PrefUtil.getInstance(_activity).getStringPref(
				Global.IS_AUTH);
		if (isAuth.equals("Y")) {
			_drawerListView.collapseGroup(3);

			// 자신 이미지 셋팅
			String photo_url = PrefUtil.getInstance(getApplicationContext())
					.getStringPref(Global.USER_IMAGE);
			BitmapHelper.getUserImage(_leftUserImage, photo_url, _activity);

			_leftUserName.setText(PrefUtil.getInstance(_activity).getStringPref(
					Global.USER_NAME));

			String area = PrefUtil.getInstance(_activity).getStringPref(
					Global.USER_JOB);
			LogUtil.d(Global.TAG, "LEN: " + area.length());
			// Longer job text needs a taller header. For example, a 30-character value gives an
			// 80dp area and a 10-character one gives 54.6dp, each converted to pixels and
			// truncated to int.
			if(area.length() > 25){
				//Layout 강제 조정.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, (int)DPUtil.getInstance(_activity).dp2px(80.0f));
				_rl_leftUserArea.setLayoutParams(params);
			}
			else{
				//Layout 강제 조정.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, (int)DPUtil.getInstance(_activity).dp2px(54.6f));
				_rl_leftUserArea.setLayoutParams(params);
			}
			_leftUserArea.setVisibility(View.VISIBLE);
			_leftUserArea.setText(area);
		} else if (isAuth.equals("N")){
			_drawerListView.collapseGroup(1);

			// 회원가입 하지 않거나, 미승인 상태일경우.
			Bitmap bm = BitmapFactory.decodeResource(_activity.getResources(),
					R.drawable.ly_member_default);
			_leftUserImage.setImageBitmap(bm);
			_leftUserName.setText(_activity.getString(R.string.left_menu_no_auth));
			_leftUserArea.setVisibility(View.GONE);
			//Layout 강제 조정.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, (int)DPUtil.getInstance(_activity).dp2px(54.6f));
			_rl_leftUserArea.setLayoutParams(params);
		} else {
			// Any value other than "Y" or "N", such as an unset flag, is handled the same way as
			// "N".
			_drawerListView.collapseGroup(1);

			// 회원가입이 안되어있을 경우.
			Bitmap bm = BitmapFactory.decodeResource(_activity.getResources(),
					R.drawable.ly_member_default);
			_leftUserImage.setImageBitmap(bm);
			_leftUserName.setText(_activity.getString(R.string.left_menu_no_auth));
			_leftUserArea.setVisibility(View.GONE);
			//Layout 강제 조정.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, (int)DPUtil.getInstance(_activity).dp2px(54.6f));
			_rl_leftUserArea.setLayoutParams(params);
		}

		// Recomputed after the expand and collapse calls above; the group click listener below
		// calls the same helper with the tapped group's position.
		CommonUtil.setExpandableListViewHeight(_drawerListView, -1);
		_expandableAdapter.notifyDataSetChanged();

		// A new listener replaces the previous one on each resume. It returns false, so the list
		// still does its own expand or collapse after the height helper is called.
		_drawerListView.setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
										int groupPosition, long id) {
				CommonUtil.setExpandableListViewHeight(parent, groupPosition);
				return false;
			}
		});
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// Sync the toggle state after onRestoreInstanceState has occurred.
		_drawerToggle.syncState();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds no menu items; the action bar carries only the drawer toggle.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The toggle consumes the home icon tap and opens or closes the drawer; any other item
		// falls through to the default handling.
		if (_drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggles
		_drawerToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
	 * one of the sections/tabs/pages.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * FragmentPagerAdapter calls this only when a page's fragment is not already held by the
		 * fragment manager. The stored type therefore decides which fragment a page gets when it
		 * is first created. Position 0 is MyInfoFragment for teachers and the course/payment
		 * fragment, handed this pager, for everyone else.
		 */
		@Override
		public Fragment getItem(int position) {
			// getItem is called to instantiate the fragment for the given page.
			Fragment fragment = null;
			String type = PrefUtil.getInstance(getApplicationContext())
					.getStringPref(Global.USER_TYPE);
			switch (position) {
				case 0:
					// 강사 회원은 수강/납부 정보가 없음
					if (type.equals(Global.USER_TYPE_TCH)) {
						fragment = MyInfoFragment.newInstance(position);
					} else {
						fragment = MyCoursePayFragment.newInstance();
						((MyCoursePayFragment) fragment)
								.setViewPager(mViewPager);
					}
					break;
				case 1:
					fragment = MyPaymentDetailFragment.newInstance();
					break;
				case 2:
					fragment = MyPointFragment.newInstance(position);
					break;
				case 3:
					fragment = MyMobileRegisterFragment
							.newInstance(position);
					break;
				case 4:
					fragment = MyInfoFragment.newInstance(position);
					break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			// 강사 회원은 한 페이지만 표시
			String type = PrefUtil.getInstance(getApplicationContext())
					.getStringPref(Global.USER_TYPE);
			// Teachers get one page and others five. Because the preference is reread on each
			// call, the count follows the stored type rather than the static USER_TYPE.
			return type.equals(Global.USER_TYPE_TCH) ? 1 : 5;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles mirror group 1 of getChildList, so the tab labels and the drawer children
			// agree; page 0 is title_my_3 for a teacher, the same title that page 4 has for
			// others.
			String title = null;
			String type = PrefUtil.getInstance(getApplicationContext())
					.getStringPref(Global.USER_TYPE);
			switch (position) {
				case 0:
					title = type.equals(Global.USER_TYPE_TCH) ? getString(R.string.title_my_3)
							: getString(R.string.title_my_4);
					break;
				case 1:
					title = getString(R.string.title_my_5);
					break;
				case 2:
					title = getString(R.string.title_my_1);
					break;
				case 3:
					title = getString(R.string.title_my_2);
					break;
				case 4:
					title = getString(R.string.title_my_3);
					break;
			}
			return title;
		}
	}

	@Override
	protected void onStart() {
		// Google Analytics View 추가
		EasyTracker easyTracker = EasyTracker.getInstance(this);
		// "&cd" is the Google Analytics screen name. It is set before the app view hit is sent, so
		// the hit is recorded under this screen's name.
		easyTracker.set("&cd",
				getString(R.string.com_lorritia_smartnotice_MyFragmentActivity));
		easyTracker.send(MapBuilder.createAppView().build());

		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// ASyncTask Stop
		if (_aSyncTaskMyProfileImage != null
				&& _aSyncTaskMyProfileImage.getStatus() == AsyncTask.Status.RUNNING) {
			_aSyncTaskMyProfileImage.cancel(true);
			_aSyncTaskMyProfileImage = null;
		}

		super.onDestroy();
	}

	/**
	 * Handles the drawer header, the shortcut buttons, the settings row and the banner. The drawer
	 * is closed first on every click, and page jumps are skipped when IS_AUTH is "N".
	 */
	@Override
	public void onClick(View v) {

		int id = v.getId();

		String isAuth = PrefUtil.getInstance(getApplicationContext())
				.getStringPref(Global.IS_AUTH);

		_drawerLayout.closeDrawers();

		switch (id) {
		case R.id.rl_user_area:
			if (!isAuth.equals("N")) {
				// Page 4 is MyInfoFragment for non-teachers. A teacher's pager has one page, and
				// ViewPager clamps the index to 0, which is also MyInfoFragment.
				mViewPager.setCurrentItem(4);
			}
			break;
		case R.id.btn_left_home:
			// Home only finishes this activity; nothing new is started.
			finish();
			break;

		case R.id.btn_left_my:
			if (!isAuth.equals("N")) {
				mViewPager.setCurrentItem(0);
			}
			break;

		case R.id.btn_left_register:
			if (!isAuth.equals("N")) {
				String user_type = PrefUtil.getInstance(
						getApplicationContext()).getStringPref(
						Global.USER_TYPE);

				if (user_type.equals(Global.USER_TYPE_TCH)) {
					Toast.makeText(getApplicationContext(),
							"강사는 수강증이 없습니다.", Toast.LENGTH_SHORT).show();
				} else {
					// Page 3 is MyMobileRegisterFragment. Teachers have no such page and get a
					// toast instead.
					mViewPager.setCurrentItem(3);
				}
			}
			break;

		case R.id.ll_setting:
			Intent settingIntent = new Intent(getApplicationContext(),
					SettingActivity.class);
			// Settings opens on top without finishing this activity, so returning from it runs
			// onResume and refreshes the drawer.
			startActivity(settingIntent);

			break;
		case R.id.btn_banner:
			// Opens BANNER_LINK_URL in an ACTION_VIEW intent, but only when a banner image URL was
			// found at creation.
			if (!_image_url.isEmpty()) {
				String link_url = PrefUtil.getInstance(_activity)
						.getStringPref(Global.BANNER_LINK_URL);
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(link_url));
				startActivity(intent);
			}
			break;
		}

	}

	private class ASyncTaskMyProfileImage extends AsyncTask<String, Void, byte[]> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected byte[] doInBackground(String... params) {
			byte[] result;
			try {
				// JSON 보낼 데이터들을 셋팅해준다.
				JSONObject sendParam = new JSONObject();
				String secure_token = PrefUtil.getInstance(_activity.getApplicationContext())
						.getStringPref(Global.SECURE_TOKEN);
				sendParam.put("$secure_token", secure_token);

				result = HttpUtil.connectionToByte(params[0], sendParam,
						_activity);

				return result;
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(byte[] result) {
			super.onPostExecute(result);
			if (result == null) {
				LogUtil.e(Global.TAG, "Profile Image Byte null");
			}
		}
	}

}
