/*
 * Hosts three notice tabs in a ViewPager under a drawer menu whose four groups either switch tabs
 * or start other screens. onCreate builds the drawer, action bar and banner before the pager.
 * onResume refills the user area and group expansion from preferences each time the screen
 * returns. Child clicks and drawer button clicks read IS_AUTH on every click, then show the auth
 * dialog or start another screen and finish this one. Results for request codes 2814 and 2815 are
 * passed on to the tab fragments.
 */
package com.lorritia.smartnotice.gingerbread;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.lorritia.smartnotice.NoticeAllFragment;
import com.lorritia.smartnotice.NoticeAllNotifyFragment;
import com.lorritia.smartnotice.NoticeAllinfoFragment;
import com.lorritia.smartnotice.R;
import com.lorritia.smartnotice.SettingActivity;
import com.lorritia.smartnotice.adapter.SNBaseExpandableAdapter;
import com.lorritia.smartnotice.auth.AuthAgreeActivity;
import com.lorritia.smartnotice.common.Global;
import com.lorritia.smartnotice.util.BitmapHelper;
import com.lorritia.smartnotice.util.CommonUtil;
import com.lorritia.smartnotice.util.CustomActionBarUtil;
import com.lorritia.smartnotice.util.DPUtil;
import com.lorritia.smartnotice.util.PrefUtil;
import com.lorritia.smartnotice.view.ResizableImageView;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 알림 화면 (API 14 미만): NoticeFragmentActivity 와 같은 세 탭(공지사항, 알림, 입시정보)을 AppCompat 액션바로 띄운다.
 * 탭 프래그먼트는 setActivity 로 이 화면을 받아 _customActionbar 의 글쓰기 버튼과 GingerBaseAdapter 에 쓴다.
 */
public class NoticeActionBarActivity extends AppCompatActivity implements View.OnClickListener {

	/**
	 * Both fields hold this same activity. _nActivity keeps the concrete type for the fragments'
	 * setActivity, and _activity serves anonymous classes and helpers.
	 */
	private NoticeActionBarActivity _nActivity;
	private AppCompatActivity _activity;

	private SectionsPagerAdapter mSectionsPagerAdapter;
	private ViewPager mViewPager;
	private SwipeRefreshLayout _swipeRefreshLayout;

	//left menu
	private DrawerLayout _drawerLayout;
	private ActionBarDrawerToggle _drawerToggle;
	private LinearLayout _drawerLinear;
	private ExpandableListView _drawerListView;
	private SNBaseExpandableAdapter _expandableAdapter;

	/**
	 * Assigned in initLeftView from CustomActionBarUtil, and null before that runs.
	 */
	public View _customActionbar;

	private RelativeLayout _rl_leftUserArea;
	private ImageView _leftUserImage;
	private TextView _leftUserName, _leftUserArea;
	private Button _leftHomeButton, _leftMyButton, _leftRegisterButton;
	private RelativeLayout _leftSetting;

