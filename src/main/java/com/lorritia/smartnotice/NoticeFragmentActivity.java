/*
 * Hosts the notices screen: a three-tab ViewPager of notice fragments, plus a left navigation
 * drawer with an expandable menu, a user profile area, shortcut buttons, a settings entry and an
 * optional banner. onCreate builds the drawer first, then the custom action bar, the swipe-refresh
 * colours and the pager. It opens the tab given by the LEFT_MENU_INDEX extra. onResume re-reads
 * the auth flag and profile from PrefUtil on every return, so the drawer reflects login changes
 * made in other screens. Drawer taps either switch tabs here or start another activity and finish
 * this one. Results from settings (2815) and from request code 2814 are forwarded to fragments.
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
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.google.analytics.tracking.android.MapBuilder;
import com.lorritia.smartnotice.adapter.SNBaseExpandableAdapter;
import com.lorritia.smartnotice.auth.AuthAgreeActivity;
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

public class NoticeFragmentActivity extends FragmentActivity implements View.OnClickListener{

	/**
	 * Always this activity, kept so anonymous listeners and helpers can use it as a Context.
	 */
	private Activity _activity;
	// section
	private SectionsPagerAdapter mSectionsPagerAdapter;
	private ViewPager mViewPager;
	/**
	 * One refresh layout shared by all three page fragments; each receives it through setSwipe
	 * when the adapter creates it.
	 */
	private SwipeRefreshLayout _swipeRefreshLayout;
	
	private DrawerLayout _drawerLayout;
	private LinearLayout _drawerLinear; 
	private ExpandableListView _drawerListView;
	/**
	 * Built once in initLeftView from getGroupList and getChildList, so the child menu reflects
	 * USER_TYPE as it was at creation time.
	 */
	private SNBaseExpandableAdapter _expandableAdapter;
	private ActionBarDrawerToggle _drawerToggle;
	
	private RelativeLayout _leftSetting;
	
	private Button _leftHomeButton;
	private Button _leftMyButton;
	private Button _leftRegisterButton;
	private RelativeLayout _rl_leftUserArea;
	private TextView _leftUserArea;
	private ImageView _leftUserImage;
	private TextView _leftUserName;
	
	// banner
	private RelativeLayout _rr_banner_layout;
	private Button _btn_banner;
	/**
	 * Banner image URL read from preferences; an empty value hides the banner area.
	 */
	private String _image_url;
	
	private ResizableImageView _leftBannerImage;
	
	/**
	 * View returned by CustomActionBarUtil.CustomActionBar, public so other code can reach it.
	 */
	public View _customActionbar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_frag_main);
		
		_activity = this;
		
		// Left 
		initLeftView();
		
		// (3) add the customviews “box” for the Actionbar including in ActionbarDrawerToggle
		_customActionbar = CustomActionBarUtil.CustomActionBar(_activity, _drawerLayout, _drawerLinear, getString(R.string.title_section1), true);
		
		_swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		// The refresh spinner cycles through these four holo colours in order.
		_swipeRefreshLayout.setColorSchemeColors(getResources().getColor(android.R.color.holo_blue_bright), getResources().getColor(android.R.color.holo_green_light), getResources().getColor(android.R.color.holo_orange_light), getResources().getColor(android.R.color.holo_red_light));

		
		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
		// Set up the ViewPager with the sections adapter.
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);
		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(mViewPager);
		
		Intent intent = getIntent();
		// Falls back to the first tab when the extra is absent.
		int index = intent.getIntExtra(Global.LEFT_MENU_INDEX, 0);
		
		mViewPager.setCurrentItem(index);
	}
	
	/**
	 * Must run before the custom action bar is built in onCreate, because that call receives
	 * _drawerLayout and _drawerLinear, which are only assigned here.
	 */
	private void initLeftView(){
				
		// Left
		_drawerLinear = (LinearLayout) findViewById(R.id.left_drawer);
		_drawerListView = (ExpandableListView) _drawerLinear.findViewById(R.id.left_expan_listview);
		// The two lists are parallel: child list entry i holds the rows of group i, so their order
		// must stay in step with the groupPosition checks below.
		_expandableAdapter = new SNBaseExpandableAdapter(this, getGroupList(), getChildList());
		_drawerListView.setAdapter(_expandableAdapter);
		_drawerListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
		     @Override
		     public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		    	 
		    	 // Returned to the list view; it is set to false only when the auth dialog is
		    	 // shown instead of navigating.
		    	 boolean flag = true;
		    	
		    	 String isAuth = PrefUtil.getInstance(getApplicationContext()).getStringPref(Global.IS_AUTH);
		    	 
		    	 // Group 0 holds the three notice titles in the same order as the pager pages, so
		    	 // childPosition maps straight to a tab index.
		    	 if(groupPosition == 0){
		    		 _drawerLayout.closeDrawers();
		    		 mViewPager.setCurrentItem(childPosition);
		    	 }else if(groupPosition == 1){
		    		 
		    		 // A stored "N" blocks the personal menu and offers authentication instead.
		    		 if(isAuth.equals("N")){
		    			 showAuthDialog();
		    			 flag = false;
		    		 }else{
		    	    		Intent myIntent = new Intent(NoticeFragmentActivity.this, MyBridgeActivity.class);
		    	    		// The raw child position is forwarded, and group 1's rows depend on
		    	    		// user type, so the same position can name different items. Example: a
		    	    		// teacher with IS_ATTEND true and coupons shown sees [my_6, my_7,
		    	    		// my_3], so position 1 is the coupon row.
		    	    		myIntent.putExtra(Global.LEFT_MENU_INDEX, childPosition); 
		    	    		startActivity(myIntent);
			    			finish();
		    		 }
		    	 }else if(groupPosition == 2){
		    		 // Register and intro entries need no auth check and hand the child position
		    		 // on unchanged.
		    		 Intent introIntent = new Intent(NoticeFragmentActivity.this, RegisterFragmentActivity.class);
		    		 introIntent.putExtra(Global.LEFT_MENU_INDEX, childPosition); 
		    		 startActivity(introIntent);
			    	 finish();
		    	 }else if(groupPosition == 3){
		    		 Intent introIntent = new Intent(NoticeFragmentActivity.this, IntroduceFragmentActivity.class);
		    		 introIntent.putExtra(Global.LEFT_MENU_INDEX, childPosition); 
		    		 startActivity(introIntent);
		    		 finish();
		    	 }
		    	 
		    	 return flag;
		     }
		});
		
		_rl_leftUserArea = (RelativeLayout) _drawerLinear.findViewById(R.id.rl_user_area);
		_leftUserImage = (ImageView) _drawerLinear.findViewById(R.id.img_user_avatar);
		_leftUserName = (TextView) _drawerLinear.findViewById(R.id.tv_user_name);
		_leftUserArea = (TextView) _drawerLinear.findViewById(R.id.tv_user_area);
		
		_leftHomeButton =  (Button) _drawerLinear.findViewById(R.id.btn_left_home);
		_leftMyButton =  (Button) _drawerLinear.findViewById(R.id.btn_left_my);
		_leftRegisterButton =  (Button) _drawerLinear.findViewById(R.id.btn_left_register);
		
		_leftSetting = (RelativeLayout) _drawerLinear.findViewById(R.id.ll_setting);
		
		_rr_banner_layout = (RelativeLayout) _drawerLinear.findViewById(R.id.rr_banner_layout);
		_btn_banner = (Button) _drawerLinear.findViewById(R.id.btn_banner);
		_leftBannerImage = (ResizableImageView) _drawerLinear.findViewById(R.id.img_banner);
		
		_btn_banner.setOnClickListener(this);
		_rl_leftUserArea.setOnClickListener(this);
		_leftHomeButton.setOnClickListener(this);
		_leftMyButton.setOnClickListener(this);
		_leftRegisterButton.setOnClickListener(this);
		_leftSetting.setOnClickListener(this);
		
		// Assigned after the listeners above are created; those closures read _drawerLayout only
		// when clicked, by which time it is set.
		_drawerLayout =(DrawerLayout)findViewById(R.id.drawer_layout);
		_drawerToggle = new ActionBarDrawerToggle(this, _drawerLayout, R.string.app_name, R.string.app_name) {
	        public void onDrawerOpened(View drawerView) {
	            super.onDrawerOpened(drawerView);
	            // Rebuilds the options menu whenever the drawer finishes opening or closing.
	            invalidateOptionsMenu();
	        }
	        public void onDrawerClosed(View drawerView) {
	            super.onDrawerClosed(drawerView);
	            invalidateOptionsMenu();
	        }

	    };
	    _drawerLayout.setDrawerListener(_drawerToggle);
		
		// A non-empty stored URL shows the banner and loads it into the resizable image; otherwise
		// the whole banner block is removed from layout.
		_image_url =PrefUtil.getInstance(_activity).getStringPref(Global.BANNER_IMAGE_URL);

		if(!_image_url.isEmpty()){
			_rr_banner_layout.setVisibility(View.VISIBLE);
			BitmapHelper.getBitmap(_leftBannerImage, _image_url, _activity, 1, false);
		}else{
			_rr_banner_layout.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onStart() {
	  // "&cd" is the screen name field
	  EasyTracker.getInstance(this).set("&cd", getString(R.string.com_lorritia_smartnotice_NoticeFragmentActivity));
	  // The screen name is set on the tracker first, so this app-view hit is recorded under it.
	  EasyTracker.getInstance(this).send(MapBuilder.createAppView().build());
	  super.onStart();
	}
	@Override
	protected void onStop() {
	  super.onStop();
	}
	
	/**
	 * Index order here defines the groupPosition values used everywhere: 0 notices, 1 personal
	 * menu, 2 register, 3 intro.
	 */
	private ArrayList<String> getGroupList(){
		ArrayList<String> groupList = new ArrayList<String>();
		
		groupList.add(getString(R.string.title_section1));
		groupList.add(getString(R.string.title_section3));
		groupList.add(getString(R.string.title_section4));
		groupList.add(getString(R.string.title_section2));
		
		return groupList;
	}
	
	private ArrayList<ArrayList<String>> getChildList(){
		// Teachers get a different personal menu, so the row count of group 1 varies.
		String user_type = PrefUtil.getInstance(_activity).getStringPref(Global.USER_TYPE);
	
		ArrayList<ArrayList<String>> childList = new ArrayList<ArrayList<String>>();
		
		ArrayList<String> childContent_01 = new ArrayList<String>();
		childContent_01.add(getString(R.string.title_notice_1));
		childContent_01.add(getString(R.string.title_notice_2));
		childContent_01.add(getString(R.string.title_notice_3));
		
		ArrayList<String> childContent_02 = new ArrayList<String>();
		// Non-teachers get four fixed rows first.
		if(!user_type.equals(Global.USER_TYPE_TCH)){
			childContent_02.add(getString(R.string.title_my_4));
			childContent_02.add(getString(R.string.title_my_5));
			childContent_02.add(getString(R.string.title_my_1));
			childContent_02.add(getString(R.string.title_my_2));
		}
		// The attendance row appears only for teachers, and only while Global.IS_ATTEND is true.
		if((user_type.equals(Global.USER_TYPE_TCH)) && Global.IS_ATTEND){
			childContent_02.add(getString(R.string.title_my_6));	
		}
		if(!Global.IS_EXCEPT_COUPON){
			childContent_02.add(getString(R.string.title_my_7));
		}
		
		// Appended last for every user type, so it is always the final row of group 1.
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
	
	
	/**
	 * Used by every entry point that a stored "N" auth flag blocks.
	 */
	private void showAuthDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
		builder.setTitle(getString(R.string.auth_ing))
				.setMessage(getString(R.string.question_auth))
				.setIcon(R.drawable.app_icon)
				.setPositiveButton(getString(R.string.common_yes), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Accepting starts the authentication agreement screen and finishes this
						// one; declining only dismisses the dialog.
						Intent authIntent = new Intent(getApplicationContext(),AuthAgreeActivity.class);
						startActivity(authIntent);
			    		finish();
					}
				}).setNegativeButton(getString(R.string.common_no),new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}
	
	@Override
	protected void onResume() {
		// Refreshing before super.onResume means the drawer shows current login data every time
		// the activity comes to the front, including after returning from auth.
		setUserData();
		super.onResume();
	}
	
	private void setUserData(){
		// Starts from all groups expanded, then collapses the one not relevant to the current auth
		// state.
		for(int i = 0; i < _expandableAdapter.getGroupCount(); i++){
    		_drawerListView.expandGroup(i);
    	}
		
		String isAuth = PrefUtil.getInstance(_activity).getStringPref(Global.IS_AUTH);
		String photo_url = null;
		
		if(isAuth.equals("Y")){
			
			// Authenticated users see the intro group (3) collapsed.
			_drawerListView.collapseGroup(3);
			
			photo_url = PrefUtil.getInstance(getApplicationContext()).getStringPref(Global.USER_IMAGE);
			if(!photo_url.isEmpty()){
				CommonUtil.setUserImage(photo_url, _leftUserImage);
			}
			
			_leftUserName.setText(PrefUtil.getInstance(_activity).getStringPref(Global.USER_NAME));
			
			String area = PrefUtil.getInstance(_activity).getStringPref(Global.USER_JOB);
			LogUtil.d(Global.TAG, "LEN: " + area.length());
			// A long job/area text gets a taller user block. For example, 30 characters gives
			// 80dp, while 20 characters gives 54.6dp.
			if(area.length() > 25){
				LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) DPUtil.getInstance(_activity).dp2px(80));
				_rl_leftUserArea.setLayoutParams(params);
			}else{
				LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) DPUtil.getInstance(_activity).dp2px(54.6f));
				_rl_leftUserArea.setLayoutParams(params);
			}			 
			
			_leftUserArea.setVisibility(View.VISIBLE);
			_leftUserArea.setText(area);
			
		}else if(isAuth.equals("N")){
			
			// Unauthenticated users see the personal menu group collapsed and a default avatar
			// with a placeholder name.
			_drawerListView.collapseGroup(1);
			
			Bitmap bm = BitmapFactory.decodeResource(_activity.getResources(), R.drawable.ly_member_default);
			_leftUserImage.setImageBitmap(bm);			
			_leftUserName.setText(_activity.getString(R.string.left_menu_no_auth));
			_leftUserArea.setVisibility(View.GONE);
			
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) DPUtil.getInstance(_activity).dp2px(54.6f));
			_rl_leftUserArea.setLayoutParams(params);
		}else{

			// Any other flag value, including an empty one, is displayed the same as "N", but
			// click handlers only block on an exact "N".
			_drawerListView.collapseGroup(1);
			
			Bitmap bm = BitmapFactory.decodeResource(_activity.getResources(), R.drawable.ly_member_default);
			_leftUserImage.setImageBitmap(bm);			
			_leftUserName.setText(_activity.getString(R.string.left_menu_no_auth));
			_leftUserArea.setVisibility(View.GONE);
			
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) DPUtil.getInstance(_activity).dp2px(54.6f));
			_rl_leftUserArea.setLayoutParams(params);
		}
		// Passes -1 because no group was clicked; the group click listener below passes the tapped
		// group instead.
		CommonUtil.setLeftExpandableListViewHeight(_drawerListView, -1);
		_expandableAdapter.notifyDataSetChanged();
		
		// Registered again on each resume, replacing the previous listener.
		_drawerListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				
				CommonUtil.setLeftExpandableListViewHeight(parent, groupPosition);
				// Returning false lets the list perform its normal expand or collapse after the
				// height is recalculated.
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
	    // Aligns the drawer indicator with the drawer's restored open or closed state once
	    // creation has finished.
	    _drawerToggle.syncState();
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
    
	@Override 
	public boolean onOptionsItemSelected(MenuItem item){
	    // Activate the navigation drawer toggle
	    if (_drawerToggle.onOptionsItemSelected(item)) {
	        // The toggle consumed the home/up tap by opening or closing the drawer.
	        return true;
	    }
	    return super.onOptionsItemSelected(item);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    // Lets the toggle refresh its indicator after a configuration change, since the activity
	    // is not recreated in that case.
	    _drawerToggle.onConfigurationChanged(newConfig);
	}
	
	
	
	
	
	
