/*
 * Shows an introduction screen as four swipeable tabs and hosts a side drawer that navigates to
 * the app's other screens. onCreate builds the drawer through initLeftView, then connects a
 * SectionsPagerAdapter to the ViewPager and tab indicator and opens the tab index passed in the
 * launching intent. The drawer's expandable menu is filled from getGroupList and getChildList, and
 * their list order must match the group and child positions tested in the child click handler. On
 * every resume, setUserData reads stored preferences to show a signed-in or anonymous user header
 * and chooses which groups stay expanded. The drawer buttons, the user header and the banner all
 * route to onClick.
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

/**
 * Serves as the click listener for every drawer button registered in initLeftView, and onClick
 * dispatches by view id.
 */
public class IntroduceFragmentActivity extends FragmentActivity implements View.OnClickListener{

    /**
     * The {@link android.support.v4.view.PagerAdapter} that will provide
     * fragments for each of the sections. We use a
     * {@link FragmentPagerAdapter} derivative, which will keep every
     * loaded fragment in memory. If this becomes too memory intensive, it
     * may be best to switch to a
     * {@link android.support.v4.app.FragmentStatePagerAdapter}.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;
    
    /**
     * Assigned near the end of initLeftView, after the child click listener that calls
     * closeDrawers on it is registered; this works because that listener only reads the field when
     * a child is clicked, after setup has finished.
     */
    private DrawerLayout _drawerLayout;
	private LinearLayout _drawerLinear;
	private ActionBarDrawerToggle _drawerToggle;
    private ExpandableListView _drawerListView;
    private SNBaseExpandableAdapter _expandableAdapter;
    
    private RelativeLayout _rl_leftUserArea;
	private ImageView _leftUserImage;
	private TextView _leftUserName;
	private TextView _leftUserArea;
	private Button _leftHomeButton;
	private Button _leftMyButton;
	private Button _leftRegisterButton;
	private RelativeLayout _leftSetting;
	/**
	 * Must be assigned before initLeftView runs, because initLeftView and getChildList read
	 * preferences through it.
	 */
	private Activity _activity;
	private Button _btn_banner;
	private ResizableImageView _leftBannerImage;
	private RelativeLayout _rr_banner_layout;
	/**
	 * Banner image address read from preferences; an empty value hides the whole banner layout.
	 */
	private String _image_url;
    
    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be inflated first, since initLeftView and the pager setup below look
        // up views in it.
        setContentView(R.layout.introduce_frag_main);
        
        _activity = this;
        // Runs before the pager exists, so nothing in the drawer setup may touch mViewPager; only
        // the child click handler reads it later, at click time.
        initLeftView();

