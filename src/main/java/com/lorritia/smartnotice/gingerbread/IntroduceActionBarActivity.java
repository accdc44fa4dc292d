/*
 * Shows a four-page introduction pager with a tab indicator, next to a left navigation drawer
 * built from an expandable list and a user header. onCreate builds the drawer through
 * initLeftView, then the pager, and opens the page named by the LEFT_MENU_INDEX extra. Drawer
 * contents depend on stored preferences: getChildList shapes the My group by user type, and
 * setUserData, run on every resume, expands groups and fills the header according to the IS_AUTH
 * value. Drawer child clicks and onClick first close the drawer, then move the pager, start
 * another activity and finish this one, or show the auth dialog when IS_AUTH is "N".
 */
package com.lorritia.smartnotice.gingerbread;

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
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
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
import com.lorritia.smartnotice.IntroduceFragment;
import com.lorritia.smartnotice.R;
import com.lorritia.smartnotice.SettingActivity;
import com.lorritia.smartnotice.adapter.SNBaseExpandableAdapter;
import com.lorritia.smartnotice.auth.AuthAgreeActivity;
import com.lorritia.smartnotice.common.Global;
import com.lorritia.smartnotice.util.BitmapHelper;
import com.lorritia.smartnotice.util.CommonUtil;
import com.lorritia.smartnotice.util.CustomActionBarUtil;
import com.lorritia.smartnotice.util.DPUtil;
import com.lorritia.smartnotice.util.LogUtil;
import com.lorritia.smartnotice.util.PrefUtil;
import com.lorritia.smartnotice.view.ResizableImageView;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;

/**
 * Implements OnClickListener so that the header area, the three drawer buttons, the setting row
 * and the banner all share one onClick, which dispatches on view id.
 */
public class IntroduceActionBarActivity extends AppCompatActivity implements View.OnClickListener {


 	/**
 	 * Holds the group and child lists in the order Notice, My, Register, Info; setUserData loops
 	 * over its group count.
 	 */
 	private SNBaseExpandableAdapter		_expandableAdapter;
	
	private SectionsPagerAdapter mSectionsPagerAdapter;
	
	private ViewPager mViewPager;
	/**
	 * Same object as this, kept so that the anonymous listeners and the drawer toggle can reach
	 * the activity without a qualified this.
	 */
	private AppCompatActivity _activity;					

	//left menu
	private DrawerLayout				_drawerLayout;
	private ExpandableListView			_drawerListView;
	/**
	 * Must be synced in onPostCreate and must receive options item and configuration events, or
	 * the drawer icon gets out of step with the drawer.
	 */
	private ActionBarDrawerToggle		_drawerToggle;

	private RelativeLayout _rl_leftUserArea;
	private ImageView 		_leftUserImage;
 	private TextView 		_leftUserName, _leftUserArea;
	private Button			_leftHomeButton, _leftMyButton, _leftRegisterButton;
	private Button			_btn_banner;	
	private ResizableImageView 	_leftBannerImage;
	
