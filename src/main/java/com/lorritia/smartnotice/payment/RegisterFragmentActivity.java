/*
 * Shows a two-page course screen: page 0 is course registration and page 1 is course inquiry, with
 * a tab indicator above them. A side drawer holds an expandable menu, the signed-in user's details
 * and an optional banner. The drawer routes the user to other screens and gates some of them on
 * the IS_AUTH preference. onCreate builds the drawer and then the pager, and opens the page named
 * by the LEFT_MENU_INDEX extra. onResume re-reads the preferences to refresh the drawer. The pager
 * is held in a static field, and activity results are handed to the fragment of the visible page.
 */
package com.lorritia.smartnotice.payment;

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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.lorritia.smartnotice.IntroduceFragmentActivity;
import com.lorritia.smartnotice.MyBridgeActivity;
import com.lorritia.smartnotice.NoticeFragmentActivity;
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

/**
 * Serves as the click listener for every drawer button it registers in initLeftView, and all of
 * those clicks are dispatched in onClick.
 */
public class RegisterFragmentActivity extends FragmentActivity implements View.OnClickListener{
	
	private SectionsPagerAdapter mSectionsPagerAdapter;
	/**
	 * The {@link ViewPager} that will host the section contents.
	 */
	public static ViewPager mViewPager;
	
