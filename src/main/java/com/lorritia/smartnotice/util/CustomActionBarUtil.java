/*
 * Replaces an activity's action bar with the custom_title layout, sets its title text and wires
 * its buttons. All three overloads hide the home and up affordances, inflate the same layout, make
 * its left menu button toggle the given drawer view inside the DrawerLayout, and install the view
 * at full width and height. They differ in the write button and in what they return. The platform
 * View overload shows the write button and makes it open NoticeWriteActivity. The ProgressBar
 * overload hides it and hands back the layout's progress bar, and the AppCompatActivity overload
 * uses the support action bar and hides it.
 */
package com.lorritia.smartnotice.util;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorritia.smartnotice.NoticeWriteActivity;
import com.lorritia.smartnotice.R;

public class CustomActionBarUtil {
	
	/**
	 * Builds and installs the custom bar on the platform action bar with the write button visible,
	 * and returns the inflated root so the caller can reach other views in it. The activity must
	 * have a platform action bar, since a null from getActionBar fails at the first call on it.
	 */
	@SuppressLint("InlinedApi")
	public static View CustomActionBar(Activity act,
			final DrawerLayout dLayout, final View drawerLinear,
			String titleText, boolean isVisiable) {
		// 액션바 활성화
		ActionBar actionbar = act.getActionBar();
	
		// Custom 사용할꺼라고 알려줌
		actionbar.setDisplayHomeAsUpEnabled(false);
		actionbar.setHomeButtonEnabled(false);
		// Setting the options to DISPLAY_SHOW_CUSTOM alone clears every other display flag, so the
		// default title and icon are hidden and only the custom view shows.
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		// 레이아웃 객체 생성(LayoutParams 클래스변수)
		 ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
		 ActionBar.LayoutParams.MATCH_PARENT,
		 ActionBar.LayoutParams.MATCH_PARENT);

		// Inflate(붙인다는의미) 사용한 layout.xml 가져오기
		View view = LayoutInflater.from(act).inflate(R.layout.custom_title,
				null);
		// The text shown comes only from titleText, which overwrites whatever the layout's
		// titleText view held.
		TextView textView = (TextView) view.findViewById(R.id.titleText);
		textView.setText(titleText);

		// act is not declared final, so this final copy lets the anonymous click listener below
		// capture it.
		final Activity act2 = act;
		final DrawerLayout dLayout2 = dLayout;
		final View drawerLinear2 = drawerLinear;
		