        // Create the adapter that will return a fragment for each of the
        // sections of the app.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.pager);
        // getCount fixes the pager at four pages, the same count as the introduction group's
        // children in the drawer.
        mViewPager.setAdapter(mSectionsPagerAdapter);
               
        
        TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);        
        // The indicator takes its tab labels from the adapter's getPageTitle.
        indicator.setViewPager(mViewPager);
        
        Intent i = getIntent();
		// Defaults to page 0 when the intent carries no index; a caller passing 2 opens the third
		// page, the same mapping that drawer group 3 uses for its children.
		int index = i.getIntExtra(Global.LEFT_MENU_INDEX,0);
		mViewPager.setCurrentItem(index);
    }
    
    private void initLeftView() {
    	
		_drawerLinear = (LinearLayout)findViewById(R.id.left_drawer);		
		_drawerListView = (ExpandableListView)_drawerLinear.findViewById(R.id.left_expan_listview);	
		// Groups and children are built only once, here; the user type and flags read by
		// getChildList are not read again on resume.
		_expandableAdapter = new SNBaseExpandableAdapter(IntroduceFragmentActivity.this,getGroupList(),getChildList());
		_drawerListView.setAdapter(_expandableAdapter);
		_drawerListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,int groupPosition, int childPosition, long id) {

				// The drawer is closed first, so it does not stay open when this screen remains
				// visible, for example behind the auth dialog or after a page switch.
				_drawerLayout.closeDrawers(); 
				
				String isAuth = PrefUtil.getInstance(getApplicationContext()).getStringPref(Global.IS_AUTH);
				
				// Group positions follow getGroupList order: 0 opens NoticeFragmentActivity, 1
				// MyBridgeActivity, 2 RegisterFragmentActivity, and 3 stays on this screen.
				if(groupPosition == 0){
					
					Intent noticeIntent = new Intent(IntroduceFragmentActivity.this, NoticeFragmentActivity.class);
					// The child index is forwarded so the target screen can open its matching
					// item.
					noticeIntent.putExtra(Global.LEFT_MENU_INDEX, childPosition);
					startActivity(noticeIntent);
					// Finishing means the back button does not return to this screen.
					finish();
					return true;
					
				}else if (groupPosition == 1) {
										
					// Only the exact value "N" blocks access; any other stored value goes on to
					// MyBridgeActivity.
					if(isAuth.equals("N")){
						
						showAuthDialog();
						// Returning false reports the click as not handled after the dialog is
						// shown.
						return false;
						
					} else {
						
						Intent myIntent = new Intent(IntroduceFragmentActivity.this, MyBridgeActivity.class);
						myIntent.putExtra(Global.LEFT_MENU_INDEX, childPosition);
						startActivity(myIntent);
						finish();
						return true;
						
					}
					
				} else if(groupPosition == 2){
					
					Intent introIntent = new Intent(IntroduceFragmentActivity.this, RegisterFragmentActivity.class);
					introIntent.putExtra(Global.LEFT_MENU_INDEX, childPosition);
					startActivity(introIntent);
					finish();
					return true;
					
				} else if(groupPosition == 3){

					// Children of this group line up one to one with pager pages; for example,
					// child 2 shows page 2, titled title_intro_3.
					mViewPager.setCurrentItem(childPosition);					
					return true;
				}

				// Reached only for a group position other than 0 to 3; the click is consumed
				// without any action.
				return true;
			}
		});
		
		_rl_leftUserArea = (RelativeLayout)_drawerLinear.findViewById(R.id.rl_user_area);
		_leftUserImage = (ImageView)_drawerLinear.findViewById(R.id.img_user_avatar);
		_leftUserName = (TextView)_drawerLinear.findViewById(R.id.tv_user_name);
		_leftUserArea = (TextView)_drawerLinear.findViewById(R.id.tv_user_area);
		_leftHomeButton = (Button) _drawerLinear.findViewById(R.id.btn_left_home);
		_leftMyButton = (Button) _drawerLinear.findViewById(R.id.btn_left_my);
		_leftRegisterButton = (Button) _drawerLinear.findViewById(R.id.btn_left_register);
		
		_leftSetting = (RelativeLayout) _drawerLinear.findViewById(R.id.ll_setting);
		
		_rr_banner_layout = (RelativeLayout) _drawerLinear.findViewById(R.id.rr_banner_layout);
		_btn_banner = (Button) _drawerLinear.findViewById(R.id.btn_banner);
		_leftBannerImage = (ResizableImageView)_drawerLinear.findViewById(R.id.img_banner);
		
		// Each of these views dispatches through this activity's onClick by view id.
		_btn_banner.setOnClickListener(this);
		
		_rl_leftUserArea.setOnClickListener(this);
		_leftHomeButton.setOnClickListener(this);
		_leftMyButton.setOnClickListener(this);
		_leftRegisterButton.setOnClickListener(this);
		
		_leftSetting.setOnClickListener(this);
		
		// Looked up from the activity root rather than inside the drawer panel, because the drawer
		// layout contains the panel.
		_drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
		// Both accessibility strings for open and close are the app name.
		_drawerToggle = new ActionBarDrawerToggle(
				this,
				_drawerLayout,
				R.string.app_name,
				R.string.app_name){
			
			/** Called when a drawer has settled in a completely open state. */
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Asks the system to rebuild the menu; onCreateOptionsMenu adds no items, so only
                // the toggle state changes.
                invalidateOptionsMenu();
            }

            /** Called when a drawer has settled in a completely closed state. */
            @Override
            public void onDrawerClosed(View drawerView) {
                    super.onDrawerClosed(drawerView);
                    invalidateOptionsMenu();
            }
			
		};
		
		// Drawer slide and open or close events go to the toggle, which keeps the action bar icon
		// in step.
		_drawerLayout.setDrawerListener(_drawerToggle);
		
		CustomActionBarUtil.CustomActionBar(IntroduceFragmentActivity.this, _drawerLayout, _drawerLinear, getString(R.string.title_section2));
		
		_image_url = PrefUtil.getInstance(_activity).getStringPref(Global.BANNER_IMAGE_URL);
		
		// The banner shows only when a URL was stored; BitmapHelper fills the resizable image from
		// that URL.
		if(!_image_url.isEmpty()){
			_rr_banner_layout.setVisibility(View.VISIBLE);
			BitmapHelper.getBitmap(_leftBannerImage,_image_url, _activity, 1, false);
		} else {
			_rr_banner_layout.setVisibility(View.GONE);
		}
		
		
	}	
    
    /**
     * This order defines the group positions that the child click handler and setUserData's
     * collapseGroup calls rely on; the fourth group reuses title_section2, the same string passed
     * as this screen's action bar title.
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
		
		// The user type decides which entries group 1 gets, so the same child position can name
		// different items for different users.
		String user_type = PrefUtil.getInstance(_activity).getStringPref(Global.USER_TYPE);
		
		ArrayList<ArrayList<String>> childList = new ArrayList<ArrayList<String>>();      
        
        ArrayList<String> childContent_01 = new ArrayList<String>();
        
        childContent_01.add(getString(R.string.title_notice_1));
        childContent_01.add(getString(R.string.title_notice_2));
        childContent_01.add(getString(R.string.title_notice_3));
           
        ArrayList<String> childContent_02 = new ArrayList<String>();
        
        // Users who are not teachers get four extra entries at the front of the list.
        if(!user_type.equals(Global.USER_TYPE_TCH)){
        	childContent_02.add(getString(R.string.title_my_4));
        	childContent_02.add(getString(R.string.title_my_5));
        	childContent_02.add(getString(R.string.title_my_1));
        	childContent_02.add(getString(R.string.title_my_2));        	
        }
        
        // Teachers get this entry only while Global.IS_ATTEND is set.
        if(user_type.equals(Global.USER_TYPE_TCH) && Global.IS_ATTEND) childContent_02.add(getString(R.string.title_my_6));
        
        if(!Global.IS_EXCEPT_COUPON) childContent_02.add(getString(R.string.title_my_7));
        
        // Always the last entry. A non-teacher with coupons not excluded gets six children: my_4,
        // my_5, my_1, my_2, my_7, my_3. A teacher with IS_ATTEND set and coupons excluded gets
        // two: my_6, my_3.
        childContent_02.add(getString(R.string.title_my_3));
        
        ArrayList<String> childContent_03 = new ArrayList<String>();
        
        childContent_03.add(getString(R.string.title_register_1));
        childContent_03.add(getString(R.string.title_register_2));
        
        ArrayList<String> childContent_04 = new ArrayList<String>();
        
        // These four entries must match the four pager pages, because a child click selects the
        // page with the same index.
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
	 * Yes opens AuthAgreeActivity without finishing this screen, so returning triggers onResume
	 * and refreshes the header; No only dismisses the dialog.
	 */
	private void showAuthDialog(){

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.auth_ing))
		.setMessage(
				getString(R.string.question_auth))
		.setIcon(R.drawable.app_icon)
		.setPositiveButton(
				getString(R.string.common_yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int whichButton) {
						
						Intent authIntent = new Intent(getApplicationContext(), AuthAgreeActivity.class);
				        startActivity(authIntent);
						
					}
				})
		.setNegativeButton(
				getString(R.string.common_no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int whichButton) {
						dialog.dismiss();
					}
				}).show();
	}
	
	@Override
	protected void onResume() {
		// Refreshes the drawer on every return to this screen, for example after completing
		// authentication.
		setUserData();
		super.onResume();
	}

	private void setUserData() {
		
		// Every group is expanded first, then one group is collapsed below depending on the auth
		// state.
		for(int i = 0; i < _expandableAdapter.getGroupCount(); i++){
			_drawerListView.expandGroup(i);	
		}        
        
        String isAuth = PrefUtil.getInstance(_activity).getStringPref(Global.IS_AUTH);
    	if(isAuth.equals("Y")){
    		
    		// For a signed-in user, the introduction group (position 3) is collapsed and the
    		// user's own menu stays open.
    		_drawerListView.collapseGroup(3);
    		
    		String photo_url = PrefUtil.getInstance(getApplicationContext()).getStringPref(Global.USER_IMAGE);
    		
    		if(!photo_url.isEmpty()){
    			CommonUtil.setUserImage(photo_url, _leftUserImage);
    		}
    		
    	    _leftUserName.setText(PrefUtil.getInstance(_activity).getStringPref(Global.USER_NAME));
    	    
    	    
    	    String area = PrefUtil.getInstance(_activity).getStringPref(Global.USER_JOB);
    	    
    	    LogUtil.d(Global.TAG, "LEN: "+area.length());
    	    
    	 	// Long job text gets a taller header: a 30-character value gives 80dp, while 25
    	 	// characters or fewer gives 54.6dp.
    	 	if(area.length() > 25){
				// dp2px converts density-independent units to pixels for this screen before the
				// value is cast to int.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)DPUtil.getInstance(_activity).dp2px(80.0f));        	
				_rl_leftUserArea.setLayoutParams(params);
			} else{
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)DPUtil.getInstance(_activity).dp2px(54.6f));        	
				_rl_leftUserArea.setLayoutParams(params);
			}       
    	    
    	    _leftUserArea.setVisibility(View.VISIBLE);
    	    _leftUserArea.setText(area);
    	    
    		
    	} else if (isAuth.equals("N")){
    		
    		// For an unauthenticated user, group 1, the user menu, is collapsed and a default
    		// avatar and label are shown.
    		_drawerListView.collapseGroup(1);
    		Bitmap bm = BitmapFactory.decodeResource(_activity.getResources(), R.drawable.ly_member_default);
    		_leftUserImage.setImageBitmap(bm);
    		_leftUserName.setText(_activity.getString(R.string.left_menu_no_auth));
    		_leftUserArea.setVisibility(View.GONE);
    		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)DPUtil.getInstance(_activity).dp2px(54.6f));        	
			_rl_leftUserArea.setLayoutParams(params);
			
    	} else {
    	
        	// Any other value, such as an empty one, is treated the same as "N".
        	_drawerListView.collapseGroup(1);
        	Bitmap bm = BitmapFactory.decodeResource(_activity.getResources(), R.drawable.ly_member_default);
    		_leftUserImage.setImageBitmap(bm);
    		_leftUserName.setText(_activity.getString(R.string.left_menu_no_auth));
    		_leftUserArea.setVisibility(View.GONE);
    		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)DPUtil.getInstance(_activity).dp2px(54.6f));        	
			_rl_leftUserArea.setLayoutParams(params);
    	}
    	
    	// -1 is passed here instead of a group position; the group click listener below passes the
    	// clicked group.
    	CommonUtil.setLeftExpandableListViewHeight(_drawerListView, -1);
    	
    	_expandableAdapter.notifyDataSetChanged();
        
        // Registered again on each resume, replacing the previous listener.
        _drawerListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
 			
 			@Override
 			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
 					long id) {
 				
 				CommonUtil.setLeftExpandableListViewHeight(parent, groupPosition);
 				
 				// Returning false lets the list carry out its normal expand or collapse after the
 				// height has been adjusted.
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
		// Syncing after restoration makes the toggle icon match whether the drawer is open.
		_drawerToggle.syncState();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	
		// Returns true with no items, so a menu is shown but stays empty.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The toggle consumes the home icon press to open or close the drawer.
		if (_drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		// The toggle must be told about configuration changes so its icon is refreshed.
		_drawerToggle.onConfigurationChanged(newConfig);
	}
    
    @Override
	protected void onStart() {
		// The screen name parameter is set before the app view hit is sent, so the hit is recorded
		// under this screen.
		EasyTracker.getInstance(this).set("&cd", getString(R.string.com_lorritia_smartnotice_IntroduceFragmentActivity));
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

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
        	
        	// The section number comes from the arguments set in newInstance, which the pager
        	// passes as 1, 2 or 3.
        	int pos = getArguments().getInt(ARG_SECTION_NUMBER);
        	
        	int frag_id = -1;
        	
        	
        	
        	// Pages 1 to 3 each map to a fixed layout; page 0 is served by IntroduceFragment
        	// instead.
        	switch(pos){
        	 case 1:
        		 frag_id = R.layout.introduce_highest_fragment;        		 
        		 break;
        	 case 2:
        		 frag_id = R.layout.introduce_mirae_fragment;
        		 break;
        	 case 3:
        		 frag_id = R.layout.introduce_newstudy_fragment;
        		 break;      	         
        	}
        	
        	// Unknown section: no view
        	if(frag_id == -1){
        		// Returning null gives the fragment no view.
        		return null;
        	}
        	
        	View frag = inflater.inflate(frag_id, container, false);
        	
            return frag;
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
        	
        	Fragment frag = null;
        	
        	// Position 0 uses IntroduceFragment, and positions 1 to 3 get a PlaceholderFragment
        	// with the same number; other positions would give null, but getCount keeps the pager
        	// within 0 to 3.
        	switch(position){
        		case 0:
        			frag = IntroduceFragment.newInstance(position);
        			break;
        		case 1:
        		case 2:
        		case 3:
        			frag = PlaceholderFragment.newInstance(position);
        			break;
        	}
        	
        	return frag;
        }

        @Override
        public int getCount() {
           
            // Must stay equal to the cases in getItem and getPageTitle and to the introduction
            // group's four children.
            return 4;
        }

       
        @Override
        public CharSequence getPageTitle(int position) {
        	
        	String string = null;
        	
        	switch(position){
        		case 0:
        			// Titles reuse the drawer child strings, so a tab and its drawer entry show
        			// the same text.
        			string = getString(R.string.title_intro_1);
        			break;
        		case 1:
        			string = getString(R.string.title_intro_2);
        			break;
        		case 2:
        			string = getString(R.string.title_intro_3);
        			break;
        		case 3:
        			string = getString(R.string.title_intro_4);
        			break;
        	}  	
        	
            return string;
        }
    }
    
    @Override
	public void onClick(View v) {
    	
    	// Read once before the switch; the user area, my and register buttons all open the auth
    	// dialog when it is "N".
    	String isAuth = PrefUtil.getInstance(getApplicationContext()).getStringPref(Global.IS_AUTH);
		_drawerLayout.closeDrawers();
		
		switch(v.getId()){
			case R.id.rl_user_area:
				if(isAuth.equals("N")){
					showAuthDialog();
				} else {
					Intent topMyIntent = new Intent(this, MyBridgeActivity.class);
					topMyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// The header opens MyBridgeActivity at index 5, while the my button below uses
					// 0 and the register button uses 3.
					topMyIntent.putExtra(Global.LEFT_MENU_INDEX, 5);
					startActivity(topMyIntent);
					finish();
				}				
				break;			
			case R.id.btn_left_home:
				// Home just finishes this screen, returning to whatever activity is underneath.
				finish();				
				break;
			case R.id.btn_left_my:				
				if(isAuth.equals("N")){
					showAuthDialog();
				} else {
					Intent leftMyIntent = new Intent(this, MyBridgeActivity.class);
					leftMyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					leftMyIntent.putExtra(Global.LEFT_MENU_INDEX, 0);
					startActivity(leftMyIntent);
					finish();
				}
				break;
			case R.id.btn_left_register:				
				if(isAuth.equals("N")){
					showAuthDialog();
				} else {
					String user_type = PrefUtil.getInstance(getApplicationContext()).getStringPref(Global.USER_TYPE);
					
					// Teachers get a short toast instead of navigation.
					if(user_type.equals(Global.USER_TYPE_TCH)){
						Toast.makeText(getApplicationContext(), "강사는 수강증이 없습니다.", Toast.LENGTH_SHORT).show();
					}else{
						Intent leftRegIntent = new Intent(this, MyBridgeActivity.class);
						leftRegIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						leftRegIntent.putExtra(Global.LEFT_MENU_INDEX, 3);
						startActivity(leftRegIntent);
						finish();
					}
				}
				break;
			case R.id.ll_setting:
				
				Intent settingIntent = new Intent(getApplicationContext(), SettingActivity.class);
				// Settings open on top without finishing, so back returns here.
				startActivity(settingIntent);			
				break;
			
			case R.id.btn_banner:
				
				String link_url = PrefUtil.getInstance(_activity).getStringPref(Global.BANNER_LINK_URL);
				// An empty link does nothing; otherwise ACTION_VIEW lets the system pick an app
				// for the URL.
				if(!link_url.isEmpty()){
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link_url));
					startActivity(intent);
				}				
				break;
				
		}
	}   
}