	// banner
	private RelativeLayout _rr_banner_layout;
	private Button _btn_banner;
	private ResizableImageView _leftBannerImage;
	private String _image_url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_frag_main);

		// _activity must be set before initLeftView, which passes it to PrefUtil, BitmapHelper and
		// getChildList.
		_nActivity = this;
		_activity = this;

		initLeftView();

		// 세 탭이 같은 당겨서 새로고침 레이아웃을 쓴다.
		_swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);

		// All three fragments get the one SwipeRefreshLayout looked up above, so it must be found
		// before the adapter can create them.
		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);

		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(mViewPager);

		Intent i = getIntent();
		// The opening tab comes from the LEFT_MENU_INDEX extra, which defaults to 0. Senders use
		// drawer child positions of the notice group, which match tab order; for example, 2 opens
		// the title_notice_3 tab.
		int index = i.getIntExtra(Global.LEFT_MENU_INDEX, 0);
		mViewPager.setCurrentItem(index);
	}

	/**
	 * 왼쪽(Left) 메뉴 영역 초기화
	 */
	private void initLeftView() {
		_drawerLinear = (LinearLayout) findViewById(R.id.left_drawer);
		_drawerListView = (ExpandableListView) _drawerLinear.findViewById(R.id.left_expan_listview);
		_expandableAdapter = new SNBaseExpandableAdapter(this, getGroupList(), getChildList());
		_drawerListView.setAdapter(_expandableAdapter);

		_drawerListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// Returning false tells ExpandableListView the click was not handled. That happens
				// only when the auth dialog is shown.
				boolean result = true;
				// Read on each click, so an auth change made in another screen applies without
				// re-creating this one.
				String isAuth = PrefUtil.getInstance(getApplicationContext()).getStringPref(Global.IS_AUTH);

				_drawerLayout.closeDrawers();

				// Group positions follow getGroupList: 0 notice tabs, 1 title_section3 (My), 2
				// title_section4 (register), 3 title_section2 (intro). The resource numbers are
				// not in position order.
				if (groupPosition == 0) { // 알림: 이 화면의 탭
					mViewPager.setCurrentItem(childPosition);
				} else if (groupPosition == 1) { // 마이
					// Only the exact value "N" counts as unauthenticated here.
					if (isAuth.equals("N")) {
						showAuthDialog();
						result = false;
					} else {
						Intent itnMy = new Intent(NoticeActionBarActivity.this, MyActionBarActivity.class);
						// The child position is sent as it stands. For teachers, the My group has
						// only title_my_3, so that item sends 0 here. For other users the same
						// item is fifth and sends 4.
						itnMy.putExtra(Global.LEFT_MENU_INDEX, childPosition);
						startActivity(itnMy);
						// This screen is finished after starting the other one, so Back from that
						// screen does not return here.
						finish();
					}
				} else if (groupPosition == 2) { // 수강신청
					Intent itnRegister = new Intent(NoticeActionBarActivity.this, RegisterActionBarActivity.class);
					itnRegister.putExtra(Global.LEFT_MENU_INDEX, childPosition);
					startActivity(itnRegister);
					finish();
				} else if (groupPosition == 3) { // 학원소개
					Intent itnIntro = new Intent(NoticeActionBarActivity.this, IntroduceActionBarActivity.class);
					itnIntro.putExtra(Global.LEFT_MENU_INDEX, childPosition);
					startActivity(itnIntro);
					finish();
				}

				return result;
			}
		});

		// 사용자 영역
		_rl_leftUserArea = (RelativeLayout) _drawerLinear.findViewById(R.id.rl_user_area);
		_leftUserImage = (ImageView) _drawerLinear.findViewById(R.id.img_user_avatar);
		_leftUserName = (TextView) _drawerLinear.findViewById(R.id.tv_user_name);
		_leftUserArea = (TextView) _drawerLinear.findViewById(R.id.tv_user_area);

		// 하단 버튼
		_leftHomeButton = (Button) _drawerLinear.findViewById(R.id.btn_left_home);
		_leftMyButton = (Button) _drawerLinear.findViewById(R.id.btn_left_my);
		_leftRegisterButton = (Button) _drawerLinear.findViewById(R.id.btn_left_register);

		// 설정
		_leftSetting = (RelativeLayout) _drawerLinear.findViewById(R.id.ll_setting);

		// 배너
		_rr_banner_layout = (RelativeLayout) _drawerLinear.findViewById(R.id.rr_banner_layout);
		_btn_banner = (Button) _drawerLinear.findViewById(R.id.btn_banner);
		_leftBannerImage = (ResizableImageView) _drawerLinear.findViewById(R.id.img_banner);

		_btn_banner.setOnClickListener(this);
		_rl_leftUserArea.setOnClickListener(this);
		_leftHomeButton.setOnClickListener(this);
		_leftMyButton.setOnClickListener(this);
		_leftRegisterButton.setOnClickListener(this);
		_leftSetting.setOnClickListener(this);

		_drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// Opening or closing the drawer invalidates the options menu, so the menu is rebuilt for
		// the new drawer state.
		_drawerToggle = new ActionBarDrawerToggle(this, _drawerLayout, R.drawable.ic_drawer, R.string.app_name, R.string.app_name) {

			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				ActivityCompat.invalidateOptionsMenu(_activity);
			}

			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
				ActivityCompat.invalidateOptionsMenu(_activity);
			}
		};
		_drawerLayout.setDrawerListener(_drawerToggle);

		// 커스텀 액션바 set (글쓰기 버튼은 숨겨진 채로 오고, 첫 탭이 강사에게만 보여준다)
		_customActionbar = CustomActionBarUtil.CustomActionBar(this, _drawerLayout, _drawerLinear, getString(R.string.title_section1));

		// 배너 요청
		_image_url = PrefUtil.getInstance(_activity).getStringPref(Global.BANNER_IMAGE_URL);
		// An empty stored URL hides the whole banner area, so the banner button cannot be reached
		// without an image URL.
		if (!_image_url.isEmpty()) {
			_rr_banner_layout.setVisibility(View.VISIBLE);
			BitmapHelper.getBitmap(_leftBannerImage, _image_url, _activity, 1, false);
		} else {
			_rr_banner_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * This order fixes the group positions that the child-click handler branches on and that
	 * setUserData collapses by index (1 and 3).
	 */
	private ArrayList<String> getGroupList() {
		ArrayList<String> group = new ArrayList<String>();
		group.add(getString(R.string.title_section1));
		group.add(getString(R.string.title_section3));
		group.add(getString(R.string.title_section4));
		group.add(getString(R.string.title_section2));

		return group;
	}

	private ArrayList<ArrayList<String>> getChildList() {
		// USER_TYPE is read once, when the drawer is built, so a change of user type shows only
		// after this activity is created again.
		String user_type = PrefUtil.getInstance(_activity).getStringPref(Global.USER_TYPE);
		ArrayList<ArrayList<String>> childList = new ArrayList<ArrayList<String>>();

		// 알림 (탭 순서와 같아야 한다)
		ArrayList<String> childContent_01 = new ArrayList<String>();
		childContent_01.add(getString(R.string.title_notice_1));
		childContent_01.add(getString(R.string.title_notice_2));
		childContent_01.add(getString(R.string.title_notice_3));

		// 마이
		ArrayList<String> childContent_02 = new ArrayList<String>();
		// Non-teachers get five My children (my_4, my_5, my_1, my_2, my_3). Teachers get only
		// my_3.
		if (!user_type.equals(Global.USER_TYPE_TCH)) {
			childContent_02.add(getString(R.string.title_my_4));
			childContent_02.add(getString(R.string.title_my_5));
			childContent_02.add(getString(R.string.title_my_1));
			childContent_02.add(getString(R.string.title_my_2));
		}
		childContent_02.add(getString(R.string.title_my_3));

		// 수강신청
		ArrayList<String> childContent_03 = new ArrayList<String>();
		childContent_03.add(getString(R.string.title_register_1));
		childContent_03.add(getString(R.string.title_register_2));

		// 소개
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

	private void showAuthDialog() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(_activity);
		// Yes opens AuthAgreeActivity and finishes this screen. No only dismisses the dialog.
		alertDialog.setTitle(getString(R.string.auth_ing)).setMessage(getString(R.string.question_auth)).setIcon(R.drawable.app_icon).setPositiveButton(getString(R.string.common_yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent authIntent = new Intent(getApplicationContext(), AuthAgreeActivity.class);
				startActivity(authIntent);
				finish();
			}
		}).setNegativeButton(getString(R.string.common_no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}

	@Override
	protected void onResume() {
		// The drawer is refilled from preferences on every resume, so profile or auth changes made
		// in other screens show up when the user returns.
		setUserData();
		super.onResume();
	}

	private void setUserData() {
		// Every group is expanded first, and then exactly one is collapsed by auth state below.
		for (int i = 0; i < _expandableAdapter.getGroupCount(); i++) {
			_drawerListView.expandGroup(i);
		}

		String isAuth = PrefUtil.getInstance(_activity).getStringPref(Global.IS_AUTH);

		// Here any value other than "Y" takes the unauthenticated branch, while the click handlers
		// block only on "N".
		if (isAuth.equals("Y")) {
			// 소개 영역 닫기
			_drawerListView.collapseGroup(3);
			String photo_url = PrefUtil.getInstance(getApplicationContext()).getStringPref(Global.USER_IMAGE);
			BitmapHelper.getUserImage(_leftUserImage, photo_url, _activity);
			_leftUserName.setText(PrefUtil.getInstance(_activity).getStringPref(Global.USER_NAME));
			String area = PrefUtil.getInstance(_activity).getStringPref(Global.USER_JOB);
			// A job text longer than 25 characters gets an 80dp user area; anything shorter gets
			// 54.6dp. For example, 30 characters gives 80dp and 25 gives 54.6dp.
			if (area.length() > 25) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) DPUtil.getInstance(_activity).dp2px(80f));
				_rl_leftUserArea.setLayoutParams(params);
			} else {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) DPUtil.getInstance(_activity).dp2px(54.6f));
				_rl_leftUserArea.setLayoutParams(params);
			}
			_leftUserArea.setVisibility(View.VISIBLE);
			_leftUserArea.setText(area);
		} else {
			// 미인증: 마이 영역 닫기
			_drawerListView.collapseGroup(1);
			Bitmap bm = BitmapFactory.decodeResource(_activity.getResources(), R.drawable.ly_member_default);
			_leftUserImage.setImageBitmap(bm);
			_leftUserName.setText(_activity.getString(R.string.left_menu_no_auth));
			_leftUserArea.setVisibility(View.GONE);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) DPUtil.getInstance(_activity).dp2px(54.6f));
			_rl_leftUserArea.setLayoutParams(params);
		}

		CommonUtil.setExpandableListViewHeight(_drawerListView, -1);
		_expandableAdapter.notifyDataSetChanged();
		// The listener is set again on each resume. Returning false keeps the list's own expand
		// and collapse, and CommonUtil is given the clicked group before that toggle happens.
		_drawerListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				CommonUtil.setExpandableListViewHeight(parent, groupPosition);
				return false;
			}
		});
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Syncing after the saved state is restored makes the drawer indicator match whether the
		// drawer is open.
		_drawerToggle.syncState();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No menu is inflated; returning true still lets the menu be shown, and the home button
		// goes to the drawer toggle.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle consumes the home item to open or close the drawer; other items fall through.
		if (_drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		_drawerToggle.onConfigurationChanged(newConfig);
	}

	// --------------------------------------
	// 2814(상세에서 돌아옴)는 현재 탭으로, 2815(설정에서 돌아옴)는 첫 번째 탭으로 결과를 전달한다.
	// --------------------------------------
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are dropped for both request codes.
		if (resultCode == Activity.RESULT_OK) {
			List<Fragment> list = getSupportFragmentManager().getFragments();
			if (requestCode == 2814) {
				int itemId = mViewPager.getCurrentItem();
				// instantiateItem returns the fragment FragmentPagerAdapter has already added for
				// this position, so the result goes to the tab on screen, not to a new one.
				Fragment currentFragment = (Fragment) mSectionsPagerAdapter.instantiateItem(mViewPager, itemId);
				currentFragment.onActivityResult(requestCode, resultCode, data);
			} else if (requestCode == 2815) {
				// getFragments can return null; only the first NoticeAllFragment found receives
				// the result.
				if (list != null) {
					for (Fragment noticeAllFragment : list) {
						if (noticeAllFragment instanceof NoticeAllFragment) {
							noticeAllFragment.onActivityResult(requestCode, resultCode, data);
							break;
						}
					}
				}
			}
		}
	}

	// --------------------------------------
	// Google Analytics
	// --------------------------------------
	@Override
	protected void onStart() {
		// The screen name is set on the tracker before the app view is sent, and it comes from the
		// NoticeFragmentActivity resource string.
		EasyTracker.getInstance(this).set("&cd", getString(R.string.com_lorritia_smartnotice_NoticeFragmentActivity));
		EasyTracker.getInstance(this).send(MapBuilder.createAppView().build());
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		String isAuth = PrefUtil.getInstance(getApplicationContext()).getStringPref(Global.IS_AUTH);
		// The drawer is closed before any branch runs, even when the click ends in the auth dialog
		// or does nothing.
		_drawerLayout.closeDrawers();

		if (id == R.id.rl_user_area) {
			if (isAuth.equals("N")) {
				showAuthDialog();
			} else {
				Intent topMyIntent = new Intent(this, MyActionBarActivity.class);
				topMyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The user area opens the My screen at index 4, the My button at 0, and the
				// register button at 3. These values are fixed and do not depend on user type.
				topMyIntent.putExtra(Global.LEFT_MENU_INDEX, 4);
				startActivity(topMyIntent);
				finish();
			}
		} else if (id == R.id.btn_left_home) {
			// Home only finishes this screen, which reveals whatever activity lies beneath it in
			// the task.
			finish();
		} else if (id == R.id.btn_left_my) {
			if (isAuth.equals("N")) {
				showAuthDialog();
			} else {
				Intent leftMyIntent = new Intent(this, MyActionBarActivity.class);
				leftMyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				leftMyIntent.putExtra(Global.LEFT_MENU_INDEX, 0);
				startActivity(leftMyIntent);
				finish();
			}
		} else if (id == R.id.btn_left_register) {
			if (isAuth.equals("N")) {
				showAuthDialog();
			} else {
				String user_type = PrefUtil.getInstance(getApplicationContext()).getStringPref(Global.USER_TYPE);
				// Teachers get a toast and stay on this screen; others open My at index 3.
				if (user_type.equals(Global.USER_TYPE_TCH)) {
					Toast.makeText(getApplicationContext(), "강사는 수강증이 없습니다.", Toast.LENGTH_SHORT).show();
				} else {
					Intent leftRegIntent = new Intent(this, MyActionBarActivity.class);
					leftRegIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					leftRegIntent.putExtra(Global.LEFT_MENU_INDEX, 3);
					startActivity(leftRegIntent);
					finish();
				}
			}
		} else if (id == R.id.ll_setting) {
			Intent settingIntent = new Intent(getApplicationContext(), SettingActivity.class);
			settingIntent.putExtra("notice", "notice");
			// 설정에서 인증 상태가 바뀌면 첫 번째 탭이 글쓰기 버튼과 목록을 다시 맞춘다.
			startActivityForResult(settingIntent, 2815);
		} else if (id == R.id.btn_banner) {
			String link_url = PrefUtil.getInstance(_activity).getStringPref(Global.BANNER_LINK_URL);
			// An empty link makes the banner tap only close the drawer.
			if (!link_url.isEmpty()) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link_url));
				startActivity(intent);
			}
		}
	}

	/**
	 * 세 탭: 0 공지사항(list_type 0), 1 알림(list_type 2), 2 입시정보(list_type 1).
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			// getItem runs only when the pager has no fragment for the position yet, so these
			// setters run once for each fragment created here.
			if (position == 0) {
				NoticeAllFragment frag = NoticeAllFragment.newInstance(position);
				frag.setSwipe(_swipeRefreshLayout);
				frag.setActivity(_nActivity);
				fragment = frag;
			} else if (position == 1) {
				NoticeAllNotifyFragment frag = NoticeAllNotifyFragment.newInstance(2);
				frag.setSwipe(_swipeRefreshLayout);
				frag.setActivity(_nActivity);
				fragment = frag;
			} else if (position == 2) {
				NoticeAllinfoFragment frag = NoticeAllinfoFragment.newInstance(1);
				frag.setSwipe(_swipeRefreshLayout);
				frag.setActivity(_nActivity);
				fragment = frag;
			}
			// Stays null only for positions outside 0–2, which a count of 3 rules out.
			return fragment;
		}

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			String title = null;
			switch (position) {
			case 0:
				// Tab titles use the same strings as drawer group 0's children, so drawer child i
				// and tab i show the same label.
				title = getString(R.string.title_notice_1);
				break;
			case 1:
				title = getString(R.string.title_notice_2);
				break;
			case 2:
				title = getString(R.string.title_notice_3);
				break;
			}
			return title;
		}
	}

}