	private DrawerLayout _drawerLayout;
	private ActionBarDrawerToggle _drawerToggle;
	public View _customActionbar;
	private LinearLayout _drawerLinear;
	// Left View
	private ExpandableListView _drawerListView;
	private RelativeLayout _rl_leftUserArea;
	private ImageView _leftUserImage;
	private TextView _leftUserName;
	private TextView _leftUserArea;
	private Button _leftHomeButton;
	private Button _leftMyButton;
	private Button _leftRegisterButton;
	private RelativeLayout _leftSetting;
	private SNBaseExpandableAdapter _expandableAdapter;
	private Activity _activity;
	private RelativeLayout _rr_banner_layout;
	private Button _btn_banner;
	private ResizableImageView _leftBannerImage;
	/**
	 * Banner image URL read from preferences; an empty value hides the banner area.
	 */
	private String _image_url;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_frag_main);
		
		_activity = this;
		
		// Builds the drawer, including _drawerToggle, which onPostCreate, onOptionsItemSelected
		// and onConfigurationChanged all use later, so this call must come first.
		initLeftView();

		// Create the adapter that will return a fragment for each of the two primary sections
		// of the activity.
		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
		// Set up the ViewPager with the sections adapter.
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);
		
	    TabPageIndicator indicator = (TabPageIndicator)findViewById(R.id.indicator);
	    indicator.setViewPager(mViewPager);
	    
		Intent i = getIntent();
		// The index defaults to 0, the registration page; for example, choosing group 2, child 1
		// in another screen's drawer would arrive here as 1 and open the inquiry page.
		int index = i.getIntExtra(Global.LEFT_MENU_INDEX, 0);
		mViewPager.setCurrentItem(index);
	}

	private void initLeftView() {
		_drawerLinear = (LinearLayout) findViewById(R.id.left_drawer);
		_drawerListView = (ExpandableListView) _drawerLinear.findViewById(R.id.left_expan_listview);
		
		// The group and child lists are built by position, so their order must match the
		// groupPosition branches in the child click handler below.
		_expandableAdapter = new SNBaseExpandableAdapter(this, getGroupList(), getChildList());
		_drawerListView.setAdapter(_expandableAdapter);

		_drawerListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
					int childPosition, long id) {
				// Stays true unless authentication blocks the action, in which case the click is
				// reported as not handled.
				boolean result = true;
				String isAuth = PrefUtil.getInstance(getApplicationContext()).getStringPref(Global.IS_AUTH);
				// The drawer is closed before any branch runs, so it is already shut when a new
				// screen starts or the pager changes page.
				_drawerLayout.closeDrawers();
				// Groups 0, 1 and 3 start another activity with childPosition as its menu index
				// and then finish this one, so it does not remain under the new screen.
				if (groupPosition == 0) {
					Intent noticeIntent = new Intent(RegisterFragmentActivity.this, NoticeFragmentActivity.class);
					noticeIntent.putExtra(Global.LEFT_MENU_INDEX, childPosition);
					startActivity(noticeIntent);
					finish();
				} else if (groupPosition == 1) {
					// Only the exact value "N" blocks this; any other stored value, including one
					// that is neither "Y" nor "N", opens the my-area screen.
					if (isAuth.equals("N")) {
						showAuthDialog();
						result = false;
					} else {
						Intent myIntent = new Intent(RegisterFragmentActivity.this, MyBridgeActivity.class);
						myIntent.putExtra(Global.LEFT_MENU_INDEX, childPosition);
						startActivity(myIntent);
						finish();
					}
				} else if (groupPosition == 2) {
					// Group 2 is this screen's own section, and its two children map directly onto
					// the two pager pages.
					mViewPager.setCurrentItem(childPosition);
				} else if (groupPosition == 3) {
					Intent introIntent = new Intent(RegisterFragmentActivity.this, IntroduceFragmentActivity.class);
					introIntent.putExtra(Global.LEFT_MENU_INDEX, childPosition);
					startActivity(introIntent);
					finish();
				}

				return result;
			}
		});
		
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
		
		// All six views share onClick, which tells them apart by view id.
		_btn_banner.setOnClickListener(this);
		_rl_leftUserArea.setOnClickListener(this);
		_leftHomeButton.setOnClickListener(this);
		_leftMyButton.setOnClickListener(this);
		_leftRegisterButton.setOnClickListener(this);
		_leftSetting.setOnClickListener(this);

		_drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		_drawerToggle = new ActionBarDrawerToggle(this,
				/* host Activity */
				_drawerLayout, /* DrawerLayout object */
				R.string.app_name,
				/* "open drawer" description */
				R.string.app_name
		/* "close drawer" description */
		) {
			/**
			 * Called when a drawer has settled in a completely open state.
			 */
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				// Rebuilds the options menu each time the drawer settles open or closed.
				invalidateOptionsMenu();
			}

			/**
			 * Called when a drawer has settled in a completely closed state.
			 */
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
				invalidateOptionsMenu();
			}
		};

		// Set the drawer toggle as the DrawerListener
		_drawerLayout.setDrawerListener(_drawerToggle);

		_customActionbar = CustomActionBarUtil.CustomActionBar(this, _drawerLayout, _drawerLinear,
				getString(R.string.title_section_register), true);
		
		_image_url = PrefUtil.getInstance(_activity).getStringPref(Global.BANNER_IMAGE_URL);
		// The banner is shown and its image loaded only when a URL is stored.
		if (!_image_url.isEmpty()){
			_rr_banner_layout.setVisibility(View.VISIBLE);
			BitmapHelper.getBitmap(_leftBannerImage, _image_url, _activity, 1, false);
		} else {
			_rr_banner_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Position 0 leads to notices, 1 to the my-area bridge, 2 to this pager and 3 to the
	 * introduction screen, as the child click handler routes them.
	 */
	private ArrayList<String> getGroupList() {
		ArrayList<String> groupList = new ArrayList<String>();
		groupList.add(getString(R.string.title_section1));
		groupList.add(getString(R.string.title_section3));
		groupList.add(getString(R.string.title_section4));
		groupList.add(getString(R.string.title_section2));

		return groupList;
	}

	private ArrayList<ArrayList<String>> getChildList() {
		// The user type decides which my-area children exist, so the child positions passed to
		// MyBridgeActivity differ between user types.
		String user_type = PrefUtil.getInstance(_activity).getStringPref(Global.USER_TYPE);
		ArrayList<ArrayList<String>> childList = new ArrayList<ArrayList<String>>();
		ArrayList<String> childContent_01 = new ArrayList<String>();
		childContent_01.add(getString(R.string.title_notice_1)); // 공지사항
		childContent_01.add(getString(R.string.title_notice_2)); // 이벤트
		childContent_01.add(getString(R.string.title_notice_3)); // 강의자료

		ArrayList<String> childContent_02 = new ArrayList<String>();
		// Non-teachers get four entries first; a teacher gets title_my_6 only while
		// Global.IS_ATTEND is set. For example, a teacher with attendance on and coupons allowed
		// gets [my_6, my_7, my_3], so child 0 is my_6.
		if(!user_type.equals(Global.USER_TYPE_TCH)){
			childContent_02.add(getString(R.string.title_my_4)); // 학습현황
			childContent_02.add(getString(R.string.title_my_5)); // 수강후기
			childContent_02.add(getString(R.string.title_my_1)); // 내가쓴글
			childContent_02.add(getString(R.string.title_my_2)); // 나의 쪽지함
		}
		if(user_type.equals(Global.USER_TYPE_TCH) && Global.IS_ATTEND){
			childContent_02.add(getString(R.string.title_my_6));
		}
		if(!Global.IS_EXCEPT_COUPON){
			childContent_02.add(getString(R.string.title_my_7)); // 쿠폰 받기
		}
		childContent_02.add(getString(R.string.title_my_3)); // 내정보

		// These two entries use the same strings as the pager's page titles, so child 0 and child
		// 1 line up with pages 0 and 1.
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
	
	/**
	 * "Yes" starts AuthAgreeActivity without finishing this screen, and "No" only dismisses the
	 * dialog.
	 */
	private void showAuthDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
		builder.setTitle(getString(R.string.auth_ing))
				.setMessage(getString(R.string.question_auth))
				.setIcon(R.drawable.app_icon)
				.setPositiveButton(getString(R.string.common_yes),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								Intent authIntent = new Intent(
										getApplicationContext(),
										AuthAgreeActivity.class);
								startActivity(authIntent);
							}

						})
				.setNegativeButton(getString(R.string.common_no),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}

						}).show();
	}
	
	@Override
	protected void onResume() {
		// Called on every resume, so authentication or profile changes made on other screens show
		// up when the user comes back.
		setUserData();
		super.onResume();
	}
	
	private void setUserData(){
		// Every group is expanded first; one group is then collapsed depending on the auth state.
		for(int i=0; i<_expandableAdapter.getGroupCount(); i++)
			_drawerListView.expandGroup(i);
		
		
		Bitmap bm;
		String isAuth = PrefUtil.getInstance(_activity).getStringPref(Global.IS_AUTH);
		// When authenticated, the introduction group (3) is collapsed and the profile is filled
		// in. The user area is 80dp high when the job text is over 25 characters (for example, 30
		// characters gives 80dp) and 54.6dp otherwise.
		if(isAuth.equals("Y")){
			_drawerListView.collapseGroup(3);
			String photo_url = PrefUtil.getInstance(getApplicationContext()).getStringPref(Global.USER_IMAGE);
			if(!photo_url.isEmpty()){
				CommonUtil.setUserImage(photo_url, _leftUserImage);
			}
			_leftUserName.setText(PrefUtil.getInstance(_activity).getStringPref(Global.USER_NAME));
			String area = PrefUtil.getInstance(_activity).getStringPref(Global.USER_JOB);
			if(area.length() > 25) {
				// WRAP CONTENT 하면 TEXTVIEW가 아래라인에 그려지지 않는 문제가 있음.. 
				// HEIGHT 80으로 고정, 한줄 이하일 경우 두줄로 맞춰줌
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) DPUtil.getInstance(_activity).dp2px(80));
				_rl_leftUserArea.setLayoutParams(params);
			}
			else {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) DPUtil.getInstance(_activity).dp2px(54.6f));
				_rl_leftUserArea.setLayoutParams(params);
			}
			_leftUserArea.setVisibility(View.VISIBLE);
			_leftUserArea.setText(area);
		} else if(isAuth.equals("N")){
			_drawerListView.collapseGroup(1);
			bm = BitmapFactory.decodeResource(_activity.getResources(), R.drawable.ly_member_default);
			_leftUserImage.setImageBitmap(bm);
			_leftUserName.setText(_activity.getString(R.string.left_menu_no_auth));
			_leftUserArea.setVisibility(View.GONE);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) DPUtil.getInstance(_activity).dp2px(54.6f));
			_rl_leftUserArea.setLayoutParams(params);
		} else {
			_drawerListView.collapseGroup(1);
			bm = BitmapFactory.decodeResource(_activity.getResources(), R.drawable.ly_member_default);
			_leftUserImage.setImageBitmap(bm);
			_leftUserName.setText(_activity.getString(R.string.left_menu_no_auth));
			_leftUserArea.setVisibility(View.GONE);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) DPUtil.getInstance(_activity).dp2px(54.6f));
			_rl_leftUserArea.setLayoutParams(params);
		}

		CommonUtil.setLeftExpandableListViewHeight(_drawerListView, -1); // 인증되면서 그룹개수 바뀌므로 한번 sync!
		// Refreshes the list after the expand and collapse changes and the height update above.
		_expandableAdapter.notifyDataSetChanged();
		
		// The listener is set again on every resume and replaces the previous one. It recomputes
		// the height for the clicked group and returns false, so the list's normal expand or
		// collapse still takes place.
		_drawerListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
					long id) {
				CommonUtil.setLeftExpandableListViewHeight(parent, groupPosition);
				return false;
			}
		});
	}
	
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
		// No menu items are inflated; returning true still lets the menu exist, so the drawer
		// toggle can handle the home icon.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle consumes clicks on the app icon, which open and close the drawer.
		if (_drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result is forwarded only to the fragment for the visible page, as the pager adapter
		// holds it.
		int itemId = mViewPager.getCurrentItem();
		// instantiateItem returns the fragment the adapter already holds for this position; for
		// example, on page 1 the result goes to the inquiry fragment.
		Fragment currentFragment = (Fragment) mSectionsPagerAdapter.instantiateItem(mViewPager, itemId);
		currentFragment.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Keeps the toggle's drawer indicator in step with the new configuration.
		_drawerToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to one of the
	 * sections/tabs/pages.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// getItem is called to instantiate the fragment for the given page.
			Fragment fragment = null;

			// Only positions 0 and 1 produce a fragment; any other position returns null, which
			// getCount keeps out of range.
			switch (position) {
			case 0: //수강신청
				fragment = RegisterCourseFragment.newInstance(position);
				break;
			case 1: // 수강문의
				fragment = RegisterCourseInquiryFragment.newInstance(position);
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			// Show 2 total pages.
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// These titles become the tab labels drawn by the TabPageIndicator.
			String result = null;

			switch (position) {
			case 0:
				result = getString(R.string.title_register_1);
				break;
			case 1:
				result = getString(R.string.title_register_2);
				break;
			}
			return result;
		}
	}
	
	@Override
	protected void onStart() {
		// Sets the screen name and sends an app-view hit each time the activity starts, before
		// super.onStart.
		EasyTracker easyTracker = EasyTracker.getInstance(this);
		easyTracker.set("&cd", getString(R.string.com_lorritia_smartnotice_payment_RegisterFragmentActivity));
		easyTracker.send(MapBuilder.createAppView().build());
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		// Because the pager field is static, it is cleared only if it still belongs to this
		// instance, so a newer instance's pager that is already set is left alone.
		if (mViewPager != null && mViewPager.getContext() == this) {
			mViewPager = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		String isAuth;
		String user_type;
		Intent topMyIntent;
		
		final int id = v.getId();
		// The auth flag is read once per click and used by the user-area, my and register buttons.
		isAuth = PrefUtil.getInstance(getApplicationContext()).getStringPref(Global.IS_AUTH);
		// Every drawer click closes the drawer first, including the settings and banner clicks
		// that keep this screen open.
		_drawerLayout.closeDrawers();
		switch (id) {
		case R.id.rl_user_area:
			if (isAuth.equals("N")) {
				showAuthDialog();
			} else {
				topMyIntent = new Intent(this, MyBridgeActivity.class);
				// FLAG_ACTIVITY_CLEAR_TOP and menu index 5 open the my-area screen at that entry,
				// and this screen then finishes.
				topMyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				topMyIntent.putExtra(Global.LEFT_MENU_INDEX, 5);
				startActivity(topMyIntent);
				finish();
			}					
			break;						
		case R.id.btn_left_home:
			// The home button only finishes this screen, which reveals whatever activity sits
			// beneath it.
			finish();
			break;
		case R.id.btn_left_my:
			if (isAuth.equals("N")) {
				showAuthDialog();
			} else {
				Intent leftMyIntent = new Intent(this,
						MyBridgeActivity.class);
				leftMyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				leftMyIntent.putExtra(Global.LEFT_MENU_INDEX, 0);
				startActivity(leftMyIntent);
				finish();
			}
			break;
		case R.id.btn_left_register:
			if (isAuth.equals("N")) {
				showAuthDialog();
			} else {
				user_type = PrefUtil.getInstance(getApplicationContext()).getStringPref(Global.USER_TYPE);
				// Teachers get a toast instead of navigation; other authenticated users open the
				// my-area screen at menu index 3.
				if (user_type.equals(Global.USER_TYPE_TCH)) {
					Toast.makeText(getApplicationContext(),"강사는 수강증이 없습니다.", Toast.LENGTH_SHORT).show();		
				}
				else{
					Intent leftRegIntent = new Intent(this,
							MyBridgeActivity.class);
					leftRegIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					leftRegIntent.putExtra(Global.LEFT_MENU_INDEX, 3);
					startActivity(leftRegIntent);
					finish();
				}					
			}
			break;
		case R.id.ll_setting:
			// Settings opens on top of this screen without finishing it.
			Intent settingIntent = new Intent(getApplicationContext(), SettingActivity.class);
			startActivity(settingIntent);		
			break;
		case R.id.btn_banner:
			String link_url = PrefUtil.getInstance(_activity).getStringPref(Global.BANNER_LINK_URL);
			// The stored link opens through ACTION_VIEW, and an empty link makes the banner click
			// do nothing.
			if (!link_url.isEmpty()){
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link_url));
				startActivity(intent);
			}
			break;
		}
	}
}
