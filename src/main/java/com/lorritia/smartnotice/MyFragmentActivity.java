/*
 * Runs the "my" screen: a tabbed ViewPager whose pages depend on the stored user type and the
 * coupon flag, and a left drawer with an expandable menu, a profile header, quick buttons and an
 * optional banner. onCreate builds the drawer first and then the pager. onResume either finishes
 * the activity when the stored auth flag is "N" or refreshes the drawer header from preferences.
 * Drawer child clicks and button clicks share one guard for teacher users: if an attend fragment
 * is found and reports unsaved work, a warning dialog is shown and navigation stops. Preferences
 * are read again on each call, so every decision uses the values stored at that moment.
 */
package com.lorritia.smartnotice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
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
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.lorritia.smartnotice.adapter.SNBaseExpandableAdapter;
import com.lorritia.smartnotice.common.Global;
import com.lorritia.smartnotice.payment.RegisterFragmentActivity;
import com.lorritia.smartnotice.util.BitmapHelper;
import com.lorritia.smartnotice.util.CommonUtil;
import com.lorritia.smartnotice.util.CustomActionBarUtil;
import com.lorritia.smartnotice.util.DPUtil;
import com.lorritia.smartnotice.util.LogUtil;
import com.lorritia.smartnotice.util.PrefUtil;
import com.lorritia.smartnotice.view.ResizableImageView;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for every drawer button and for the user area; initLeftView
 * registers it, and onClick routes by view id.
 */
public class MyFragmentActivity extends FragmentActivity implements Button.OnClickListener{

	/**
	 * Set to this in onCreate and used as the Context for preferences, dialogs and bitmap loading.
	 */
	private Activity _activity;
	
	/**
	 * The {@link android.support.v4.view.PagerAdapter} that will provide
	 * fragments for each of the sections. We use a
	 * {@link android.support.v4.app.FragmentPagerAdapter} derivative, which
	 * will keep every loaded fragment in memory. If this becomes too memory
	 * intensive, it may be best to switch to a
	 * {@link android.support.v4.app.FragmentStatePagerAdapter}.
	 */
	private SectionsPagerAdapter mSectionsPagerAdapter;

	/**
	 * The {@link ViewPager} that will host the section contents.
	 */
	public ViewPager mViewPager;
	private DrawerLayout _drawerLayout;
	private LinearLayout _drawerLinear;
	private RelativeLayout _rl_leftUserArea;
	private ImageView _leftUserImage;
	private TextView _leftUserName;
	private TextView _leftUserArea;
	private Button _leftHomeButton;
	private Button _leftMyButton;
	private Button _leftRegisterButton;
	private RelativeLayout _leftSetting;
	private ActionBarDrawerToggle _drawerToggle;
	private RelativeLayout _rr_banner_layout;
	private Button  _btn_banner;
	/**
	 * Banner image URL read once in initLeftView; an empty value hides the whole banner block.
	 */
	private String _image_url;
	private ResizableImageView _leftBannerImage;
	
	private ExpandableListView  _drawerListView;
	private SNBaseExpandableAdapter _expandableAdapter;
	