/////////////////////////////////////////////////////////////////////////////	
	
	/**
	 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
	 * one of the sections/tabs/pages.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Stays null for positions outside 0–2, which the pager never requests because
			// getCount returns 3.
			Fragment fragment = null;
			if(position == 0){
				NoticeAllFragment frag = NoticeAllFragment.newInstance(position);
				fragment = frag;
				frag.setSwipe(_swipeRefreshLayout);
			}else if( position == 1){
				// The second page is created with argument 2 and the third with 1, so page
				// position and argument differ for these two.
				NoticeAllNotifyFragment frag = NoticeAllNotifyFragment.newInstance(2);
				fragment = frag;
				frag.setSwipe(_swipeRefreshLayout);
			}else if( position == 2){
				NoticeAllinfoFragment frag = NoticeAllinfoFragment.newInstance(1);
				fragment = frag;
				frag.setSwipe(_swipeRefreshLayout);
			}
			return fragment;
		}

		@Override
		public int getCount() {
			// Show 3 total pages.
			return 3;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles reuse the group-0 drawer strings, so tab labels and drawer rows match.
			String title = null;
			switch (position) {
			case 0:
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		
		int id = v.getId();
		
		 // Read on every click, so a login done elsewhere takes effect without recreating the
		 // activity.
		 String isAuth = PrefUtil.getInstance(getApplicationContext()).getStringPref(Global.IS_AUTH);
		
		if(id == R.id.rl_user_area){
			if(isAuth.equals("N")){
	    		showAuthDialog();    
	    	}else{
	    		Intent topMyIntent = new Intent(NoticeFragmentActivity.this, MyBridgeActivity.class);
				topMyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
				// Every drawer shortcut to MyBridgeActivity clears activities above it and passes
				// a fixed index (5, 0 or 3) instead of a list position.
				topMyIntent.putExtra(Global.LEFT_MENU_INDEX, 5);
				startActivity(topMyIntent);
				finish();
	    	}
		}else if(id == R.id.btn_left_home){
			// Home just closes this screen, returning to whatever started it.
			finish();
		}else if(id == R.id.btn_left_my){
			if(isAuth.equals("N")){
	    		showAuthDialog();    
	    	}else{
	    		Intent leftMyIntent = new Intent(NoticeFragmentActivity.this, MyBridgeActivity.class);
		    	leftMyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
				leftMyIntent.putExtra(Global.LEFT_MENU_INDEX, 0);
				startActivity(leftMyIntent);
				finish();
	    	}
		}else if(id == R.id.btn_left_register){
			if(isAuth.equals("N")){
	    		showAuthDialog();    
	    	}else{
	    		String user_type = PrefUtil.getInstance(getApplicationContext()).getStringPref(Global.USER_TYPE);
	    		if(user_type.equals(Global.USER_TYPE_TCH)){
	    			// Teachers get a short toast message here and stay on this screen.
	    			Toast.makeText(getApplicationContext(), "강사는 수강증이 없습니다.", Toast.LENGTH_SHORT).show();
	    		}else{
	    			Intent leftRegIntent = new Intent(NoticeFragmentActivity.this, MyBridgeActivity.class);
		    		leftRegIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
					leftRegIntent.putExtra(Global.LEFT_MENU_INDEX, 3);
					startActivity(leftRegIntent);
					finish();
	    		}
	    	}
		}else if(id == R.id.ll_setting){
			_drawerLayout.closeDrawers();
			Intent settingIntent = new Intent(getApplicationContext(), SettingActivity.class); 
			settingIntent.putExtra("notice", "notice");
			// The result for 2815 is passed to the all-notices fragment, if it has been created.
			startActivityForResult(settingIntent, 2815);
		}else if(id == R.id.btn_banner){
			_drawerLayout.closeDrawers();
			 // The link is opened with an ACTION_VIEW intent only when a URL is stored.
			 String link_url = PrefUtil.getInstance(_activity).getStringPref(Global.BANNER_LINK_URL);
			 if(!link_url.isEmpty()){
				 Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link_url));
				 startActivity(intent);
			 }
		}
		
	}

	
	 @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Cancelled or failed results are ignored for both request codes.
			if(resultCode == Activity.RESULT_OK){
				if(requestCode == 2814){
					int itemId = mViewPager.getCurrentItem();
					// 현재 보여지는 탭의 프레그먼트(pager adapter가 가진 것)가 Update한다.
					Fragment currentFragment = (Fragment) mSectionsPagerAdapter.instantiateItem(mViewPager, itemId);
					// instantiateItem returns the already-attached fragment for that page when one
					// exists, so the visible tab receives the result.
					currentFragment.onActivityResult(requestCode, resultCode, data);
				}else if(requestCode == 2815){
					// 설정페이지에서 돌아오면 전체 공지 프레그먼트에 결과를 전달
					List<Fragment> list = getSupportFragmentManager().getFragments();
							
					// The list can be null when no fragments have been added yet; then the result
					// is dropped.
					if (list != null) {
						for (Fragment noticeAllFragment : list) {
							if (noticeAllFragment instanceof NoticeAllFragment) {
								noticeAllFragment.onActivityResult(requestCode, resultCode, data);
								// Stops at the first NoticeAllFragment found, so only one instance
								// receives the result.
								break;
							}
						}
					}
				}	
			}
	}
	
}
