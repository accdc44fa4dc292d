/*
 * Runs the main notice screen: a server-loaded notice list with pull-to-refresh and scroll-to-load
 * paging, plus a side drawer whose menu groups and buttons open other screens. onCreate wires the
 * views, then networkConnect(LIST_TYPE_REFRESH) starts ASyncTaskRecentList, whose onPostExecute
 * appends each returned item to _jsonArr for the GingerBaseAdapter and records the first and last
 * disp_date of the page as _max_disp and _min_disp. Reaching the bottom of the list calls
 * NextList, which sends those two dates with the request. The flags _isRefresh, _isLoading and
 * _isEnd are shared between the scroll listener and the task and decide whether a load replaces or
 * extends the list and whether further paging runs. onResume rebuilds the drawer and its user
 * header from stored preferences, and reloads the list when one-shot preference flags set
 * elsewhere are "Y".
 */
package com.lorritia.smartnotice;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.lorritia.smartnotice.adapter.GingerBaseAdapter;
import com.lorritia.smartnotice.adapter.SNBaseExpandableAdapter;
import com.lorritia.smartnotice.auth.AuthAgreeActivity;
import com.lorritia.smartnotice.bitmap.FileCacheFactory;
import com.lorritia.smartnotice.common.Global;
import com.lorritia.smartnotice.gingerbread.IntroduceActionBarActivity;
import com.lorritia.smartnotice.gingerbread.MyActionBarActivity;
import com.lorritia.smartnotice.gingerbread.NoticeActionBarActivity;
import com.lorritia.smartnotice.gingerbread.RegisterActionBarActivity;
import com.lorritia.smartnotice.interfaces.IFNetworkHandle;
import com.lorritia.smartnotice.net.HttpUtil;
import com.lorritia.smartnotice.util.BitmapHelper;
import com.lorritia.smartnotice.util.CommonUtil;
import com.lorritia.smartnotice.util.CustomActionBarUtil;
import com.lorritia.smartnotice.util.DPUtil;
import com.lorritia.smartnotice.util.JsonUtil;
import com.lorritia.smartnotice.util.LogUtil;
import com.lorritia.smartnotice.util.PrefUtil;
import com.lorritia.smartnotice.view.DialogActivity;
import com.lorritia.smartnotice.view.ResizableImageView;

import java.io.IOException;
import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * One onClick serves both the main-screen buttons and the drawer buttons, and this activity is
 * handed as the IFNetworkHandle to the network failure dialogs shown by the list task.
 */
public class GingerMainActivity extends AppCompatActivity implements View.OnClickListener, IFNetworkHandle {

	/**
	 * Set to this in appInit and used as the Context inside anonymous listeners and tasks; appInit
	 * must run before initImageLoader, which builds its configuration from this field.
	 */
	private AppCompatActivity _activity;
	
	/**
	 * This activity seen as IFNetworkHandle; passed to DialogActivity when a list request reports
	 * a network failure.
	 */
	private IFNetworkHandle _networkHandle;

	/**
	 * Stays null until the first page after a refresh parses; onPreExecute of a refresh sets it
	 * back to null so the next successful result builds a new adapter and re-adds the footer.
	 */
	private BaseAdapter _adapter;
	private ListView _listview;
	/**
	 * End-of-list footer, inflated once and reused across refreshes; added hidden when an adapter
	 * is built and made visible once paging ends.
	 */
	private View _EndView;

	/**
	 * The most recent list task; RefreshList cancels it while running before replacing it, and
	 * onDestroy cancels it too.
	 */
	private ASyncTaskRecentList _asyncRecentList;
	private ASyncTaskMyProfileImage _aSyncTaskMyProfileImage;
	
	/**
	 * Items accumulated across all pages since the last refresh; positions returned in
	 * onActivityResult index into it.
	 */
	private JSONArray _jsonArr;
	/**
	 * disp_date of the first item in the latest non-empty page; sent as max_disp by NextList and
	 * stored as MAX_DISP after a refresh.
	 */
	private String _max_disp;
	/**
	 * disp_date of the last item in the latest non-empty page; NextList skips the request while
	 * this is null or the text "null".
	 */
	private String _min_disp;
	/**
	 * _min_disp from the previous successful load, compared with the new one to detect the end of
	 * paging; starts empty.
	 */
	private String _beforeDispDate = "";
	
	private SwipeRefreshLayout _swipeRefreshLayout;

	private ProgressBar _loadingIndicator;
	private ProgressDialog _progressDialog;

	private Button _btn_banner;
	private ResizableImageView _leftBannerImage;
	private Button _leftHomeButton, _leftMyButton, _leftRegisterButton;
	private View _drawerLinear;
	private ExpandableListView _drawerListView;

	private RelativeLayout _rl_leftUserArea;
	private ImageView _leftUserImage;
	private TextView _leftUserName;
	private TextView _leftUserArea;