	/**
	 * Static, so every instance shares it; it is overwritten from preferences on each onCreate.
	 */
	public static String USER_TYPE;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_frag_main);
		_activity = this;
		// Read before the drawer and pager are built, which both branch on the same stored user
		// type.
		USER_TYPE = PrefUtil.getInstance(_activity).getStringPref(Global.USER_TYPE);
		// Must run before onPostCreate, which calls syncState on the toggle created here.
		initLeftView();
		
		// Create the adapter that will return a fragment for each of the
		// sections of this screen.
		mViewPager = (ViewPager) findViewById(R.id.pager);
		// The page count comes from the stored user type, so a type that is neither teacher nor
		// student/parent gives zero pages.
		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
		// Set up the ViewPager with the sections adapter.
		mViewPager.setAdapter(mSectionsPagerAdapter);
		
		TabPageIndicator indicator = (TabPageIndicator)findViewById(R.id.indicator);
		indicator.setViewPager(mViewPager);
		
		// Select the page given by LEFT_MENU_INDEX (default 0)
        Intent i = getIntent();
        // Other drawer screens pass the tapped child position under this key; ViewPager clamps an
        // index past the end to the last page.
        int index = i.getIntExtra(Global.LEFT_MENU_INDEX, 0);
        mViewPager.setCurrentItem(index);
        
        // Offscreen pager limit extension(default limit = 1)
        int limit = mSectionsPagerAdapter.getCount();
        // Sets the limit to the full page count so all fragments are created and kept. For
        // example, a student without the coupon flag has 6 pages, so all 6 stay alive. This lets
        // getMyAttendFragment find the attend page in the fragment manager even while another tab
        // is showing.
        mViewPager.setOffscreenPageLimit(limit);

		
	}
	
	/**
	 * Wires the drawer: the expandable menu and its child routing, the header views and buttons,
	 * the drawer toggle, the custom action bar and the banner.
	 */
	private void initLeftView() {
		
		_drawerLinear = (LinearLayout) findViewById(R.id.left_drawer);
		
		_drawerListView =(ExpandableListView) _drawerLinear.findViewById(R.id.left_expan_listview);
		// Group and child lists are matched by index: group i takes its children from the i-th
		// list of getChildList.
		_expandableAdapter = new SNBaseExpandableAdapter(this, getGroupList(), getChildList());
		_drawerListView.setAdapter(_expandableAdapter);
		
				
		_drawerListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// The drawer closes even when the click is later blocked by the unsaved-data
				// check.
				_drawerLayout.closeDrawers();
				
				// 유저 타입 체크
				String user_type = PrefUtil.getInstance(getApplicationContext()).getStringPref(Global.USER_TYPE);
				// Used only for group 1, whose pages are blocked for members who are not verified.
				String isAuth = PrefUtil.getInstance(getApplicationContext()).getStringPref(Global.IS_AUTH);
				
				// 강사 직전 action check
				if (user_type.equals(Global.USER_TYPE_TCH)) {
					
					// A null result means no attend page exists, and navigation goes ahead without
					// the check.
					MyAttendFragment fragment = getMyAttendFragment();
					if (fragment != null) {
						Boolean isSave = fragment.isSaveCheck();
						if (!isSave) {
							showWarningAlert(getString(R.string.my_attend_not_save_notice));
							// Returning false reports that the click was not handled, and nothing
							// else happens.
							return false;
						}
					}
				}
				
				// Group positions follow getGroupList: 0 opens the notice screen, 1 switches pages
				// here, 2 opens registration and 3 opens the introduction screen.
				if (groupPosition == 0) {
					Intent noticeIntent = new Intent(MyFragmentActivity.this, NoticeFragmentActivity.class);
					// LEFT_MENU_INDEX First value default Set
					noticeIntent.putExtra(Global.LEFT_MENU_INDEX, childPosition);
					startActivity(noticeIntent);
					// This screen finishes after the other one starts, so it does not stay on the
					// back stack.
					finish();
				} else if (groupPosition == 1) {
					if (isAuth.equals("N")) {
						// 학원 미인증회원일 경우
						return false;
					}
					// The child position is used directly as the page index, so the group-1 child
					// order must follow getPageTitle. For example, a student without the coupon
					// flag sees my_4, my_5, my_1, my_2, my_7, my_3 in both.
					mViewPager.setCurrentItem(childPosition);
				} else if (groupPosition == 2) {
					Intent introIntent = new Intent(MyFragmentActivity.this, RegisterFragmentActivity.class);
					// LEFT_MENU_INDEX First value default Set
					introIntent.putExtra(Global.LEFT_MENU_INDEX, childPosition);
					startActivity(introIntent);
					finish();
				} else if (groupPosition == 3) {
					Intent introIntent = new Intent(MyFragmentActivity.this, IntroduceFragmentActivity.class);
					// LEFT_MENU_INDEX First value default Set
					introIntent.putExtra(Global.LEFT_MENU_INDEX, childPosition);
					startActivity(introIntent);
					finish();
				}
				// Reached after any of the four branches, and for a group position outside 0-3,
				// which does nothing.
				return true;
			}
		});
		
		// Left Drawer item elements init
		_rl_leftUserArea = (RelativeLayout) _drawerLinear.findViewById(R.id.rl_user_area);
		_leftUserImage = (ImageView) _drawerLinear.findViewById(R.id.img_user_avatar);
		_leftUserName = (TextView) _drawerLinear.findViewById(R.id.tv_user_name);
		_leftUserArea = (TextView) _drawerLinear.findViewById(R.id.tv_user_area);
		_leftHomeButton = (Button) _drawerLinear.findViewById(R.id.btn_left_home);
		_leftMyButton = (Button) _drawerLinear.findViewById(R.id.btn_left_my);
		_leftRegisterButton = (Button) _drawerLinear.findViewById(R.id.btn_left_register);
		_leftSetting = (RelativeLayout) _drawerLinear.findViewById(R.id.ll_setting);
		_rr_banner_layout = (RelativeLayout) _drawerLinear.findViewById(R.id.rr_banner_layout);
		_btn_banner = (Button) _drawerLinear.findViewById(R.id.btn_banner);
		_leftBannerImage = (ResizableImageView) _drawerLinear.findViewById(R.id.img_banner);
		// All drawer buttons, the user area and the settings row go to this activity's onClick.
		_btn_banner.setOnClickListener(this);
		_rl_leftUserArea.setOnClickListener(this);
		_leftHomeButton.setOnClickListener(this);
		_leftMyButton.setOnClickListener(this);
		_leftRegisterButton.setOnClickListener(this);
		_leftSetting.setOnClickListener(this);
		
		// Drawable Layout
		_drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// The same string resource serves as both the open and the close accessibility
		// description.
		_drawerToggle = new ActionBarDrawerToggle(
				this,
				_drawerLayout,
				R.string.app_name,
				R.string.app_name)
		{
 
			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				// Asks for onPrepareOptionsMenu to run again each time the drawer changes state.
				invalidateOptionsMenu();
			}
 
			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				invalidateOptionsMenu();
			}
		};
 
		// Set the drawer toggle as the DrawerListener
		_drawerLayout.setDrawerListener(_drawerToggle);

		// Custom Action Bar
		CustomActionBarUtil.CustomActionBar(this, _drawerLayout, _drawerLinear, getString(R.string.title_section3));
		
		// The banner shows only when a URL is stored; the btn_banner click reads a separate stored
		// link.
		_image_url = PrefUtil.getInstance(_activity).getStringPref(Global.BANNER_IMAGE_URL);
		if (!_image_url.isEmpty()) {
			_rr_banner_layout.setVisibility(View.VISIBLE);
			BitmapHelper.getBitmap(_leftBannerImage, _image_url, _activity, 1, false);
		} else {
			_rr_banner_layout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Returns the four group titles in the fixed order that the child click listener relies on by
	 * position.
	 */
	private ArrayList<String> getGroupList() {
	    ArrayList<String> groupList = null;
	    groupList = new ArrayList<String>();
	   
	    groupList.add(getString(R.string.title_section1));
	    groupList.add(getString(R.string.title_section3));
	    groupList.add(getString(R.string.title_section4));
	    groupList.add(getString(R.string.title_section2));
	   
	    return groupList;
	}
	 
	/**
	 * Builds the children for each group. Only group 1 varies: its entries depend on the user type
	 * and the coupon flag, so their count matches getCount. For example, a teacher with coupons
	 * enabled gets my_6, my_7, my_3, which is 3 entries for 3 pages. A student with coupons
	 * excluded gets my_4, my_5, my_1, my_2, my_3, which is 5 entries for 5 pages.
	 */
	private ArrayList<ArrayList<String>> getChildList() {
		String user_type = PrefUtil.getInstance(_activity).getStringPref(Global.USER_TYPE);
		ArrayList<ArrayList<String>> childList = null;
		   
		childList = new ArrayList<ArrayList<String>>();
		   
		ArrayList<String> childContent_01 = null;
		childContent_01 = new ArrayList<String>();
		childContent_01.add(getString(R.string.title_notice_1));
		childContent_01.add(getString(R.string.title_notice_2));
		childContent_01.add(getString(R.string.title_notice_3));
		 
		ArrayList<String> childContent_02 = null;
		childContent_02 = new ArrayList<String>();
		
		//강사가 아닐 경우
		if (!user_type.equals(Global.USER_TYPE_TCH)) {
			childContent_02.add(getString(R.string.title_my_4));
			childContent_02.add(getString(R.string.title_my_5));
			childContent_02.add(getString(R.string.title_my_1));
			childContent_02.add(getString(R.string.title_my_2));
		}
		
		//강사일 경우 개설과목 메뉴 추가
		if (user_type.equals(Global.USER_TYPE_TCH)) {
			childContent_02.add(getString(R.string.title_my_6));
		}
				
		// The coupon entry is added only when coupons are not excluded; its place sits right
		// before the final entry.
		if (!Global.IS_EXCEPT_COUPON) {
			childContent_02.add(getString(R.string.title_my_7));
		}
		
		// The entry added last for every user type, after the optional coupon entry.
		childContent_02.add(getString(R.string.title_my_3));
		 
		ArrayList<String> childContent_03 = null;
		childContent_03 = new ArrayList<String>();
		childContent_03.add(getString(R.string.title_register_1));
		childContent_03.add(getString(R.string.title_register_2));
		 
		ArrayList<String> childContent_04 = null;
		childContent_04 = new ArrayList<String>();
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
	
	/**
	 * Runs on every return to the screen. The activity closes if the stored auth flag is "N";
	 * otherwise the header is rebuilt from the current preferences.
	 */
	@Override  
	protected void onResume() {
	  super.onResume();
	  if (PrefUtil.getInstance(this).getStringPref(Global.IS_AUTH).equals("N")) {
		  finish();
	  } else {
		  setUserData();
	  }
	}
	
	private void setUserData() {
		// Every group is expanded first, and then one group is collapsed depending on the auth
		// state.
		for (int i = 0; i < _expandableAdapter.getGroupCount(); i++) {
			_drawerListView.expandGroup(i);
		}
		
		String isAuth = PrefUtil.getInstance(_activity).getStringPref(Global.IS_AUTH);
		
		// Verified users get the intro group (3) collapsed and a header filled from stored profile
		// values.
		if (isAuth.equals("Y")) {
			// 유저 데이터 정상적으로 불러온 경우
			_drawerListView.collapseGroup(3);
			
			// user profile photo , resize and set
			String photo_url = PrefUtil.getInstance(getApplicationContext()).getStringPref(Global.USER_IMAGE);
			if(!photo_url.isEmpty()) CommonUtil.setUserImage(photo_url, _leftUserImage);
			
			_leftUserName.setText(PrefUtil.getInstance(_activity).getStringPref(Global.USER_NAME));
			String area = PrefUtil.getInstance(_activity).getStringPref(Global.USER_JOB);
			LogUtil.d(Global.TAG, "LEN: " + area.length());
			// A job/area text longer than 25 characters gets an 80dp header instead of 54.6dp;
			// dp2px converts each to pixels for the current screen.
			if (area.length() > 25) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)DPUtil.getInstance(_activity).dp2px(80f));
				_rl_leftUserArea.setLayoutParams(params);
			} else {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)DPUtil.getInstance(_activity).dp2px(54.6f));
				_rl_leftUserArea.setLayoutParams(params);
			}
			_leftUserArea.setVisibility(View.VISIBLE);
			_leftUserArea.setText(area);
		} else if (isAuth.equals("N")) {
			_drawerListView.collapseGroup(1);
			 
			// 자동로그인 처리를 위해 무조건 MY 화면을 보여주지 않고, 자동 로그인 처리 후 사용자 정보 세팅만
			Bitmap bm = BitmapFactory.decodeResource(_activity.getResources(), R.drawable.ly_member_default);
			_leftUserImage.setImageBitmap(bm);
			_leftUserName.setText(_activity.getString(R.string.left_menu_no_auth));
			_leftUserArea.setVisibility(View.GONE);
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)DPUtil.getInstance(_activity).dp2px(54.6f));
			_rl_leftUserArea.setLayoutParams(params);
			
		} else {
			_drawerListView.collapseGroup(1);
			 
			// 자동로그인 처리를 위해 무조건 MY 화면을 보여주지 않고, 자동 로그인 처리 후 사용자 정보 세팅만
			Bitmap bm = BitmapFactory.decodeResource(_activity.getResources(), R.drawable.ly_member_default);
			_leftUserImage.setImageBitmap(bm);
			_leftUserName.setText(_activity.getString(R.string.left_menu_no_auth));
			_leftUserArea.setVisibility(View.GONE);
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)DPUtil.getInstance(_activity).dp2px(54.6f));
			_rl_leftUserArea.setLayoutParams(params);
		}
		// Called with -1 after the expand and collapse steps here, and with the clicked group
		// position on each group click.
		CommonUtil.setLeftExpandableListViewHeight(_drawerListView,-1);
		
		_expandableAdapter.notifyDataSetChanged();
		// group item click listener
		_drawerListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,int groupPosition, long id) {
				CommonUtil.setLeftExpandableListViewHeight(parent,groupPosition);
				// Returning false keeps the default expand and collapse behaviour after the height
				// update.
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
		// No menu items are inflated here; returning true still lets the menu be displayed.
		return true;
	}
 
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Pass the event to ActionBarDrawerToggle, if it returns
		// true, then it has handled the app icon touch event
		if (_drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		// Handle your other action bar items...
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	  super.onConfigurationChanged(newConfig);
	  // Pass any configuration change to the drawer toggles
	  _drawerToggle.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onStart() {
		// The screen name is set before the app view hit is sent, so that hit carries this
		// screen's name.
		EasyTracker.getInstance(this).set(Fields.SCREEN_NAME, getString(R.string.com_lorritia_smartnotice_MyFragmentActivity));
		EasyTracker.getInstance(this).send(MapBuilder.createAppView().build());	
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	public void onBackPressed() {
		// 강사 계정일 경우
		String user_type = PrefUtil.getInstance(getApplicationContext()).getStringPref(Global.USER_TYPE);
		if (user_type.equals(Global.USER_TYPE_TCH)) {
			int itemId = mViewPager.getCurrentItem();
			List<Fragment> list = this.getSupportFragmentManager().getFragments();
			MyAttendFragment fragment;
			if (list.size() == 0) {
				super.onBackPressed();
			} else {
				// Page 0 is where a teacher's attend page sits when coupons are not excluded.
				if (itemId == 0) {
					try {
						// No attend page among the fragments gives null and the default path below.
						fragment = getMyAttendFragment();
						if (fragment == null) {
							super.onBackPressed();
						} else {
							fragment.onBackPressed();
						}
					} catch (ClassCastException ce) {
						ce.printStackTrace();
						super.onBackPressed();
					}
				} else {
					super.onBackPressed();
				}
			}
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
	 * one of the sections/tabs/pages.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		/**
		 * Maps each page position to a fragment and a title, using the user type stored at the
		 * moment of the call.
		 */
		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			
			// Read again on every call rather than cached, so the pages follow the stored type at
			// the time each fragment is created.
			String type = PrefUtil.getInstance(getApplicationContext()).getStringPref(Global.USER_TYPE);
			
			Fragment fragment;
			
			// Cases without a match for the user type fall through to the next case
			switch(position) {
				// For example, a type that is neither teacher nor student/parent at position 0
				// falls through cases 1 and 2 into case 3. getCount gives zero pages for such a
				// type, though.
				case 0:
					if (type.equals(Global.USER_TYPE_TCH)) {
						// 강사
						if (Global.IS_EXCEPT_COUPON) {
							return MyInfoFragment.newInstance(position);
						} else {
							return MyAttendFragment.newInstance();
						}
					} else if (type.equals(Global.USER_TYPE_STU) || type.equals(Global.USER_TYPE_PRNT)) {
						// 학생/학부모
						fragment = MyCoursePayFragment.newInstance();
						MyCoursePayFragment mCFragment = (MyCoursePayFragment) fragment;
						// Gives the course/pay fragment this activity's pager.
						mCFragment.setViewPager(mViewPager);
						return fragment;
					}
				case 1:
					if (type.equals(Global.USER_TYPE_TCH)) {
						// 강사
						return MyCouponFragment.newInstance();
					} else if (type.equals(Global.USER_TYPE_STU) || type.equals(Global.USER_TYPE_PRNT)) {
						// 학생/학부모
						return MyPaymentDetailFragment.newInstance();
					}
				case 2:
					if (type.equals(Global.USER_TYPE_TCH)) {
						// 강사
						return MyInfoFragment.newInstance(position);
					} else if (type.equals(Global.USER_TYPE_STU) || type.equals(Global.USER_TYPE_PRNT)) {
						// 학생/학부모
						return MyPointFragment.newInstance(position);
					}
				case 3:
					// Positions 3 to 5 are reached only for student/parent, because a teacher has
					// at most 3 pages.
					fragment = MyMobileRegisterFragment.newInstance(position);
					return fragment;
				case 4:
					// Position 4 is the coupon page, unless coupons are excluded; then it is the
					// info page and the last page (count 5).
					if (Global.IS_EXCEPT_COUPON) {
						return MyInfoFragment.newInstance(position);
					} else {
						return MyCouponFragment.newInstance();
					}
				case 5:
					// Exists only when there are 6 pages. The user-area click jumps to this index.
					return MyInfoFragment.newInstance(position);
			}
			return null;
		}
		
		@Override
		public int getCount() {
			// Teacher: 1 page with coupons excluded, otherwise 3. Student/parent: 5 or 6. Any
			// other type: 0.
			String type = PrefUtil.getInstance(getApplicationContext()).getStringPref(Global.USER_TYPE);
			if (type.equals(Global.USER_TYPE_TCH)) {
				// 강사
				return Global.IS_EXCEPT_COUPON ? 1 : 3;
			} else if (type.equals(Global.USER_TYPE_STU) || type.equals(Global.USER_TYPE_PRNT)) {
				// 학생/학부모
				return Global.IS_EXCEPT_COUPON ? 5 : 6;
			}
			return 0;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles mirror getItem position by position. Unknown types fall through cases 0 and 1
			// into the else branch of case 2.
			String type = PrefUtil.getInstance(getApplicationContext()).getStringPref(Global.USER_TYPE);
			switch (position) {
			case 0:
				if (type.equals(Global.USER_TYPE_TCH)) {
					// 강사
					if (Global.IS_EXCEPT_COUPON) {
						return getString(R.string.title_my_3);
					} else {
						return getString(R.string.title_my_6);
					}
				} else if (type.equals(Global.USER_TYPE_STU) || type.equals(Global.USER_TYPE_PRNT)) {
					// 학생/학부모
					return getString(R.string.title_my_4);
				}
			case 1:
				if (type.equals(Global.USER_TYPE_TCH)) {
					// 강사
					return getString(R.string.title_my_7);
				} else if (type.equals(Global.USER_TYPE_STU) || type.equals(Global.USER_TYPE_PRNT)) {
					// 학생/학부모
					return getString(R.string.title_my_5);
				}
			case 2:
				if (type.equals(Global.USER_TYPE_TCH)) {
					// 강사
					return getString(R.string.title_my_3);
				} else if (type.equals(Global.USER_TYPE_STU) || type.equals(Global.USER_TYPE_PRNT)) {
					// 학생/학부모
					return getString(R.string.title_my_1);
				} else {
					return getString(R.string.title_my_2);
				}
			case 3:
				return getString(R.string.title_my_2);
			case 4:
				if (Global.IS_EXCEPT_COUPON) {
					return getString(R.string.title_my_3);
				} else {
					return getString(R.string.title_my_7);
				}
			case 5:
				return getString(R.string.title_my_3);
			}
			return null;
		}
	}
	
	/**
	 * 강좌 수강 직전 저장 유무 Dialog 처리
	 * 
	 * @param msg
	 */
	private void showWarningAlert(String msg) {
		
		// A single confirm button only dismisses the dialog; the blocked navigation is not
		// retried, so the user stays on the current page.
		AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
		builder.setTitle(getString(R.string.my_attend_text))
		.setMessage(msg)
		.setIcon(R.drawable.app_icon)
		.setPositiveButton(getString(R.string.common_confirm), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
		 	  	dialog.dismiss();
			}
		})
		.show();
	}
	
	/**
	 * 강좌 수강 직전 저장 유무 checker
	 * 
	 * @return MyAttendFragment
	 */
	private MyAttendFragment getMyAttendFragment() {
		
		// Returns the first MyAttendFragment held by the support fragment manager, or null when
		// there is none.
		MyAttendFragment frag;
		
		try {
			List<Fragment> list =  this.getSupportFragmentManager().getFragments();
			
			if (list.size() == 0) {
				frag = null;
			} else {
				// Looks for the attend page among the fragments the manager holds. If none is
				// found, null is returned, so callers skip the unsaved-data check. This happens
				// for a teacher with IS_EXCEPT_COUPON, whose only page is MyInfoFragment.
				frag = null;
				for (Fragment f : list) {
					if (f instanceof MyAttendFragment) {
						frag = (MyAttendFragment) f;
						break;
					}
				}
			}
			
		} catch (ClassCastException ce) {
			ce.printStackTrace();
			frag = null;
		}
		
		return frag;
	}
	
	@Override
	public void onClick(View v) {
		// 유저 타입 체크
		String user_type = PrefUtil.getInstance(getApplicationContext()).getStringPref(Global.USER_TYPE);
		String isAuth = PrefUtil.getInstance(getApplicationContext()).getStringPref(Global.IS_AUTH);
		
		// The drawer closes before the unsaved-data check, so it closes even when the action is
		// then blocked.
		_drawerLayout.closeDrawers();
		if(mViewPager != null) {
			
			// 강사 직전 action check
			if (user_type.equals(Global.USER_TYPE_TCH)) {
				
				MyAttendFragment fragment = getMyAttendFragment();
				if (fragment != null) {
					Boolean isSave = fragment.isSaveCheck();
					if (!isSave) {
						showWarningAlert(getString(R.string.my_attend_not_save_notice));
						return;
					}
				}
			}
			
			switch(v.getId()) {
			case R.id.rl_user_area: 
				if (isAuth.equals("N")) {
					// 비인증 회원
				} else {
					// Opens page 5. A student with 6 pages lands on the info page. A teacher has
					// at most 3 pages, so ViewPager clamps the index to the last page.
					mViewPager.setCurrentItem(5);
				}
				break;
			case R.id.btn_left_home:
				// Finishing returns to whichever activity is below this one on the back stack.
				finish();
				break;
			case R.id.btn_left_my:
				if (isAuth.equals("N")) {
					// 비인증 회원
				} else {
					// Page 0 is the first page for every user type.
					mViewPager.setCurrentItem(0);
				}
				break;
			case R.id.btn_left_register: 
				
				if (isAuth.equals("N")) {
					// 비인증 회원
				} else if (user_type.equals(Global.USER_TYPE_TCH)) {
					// 강사는 회원정보 수강증이 없습니다.
					Toast.makeText(getApplicationContext(),"강사는 수강증이 없습니다.", Toast.LENGTH_SHORT).show();
				} else {
					// Position 3 is the mobile register page, which exists only for
					// student/parent.
					mViewPager.setCurrentItem(3);
				}
				
				break;
			case R.id.ll_setting:
				//Intent 생성 후 settingActivity 불러오기
				Intent settingIntent = new Intent(getApplicationContext(), SettingActivity.class);
				startActivity(settingIntent);
				break;
			case R.id.btn_banner:
				String link_url = PrefUtil.getInstance(_activity).getStringPref(Global.BANNER_LINK_URL);
				if (!link_url.isEmpty()) {
					// Hands the stored link to any app that can view it, and only when the link is
					// not empty.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link_url));
					startActivity(intent);
				}
				break;
			default :
				break;
			}
		}
	}
}
