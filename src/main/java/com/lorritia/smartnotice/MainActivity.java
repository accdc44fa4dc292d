/*
 * Shows the notice feed as a paged list with swipe-to-refresh and load-more on scroll, next to a
 * navigation drawer whose menu and user header depend on the saved user type and auth state. A
 * refresh (from onCreate, a swipe, a retry dialog or a one-shot preference flag seen in onResume)
 * goes through networkConnect to RefreshList, and reaching the bottom calls NextList; both start
 * ASyncTaskRecentList, which posts to the server and appends the returned rows to _jsonArr.
 * _isRefresh, _isLoading and _isEnd are shared between the scroll listener, the two starters and
 * the task, and _min_disp/_max_disp carry the paging cursor from one page to the next. onResume
 * rebuilds the drawer adapter before setUserData expands and collapses its groups, because the
 * menu content can change while another screen is on top.
 */
package com.lorritia.smartnotice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cuubonandroid.sugaredlistanimations.SpeedScrollListener;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gcm.GCMRegistrar;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.lorritia.smartnotice.adapter.SNBaseAdapter;
import com.lorritia.smartnotice.adapter.SNBaseExpandableAdapter;
import com.lorritia.smartnotice.auth.AuthAgreeActivity;
import com.lorritia.smartnotice.auth.AuthDialogActivity;
import com.lorritia.smartnotice.bitmap.FileCacheFactory;
import com.lorritia.smartnotice.common.Global;
import com.lorritia.smartnotice.interfaces.IFNetworkHandle;
import com.lorritia.smartnotice.net.HttpUtil;
import com.lorritia.smartnotice.payment.RegisterFragmentActivity;
import com.lorritia.smartnotice.util.BitmapHelper;
import com.lorritia.smartnotice.util.CommonUtil;
import com.lorritia.smartnotice.util.CustomActionBarUtil;
import com.lorritia.smartnotice.util.DPUtil;
import com.lorritia.smartnotice.util.DateUtil;
import com.lorritia.smartnotice.util.JsonUtil;
import com.lorritia.smartnotice.util.LogUtil;
import com.lorritia.smartnotice.util.PrefUtil;
import com.lorritia.smartnotice.view.DialogActivity;
import com.lorritia.smartnotice.view.ResizableImageView;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Implements IFNetworkHandle so that retry dialogs built with this activity can call
 * networkConnect(type) back and restart the failed load.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener, IFNetworkHandle {

    /**
     * The activity itself, kept as a field so inner listeners and the AsyncTask can use it as a
     * Context; appInit must set it before any other init step runs.
     */
    private Activity _activity;
    private IFNetworkHandle _networkHandle;

    private ListView _listview;
    /**
     * Built by the task around _jsonArr on the first load after a refresh; it is set to null in
     * onPreExecute of each refresh, which makes onPostExecute create a fresh adapter.
     */
    private BaseAdapter _adapter;

    private SwipeRefreshLayout _swipeRefreshLayout;

    /**
     * One instance shared by every SNBaseAdapter this activity creates.
     */
    private SpeedScrollListener _speedScrollListener;

    /**
     * True while the current load replaces the list, false for a next-page load. The task reads
     * this activity-wide field in onPreExecute and onPostExecute, so it reflects whichever of
     * RefreshList or NextList was called last.
     */
    private boolean _isRefresh = true;
    /**
     * Set by the scroll listener before it calls NextList and cleared in every branch of
     * onPostExecute, so one bottom-of-list scroll starts at most one load.
     */
    private boolean _isLoading = false;
    /**
     * Becomes true when a next-page load ends on the same disp_date as the page before it; only a
     * refresh clears it.
     */
    private boolean _isEnd = false;
    private ProgressDialog _progressDialog;
    /**
     * All rows loaded since the last refresh, in display order; onActivityResult uses a list
     * position as an index into it.
     */
    private JSONArray _jsonArr;

    /**
     * Footer inflated once, added hidden when an adapter is created and made visible when the end
     * of the feed is detected.
     */
    private View _EndView;

    private ASyncTaskRecentList _asyncRecentList;
    /**
     * disp_date of the last row of the most recent non-empty page; sent as min_disp by NextList.
     */
    private String _min_disp;
    /**
     * _min_disp value after the previous load; a next page that ends on the same value marks the
     * end of the feed.
     */
    private String _beforeDispDate = "";
    /**
     * disp_date of the first row of the most recent non-empty page.
     */
    private String _max_disp;

    private Button _leftHomeButton;
    private Button _leftMyButton;
    private Button _leftRegisterButton;

    private RelativeLayout _leftSetting;

    private ImageView _leftUserImage;
    private TextView _leftUserName;
    private TextView _leftUserArea;
    private RelativeLayout _rl_leftUserArea;

    private ExpandableListView _drawerListView;
    private SNBaseExpandableAdapter _expandableAdapter;

    public DrawerLayout _drawerLayout;
    private View _drawerLinear;
    private ActionBarDrawerToggle _drawerToggle;

    private RelativeLayout _rr_banner_layout;
    private Button _btn_banner;
    private ResizableImageView _leftBannerImage;
    /**
     * Banner image URL read from preferences; when empty the banner area is hidden.
     */
    private String _image_url;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_drawer_layout);

        // App 초기화
        appInit();

        // Universal Image Loader Init
        initImageLoader();

        // GCM 등록
        registerGcm();

        // 화면 구성
        initView();

        // 좌측 뷰
        initLeftView();

        // 이벤트 등록
        initEvent();

        // 밀도 세팅
        PrefUtil pref = PrefUtil.getInstance(this);
        // Stores the screen density so other code can read it from preferences.
        pref.setFloatPref(Global.DENSITY_SIZE, DPUtil.getInstance(MainActivity.this).getDensity());

        // 인증 안내가 필요하고 인증 전이면 인증 안내 다이얼로그 표시
        String is_auth = pref.getStringPref(Global.IS_AUTH);
        Boolean isAuthReq = pref.getBoolPref(Global.IS_AUTH_NOTICE);
        // The notice dialog opens only when the notice flag is set and IS_AUTH is empty or "N"; a
        // value of "Y" skips it.
        if (isAuthReq && (is_auth.isEmpty() || is_auth.equals("N"))) {
            showAuthNoticeDialog();
        }


        // 데이터 콜
        networkConnect(Global.LIST_TYPE_REFRESH);

    }

    /**
     * Calls CommonUtil.registerId again once more than 10 hours have passed since the stored
     * RESPONSE_RECIPIENT_ID_TIME. Both values are parsed as yyyyMMddHH; for a value saved at hour
     * 08 the threshold is hour 18 of the same day, so hour 19 triggers the call and hour 18 does
     * not, because after() is strict. The parsed ints are used only for logging. An empty stored
     * value skips the check.
     */
    private void checkRecipientId() {
        String save_day = PrefUtil.getInstance(_activity).getStringPref(Global.RESPONSE_RECIPIENT_ID_TIME);

        if (!save_day.isEmpty()) {
            String today = DateUtil.getToday();
            int before = Integer.parseInt(save_day);
            int now = Integer.parseInt(today);

            Calendar cal = Calendar.getInstance();
            // Parsing uses the default locale and time zone, so it matches values written the same
            // way on the device.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHH");
            Date format_today = null;
            Date nowDate = null;

            try {
                format_today = formatter.parse(save_day);
                nowDate = formatter.parse(today);
                cal.setTime(format_today);
                cal.add(Calendar.HOUR_OF_DAY, 10);
                Date afterDate = cal.getTime();

                LogUtil.i(Global.TAG, "before : " + before + " now : " + now);

                if (nowDate.after(afterDate)) {
                    LogUtil.e(Global.TAG, "after 10 hour, Call sn2001 Interface");
                    // 10시간 후 이면 SN2001 콜
                    CommonUtil.registerId(_activity);
                }
            } catch (ParseException e) {
                // A value that does not parse skips the re-registration silently.
                e.printStackTrace();
            }
        }

    }

    /**
     * Runs first in onCreate because initImageLoader, the drawer and the task all use _activity,
     * and the retry dialogs use _networkHandle.
     */
    private void appInit() {
        _activity = this;
        _networkHandle = this;
        _speedScrollListener = new SpeedScrollListener();

        FileCacheFactory.initialize(this);

        // IS_FIRST is set to true on every creation of this activity.
        PrefUtil.getInstance(this).setBoolPref(Global.IS_FIRST, true);
    }

    private void initImageLoader() {
        // LIFO order loads the most recently requested images first, which suits fast scrolling.
        // Only one size for each URI is kept in memory, the disk cache is capped at 50 MB (50 *
        // 1024 * 1024 bytes), and loader threads run at priority NORM_PRIORITY - 2, which is 3.
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(_activity)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024) // 50 Mb
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();

        // The ImageLoader singleton must be initialised before any adapter asks it for images.
        ImageLoader.getInstance().init(configuration);
    }

    private void initView() {
        // 리스트 뷰
        _swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        _listview = (ListView) findViewById(R.id.animListView);
        // The listener has two jobs: it enables swipe-to-refresh only at the very top, and it
        // starts a next-page load at the bottom.
        _listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                boolean enable = false;

                // Swipe is enabled only when position 0 is the first visible row and its top edge
                // is at 0. A list with no children keeps swipe disabled.
                if(MainActivity.this._listview != null && MainActivity.this._listview.getChildCount() > 0){
                    // check if the first item of the list is visible
                    boolean firstItemVisible = MainActivity.this._listview.getFirstVisiblePosition() == 0;
                    // check if the top of the first item is visible
                    boolean topOfFirstItemVisible = MainActivity.this._listview.getChildAt(0).getTop() == 0;
                    // enabling or disabling the refresh layout
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                MainActivity.this._swipeRefreshLayout.setEnabled(enable);

                // The bottom is reached when the last visible index meets the total; for example,
                // first 7 plus visible 5 equals total 12. A total of 0 is excluded so an empty
                // list does not page.
                if((firstVisibleItem + visibleItemCount) == totalItemCount && totalItemCount != 0) {
                    // onScroll fires many times per gesture, and this flag lets only the first
                    // call through. Once _isEnd is set the flag still becomes true, so further
                    // scrolls do nothing until a later task clears it.
                    if(!_isLoading) {
                        _isLoading = true;
                        if(!_isEnd){
                            NextList();
                        }
                    }
                }
            }
        });
        // Four colors cycle in the refresh spinner.
        _swipeRefreshLayout.setColorSchemeColors(getResources().getColor(android.R.color.holo_orange_light), getResources().getColor(android.R.color.holo_red_light), getResources().getColor(android.R.color.holo_blue_bright), getResources().getColor(android.R.color.holo_green_light));
        _swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // The spinner is hidden after one second whether or not the request has finished;
                // the list changes only when the task completes.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        _swipeRefreshLayout.setRefreshing(false);
                    }
                },1000);
                networkConnect(Global.LIST_TYPE_REFRESH);
            }
        });

    }

    private void initLeftView() {
        _drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
        _drawerLinear = findViewById(R.id.left_drawer);

        //refer to left_drawer xml
        _drawerListView = (ExpandableListView) _drawerLinear.findViewById(R.id.left_expan_listview);
        // The adapter is built here and rebuilt in onResume, because the My group's children
        // depend on preferences.
        _expandableAdapter = new SNBaseExpandableAdapter(this, getGroupList(), getChildList());
        _drawerListView.setAdapter(_expandableAdapter);

        _drawerListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Returning true marks the click as handled. An unauthenticated My click returns
                // false after showing the auth dialog.
                boolean result = true;
                String is_auth = PrefUtil.getInstance(_activity).getStringPref(Global.IS_AUTH);
                _drawerLayout.closeDrawers();

                // Group indices follow the order in getGroupList: 0 notices, 1 My, 2 registration,
                // 3 introduction.
                if (groupPosition == 0) { // 공지 사항
                    Intent intent = new Intent(MainActivity.this, NoticeFragmentActivity.class);
                    intent.putExtra(Global.LEFT_MENU_INDEX, childPosition);
                    startActivity(intent);

                } else if (groupPosition == 1) { // 마이
                    // Only the exact value "N" asks for auth; an empty IS_AUTH opens
                    // MyBridgeActivity.
                    if (is_auth.equals("N")) {
                        showAuthDialog();
                        result = false;
                    } else {
                        Intent intent = new Intent(MainActivity.this, MyBridgeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // The My group's children vary with user type and flags (see
                        // getChildList), so the same childPosition can name different entries for
                        // different users.
                        intent.putExtra(Global.LEFT_MENU_INDEX, childPosition);
                        startActivity(intent);
                    }
                } else if (groupPosition == 2) { // 회원등록
                    Intent intent = new Intent(MainActivity.this, RegisterFragmentActivity.class);
                    intent.putExtra(Global.LEFT_MENU_INDEX, childPosition);
                    startActivity(intent);

                } else if (groupPosition == 3) { // 소개
                    Intent intent = new Intent(MainActivity.this, IntroduceFragmentActivity.class);
                    intent.putExtra(Global.LEFT_MENU_INDEX, childPosition);
                    startActivity(intent);
                }
                return result;
            }
        });

        _rl_leftUserArea = (RelativeLayout)_drawerLinear.findViewById(R.id.rl_user_area);
        _leftUserImage = (ImageView)_drawerLinear.findViewById(R.id.img_user_avatar);
        _leftUserName = (TextView)_drawerLinear.findViewById(R.id.tv_user_name);
        _leftUserArea = (TextView)_drawerLinear.findViewById(R.id.tv_user_area);

        _leftHomeButton = (Button)_drawerLinear.findViewById(R.id.btn_left_home);
        _leftMyButton = (Button)_drawerLinear.findViewById(R.id.btn_left_my);
        _leftRegisterButton = (Button)_drawerLinear.findViewById(R.id.btn_left_register);

        _leftSetting = (RelativeLayout)_drawerLinear.findViewById(R.id.ll_setting);

        _rr_banner_layout = (RelativeLayout)_drawerLinear.findViewById(R.id.rr_banner_layout);
        _btn_banner = (Button)_drawerLinear.findViewById(R.id.btn_banner);
        _leftBannerImage =(ResizableImageView) _drawerLinear.findViewById(R.id.img_banner);

        _btn_banner.setOnClickListener(this);
        _rl_leftUserArea.setOnClickListener(this);
        _leftHomeButton.setOnClickListener(this);
        _leftMyButton.setOnClickListener(this);
        _leftRegisterButton.setOnClickListener(this);
        _leftSetting.setOnClickListener(this);

        // Both app_name strings serve only as the accessibility descriptions the toggle requires;
        // on open and close the options menu is rebuilt.
        _drawerToggle = new ActionBarDrawerToggle(this, _drawerLayout, R.string.app_name, R.string.app_name) {

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                MainActivity.this.invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                MainActivity.this.invalidateOptionsMenu();
            }
        };

        // The toggle must be the drawer listener for syncState and the home-button handling to
        // follow the drawer.
        _drawerLayout.setDrawerListener(_drawerToggle);

        CustomActionBarUtil.CustomActionBar(_activity, _drawerLayout, _drawerLinear, getString(R.string.app_name));

        _image_url = PrefUtil.getInstance(_activity).getStringPref(Global.BANNER_IMAGE_URL);
        // Banner is shown only when a URL is stored; link handling is in onClick for btn_banner.
        if (!_image_url.isEmpty()) {
            _rr_banner_layout.setVisibility(View.VISIBLE);
            BitmapHelper.getBitmap(_leftBannerImage, _image_url, _activity, 1, false);
        } else {
            _rr_banner_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Order matters: onChildClick dispatches on these indices, and setUserData collapses groups 1
     * and 3 by index.
     */
    private ArrayList<String> getGroupList() {
        ArrayList<String> group = new ArrayList<String>();
        group.add(getString(R.string.title_section1));
        group.add(getString(R.string.title_section3));
        group.add(getString(R.string.title_section4));
        group.add(getString(R.string.title_section2));

        return group;
    }

    /**
     * Builds the children for each group in the order of getGroupList. The My group depends on
     * user type and global switches. A non-teacher with coupons enabled gets six entries (my_4,
     * my_5, my_1, my_2, my_7, my_3). A teacher with IS_ATTEND set and coupons excluded gets two
     * (my_6, my_3). my_3 always comes last.
     */
    private ArrayList<ArrayList<String>> getChildList() {

        String user_type = PrefUtil.getInstance(_activity).getStringPref(Global.USER_TYPE);

        ArrayList<ArrayList<String>> child = new ArrayList<ArrayList<String>>();

        // 공지
        ArrayList<String> child01 = new ArrayList<String>();
        child01.add(getString(R.string.title_notice_1));
        child01.add(getString(R.string.title_notice_2));
        child01.add(getString(R.string.title_notice_3));

        // 마이
        ArrayList<String> child02 = new ArrayList<String>();
        // An empty USER_TYPE counts as a non-teacher here.
        if (!user_type.equals(Global.USER_TYPE_TCH)) {
            child02.add(getString(R.string.title_my_4));
            child02.add(getString(R.string.title_my_5));
            child02.add(getString(R.string.title_my_1));
            child02.add(getString(R.string.title_my_2));
        }
        if (user_type.equals(Global.USER_TYPE_TCH) && Global.IS_ATTEND) {
            child02.add(getString(R.string.title_my_6));
        }
        if (!Global.IS_EXCEPT_COUPON) {
            child02.add(getString(R.string.title_my_7));
        }
        child02.add(getString(R.string.title_my_3));

        // 회원등록
        ArrayList<String> child03 = new ArrayList<String>();
        child03.add(getString(R.string.title_register_1));
        child03.add(getString(R.string.title_register_2));

        // 소개
        ArrayList<String> child04 = new ArrayList<String>();
        child04.add(getString(R.string.title_intro_1));
        child04.add(getString(R.string.title_intro_2));
        child04.add(getString(R.string.title_intro_3));
        child04.add(getString(R.string.title_intro_4));

        child.add(child01);
        child.add(child02);
        child.add(child03);
        child.add(child04);

        return child;
    }

    /**
     * GCMRegistrar's checks throw when the device or the manifest cannot use GCM. register only
     * starts registration and returns nothing; an id is requested only when none is stored.
     */
    private void registerGcm() {
        GCMRegistrar.checkDevice(this);
        GCMRegistrar.checkManifest(this);
        String regId = GCMRegistrar.getRegistrationId(this);
        LogUtil.i(Global.TAG, "main registration Id: " + regId);

        if(regId.isEmpty()) {
            GCMRegistrar.register(this, Global.GCM_SENDER_ID);
        } else {
            LogUtil.e(Global.TAG, "Already registed Id");
        }
    }


    /**
     * Cancels a running load first. A cancelled AsyncTask does not reach onPostExecute, so a stale
     * page cannot be appended after the reset. Arguments map to params[0..4]: job id, get_type,
     * min_disp, max_disp, list type; "0" cursors request the newest page.
     */
    private void RefreshList() {
        _isRefresh = true;
        if(_asyncRecentList != null && _asyncRecentList.getStatus() == AsyncTask.Status.RUNNING){
            _asyncRecentList.cancel(true);
        }
        _asyncRecentList = new ASyncTaskRecentList();
        _asyncRecentList.execute(Global.NOTICE_JOB_ID, "refresh" , "0", "0", Global.ARTICLE_TYPE_ALL);
    }

    /**
     * Does not cancel a load that is already in progress. It needs a cursor from an earlier page
     * and does nothing while _min_disp is null or the text "null".
     */
    private void NextList() {
        _isRefresh = false;
        if(_min_disp != null && !_min_disp.equals("null")) {
            _asyncRecentList = new ASyncTaskRecentList();
            _asyncRecentList.execute(Global.NOTICE_JOB_ID, "next" , _min_disp, _max_disp, Global.ARTICLE_TYPE_ALL);
        }
    }

    /**
     * Broadcasts a badge count of 0 with this package and its launcher class, so a launcher that
     * listens for this action clears the icon badge.
     */
    private void initBadgeCount() {
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        String packageName = getApplicationContext().getPackageName();
        String className = CommonUtil.getLauncherClassName(getApplicationContext());
        intent.putExtra("badge_count", 0);
        intent.putExtra("badge_count_package_name", packageName);
        intent.putExtra("badge_count_class_name", className);
        sendBroadcast(intent);
    }

    /**
     * Bottom buttons share onClick with the drawer controls.
     */
    private void initEvent() {
        Button btn_notice = (Button)findViewById(R.id.btn_notice);
        Button btn_introduce = (Button)findViewById(R.id.btn_introduce);
        Button btn_my = (Button)findViewById(R.id.btn_my);
        Button btn_signup = (Button)findViewById(R.id.btn_signup);

        btn_notice.setOnClickListener(this);
        btn_introduce.setOnClickListener(this);
        btn_my.setOnClickListener(this);
        btn_signup.setOnClickListener(this);
    }
    /**
     * Yes opens AuthAgreeActivity; No only dismisses.
     */
    private void showAuthDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(_activity);

        alertDialog.setTitle(getString(R.string.auth_ing))
            .setMessage(getString(R.string.question_auth))
            .setIcon(R.drawable.app_icon)
            .setPositiveButton(getString(R.string.common_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(getApplicationContext(), AuthAgreeActivity.class);
                    startActivity(intent);
                }
            })
            .setNegativeButton(getString(R.string.common_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
            .show();
    }

    private void showAuthNoticeDialog() {
        Intent intent = new Intent(_activity, AuthDialogActivity.class);
        startActivity(intent);
    }

    /**
     * Only delegates; it is called again after the drawer toggle invalidates the menu.
     */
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

    /**
     * Returns true without inflating anything, so the options menu stays enabled but empty; only
     * the toggle's home item is handled.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * The toggle handles the home/app icon and opens or closes the drawer.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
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

    @Override
    public void onClick(View v) {
        // IS_AUTH is read on every click, so a change made on another screen takes effect at once.
        int id = v.getId();
        String is_auth = PrefUtil.getInstance(_activity).getStringPref(Global.IS_AUTH);

        Intent intent;

        if(id == R.id.btn_notice){// 공지 리스트
            intent = new Intent(this, NoticeFragmentActivity.class);
            startActivity(intent);
        }else if(id == R.id.btn_introduce){// 소개
            intent = new Intent(this, IntroduceFragmentActivity.class);
            startActivity(intent);
        }else if(id == R.id.btn_my){// 마이
            if (is_auth.equals("N")) {
                showAuthDialog();
            } else {
                intent = new Intent(this, MyBridgeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }else if(id == R.id.btn_signup){// 회원등록
            // Unlike the drawer's register button, this path does not check auth.
            Intent registerIntent = new Intent(_activity, RegisterFragmentActivity.class);
            registerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            registerIntent.putExtra(Global.LEFT_MENU_INDEX, 0);
            startActivity(registerIntent);
        } else if(id == R.id.rl_user_area){
            _drawerLayout.closeDrawers();
            if (is_auth.equals("N")) {
                showAuthDialog();
            } else {
                Intent topIntent = new Intent(_activity, MyBridgeActivity.class);
                topIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Index 5 selects a fixed MyBridgeActivity entry, independent of the drawer's
                // child positions.
                topIntent.putExtra(Global.LEFT_MENU_INDEX, 5);
                startActivity(topIntent);
            }
        } else if(id == R.id.btn_left_home){
            _drawerLayout.closeDrawers();
        } else if(id == R.id.btn_left_my){
            _drawerLayout.closeDrawers();
            if (is_auth.equals("N")) {
                showAuthDialog();
            } else {
                Intent leftMyIntent = new Intent(_activity, MyBridgeActivity.class);
                leftMyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                leftMyIntent.putExtra(Global.LEFT_MENU_INDEX, 0);
                startActivity(leftMyIntent);
            }

        } else if(id == R.id.btn_left_register){
            _drawerLayout.closeDrawers();
            // Teachers get a toast instead of the page; other users open MyBridgeActivity with
            // index 3.
            if (is_auth.equals("N")) {
                showAuthDialog();
            } else {
                String user_type = PrefUtil.getInstance(_activity).getStringPref(Global.USER_TYPE);
                if (user_type.equals(Global.USER_TYPE_TCH)) {
                    Toast.makeText(_activity, "강사는 수강증이 없습니다.", Toast.LENGTH_SHORT).show();
                } else {
                    Intent leftRegIntent = new Intent(_activity, MyBridgeActivity.class);
                    leftRegIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    leftRegIntent.putExtra(Global.LEFT_MENU_INDEX, 3);
                    startActivity(leftRegIntent);
                }
            }

        } else if(id == R.id.ll_setting){
            _drawerLayout.closeDrawers();
            // 인증 해제 후 화면 리프레시는 onResume에서
            Intent settingIntent = new Intent(getApplicationContext(), SettingActivity.class);
            settingIntent.putExtra("notice", "notice");
            // Request code 2815 is matched in onActivityResult; the refresh after an auth release
            // comes from the USER_AUTH_RELEASE flag in onResume.
            startActivityForResult(settingIntent, 2815);
        } else if(id == R.id.btn_banner){
            _drawerLayout.closeDrawers();

            String link_url = PrefUtil.getInstance(_activity).getStringPref(Global.BANNER_LINK_URL);

            if (!link_url.isEmpty() && !link_url.contains("http://") && !link_url.contains("https://")) {
                link_url = "http://" + link_url;
            }

            // With no stored link the click only closes the drawer.
            if (!link_url.isEmpty()) {
                Intent link_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link_url));
                startActivity(link_intent);
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Back does not call super; instead it shows a DialogActivity of kind 99.
        DialogActivity newFragment = new DialogActivity(99, _activity);
        newFragment.show(getSupportFragmentManager(), "dialog");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        LogUtil.i(Global.TAG, "MainActivity onNewIntent");
        super.onNewIntent(intent);
    }

    @Override
    protected void onStart() {

        LogUtil.i(Global.TAG, "MainActivity onStart");
        // activityStart is paired with activityStop in onStop. "&cd" sets the screen name, and an
        // app-view hit is sent on every start.
        EasyTracker.getInstance(this).activityStart(this);
        EasyTracker.getInstance(this).set("&cd", getString(R.string.com_lorritia_smartnotice_MainActivity));
        EasyTracker.getInstance(this).send(MapBuilder.createAppView().build());

        super.onStart();
    }

    @Override
    protected void onRestart() {

        super.onRestart();
    }
    @Override
    protected void onPause() {

        super.onPause();
    }

    @Override
    protected void onStop() {

        // Dismisses a next-page spinner before the window goes away.
        if (_progressDialog != null && _progressDialog.isShowing()) {
            _progressDialog.dismiss();
        }
        EasyTracker.getInstance(this).activityStop(this);
        super.onStop();
    }

    @Override
    protected void onResume() {
        LogUtil.i(Global.TAG, "MainActivity onResume");
        // Rebuilding the drawer adapter picks up user type or auth changes made on other screens.
        // setUserData must run after it, because it expands groups by the new adapter's count.
        _listview.refreshDrawableState();

        _expandableAdapter = new SNBaseExpandableAdapter(this, getGroupList(), getChildList());
        _drawerListView.setAdapter(_expandableAdapter);

        setUserData();

        // Each of these flags is one-shot. It triggers a refresh and is then cleared, so returning
        // again does not reload. If several flags are set, each later refresh cancels the one
        // before.
        String isUserAuthComplete = PrefUtil.getInstance(getApplicationContext()).getStringPref(Global.USER_AUTH_COMPLETE);
        if(!isUserAuthComplete.isEmpty() && isUserAuthComplete.equalsIgnoreCase("Y")) {
            networkConnect(Global.LIST_TYPE_REFRESH);
			PrefUtil.getInstance(getApplicationContext()).setStringPref(Global.USER_AUTH_COMPLETE, "");
		}
		String isUserAuthRelease = PrefUtil.getInstance(getApplicationContext()).getStringPref(Global.USER_AUTH_RELEASE);
		if(!isUserAuthRelease.isEmpty() && isUserAuthRelease.equalsIgnoreCase("Y")) {
			networkConnect(Global.LIST_TYPE_REFRESH);
			PrefUtil.getInstance(getApplicationContext()).setStringPref(Global.USER_AUTH_RELEASE, "");
		}

		String isNoticeDelete = PrefUtil.getInstance(getApplicationContext()).getStringPref(Global.IS_NOTICE_DELETE);
		if(!isNoticeDelete.isEmpty() && isNoticeDelete.equalsIgnoreCase("Y")){
			networkConnect(Global.LIST_TYPE_REFRESH);
			PrefUtil.getInstance(getApplicationContext()).setStringPref(Global.IS_NOTICE_DELETE, "");
		}

        // Runs on every resume, so the 10-hour re-registration check also happens when returning
        // from other screens.
        checkRecipientId();

        super.onResume();
    }

    /**
     * Expands every group first, then collapses one by auth state: introduction (3) when IS_AUTH
     * is "Y", My (1) otherwise. An empty or unknown IS_AUTH is handled the same way as "N".
     */
    private void setUserData() {

        // 로그인 인증일 경우
        String is_auth = PrefUtil.getInstance(_activity).getStringPref(Global.IS_AUTH);


        for (int i=0; i < _expandableAdapter.getGroupCount(); i++) {
            _drawerListView.expandGroup(i);
        }

        if (is_auth.equals("Y")) {

            _drawerListView.collapseGroup(3);


            String photo_url = PrefUtil.getInstance(getApplicationContext()).getStringPref(Global.USER_IMAGE);

            if(!photo_url.isEmpty()){
                CommonUtil.setUserImage(photo_url, _leftUserImage);
            }

            _leftUserName.setText(PrefUtil.getInstance(_activity).getStringPref(Global.USER_NAME));

            String area = PrefUtil.getInstance(_activity).getStringPref(Global.USER_JOB);

            // 긴 소속명은 영역 높이를 늘림
            if (area.length() > 25) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)DPUtil.getInstance(_activity).dp2px(80.0f));
                _rl_leftUserArea.setLayoutParams(params);
            } else {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)DPUtil.getInstance(_activity).dp2px(54.6f));
                _rl_leftUserArea.setLayoutParams(params);
            }
            _leftUserArea.setVisibility(View.VISIBLE);

            _leftUserArea.setText(area);

        } else if (is_auth.equals("N")) { // 인증하기 전

            _drawerListView.collapseGroup(1);

            Bitmap bm = BitmapFactory.decodeResource(_activity.getResources(), R.drawable.ly_member_default);
            _leftUserImage.setImageBitmap(bm);

            _leftUserName.setText(_activity.getString(R.string.left_menu_no_auth));
            _leftUserArea.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)DPUtil.getInstance(_activity).dp2px(54.6f));
            _rl_leftUserArea.setLayoutParams(params);

        } else { // 로그인 안한 상태

            _drawerListView.collapseGroup(1);

            Bitmap bm = BitmapFactory.decodeResource(_activity.getResources(), R.drawable.ly_member_default);
            _leftUserImage.setImageBitmap(bm);

            _leftUserName.setText(_activity.getString(R.string.left_menu_no_auth));
            _leftUserArea.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)DPUtil.getInstance(_activity).dp2px(54.6f));
            _rl_leftUserArea.setLayoutParams(params);
        }

        // Called here with -1, and with the clicked group position from the group click listener
        // below.
        CommonUtil.setLeftExpandableListViewHeight(_drawerListView, -1);
        _expandableAdapter.notifyDataSetChanged();

        _drawerListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                CommonUtil.setLeftExpandableListViewHeight(parent, groupPosition);
                // Returning false lets the default expand/collapse still happen after the height
                // update.
                return false;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent _data) {

        // Only RESULT_OK results are handled. Request 2815 needs nothing here because the refresh
        // comes from the USER_AUTH_RELEASE flag in onResume.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2814 :
                    String comment_count = _data.getStringExtra("comment_count");
                    int position = _data.getIntExtra("position", 0);
                    // A missing position extra defaults to 0, the first row.
                    Boolean isDelete = _data.getBooleanExtra("isDelete", false);

                    // A deletion reloads the whole feed; otherwise only the row's comment_count is
                    // updated in place.
                    if(isDelete) {
                        networkConnect(Global.LIST_TYPE_REFRESH);
                    } else {
                        try {
                            if (_jsonArr != null && _jsonArr.size() > 0) {
								try {
									// position is a list position used directly as an index into
									// _jsonArr; an index out of range is caught and only logged.
									JSONObject obj = (JSONObject)_jsonArr.get(position);
									// A null row returns before the adapter is notified.
									if (obj == null) { return; }
									obj.put("comment_count", comment_count);
								}catch (IndexOutOfBoundsException ie){ie.printStackTrace();}
                            }

                            if (_adapter != null) {
                                _adapter.notifyDataSetChanged();
                            }

                            LogUtil.d(Global.TAG, "onActivityResult comment_count: " + comment_count);
                        }catch (ArrayIndexOutOfBoundsException ae){ae.printStackTrace();}
                    }
                	break;

                case 2815 :// 설정 화면의 인증 해제는 USER_AUTH_RELEASE로 onResume에서 리프레쉬
                    break;
            }

        }
    }

    @Override
    protected void onDestroy() {
        LogUtil.e(Global.TAG, "MainActivity onDestroy");

        // A running load is cancelled so its callbacks do not touch views after destruction.
        if(_asyncRecentList != null && _asyncRecentList.getStatus() == AsyncTask.Status.RUNNING){
            _asyncRecentList.cancel(true);
            _asyncRecentList = null;
        }

        super.onDestroy();
    }

    /**
     * Loads one page of notices. params holds job id, get_type, min_disp, max_disp and list type,
     * in that order. get_type is kept in type so onPostExecute can pick the matching retry dialog.
     */
    private class ASyncTaskRecentList extends AsyncTask<String, Void, String> {
        private String type = "";

        @Override
        protected void onPreExecute() {

            // On refresh, dropping _jsonArr and _adapter and removing the footer makes
            // onPostExecute start a new array, re-add the footer once and set a new adapter. The
            // old rows stay on screen until then.
            if (_isRefresh) {
                _jsonArr = null;
                if(_adapter != null) {
                    _adapter = null;
                }
                if(_EndView != null && _listview.getFooterViewsCount() > 0){
                    _listview.removeFooterView(_EndView);
                }

                _isEnd = false;
            } else {
                // Next-page loads show a spinner that cannot be cancelled; it is dismissed in
                // onPostExecute or onStop.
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
            String result = null;

            try {
                type = params[1];
                // The stored recipient id is sent with every request.
                String recipient_id = PrefUtil.getInstance(getApplicationContext()).getStringPref(Global.RECIPIENT_ID);

                JSONObject send = new JSONObject();
                send.put("get_type", params[1]);
                send.put("min_disp", params[2]);
                send.put("max_disp", params[3]);
                send.put("list_type", params[4]);
                send.put("recipient_id", recipient_id);
                result = HttpUtil.connection(params[0], send, _activity);

            }catch (IOException e) {
                e.printStackTrace();
                result = null;
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            LogUtil.v(Global.TAG, "onPostExecute : " + type);
            // Only next-page loads created the spinner, so only they dismiss it.
            if(!_isRefresh){
                if (_progressDialog != null)
                {
                    _progressDialog.dismiss();
                    _progressDialog = null;
                }
            }

            if(result != null && !result.isEmpty()) {

                // Server failure shows dialog 98. Network failure shows 9997 for a refresh or 9998
                // for a next page, with this activity as the handle so the dialog can retry. A
                // type matching neither constant shows no dialog.
                if(result.equals(Global.SERVER_FAIL)) {
                    DialogActivity newFragment = new DialogActivity(98);
                    newFragment.show(getSupportFragmentManager(), "server_fail_dialog");
                    _isLoading = false;
                } else if(result.equals(Global.NETWORK_FAIL)) {

                    if(type.equals(Global.LIST_TYPE_REFRESH)) {
                        DialogActivity newFragment = new DialogActivity(9997, _networkHandle);
                        newFragment.show(getSupportFragmentManager(), "network_fail_dialog");
                    } else if(type.equals(Global.LIST_TYPE_NEXT)) {
                        DialogActivity newFragment = new DialogActivity(9998, _networkHandle);
                        newFragment.show(getSupportFragmentManager(), "network_fail_dialog");
                    }

                    _isLoading = false;
                } else {

                    try {
                        JSONParser parser=new JSONParser();
                        Object obj = parser.parse(result);
                        JSONObject jsonObj = (JSONObject) obj;

                        if(_jsonArr == null) {
                            _jsonArr = new JSONArray();
                        }

                        // A reply without "list" is passed, with its result_code and
                        // result_message, to CommonUtil.common_code_result and appends nothing.
                        JSONArray CurrentJsonArr = (JSONArray)jsonObj.get("list");

                        String result_code = JsonUtil.getObject(jsonObj, "result_code");
                        String result_message = JsonUtil.getObject(jsonObj, "result_message");

                        if(CurrentJsonArr == null) {
                            CommonUtil.common_code_result(result_code, result_message, _activity);
                            _isLoading = false;
                        } else {
                            for (Object l : CurrentJsonArr) {
                                _jsonArr.add(l);
                            }

                            // The footer view is inflated once and reused after each refresh.
                            if(_EndView == null){
                                _EndView = ((Activity)MainActivity.this).getLayoutInflater().inflate(R.layout.notice_list_end, _listview, false);
                            }

                            // Older ListView versions require addFooterView before setAdapter,
                            // hence this order.
                            if(_adapter == null) {
                                _listview.addFooterView(_EndView);
                                _EndView.setVisibility(View.GONE);
                                _adapter = new SNBaseAdapter(_activity, getApplicationContext(), _jsonArr, _speedScrollListener);
                                _listview.setAdapter(_adapter);
                            }

                            _adapter.notifyDataSetChanged();

                            int listSize = CurrentJsonArr.size();

                            // The first row gives _max_disp and the last row gives _min_disp; a
                            // one-row page sets both from that row. An empty page changes neither,
                            // so the cursors keep their previous values.
                            for(int i = 0; i < listSize; i ++) {

                                if(i == 0) {
                                    _max_disp = JsonUtil.getObject((JSONObject) CurrentJsonArr.get(i), "disp_date");
                                }

                                if (i == listSize - 1) {
                                    _min_disp = JsonUtil.getObject((JSONObject) CurrentJsonArr.get(i), "disp_date");
                                }
                            }

                            LogUtil.d(Global.TAG, "MAX: " + _max_disp);
                            LogUtil.d(Global.TAG, "MIN: " + _min_disp);


                            // 리프레시일 때 맥스 값 저장
                            if(_isRefresh) {
                                // Stores the newest disp_date seen, but only after a refresh.
                                PrefUtil.getInstance(getApplicationContext()).setStringPref(Global.MAX_DISP, _max_disp);
                            }
                            String beforeDispDate = _beforeDispDate;

                            // Detects the end of the feed. If the previous page ended at date D
                            // and the next page is empty, _min_disp is still D, equal to
                            // _beforeDispDate, so _isEnd is set and the footer shows. A page
                            // ending at the same D also ends paging.
                            if(!_isRefresh && beforeDispDate.equals(_min_disp)) {
                                _isEnd = true;
                                _EndView.setVisibility(View.VISIBLE);
                            }
                            // 디스플레이 데이터를 저장
                            _beforeDispDate = _min_disp;

                            _isLoading = false;

                            // Clears the launcher badge after each successful load that returned a
                            // list.
                            initBadgeCount();
                        }
                    } catch (org.json.simple.parser.ParseException e) {
                        e.printStackTrace();
                        DialogActivity newFragment = new DialogActivity(98);
                        newFragment.show(getSupportFragmentManager(), "server_fail_dialog");
                        _isLoading = false;
                    }
                }

            } else {
                // A null or empty reply, including the IOException case, shows a toast and clears
                // _isLoading so scrolling can try again.
                Toast.makeText(getApplicationContext(), getString(R.string.network_retry_msg), Toast.LENGTH_SHORT).show();
                _isLoading = false;
            }
        }
    }


    /**
     * The no-argument variant of IFNetworkHandle does nothing here.
     */
    @Override
    public void networkConnect() {

    }

    @Override
    public void networkConnect(String type) {
        // Dispatches a retry or refresh by list type; any other type does nothing.
        if(type.equals(Global.LIST_TYPE_REFRESH)) {
            RefreshList();
        } else if(type.equals(Global.LIST_TYPE_NEXT)) {
            NextList();
        }
    }
}