		Button btn_write_move = (Button) view.findViewById(R.id.btn_write_move);
		btn_write_move.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {	
				//글쓰기 화면 전환 
				Intent intent;
				intent = new Intent(act2, NoticeWriteActivity.class);
				// With CLEAR_TOP, if NoticeWriteActivity is already in the task, the activities
				// above it are cleared rather than another copy being stacked on top of them.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				act2.startActivity(intent);
			}
		});
		
		Button menu_btn = (Button) view.findViewById(R.id.btn_left_menu);
		menu_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Toggle: when drawerLinear is open, closeDrawers closes every drawer in the
				// layout, not just that one; otherwise only drawerLinear is opened.
				if (dLayout2.isDrawerOpen(drawerLinear2)) {
					dLayout2.closeDrawers();
				} else {
					dLayout2.openDrawer(drawerLinear2);
				}

			}
		});

		// Custom 액션바 설정을 위한 layout 객체을 생성한 layout.xml 뷰를 설정 (만든 액션바를 ActionBar 대입)
		actionbar.setCustomView(view, layout);
		
		// The view was inflated with no parent, so its root layout attributes were dropped; the
		// MATCH_PARENT params passed to setCustomView size it, and this flag makes the bar draw
		// it.
		actionbar.setDisplayShowCustomEnabled(true);

		return view;

	}
	
	/** - 로딩바 처리 사용 */
	@SuppressLint("InlinedApi")
	public static ProgressBar CustomActionBar(Activity act,
			final DrawerLayout dLayout, final View drawerLinear,
			String titleText) {
		// 액션바 활성화
		ActionBar actionbar = act.getActionBar();
	
		// Custom 사용할꺼라고 알려줌
		actionbar.setDisplayHomeAsUpEnabled(false);
		// Same setup as the View overload, except that the write button is hidden and the progress
		// bar is returned instead of the root view.
		actionbar.setHomeButtonEnabled(false);
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		// 레이아웃 객체 생성(LayoutParams 클래스변수)		
		 ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
		 ActionBar.LayoutParams.MATCH_PARENT,
		 ActionBar.LayoutParams.MATCH_PARENT);

		// Inflate(붙인다는의미) 사용한 layout.xml 가져오기
		View view = LayoutInflater.from(act).inflate(R.layout.custom_title,
				null);
		TextView textView = (TextView) view.findViewById(R.id.titleText);
		textView.setText(titleText);

		final DrawerLayout dLayout2 = dLayout;
		final View drawerLinear2 = drawerLinear;
		Button menu_btn = (Button) view.findViewById(R.id.btn_left_menu);
		menu_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dLayout2.isDrawerOpen(drawerLinear2)) {
					dLayout2.closeDrawers();
				} else {
					dLayout2.openDrawer(drawerLinear2);
				}
			}
		});
		
		Button btn_write_move = (Button) view.findViewById(R.id.btn_write_move);
		// GONE rather than INVISIBLE, so the hidden write button takes no room in the bar.
		btn_write_move.setVisibility(View.GONE);

		// Custom 액션바 설정을 위한 layout 객체을 생성한 layout.xml 뷰를 설정 (만든 액션바를 ActionBar 대입)
		actionbar.setCustomView(view, layout);
		actionbar.setDisplayShowCustomEnabled(true);

		// The progress bar sits inside the custom view that was just installed, so the caller can
		// show or hide it during loading; the root view itself is not returned.
		ProgressBar progressbar = (ProgressBar) view.findViewById(R.id.progressbar_actionbar);
		
		return progressbar;
	}
	
	@SuppressLint("InlinedApi")
	public static View CustomActionBar(AppCompatActivity act,
			final DrawerLayout dLayout, final View drawerLinear,
			String titleText) {
		// 액션바 활성화
		AppCompatActivity appcompat = (AppCompatActivity) act;
		// Support-library counterpart for AppCompatActivity: it reads getSupportActionBar, so the
		// activity's theme must supply a support action bar, or the next call fails on null.
		android.support.v7.app.ActionBar actionbar = appcompat.getSupportActionBar();
	
		// Custom 사용할꺼라고 알려줌
		actionbar.setDisplayHomeAsUpEnabled(false);
		actionbar.setHomeButtonEnabled(false);
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		
		// Inflate(붙인다는의미) 사용한 layout.xml 가져오기
		View view = LayoutInflater.from(appcompat).inflate(R.layout.custom_title,
				null);
		TextView textView = (TextView) view.findViewById(R.id.titleText);
		textView.setText(titleText);

		final DrawerLayout dLayout2 = dLayout;
		final View drawerLinear2 = drawerLinear;
		
		Button menu_btn = (Button) view.findViewById(R.id.btn_left_menu);
		menu_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dLayout2.isDrawerOpen(drawerLinear2)) {
					dLayout2.closeDrawers();
				} else {
					dLayout2.openDrawer(drawerLinear2);
				}
			}
		});
		
		final AppCompatActivity act2 = act;
		Button btn_write_move = (Button) view.findViewById(R.id.btn_write_move);
		btn_write_move.setVisibility(View.GONE);
		btn_write_move.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {	
				//글쓰기 화면 전환 
				Intent intent;
				intent = new Intent(act2, NoticeWriteActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				act2.startActivity(intent);
			}
		});

		// 레이아웃 객체 생성(LayoutParams 클래스변수)
		android.support.v7.app.ActionBar.LayoutParams layout = new android.support.v7.app.ActionBar.LayoutParams(
				android.support.v7.app.ActionBar.LayoutParams.MATCH_PARENT,
				android.support.v7.app.ActionBar.LayoutParams.MATCH_PARENT);
		
		// The support bar takes its own ActionBar.LayoutParams type, with full width and height
		// given because the parentless inflated view carries no params of its own.
		actionbar.setCustomView(view, layout);
		actionbar.setDisplayShowCustomEnabled(true);

		return view;
	}

}