	private SNBaseExpandableAdapter _expandableAdapter;

	private RelativeLayout _leftSetting;

	private RelativeLayout _rr_banner_layout;
	private String _image_url;

	/**
	 * True while the running or latest task is a refresh; RefreshList and NextList set it just
	 * before execute because onPreExecute and onPostExecute read it.
	 */
	private boolean _isRefresh = true;
	/**
	 * Set by the scroll listener when the bottom is reached and cleared by the branches of
	 * onPostExecute, so one scroll to the bottom starts at most one next-page request.
	 */
	private boolean _isLoading = false;
	/**
	 * Set when a next page brings no older date; reset on each refresh, and while true the scroll
	 * listener stops calling NextList.
	 */
	private boolean _isEnd = false;

	/**
	 * Order matters: appInit sets _activity for initImageLoader, initLeftView creates
	 * _loadingIndicator, and the first refresh comes last because its onPreExecute shows that
	 * indicator.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_drawer_layout);
		appInit();
		initImageLoader();
		initView();
		initLeftView();
		initEvent();

		networkConnect(Global.LIST_TYPE_REFRESH);

		// Saves the screen density to preferences under DENSITY_SIZE and logs it.
		PrefUtil.getInstance(this).setFloatPref(Global.DENSITY_SIZE, DPUtil.getInstance(this).getDensity());
		LogUtil.i(Global.TAG, "Density: " + DPUtil.getInstance(this).getDensity());
	}

	/**
	 * Runs before the other init steps; it also sets IS_FIRST to true on every creation of this
	 * activity.
	 */
	private void appInit(){
		_activity = this;
		_networkHandle = this;
		FileCacheFactory.initialize(this);
		
		PrefUtil.getInstance(this).setBoolPref(Global.IS_FIRST, true);
	}

	/**
	 * Configures the global ImageLoader: threads below normal priority, one cached size per image
	 * in memory, disk files named by MD5 of the URL, a 50 MB disk cache, and LIFO order so the
	 * most recently requested images load first.
	 */
	private void initImageLoader() {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(_activity).threadPriority(Thread.NORM_PRIORITY - 2)
			    .denyCacheImageMultipleSizesInMemory()
			    .diskCacheFileNameGenerator(new Md5FileNameGenerator())
			    .diskCacheSize(50 * 1024 * 1024) // 50 Mb
			    .tasksProcessingOrder(QueueProcessingType.LIFO)
			    .build();
		ImageLoader.getInstance().init(config);
	}