 	private RelativeLayout 	_leftSetting;
	/**
	 * Read once in initLeftView; the banner button in onClick only acts when this was non-empty at
	 * creation.
	 */
	private String _image_url;
	private LinearLayout 		_drawerLinear;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.introduce_frag_main);
	 	// Must be set before initLeftView, because getChildList reads preferences through
	 	// _activity while the adapter is built.
	 	_activity = this;
		
		initLeftView();
		
		// Create the adapter that will return a fragment for each section.
		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

		// Set up the ViewPager with the sections adapter.
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);

		final TabPageIndicator indicator = (TabPageIndicator)findViewById(R.id.indicator);
        indicator.setViewPager(mViewPager);
   		     
        Intent i = getIntent();
		// Defaults to page 0. Info child positions map straight onto pages: child 2 opens page 2,
		// titled title_intro_3.
		final int index = i.getIntExtra(Global.LEFT_MENU_INDEX, 0);
		mViewPager.setCurrentItem(index);
	}
	
	/**
	 * 왼쪽(Left) 메뉴 영역 초기화
	 */
	private void initLeftView(){
    	_drawerLinear = (LinearLayout) findViewById(R.id.left_drawer);
     	
    	_drawerListView = (ExpandableListView)_drawerLinear.findViewById(R.id.left_expan_listview);		
   		// The list order fixes the groupPosition values that onChildClick tests and the group
   		// indexes that setUserData collapses.
   		_expandableAdapter = new SNBaseExpandableAdapter(this, getGroupList(), getChildList());
		_drawerListView.setAdapter(_expandableAdapter);

     	
		_drawerListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener(){

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		    	// Runs for every child click, before any navigation, so the drawer is closed even
		    	// when only the pager moves.
		    	_drawerLayout.closeDrawers();
		    	boolean result = true;
				
		    	// Read on each click rather than cached, so an authentication completed after
		    	// creation is seen here.
		    	String isAuth = PrefUtil.getInstance(getApplicationContext()).getStringPref(Global.IS_AUTH);
				
		    	// Passes the clicked child index on as LEFT_MENU_INDEX, then finishes so Back does
		    	// not return to this screen.
		    	if(groupPosition == 0){ // Notice
					Intent itnNotice = new Intent(IntroduceActionBarActivity.this, NoticeActionBarActivity.class);
					itnNotice.putExtra(Global.LEFT_MENU_INDEX, childPosition);
				    startActivity(itnNotice);
			    	finish();
			    	
		    	}else if(groupPosition == 1){ //My   
		    		// Only the exact value "N" is blocked; any other stored value lets the My
		    		// screen open. Returning false reports the click as not handled.
		    		if(isAuth.equals("N")){
		    			showAuthDialog();
		    			result = false;
		    		}else{	    
						Intent itnMy = new Intent(IntroduceActionBarActivity.this, MyActionBarActivity.class);
						itnMy.putExtra(Global.LEFT_MENU_INDEX, childPosition);
						startActivity(itnMy);
				    	finish();
		    		}						
		    	}else if(groupPosition == 2){ //Register   
						Intent itnMy = new Intent(IntroduceActionBarActivity.this, RegisterActionBarActivity.class);
						itnMy.putExtra(Global.LEFT_MENU_INDEX, childPosition);
						startActivity(itnMy);
				    	finish();
		    	}else if(groupPosition == 3){ //Info					
 					// The Info group stays in this activity and only changes the pager page, so
 					// the activity is not finished.
 					mViewPager.setCurrentItem(childPosition);
				}		 
			 	
				return result;
			}			
		});
				
    	_leftUserImage = (ImageView)_drawerLinear.findViewById(R.id.img_user_avatar);
    	_leftUserName = (TextView)_drawerLinear.findViewById(R.id.tv_user_name);
    	_leftUserArea = (TextView)_drawerLinear.findViewById(R.id.tv_user_area);
    	_rl_leftUserArea = (RelativeLayout)_drawerLinear.findViewById(R.id.rl_user_area);
    	_leftHomeButton = (Button)_drawerLinear.findViewById(R.id.btn_left_home);
		_leftMyButton = (Button)_drawerLinear.findViewById(R.id.btn_left_my);
		_leftRegisterButton = (Button)_drawerLinear.findViewById(R.id.btn_left_register);
		_leftSetting = (RelativeLayout)_drawerLinear.findViewById(R.id.ll_setting);
		_btn_banner = (Button) _drawerLinear.findViewById(R.id.btn_banner);	
		_leftBannerImage = (ResizableImageView) _drawerLinear.findViewById(R.id.img_banner);	
 	
		_btn_banner.setOnClickListener(this);
		_rl_leftUserArea.setOnClickListener(this);
		_leftHomeButton.setOnClickListener(this);
		_leftMyButton.setOnClickListener(this);
		_leftRegisterButton.setOnClickListener(this);
		_leftSetting.setOnClickListener(this);
	
     	_drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// Opening or closing the drawer invalidates the options menu, so onPrepareOptionsMenu runs
		// again for the new state.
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
 		
 	  	// The action bar title uses title_section2, the same string as the label of drawer group 3
 	  	// (Info).
 	  	CustomActionBarUtil.CustomActionBar(this, _drawerLayout, _drawerLinear, getString(R.string.title_section2));
	       
     	_image_url = PrefUtil.getInstance(_activity).getStringPref(Global.BANNER_IMAGE_URL);
	 	// The banner bitmap is requested only when a URL is stored; otherwise the banner image
	 	// view is left as the layout defines it.
	 	if(!_image_url.isEmpty()) 
	 		BitmapHelper.getBitmap(_leftBannerImage,_image_url, _activity, 1, false);
	}	
	
	/**
	 * 왼쪽(Left) 메뉴 그룹 설정하기
	 */	
	private ArrayList<String> getGroupList(){
		// The order here must stay aligned with the group branches in onChildClick and the
		// collapse indexes in setUserData.
		final ArrayList<String> groupList = new ArrayList<String>();
		
   		groupList.add(getString(R.string.title_section1));
   		groupList.add(getString(R.string.title_section3));
   		groupList.add(getString(R.string.title_section4));
   		groupList.add(getString(R.string.title_section2));
		
		return groupList;
	}	
	
	/**
	 * 왼쪽(Left) 메뉴 그룹별 상세 메뉴 설정하기
	 */
	private ArrayList<ArrayList<String>> getChildList(){
		// Decides the size of the My group: for a USER_TYPE_TCH user it holds only title_my_3 at
		// child 0, while for other users title_my_3 sits at child 4 behind four more entries.
		String user_type = PrefUtil.getInstance(_activity).getStringPref(Global.USER_TYPE);
		ArrayList<ArrayList<String>> childList = new ArrayList<ArrayList<String>>();
		
		final ArrayList<String> childContent_01 = new ArrayList<String>();
		childContent_01.add(getString(R.string.title_notice_1));
		childContent_01.add(getString(R.string.title_notice_2));
		childContent_01.add(getString(R.string.title_notice_3));
		
		final ArrayList<String> childContent_02 = new ArrayList<String>();
		if(!user_type.equals(Global.USER_TYPE_TCH)){
			childContent_02.add(getString(R.string.title_my_4));	
			childContent_02.add(getString(R.string.title_my_5));	
			childContent_02.add(getString(R.string.title_my_1));
			childContent_02.add(getString(R.string.title_my_2));
		}
		childContent_02.add(getString(R.string.title_my_3));
		
		final ArrayList<String> childContent_03 = new ArrayList<String>();
		childContent_03.add(getString(R.string.title_register_1));
		childContent_03.add(getString(R.string.title_register_2));
		
		final ArrayList<String> childContent_04 = new ArrayList<String>();
		childContent_04.add(getString(R.string.title_intro_1));
		childContent_04.add(getString(R.string.title_intro_2));
		childContent_04.add(getString(R.string.title_intro_3));
		childContent_04.add(getString(R.string.title_intro_4));
		
		// Add order matches getGroupList, so child list n belongs to group n.
		childList.add(childContent_01);
		childList.add(childContent_02);	
		childList.add(childContent_03);
		childList.add(childContent_04);			
		
		return childList;
	}
	
	/**
	 * 인증이 필요한 경우 인증 다이얼로그 띄우기
	 */
	private void showAuthDialog(){
		// Yes starts AuthAgreeActivity without finishing this activity, so returning from it
		// reaches onResume and setUserData again; No only dismisses.
		AlertDialog.Builder ad = new AlertDialog.Builder(this);					    
					ad.setTitle(getString(R.string.auth_ing))
					  .setMessage(getString(R.string.question_auth))
					  .setIcon(R.drawable.app_icon)
					  .setPositiveButton(getString(R.string.common_yes), new DialogInterface.OnClickListener() {					    
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(getApplicationContext(), AuthAgreeActivity.class);
								startActivity(intent);
							}
						})
					  .setNegativeButton(getString(R.string.common_no), new DialogInterface.OnClickListener() {					
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})							
					  .show();   					
	}
	
	@Override
	protected void onResume() { 
		// Runs on every resume, so the header and the expanded groups follow IS_AUTH changes made
		// in other screens.
		setUserData(); //유저 데이터 설정하기
		
		super.onResume();
	}
	
	/**
	 * 유저 데이터 설정하기
	 */
	private void setUserData(){
		// All groups are expanded first; each auth branch below then collapses one of them.
		for(int i = 0; i < _expandableAdapter.getGroupCount(); i++){
	    	_drawerListView.expandGroup(i);
	    }			
		
		
		String isAuth = PrefUtil.getInstance(_activity).getStringPref(Global.IS_AUTH);			
	
		// Authenticated users get Info (group 3) collapsed and a header with photo, name and job,
		// all read from preferences.
		if(isAuth.equals("Y")){
			_drawerListView.collapseGroup(3);
			
	    	String photo_url =  PrefUtil.getInstance(getApplicationContext()).getStringPref(Global.USER_IMAGE);	 
	    	BitmapHelper.getUserImage(_leftUserImage, photo_url, _activity);	    	
	    	
	    	_leftUserName.setText(PrefUtil.getInstance(_activity).getStringPref(Global.USER_NAME));		    
	    	
	    	String area = PrefUtil.getInstance(_activity).getStringPref(Global.USER_JOB);	    	
	    	
	    	LogUtil.d(Global.TAG, "LEN: "+area.length());
	    	
	    	// Texts longer than 25 characters get an 80dp tall header, shorter ones 54.6dp; for
	    	// example a 30-character job gives 80dp and a 20-character one 54.6dp.
	    	if(area.length() > 25 ){
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
																	LinearLayout.LayoutParams.FILL_PARENT,(int)DPUtil.getInstance(_activity).dp2px(80));
				_rl_leftUserArea.setLayoutParams(params);
	    	}else{
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
																	LinearLayout.LayoutParams.FILL_PARENT,(int)DPUtil.getInstance(_activity).dp2px(54.6f));
				_rl_leftUserArea.setLayoutParams(params);
	    	}
	    	_leftUserArea.setVisibility(View.VISIBLE);
	    	_leftUserArea.setText(area);
	     	
		}else if(isAuth.equals("N")){
			_drawerListView.collapseGroup(1);
			
			Bitmap bm = BitmapFactory.decodeResource(_activity.getResources(), R.drawable.ly_member_default);
			_leftUserImage.setImageBitmap(bm);				 
	    	_leftUserName.setText(_activity.getString(R.string.left_menu_no_auth));
	    	_leftUserArea.setVisibility(View.GONE);
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
																LinearLayout.LayoutParams.FILL_PARENT,(int)DPUtil.getInstance(_activity).dp2px(54.6f));
			_rl_leftUserArea.setLayoutParams(params);
		}else{
			_drawerListView.collapseGroup(1);			
			

			Bitmap bm = BitmapFactory.decodeResource(_activity.getResources(), R.drawable.ly_member_default);
			_leftUserImage.setImageBitmap(bm);				 
	    	_leftUserName.setText(_activity.getString(R.string.left_menu_no_auth));	
	    	_leftUserArea.setVisibility(View.GONE);
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
																	LinearLayout.LayoutParams.FILL_PARENT,(int)DPUtil.getInstance(_activity).dp2px(54.6f));
			_rl_leftUserArea.setLayoutParams(params);
		}			
		
		// Recomputes the list height after the expand and collapse calls; its inline note says -1
		// means all groups are expanded.
		CommonUtil.setExpandableListViewHeight(_drawerListView,-1);//-1은 모든 그룹 펼치기

		_expandableAdapter.notifyDataSetChanged();
		
		// A new listener replaces the previous one on each resume. Returning false keeps the
		// list's own expand and collapse on group clicks.
		_drawerListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				
				CommonUtil.setExpandableListViewHeight(parent,groupPosition);//해당  그룹 펼치기 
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
		// Syncing after onRestoreInstanceState makes the drawer indicator match a drawer restored
		// as open.
		super.onPostCreate(savedInstanceState);
		
		// Sync the toggle state after onRestoreInstanceState has occurred.
		_drawerToggle.syncState();
	}		
		
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {	
		// Returns true without adding items, so no menu entries are created here.
		return true;
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	
    	//left menu
		if (_drawerToggle.onOptionsItemSelected(item))
			return true;
		
        return super.onOptionsItemSelected(item);
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		//left menu
		_drawerToggle.onConfigurationChanged(newConfig);
		
 	}
	
	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {
		/**
		 * The fragment argument representing the section number for a fragment.
		 */
		private static final String ARG_SECTION_NUMBER = "section_number";

		/**
		 * The framework recreates fragments through this no-argument constructor, which is why the
		 * section number travels in arguments and not in a field.
		 */
		public PlaceholderFragment() { }

		/**
		 * Returns a new instance of this fragment for the given section number.
		 */
		public static PlaceholderFragment newInstance(int sectionNumber) {
			PlaceholderFragment fragment = new PlaceholderFragment();
			Bundle args = new Bundle();
			args.putInt(ARG_SECTION_NUMBER, sectionNumber);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			// Set by newInstance; the pager passes its own position, so page 1 gets section 1.
			final int pos = getArguments().getInt(ARG_SECTION_NUMBER);
			View layout = null;
			
			// For example pos 2 inflates introduce_mirae_fragment; the view is not attached to the
			// container, which the fragment manager does itself.
			switch(pos){
				case 1:{
					layout = inflater.inflate(R.layout.introduce_highest_fragment, container, false);					
					break;
				}
				case 2:{
					layout = inflater.inflate(R.layout.introduce_mirae_fragment, container, false);					
					break;
				}
				case 3:{
					layout = inflater.inflate(R.layout.introduce_newstudy_fragment, container, false);					
					break;
				}
			}
				
			
			return layout;
		}
	}

	/**
	 * A {@link android.support.v4.app.FragmentPagerAdapter} that returns a fragment corresponding to
	 * one of the sections/tabs/pages.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// The first page is the introduction fragment, the others are placeholder pages.
			Fragment fragment = null;
			// Page 0 is IntroduceFragment, and pages 1 to 3 are placeholders whose section number
			// equals the page position.
			switch(position){
				case 0:{
					fragment = IntroduceFragment.newInstance(position);
					break;
				}
				case 1:
				case 2:
				case 3:
					{					
					fragment = PlaceholderFragment.newInstance(position);
					break;
				}
				}
			return fragment;
		}

		@Override
		public int getCount() {
			// Must stay at four to match the cases in getItem and getPageTitle and the four Info
			// entries in getChildList.
			return 4;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			CharSequence tiTle = null;
			
			// The tab titles reuse the strings of the drawer's Info entries, so tab n and Info
			// child n carry the same label.
			switch(position){
				case 0:{
					tiTle = IntroduceActionBarActivity.this.getString(R.string.title_intro_1);
					break;
				}
				case 1:{
					tiTle = IntroduceActionBarActivity.this.getString(R.string.title_intro_2);
					break;
				}
				case 2:{
					tiTle = IntroduceActionBarActivity.this.getString(R.string.title_intro_3);
					break;
				}
				case 3:{
					tiTle = IntroduceActionBarActivity.this.getString(R.string.title_intro_4);
					break;
				}
			}		
			return tiTle;
		}
	}
		

	@Override
	protected void onStart() {
		// Report the screen view to Analytics.
		EasyTracker.getInstance(this).set("&cd",	getString(R.string.com_lorritia_smartnotice_IntroduceFragmentActivity));
		EasyTracker.getInstance(this).send(MapBuilder.createAppView().build());
 		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {	
 		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
    	// Read once per click; every branch closes the drawer first, whatever is tapped.
    	String isAuth = PrefUtil.getInstance(getApplicationContext()).getStringPref(Global.IS_AUTH);		
        
    	_drawerLayout.closeDrawers();
    	
    	switch(v.getId()){
	    	// The header opens MyActionBarActivity at index 4, clearing activities above it,
	    	// unless IS_AUTH is "N".
	    	case R.id.rl_user_area:{    		
	    		if(isAuth.equals("N")){
	    			showAuthDialog();
	    		}else{
	    			Intent topMyIntent = new Intent(this, MyActionBarActivity.class);
	    			topMyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    	    	topMyIntent.putExtra(Global.LEFT_MENU_INDEX, 4);
	    			startActivity(topMyIntent);	    			
			    	finish();
			    }
		    	break;
	    	}
	    	// Home only finishes this activity, returning to whatever started it.
	    	case R.id.btn_left_home:{		    	
				finish();
				break;
	    	}
	    	case R.id.btn_left_my:{
	    		if(isAuth.equals("N")){
	    			showAuthDialog();
	    		}else{
				Intent leftMyIntent = new Intent(this, MyActionBarActivity.class);
				leftMyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				leftMyIntent.putExtra(Global.LEFT_MENU_INDEX, 0);
				startActivity(leftMyIntent);	    			
		    	finish();
	    		}
				
				break;
	    	}
	    	// Register here opens MyActionBarActivity at index 3, not RegisterActionBarActivity;
	    	// USER_TYPE_TCH users get a toast instead of navigation.
	    	case R.id.btn_left_register:{
	    		if(isAuth.equals("N")){
	    			showAuthDialog();
	    		}else{
	    		String user_type = PrefUtil.getInstance(getApplicationContext()).getStringPref(Global.USER_TYPE);
					if( user_type.equals(Global.USER_TYPE_TCH)){
						Toast.makeText(getApplicationContext(), "강사는 수강증이 없습니다.", Toast.LENGTH_SHORT).show();
					}else{	
				    
		    		Intent leftRegIntent = new Intent(this, MyActionBarActivity.class);	    		
		    		leftRegIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    		leftRegIntent.putExtra(Global.LEFT_MENU_INDEX, 3);
					startActivity(leftRegIntent);	    			
			    	finish();
					}
				}					    	
				break;
	    	}
	    	// Settings is started without finishing, so Back comes back to this screen.
	    	case R.id.ll_setting:{			
				Intent setting = new Intent(getApplicationContext(), SettingActivity.class);
				startActivity(setting);						
				break;
	    	}
	    	
	    	case R.id.btn_banner:{
	       		// Checks the image URL read at creation, not the link; the stored link URL is
	       		// opened with a generic VIEW intent.
	       		if(!_image_url.isEmpty()){
	 				String link_url = PrefUtil.getInstance(_activity).getStringPref(Global.BANNER_LINK_URL);
	 				
	 				Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(link_url));
	 				startActivity(intent);
	 			}
	 			break;
	    	}
    	}		
	}	
}