	private void initView(){
		_swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		_listview = (ListView) findViewById(R.id.animListView);
		
		// The scroll listener does two jobs: it turns swipe-to-refresh on only at the very top,
		// and it starts the next page when the last row shows.
		_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// Pull-to-refresh is only allowed while the list is scrolled to the very top
				boolean enable = false;

				// getChildAt(0) is only safe with at least one child, so an empty list leaves
				// swipe-to-refresh disabled.
				if(_listview != null && _listview.getChildCount() > 0) {
					boolean firstItemVisible = _listview.getFirstVisiblePosition() == 0;

					// The first row must also be flush with the top; a partly scrolled first row
					// would otherwise let a downward drag trigger refresh instead of scrolling.
					boolean topOfFirstItemVisible = _listview.getChildAt(0).getTop() == 0;

					if (firstItemVisible && topOfFirstItemVisible) {
						enable = true;
					} else {
						enable = false;
					}
				}

				_swipeRefreshLayout.setEnabled(enable);
				
				// The last row is visible when first plus visible count reaches the total; for
				// example first 12 with 8 visible and 20 total loads more. A zero total is skipped
				// so an empty list starts no paging.
				if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0) {
					if(!_isLoading){
						_isLoading = true;
						if(!_isEnd){
							NextList();
						}
					}
				}
			}
		});
		
		// The holo color resources exist only from API 14, so older devices use the app's own four
		// swipe colors.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			_swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.swipe_blue_color), 
					getResources().getColor(R.color.swipe_green_color), 
					getResources().getColor(R.color.swipe_orange_color), 
					getResources().getColor(R.color.swipe_red_color));
		} else {
			_swipeRefreshLayout.setColorSchemeColors(
					getResources().getColor(android.R.color.holo_blue_bright), 
					getResources().getColor(android.R.color.holo_green_light), 
					getResources().getColor(android.R.color.holo_orange_light), 
					getResources().getColor(android.R.color.holo_red_light));
		}

		_swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// The swipe spinner is hidden after a fixed 1000 ms whatever the request does;
				// progress of the request itself shows through the action bar indicator.
				new Handler().postDelayed(new Runnable() {
		            @Override public void run() {
		                _swipeRefreshLayout.setRefreshing(false);
		            }
		        }, 1000);
				networkConnect(Global.LIST_TYPE_REFRESH);
			}
		});
	}

	private void initLeftView(){
		// The drawer and its toggle are set up here; _drawerLayout is declared further down with
		// _drawerToggle.
		_drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		_drawerLinear = findViewById(R.id.left_drawer);

		_drawerListView = (ExpandableListView) _drawerLinear.findViewById(R.id.left_expan_listview);
		// Group i of the drawer shows child list i, so getGroupList and getChildList must keep the
		// same order.
		_expandableAdapter = new SNBaseExpandableAdapter(GingerMainActivity.this, getGroupList(), getChildList());
		_drawerListView.setAdapter(_expandableAdapter);

		// Drawer menu clicks close the drawer and open a screen, passing the tapped child index as
		// LEFT_MENU_INDEX.
		_drawerListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				boolean result = true;
				String isAuth = PrefUtil.getInstance(_activity).getStringPref(Global.IS_AUTH);
				_drawerLayout.closeDrawers();
				// Group 0 opens NoticeActionBarActivity, group 1 MyActionBarActivity, group 2
				// RegisterActionBarActivity and group 3 IntroduceActionBarActivity, matching the
				// order built in getGroupList.
				switch (groupPosition) {
				case 0:
					Intent noticeIntent = new Intent(GingerMainActivity.this, NoticeActionBarActivity.class);
					noticeIntent.putExtra(Global.LEFT_MENU_INDEX, childPosition);
					startActivity(noticeIntent);
					break;
				case 1:
					// With IS_AUTH "N" the auth dialog opens instead and the click is reported as
					// not handled.
					if(isAuth.equals("N")){
						showAuthDialog();
						result = false;
					} else {
						Intent myIntent = new Intent(GingerMainActivity.this, MyActionBarActivity.class);
						myIntent.putExtra(Global.LEFT_MENU_INDEX, childPosition);
						startActivity(myIntent);
					}
					break;
				case 2:
					Intent introIntent = new Intent(GingerMainActivity.this, RegisterActionBarActivity.class);
					introIntent.putExtra(Global.LEFT_MENU_INDEX, childPosition);
					startActivity(introIntent);
					break;
				case 3:
					Intent regIntent = new Intent(GingerMainActivity.this, IntroduceActionBarActivity.class);
					regIntent.putExtra(Global.LEFT_MENU_INDEX, childPosition);
					startActivity(regIntent);
					break;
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
		
		_btn_banner.setOnClickListener(this);
		_rl_leftUserArea.setOnClickListener(this);
		_leftHomeButton.setOnClickListener(this);
		_leftMyButton.setOnClickListener(this);
		_leftRegisterButton.setOnClickListener(this);
		_leftSetting.setOnClickListener(this);

		// The menu is invalidated on every open and close so the action bar is rebuilt for the
		// drawer's new state.
		_drawerToggle = new ActionBarDrawerToggle(GingerMainActivity.this,_drawerLayout,R.drawable.ic_drawer,R.string.app_name,R.string.app_name){
			public void onDrawerOpened(View drawerView){
				super.onDrawerOpened(drawerView);
				ActivityCompat.invalidateOptionsMenu(_activity);
			}

			public void onDrawerClosed(View view){
				super.onDrawerClosed(view);
				ActivityCompat.invalidateOptionsMenu(_activity);
			}
		};

		// The toggle gets drawer events here; its icon state is synced later in onPostCreate.
		_drawerLayout.setDrawerListener(_drawerToggle);

		// The custom action bar view holds the progress bar the list task shows and hides, so this
		// must run before the first networkConnect.
		View view = CustomActionBarUtil.CustomActionBar(_activity, _drawerLayout, _drawerLinear, getString(R.string.app_name));
		
		_loadingIndicator = (ProgressBar) view.findViewById(R.id.progressbar_actionbar);
		
		// The banner URL is read once here; onClick checks this same value, so a URL stored later
		// has no effect until the activity is created again.
		_image_url = PrefUtil.getInstance(_activity).getStringPref(Global.BANNER_IMAGE_URL);
		
		if(!_image_url.isEmpty()){
			_rr_banner_layout.setVisibility(View.VISIBLE);
			BitmapHelper.getBitmap(_leftBannerImage, _image_url, _activity, 1, false);
		}else{
			_rr_banner_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Group order is section1, section3, section4, section2, and group indices 1 and 3 are the
	 * ones setUserData collapses.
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
	 * Child lists depend on USER_TYPE, which is why onResume builds them again.
	 */
	private ArrayList<ArrayList<String>> getChildList(){
		String user_type = PrefUtil.getInstance(_activity).getStringPref(Global.USER_TYPE);
		ArrayList<ArrayList<String>> childList = new ArrayList<ArrayList<String>>();
		ArrayList<String> childContent_01 = new ArrayList<String>();
		childContent_01.add(getString(R.string.title_notice_1));
		childContent_01.add(getString(R.string.title_notice_2));
		childContent_01.add(getString(R.string.title_notice_3));
		ArrayList<String> childContent_02 = new ArrayList<String>();
		// Teachers get one child in group 1 and others get five, so the same title_my_3 item sends
		// LEFT_MENU_INDEX 0 for a teacher but 4 for anyone else.
		if(!user_type.equals(Global.USER_TYPE_TCH)){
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

	private void registerGcm(){
	}

	/**
	 * Any running list task is cancelled first; a cancelled AsyncTask does not reach
	 * onPostExecute, so an older response cannot append to the fresh list.
	 */
	private void RefreshList(){
		_isRefresh = true;
		if(_asyncRecentList != null && _asyncRecentList.getStatus() == AsyncTask.Status.RUNNING){
			_asyncRecentList.cancel(true);
		}
		_asyncRecentList = new ASyncTaskRecentList();
		// Arguments are positional: job id, get_type, min_disp, max_disp and list type; a refresh
		// sends "0" for both dates.
		_asyncRecentList.execute(Global.NOTICE_JOB_ID, "refresh","0","0",Global.ARTICLE_TYPE_ALL);
	}
	
	/**
	 * A next page is only requested after a load has set _min_disp; the running task is not
	 * cancelled here.
	 */
	private void NextList(){
		_isRefresh = false;
		if(_min_disp != null && !(_min_disp.equals("null"))){
			_asyncRecentList = new ASyncTaskRecentList();
			_asyncRecentList.execute(Global.NOTICE_JOB_ID,"next",_min_disp,_max_disp,Global.ARTICLE_TYPE_ALL);
		}
	}

	/**
	 * Broadcasts a badge count of 0 with this package and its launcher activity class; runs after
	 * each page that parses with a list.
	 */
	private void initBadgeCount(){
		Intent badgeIntent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		String packageName = getApplicationContext().getPackageName();
		String className = CommonUtil.getLauncherClassName(getApplicationContext());
		int currentBadgeCount = 0;
		badgeIntent.putExtra("badge_count", currentBadgeCount);
		badgeIntent.putExtra("badge_count_package_name", packageName);
		badgeIntent.putExtra("badge_count_class_name", className);
		sendBroadcast(badgeIntent);
	}

	/**
	 * The four main-screen buttons share this activity's onClick.
	 */
	private void initEvent(){
		Button noticeButton = (Button) findViewById(R.id.btn_notice);
		Button introButton = (Button) findViewById(R.id.btn_introduce);
		Button myButton = (Button) findViewById(R.id.btn_my);
		Button signupButton = (Button) findViewById(R.id.btn_signup);
		noticeButton.setOnClickListener(this);
		introButton.setOnClickListener(this);
		myButton.setOnClickListener(this);
		signupButton.setOnClickListener(this);
	}

	/**
	 * Yes opens AuthAgreeActivity, No only dismisses; it is shown wherever an IS_AUTH of "N"
	 * blocks a screen.
	 */
	private void showAuthDialog(){
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(_activity);
		alertDialog.setTitle(getString(R.string.auth_ing))
		.setMessage(getString(R.string.question_auth)).setIcon(R.drawable.app_icon)
		.setPositiveButton(getString(R.string.common_yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent authIntent = new Intent(getApplicationContext(), AuthAgreeActivity.class);
				startActivity(authIntent);
			}
		}).setNegativeButton(getString(R.string.common_no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}

	public DrawerLayout _drawerLayout;
	private ActionBarDrawerToggle _drawerToggle;

	@Override
	public boolean onPrepareOptionsMenu(Menu menu){
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState){
		super.onPostCreate(savedInstanceState);
		_drawerToggle.syncState();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle consumes presses on the home icon to open or close the drawer.
		if(_drawerToggle.onOptionsItemSelected(item)){

			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Forwarded so the toggle can update its indicator after a configuration change.
		_drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Read once per click and used by every branch that needs the user to be authorized.
		String isAuth = PrefUtil.getInstance(_activity).getStringPref(Global.IS_AUTH);
		if (id == R.id.btn_notice) {
			Intent noticeIntent = new Intent(this, NoticeActionBarActivity.class);
			startActivity(noticeIntent);
		} else if (id == R.id.btn_introduce) {
			Intent introIntent = new Intent(this, IntroduceActionBarActivity.class);
			startActivity(introIntent);
		}  else if (id == R.id.btn_my) {
			if(isAuth.equals("N")){
				showAuthDialog();
			} else {
				Intent myIntent = new Intent(this, MyActionBarActivity.class);
				startActivity(myIntent);
			}
		} else if (id == R.id.btn_signup) {
			Intent register = new Intent(_activity, RegisterActionBarActivity.class);
			// CLEAR_TOP brings an existing instance of the target screen forward, removing the
			// activities above it, instead of stacking another copy.
			register.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			register.putExtra(Global.LEFT_MENU_INDEX, 0);
			startActivity(register);
		} else if (id == R.id.rl_user_area) {
			_drawerLayout.closeDrawers();
			if(isAuth.equals("N")){
				showAuthDialog();
			} else {
				Intent myIntent = new Intent(_activity, MyActionBarActivity.class);
				myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Index 4 selects the fifth child of the drawer's second group for users who are
				// not teachers.
				myIntent.putExtra(Global.LEFT_MENU_INDEX, 4);
				startActivity(myIntent);
			}
		} else if (id == R.id.btn_left_home) {
			_drawerLayout.closeDrawers();
		} else if (id == R.id.btn_left_my) {
			_drawerLayout.closeDrawers();
			if(isAuth.equals("N")){
				showAuthDialog();
			} else {
				Intent myIntent = new Intent(_activity, MyActionBarActivity.class);
				myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				myIntent.putExtra(Global.LEFT_MENU_INDEX, 0);
				startActivity(myIntent);
			}
		} else if (id == R.id.btn_left_register) {
			_drawerLayout.closeDrawers();
			if(isAuth.equals("N")){
				showAuthDialog();
			} else {
				String user_type = PrefUtil.getInstance(_activity).getStringPref(Global.USER_TYPE);
				// Teachers only see a short toast; others open MyActionBarActivity at index 3, not
				// the register screen.
				if(user_type.equals(Global.USER_TYPE_TCH)){
					Toast.makeText(_activity, "강사는 수강증이 없습니다.", Toast.LENGTH_SHORT).show();
				} else {
					Intent regIntent = new Intent(_activity, MyActionBarActivity.class);
					regIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					regIntent.putExtra(Global.LEFT_MENU_INDEX, 3);
					startActivity(regIntent);
				}
			}
		} else if (id == R.id.ll_setting) {
			_drawerLayout.closeDrawers();
			Intent settingIntent = new Intent(getApplicationContext(), SettingActivity.class);
			settingIntent.putExtra("notice", "notice");
			// A RESULT_OK for request code 2815 makes onActivityResult reload the list.
			startActivityForResult(settingIntent, 2815);
		}else if (id == R.id.btn_banner) {
			// The banner link opens only when a banner image URL was found at creation, the same
			// test that made the banner visible.
			if(!_image_url.isEmpty()){
				String link_url = PrefUtil.getInstance(_activity).getStringPref(Global.BANNER_LINK_URL);
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link_url));
				startActivity(intent);
			}
		}
	}

	/**
	 * super is not called, so Back opens DialogActivity instead of closing the activity.
	 */
	@Override
	public void onBackPressed() {
		DialogActivity dialog = new DialogActivity(99, _activity);
		dialog.show(this.getSupportFragmentManager(), "dialog");

	}

	@Override
	protected void onNewIntent(Intent intent) {
		LogUtil.i(Global.TAG, "onNewIntent");
		super.onNewIntent(intent);
	}

	@Override
	protected void onStart(){
		LogUtil.i(Global.TAG, "onStart");
		// EasyTracker tracking starts here and stops in onStop; the "&cd" screen name is set
		// before the app-view hit so the hit carries it.
		EasyTracker.getInstance(this).activityStart(this);
		EasyTracker.getInstance(this).set("&cd", getString(R.string.com_lorritia_smartnotice_MainActivity));
		EasyTracker.getInstance(this).send(MapBuilder.createAppView().build());
		super.onStart();
	}

	@Override
	protected void onRestart() {
		LogUtil.i(Global.TAG, "onRestart");
		super.onRestart();
	}

	@Override
	protected void onPause() {
		LogUtil.i(Global.TAG, "onPause");
		super.onPause();
	}

	@Override
	protected void onStop(){
		LogUtil.i(Global.TAG, "onStop");
		// A next-page spinner still showing is dismissed when the activity stops; onPostExecute
		// checks _progressDialog for null before dismissing it again.
		if (_progressDialog != null && _progressDialog.isShowing()) {
			_progressDialog.dismiss();
		}
		EasyTracker.getInstance(this).activityStop(this);
		super.onStop();
	}

	@Override
	protected void onResume() {
		LogUtil.i(Global.TAG, "onResume");
		_listview.refreshDrawableState();
		// The adapter is rebuilt on every resume because the child lists depend on USER_TYPE,
		// which can change while other screens are open.
		_expandableAdapter = new SNBaseExpandableAdapter(GingerMainActivity.this, getGroupList(), getChildList());
		_drawerListView.setAdapter(_expandableAdapter);
		setUserData();
		String isAuth = PrefUtil.getInstance(getApplicationContext()).getStringPref(Global.USER_AUTH_COMPLETE);
		// Each of the three flags below triggers one refresh when "Y" and is then cleared to "",
		// so it fires once; with two flags set, the second RefreshList cancels the first task.
		if(!isAuth.isEmpty() && isAuth.equalsIgnoreCase("Y")){
			networkConnect(Global.LIST_TYPE_REFRESH);
			PrefUtil.getInstance(getApplicationContext()).setStringPref(Global.USER_AUTH_COMPLETE, "");
		}
		String isRelease = PrefUtil.getInstance(getApplicationContext()).getStringPref(Global.USER_AUTH_RELEASE);
		if(!isRelease.isEmpty() && isRelease.equalsIgnoreCase("Y")){
			networkConnect(Global.LIST_TYPE_REFRESH);
			PrefUtil.getInstance(getApplicationContext()).setStringPref(Global.USER_AUTH_RELEASE, "");
		}
		String isDelete = PrefUtil.getInstance(getApplicationContext()).getStringPref(Global.IS_NOTICE_DELETE);
		if(!isDelete.isEmpty() && isDelete.equalsIgnoreCase("Y")){
			networkConnect(Global.LIST_TYPE_REFRESH);
			PrefUtil.getInstance(getApplicationContext()).setStringPref(Global.IS_NOTICE_DELETE, "");
		}
		super.onResume();
	}



	/**
	 * Expands every group, then collapses one by auth state: "Y" collapses group 3, anything else
	 * collapses group 1.
	 */
	private void setUserData(){
		String isAuth = PrefUtil.getInstance(_activity).getStringPref(Global.IS_AUTH);
		for(int i=0; i<_expandableAdapter.getGroupCount(); i++) {
			_drawerListView.expandGroup(i);
		}
		if(isAuth.equals("Y")){
			_drawerListView.collapseGroup(3);

			String photo_url = PrefUtil.getInstance(getApplicationContext()).getStringPref(Global.USER_IMAGE);
			BitmapHelper.getUserImage(_leftUserImage, photo_url, _activity);

			_leftUserName.setText(PrefUtil.getInstance(_activity).getStringPref(Global.USER_NAME));
			String area = PrefUtil.getInstance(_activity).getStringPref(Global.USER_JOB);
			// A job text longer than 25 characters gets an 80 dp header, so 30 characters gives 80
			// dp and 20 gives 54.6 dp, both converted by DPUtil.
			if(area.length() > 25){
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)DPUtil.getInstance(_activity).dp2px(80));
				_rl_leftUserArea.setLayoutParams(params);
			} else {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)DPUtil.getInstance(_activity).dp2px(54.6f));
				_rl_leftUserArea.setLayoutParams(params);
			}
			_leftUserArea.setVisibility(View.VISIBLE);
			_leftUserArea.setText(area);
		} 
		else if(isAuth.equals("N")){
			// The "N" branch and the final else set the same default image, text and height.
			_drawerListView.collapseGroup(1);
			Bitmap bm = BitmapFactory.decodeResource(_activity.getResources(), R.drawable.ly_member_default);
			_leftUserImage.setImageBitmap(bm);
			_leftUserName.setText(_activity.getString(R.string.left_menu_no_auth));
			_leftUserArea.setVisibility(View.GONE);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)DPUtil.getInstance(_activity).dp2px(54.6f));
			_rl_leftUserArea.setLayoutParams(params);
		}
		else{
			_drawerListView.collapseGroup(1);
			Bitmap bm = BitmapFactory.decodeResource(_activity.getResources(), R.drawable.ly_member_default);
			_leftUserImage.setImageBitmap(bm);
			_leftUserName.setText(_activity.getString(R.string.left_menu_no_auth));
			_leftUserArea.setVisibility(View.GONE);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)DPUtil.getInstance(_activity).dp2px(54.6f));
			_rl_leftUserArea.setLayoutParams(params);
		}
		
		// -1 sizes the drawer list after the expand and collapse above; a group click later passes
		// that group's index instead.
		CommonUtil.setLeftExpandableListViewHeight(_drawerListView, -1);

		_expandableAdapter.notifyDataSetChanged();
		
		// The listener is set again on each resume, replacing the previous one.
		_drawerListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				CommonUtil.setLeftExpandableListViewHeight(parent, groupPosition);
				// Returning false lets ExpandableListView expand or collapse the group itself
				// after the height update.
				return false;
			}
		});
		
	}
	
	/**
	 * Only RESULT_OK is handled; other result codes are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){

		if (resultCode == RESULT_OK){
			// Request 2814 carries comment_count, position and isDelete; a deletion reloads the
			// whole list, otherwise the item at position gets its new comment_count in place.
			if(requestCode == 2814){
				String comment_count = data.getStringExtra("comment_count");
				// position defaults to 0 when the extra is absent, which would update the first
				// item.
				int position = data.getIntExtra("position", 0);
				Boolean isDelete = data.getBooleanExtra("isDelete", false);

				if(isDelete){
					networkConnect(Global.LIST_TYPE_REFRESH);
				} else {
					try {
						if(_jsonArr != null){
							JSONObject obj = (JSONObject) _jsonArr.get(position);
							if(obj != null){
								obj.put("comment_count", comment_count);
								_adapter.notifyDataSetChanged();
								LogUtil.d(Global.TAG, "onActivityResult comment_count: " + comment_count);
							}
						}
					} catch (ArrayIndexOutOfBoundsException ae){
						ae.printStackTrace();
					}
				}
			}
			else if(requestCode == 2815){
				networkConnect(Global.LIST_TYPE_REFRESH);
			}
		}
	}

	@Override
	protected void onDestroy() {
		LogUtil.e(Global.TAG, "onDestroy");
		// Running tasks are cancelled here so their callbacks do not reach this activity's views
		// after destruction.
		if(_asyncRecentList != null && _asyncRecentList.getStatus() == AsyncTask.Status.RUNNING) {
			_asyncRecentList.cancel(true);
			_asyncRecentList = null;
		}
		if(_aSyncTaskMyProfileImage != null && _aSyncTaskMyProfileImage.getStatus() == AsyncTask.Status.RUNNING) {
			_aSyncTaskMyProfileImage.cancel(true);
			_aSyncTaskMyProfileImage = null;
		}
		super.onDestroy();
	}

	/**
	 * Posts the stored secure token to the URL in params[0] and returns the response bytes, or
	 * null after an IOException, which onPostExecute only logs.
	 */
	private class ASyncTaskMyProfileImage extends AsyncTask<String, Void, byte[]> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected byte[] doInBackground(String... params) {
			byte[] result;
			try {
				JSONObject sendParam = new JSONObject();
				String secure_token = PrefUtil.getInstance(_activity.getApplicationContext()).getStringPref(Global.SECURE_TOKEN);
				// The key includes the leading "$" as written.
				sendParam.put("$secure_token", secure_token);
				result = HttpUtil.connectionToByte(params[0], sendParam, _activity);


			} catch (IOException e) {
				e.printStackTrace();
				result = null;
			}
			return result;
		}

		@Override
		protected void onPostExecute(byte[] result) {
			super.onPostExecute(result);
			if(result == null){
				LogUtil.e(Global.TAG, "Profile Image Byte null");
			}
		}
	}

	@Override
	public void networkConnect() {

	}

	/**
	 * Types other than LIST_TYPE_REFRESH and LIST_TYPE_NEXT are ignored.
	 */
	@Override
	public void networkConnect(String type) {
		if(type.equals(Global.LIST_TYPE_REFRESH)){
			RefreshList();
		} else if(type.equals(Global.LIST_TYPE_NEXT)){
			NextList();
		}
	}

	/**
	 * Loads one page of notices; params are job id, get_type, min_disp, max_disp and list type, in
	 * that order.
	 */
	private class ASyncTaskRecentList extends AsyncTask<String, Void, String> {
		
		/**
		 * Written from params[1] in doInBackground and read in onPostExecute to choose which retry
		 * dialog to show.
		 */
		private String type = "";
		
		@Override
		protected void onPreExecute() {
			
			// A refresh clears the accumulated list, adapter, footer and end flag and shows the
			// action bar indicator; a next page shows a modal spinner that cannot be cancelled
			// instead.
			if(_isRefresh){
				_jsonArr = null;
				if(_adapter != null){
					_adapter = null;
				}
				if(_EndView != null){
					if(_listview.getFooterViewsCount() > 0){
						_listview.removeFooterView(_EndView);
					}
				}
				_isEnd = false;
				_loadingIndicator.setVisibility(View.VISIBLE);
			} else {
				_progressDialog = new ProgressDialog(_activity);
				_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				_progressDialog.setMessage("Loading");
				_progressDialog.setCancelable(false);
				_progressDialog.show();
			}

			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String result;
			try {
				type = params[1];
				String recipient_id = PrefUtil.getInstance(getApplicationContext()).getStringPref(Global.RECIPIENT_ID);
				JSONObject sendParam = new JSONObject();
				sendParam.put("get_type", params[1]);
				sendParam.put("min_disp", params[2]);
				sendParam.put("max_disp", params[3]);
				sendParam.put("list_type", params[4]);
				sendParam.put("recipient_id", recipient_id);
				// params[0] and the JSON body go to HttpUtil.connection; an IOException yields
				// null, which onPostExecute treats like an empty reply.
				result = HttpUtil.connection(params[0], sendParam, _activity);


			} catch (IOException e) {
				e.printStackTrace();
				result = null;
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			LogUtil.v(Global.TAG, "onPostExecute : "+type);
			// Only a next-page load created the progress dialog, so only that case dismisses it.
			if(!_isRefresh) {
				if (_progressDialog != null) {
					_progressDialog.dismiss();
					_progressDialog = null;
				}
			}
			if(result == null || result.isEmpty()){
				Toast.makeText(getApplicationContext(), getString(R.string.network_retry_msg), Toast.LENGTH_SHORT).show();
				_loadingIndicator.setVisibility(View.INVISIBLE);
				_isLoading = false;
			} else {
				// HttpUtil's failure strings are compared before any JSON parsing, so they are
				// never parsed as a page.
				if(result.equals(Global.SERVER_FAIL)){
					DialogActivity dialog = new DialogActivity(98);
					dialog.show(getSupportFragmentManager(), "server_fail_dialog");
					_loadingIndicator.setVisibility(View.INVISIBLE);
					_isLoading = false;
				} else if(result.equals(Global.NETWORK_FAIL)){
					// The retry dialog code depends on the request type; a type that matches
					// neither shows no dialog.
					if(type.equals(Global.LIST_TYPE_REFRESH)) {
						DialogActivity dialog = new DialogActivity(9997, _networkHandle);
						dialog.show(getSupportFragmentManager(), "network_fail_dialog");
					} else if(type.equals(Global.LIST_TYPE_NEXT)){
						DialogActivity dialog = new DialogActivity(9998, _networkHandle);
						dialog.show(getSupportFragmentManager(), "network_fail_dialog");
					}
					_isLoading = false;
					_loadingIndicator.setVisibility(View.INVISIBLE);
				} else {
					try {
						JSONParser parser = new JSONParser();
						JSONObject obj = (JSONObject) parser.parse(result);
						// The list is created lazily here because a refresh set it to null in
						// onPreExecute.
						if(_jsonArr == null){
							_jsonArr = new JSONArray();
						} 
						JSONArray currentJsonArr = (JSONArray) obj.get("list");
						String result_code = JsonUtil.getObject(obj, "result_code");
						String result_message = JsonUtil.getObject(obj, "result_message");
						// A reply without a "list" key is handed to CommonUtil with its
						// result_code and result_message.
						if(currentJsonArr == null){
							CommonUtil.common_code_result(result_code, result_message, _activity);
							_loadingIndicator.setVisibility(View.INVISIBLE);
							_isLoading = false;
						} else {
							for(Object object : currentJsonArr){
								_jsonArr.add(object);
							}
	
							if(_EndView == null){
								_EndView = getLayoutInflater().inflate(R.layout.notice_list_end, _listview, false);
							}
	
							// The footer is added before setAdapter because ListView on Android
							// versions before API 19 only accepts footers added before an adapter
							// is set.
							if(_adapter == null){
								_listview.addFooterView(_EndView);
								_EndView.setVisibility(View.GONE);
	
								_adapter = new GingerBaseAdapter(_activity,getApplicationContext(), _jsonArr);
								_listview.setAdapter(_adapter);
							}
	
							// Later pages do not build a new adapter and only notify it.
							_adapter.notifyDataSetChanged();
	
							// Index 0 gives _max_disp and the last index gives _min_disp; a page
							// of 20 items uses items 0 and 19, one item sets both, and an empty
							// page keeps both unchanged.
							for(int i = 0; i < currentJsonArr.size(); i++){
								if(i == 0){
									_max_disp = JsonUtil.getObject((JSONObject) currentJsonArr.get(i), "disp_date");
								}
								if(i == currentJsonArr.size()-1){
									_min_disp = JsonUtil.getObject((JSONObject) currentJsonArr.get(i), "disp_date");
								}
							}
	
							LogUtil.d(Global.TAG, "MAX: "+_max_disp);
							LogUtil.d(Global.TAG, "MIN: "+_min_disp);

							// Only a refresh stores MAX_DISP, the newest date of its first page.
							if(_isRefresh){
								PrefUtil.getInstance(getApplicationContext()).setStringPref(Global.MAX_DISP, _max_disp);
							}
							
							// Copied before the assignment further down overwrites _beforeDispDate
							// with this page's date, so the comparison sees the previous load.
							String beforeDispDate = _beforeDispDate;
							
							// _beforeDispDate holds the oldest disp_date of the previous load, so a next
							// page whose oldest date matches it added nothing older and ends
							// paging. Example: the last load ended at date X; a next request again
							// ends at X, so _isEnd becomes true and the end footer shows.
							if(!_isRefresh && beforeDispDate.equals(_min_disp)){
								_isEnd = true;
								_EndView.setVisibility(View.VISIBLE);
							}
							
							_loadingIndicator.setVisibility(View.INVISIBLE);
							
							// An empty next page leaves _min_disp unchanged, so it equals this
							// saved value and the end check above sets _isEnd.
							_beforeDispDate = _min_disp;
							_isLoading = false;
							initBadgeCount();
						}
					} catch (ParseException e) {
						e.printStackTrace();
						_loadingIndicator.setVisibility(View.INVISIBLE);
						_isLoading = false;
					}
				}
			}
			
		}
	}

}
