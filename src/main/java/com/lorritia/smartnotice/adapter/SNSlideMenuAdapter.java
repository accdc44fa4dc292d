/*
 * Builds navigation drawer rows from a list of DrawerItem entries. Each item's integer type
 * decides which section of one shared row layout is visible: an expandable menu, a user profile
 * header, a button menu, or a settings block. The authentication flag, user name, image and job
 * are read from preferences on each getView call. Click handlers send the user either to an
 * authentication prompt or to a page of MyFragmentActivity. The constructor used decides what the
 * handlers can do: closing the drawer needs the MainActivity reference, and switching pages in
 * place needs the MyFragmentActivity reference.
 */
package com.lorritia.smartnotice.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorritia.smartnotice.IntroduceFragmentActivity;
import com.lorritia.smartnotice.MainActivity;
import com.lorritia.smartnotice.MyFragmentActivity;
import com.lorritia.smartnotice.NoticeFragmentActivity;
import com.lorritia.smartnotice.R;
import com.lorritia.smartnotice.auth.AuthAgreeActivity;
import com.lorritia.smartnotice.bean.DrawerItem;
import com.lorritia.smartnotice.common.Global;
import com.lorritia.smartnotice.net.HttpUtil;
import com.lorritia.smartnotice.util.BitmapHelper;
import com.lorritia.smartnotice.util.DPUtil;
import com.lorritia.smartnotice.util.LogUtil;
import com.lorritia.smartnotice.util.PrefUtil;

import java.io.IOException;
import java.util.ArrayList;

import org.json.simple.JSONObject;

public class SNSlideMenuAdapter extends BaseAdapter {
	private Activity _activity;
	private ArrayList<DrawerItem> _drawerList;
	private IntroduceFragmentActivity _introduceFragmentActivity;
	private MainActivity _mainActivity;
	private MyFragmentActivity _myFragmentActivity;
	private NoticeFragmentActivity _noticeFragmentActivity;
	public ASyncTaskMyProfileImage _aSyncTaskMyProfileImage = null;

	public SNSlideMenuAdapter() {
	}

	/**
	 * With no host-specific reference, closeDrawerLayout does nothing and in-place pager switching
	 * is skipped.
	 */
	public SNSlideMenuAdapter(Activity activity, ArrayList<DrawerItem> drawerList) {
		_activity = activity;
		_drawerList = drawerList;
	}
	
	public SNSlideMenuAdapter(IntroduceFragmentActivity introActivity, Activity activity, ArrayList<DrawerItem> drawerList) {
		_introduceFragmentActivity = introActivity;
		_activity = activity;
		_drawerList = drawerList;
	}
	
	/**
	 * Only this constructor sets the reference that closeDrawerLayout needs.
	 */
	public SNSlideMenuAdapter(MainActivity mainActivity, Activity activity, ArrayList<DrawerItem> drawerList) {
		_mainActivity = mainActivity;
		_activity = activity;
		_drawerList = drawerList;
	}

	/**
	 * The header and menu buttons need this reference to switch the pager in place when the drawer
	 * belongs to MyFragmentActivity.
	 */
	public SNSlideMenuAdapter(MyFragmentActivity myActivity, Activity activity, ArrayList<DrawerItem> drawerList) {
		_myFragmentActivity = myActivity;
		_activity = activity;
		_drawerList = drawerList;
	}
	
	public SNSlideMenuAdapter(NoticeFragmentActivity noticeActivity, Activity activity, ArrayList<DrawerItem> drawerList) {
		_noticeFragmentActivity = noticeActivity;
		_activity = activity;
		_drawerList = drawerList;
	}

	public int getCount() {
		return _drawerList.size();
	}

	public Object getItem(int position) {
		return _drawerList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Read once per bind and captured by the listeners below. A click therefore acts on the
		// flag value from when the row was last bound, not on the value at click time.
		final String isAuth = PrefUtil.getInstance(_activity).getStringPref(Global.IS_AUTH);
		
		View view = convertView;
		DrawerItem item = _drawerList.get(position);
		int itemType = item.getType();
		ViewHoder holder;

		// The holder caches every sub-view of the shared layout once, since each item type shows a
		// different subset of them.
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(_activity);
			holder = new ViewHoder();
			view = inflater.inflate(R.layout.custom_drawer_item, parent, false);
			
			holder.itemLayout = (LinearLayout) view.findViewById(R.id.itemLayout);
			holder.titleLayout = (LinearLayout) view.findViewById(R.id.titleLayout);
			holder.menuLayout = (LinearLayout) view.findViewById(R.id.menuLayout);
			holder.settingLayout = (LinearLayout) view.findViewById(R.id.settingLayout);
			holder.headerLayout = (RelativeLayout) view.findViewById(R.id.headerLayout);
			
			holder.expListView = (ExpandableListView)view.findViewById(R.id.expListView_menu);
			holder.btn_left_home = (Button)view.findViewById(R.id.btn_left_home);
			holder.btn_left_my = (Button)view.findViewById(R.id.btn_left_my);
			holder.btn_left_register = (Button)view.findViewById(R.id.btn_left_register);
			
			holder.titleImg = (ImageView) view.findViewById(R.id.img_title_icon);
			holder.titleName = (TextView) view.findViewById(R.id.drawer_itemTitle);
			holder.itemName = (TextView) view.findViewById(R.id.drawer_itemName);
			
			holder.userImg = (ImageView) view.findViewById(R.id.img_user_avatar);
			holder.userName = (TextView) view.findViewById(R.id.tv_user_name);
			holder.userArea = (TextView) view.findViewById(R.id.tv_user_area);

			view.setTag(holder);
		} else {
			holder = (ViewHoder) view.getTag();
		}

		// Type 0 hides every section, leaving an empty row.
		if (itemType == 0) {
			holder.itemLayout.setVisibility(View.GONE);
			holder.titleLayout.setVisibility(View.GONE);
			holder.headerLayout.setVisibility(View.GONE);
			holder.menuLayout.setVisibility(View.GONE);
			holder.settingLayout.setVisibility(View.GONE);
			holder.expListView.setVisibility(View.GONE);
		} else if(itemType == 1) {
			holder.itemLayout.setVisibility(View.GONE);
			holder.titleLayout.setVisibility(View.GONE);
			holder.headerLayout.setVisibility(View.GONE);
			holder.menuLayout.setVisibility(View.GONE);
			holder.settingLayout.setVisibility(View.GONE);
			
			holder.expListView.setVisibility(View.VISIBLE);

            // A new adapter is built on each bind from the item's group and child lists.
            final SNBaseExpandableAdapter adapter = new SNBaseExpandableAdapter(_activity, item.getGroupList(), item.getChildList());
            
            holder.expListView.setAdapter(adapter);
            
            int count = adapter.getGroupCount();
            // Expands every group so the whole menu is visible without taps.
            for (int i = 0; i < count; i++) {
            	holder.expListView.expandGroup(i);
            }

            holder.expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    // Returning false lets the list handle the group click itself, so tapping a
                    // group header still collapses or expands it.
                    return false;
                }
            });
            
            holder.expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    // Returning true marks child clicks as handled, so the list performs no
                    // default action for them.
                    return true;
                }
            });
            
            
		} else if (itemType == 2) {
			// Type 2 shows only the user profile header.
			holder.itemLayout.setVisibility(View.GONE);
			holder.titleLayout.setVisibility(View.GONE);
			holder.headerLayout.setVisibility(View.VISIBLE);
			holder.menuLayout.setVisibility(View.GONE);
			holder.settingLayout.setVisibility(View.GONE);
			holder.expListView.setVisibility(View.GONE);

			// "Y" loads the stored profile image. "N" and any other value show the default avatar.
			if(isAuth.equals("Y")) {
				String photo_url = PrefUtil.getInstance(_activity).getStringPref(Global.USER_IMAGE);
				BitmapHelper.getUserImage(holder.userImg, photo_url, _activity);
			} else if(isAuth.equals("N")) {
				Bitmap bm = BitmapFactory.decodeResource(_activity.getResources(), R.drawable.ly_member_default);
				holder.userImg.setImageBitmap(bm);
			} else {
				Bitmap bm = BitmapFactory.decodeResource(_activity.getResources(), R.drawable.ly_member_default);
				holder.userImg.setImageBitmap(bm);
			}
			
			// Only "N" counts as unauthenticated here. Any other value, including one that is
			// neither "Y" nor "N", gets the name, the job line and the profile link.
			if(isAuth.equals("N")) {
				holder.userName.setText(_activity.getString(R.string.left_menu_no_auth));
				holder.userArea.setVisibility(View.GONE);
				
				holder.headerLayout.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						closeDrawerLayout();
						showAuthDialog();
					}
				});
			} else {
				holder.userName.setText(PrefUtil.getInstance(_activity).getStringPref(Global.USER_NAME));
				
				String area = PrefUtil.getInstance(_activity).getStringPref(Global.USER_JOB);
				LogUtil.d(Global.TAG, "LEN: " + area.length());
				
				// Long job text needs a taller header. A 30-character job sets the header to full
				// width and 80dp high, while 25 characters or fewer leave its current layout
				// params unchanged.
				if(area.length() > 25) {
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, (int)DPUtil.getInstance(_activity).dp2px(80.0F));
					holder.headerLayout.setLayoutParams(params);
				}
				
				holder.userArea.setVisibility(View.VISIBLE);
				holder.userArea.setText(area);
				
				holder.headerLayout.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						
						closeDrawerLayout();

						// The activity is matched by its fully qualified class name. If the drawer
						// already belongs to MyFragmentActivity, the pager switches to page 2 in
						// place. Otherwise MyFragmentActivity is started with CLEAR_TOP and
						// LEFT_MENU_INDEX set to 2, so it opens on that page.
						if(_activity.getClass().getName().equals("com.lorritia.smartnotice.MyFragmentActivity")) {
							if(_myFragmentActivity != null) {
								_myFragmentActivity.mViewPager.setCurrentItem(2);
							}
						} else {
							Intent topMyIntent = new Intent(_activity, MyFragmentActivity.class);
							topMyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							topMyIntent.putExtra(Global.LEFT_MENU_INDEX, 2);
							_activity.startActivity(topMyIntent);
						}
					}
				});
			}
			
		} else if (itemType == 3) {
			// Type 3 shows the button menu. Together with the header, the My and Register buttons
			// map to pager pages 0 and 1, and the header maps to page 2.
			holder.itemLayout.setVisibility(View.GONE);
			holder.titleLayout.setVisibility(View.GONE);
			holder.headerLayout.setVisibility(View.GONE);
			holder.menuLayout.setVisibility(View.VISIBLE);
			holder.settingLayout.setVisibility(View.GONE);
			holder.expListView.setVisibility(View.GONE);
			
			holder.btn_left_home.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Outside MainActivity, the home button finishes the current activity, which
					// returns to the one below it in the back stack. Inside MainActivity it only
					// closes the drawer.
					if(!_activity.getClass().getName().equals("com.lorritia.smartnotice.MainActivity")) {
						_activity.finish();
					} else {
						closeDrawerLayout();
					}
				}
			});
			
			holder.btn_left_my.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					closeDrawerLayout();
					
					// Unauthenticated users get the authentication prompt instead of navigation.
					// The drawer is closed first in both cases.
					if(isAuth.equals("N")) {
						showAuthDialog();
					} else {
						if(_activity.getClass().getName().equals("com.lorritia.smartnotice.MyFragmentActivity")) {
							if(_myFragmentActivity != null) {
								_myFragmentActivity.mViewPager.setCurrentItem(0);
							}
						} else {
							Intent leftMyIntent = new Intent(_activity, MyFragmentActivity.class);
							leftMyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							leftMyIntent.putExtra(Global.LEFT_MENU_INDEX, 0);
							_activity.startActivity(leftMyIntent);
						}
					}
					
				}
			});
			
			holder.btn_left_register.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					closeDrawerLayout();
					
					if(isAuth.equals("N")) {
						showAuthDialog();
					} else {
						// Users whose stored type equals the teacher constant get a short toast
						// and no navigation.
						String user_type = PrefUtil.getInstance(_activity).getStringPref(Global.USER_TYPE);
						if(user_type.equals(Global.USER_TYPE_TCH))
						{
							Toast.makeText(_activity, "강사는 수강증이 없습니다.", Toast.LENGTH_SHORT).show();
						} else {
							if(_activity.getClass().getName().equals("com.lorritia.smartnotice.MyFragmentActivity")) {
								if(_myFragmentActivity != null) {
									_myFragmentActivity.mViewPager.setCurrentItem(1);
								}
							} else {
								Intent leftRegIntent = new Intent(_activity, MyFragmentActivity.class);
								leftRegIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								leftRegIntent.putExtra(Global.LEFT_MENU_INDEX, 1);
								_activity.startActivity(leftRegIntent);
							}							
						}					
					}					
				}
			});
			
		} else if(itemType == 4) {
			// Type 4 shows only the settings block.
			holder.itemLayout.setVisibility(View.GONE);
			holder.titleLayout.setVisibility(View.GONE);
			holder.headerLayout.setVisibility(View.GONE);
			holder.menuLayout.setVisibility(View.GONE);
			holder.settingLayout.setVisibility(View.VISIBLE);
			holder.expListView.setVisibility(View.GONE);
		}

		return view;
	}
	
	/**
	 * Does nothing unless the MainActivity constructor was used.
	 */
	private void closeDrawerLayout() {
		if(_mainActivity != null) {
			_mainActivity._drawerLayout.closeDrawers();
		}
	}
	
	/**
	 * Asks whether to start authentication. Yes opens AuthAgreeActivity, and No only dismisses the
	 * dialog.
	 */
	private void showAuthDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
		builder.setTitle(_activity.getString(R.string.auth_ing))
			    .setMessage(_activity.getString(R.string.question_auth))
			    .setIcon(R.drawable.app_icon)
			    .setPositiveButton(_activity.getString(R.string.common_yes), new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int whichButton) {
			        	Intent authIntent = new Intent(_activity.getApplicationContext(), AuthAgreeActivity.class);
						_activity.startActivity(authIntent);
			        }
			    })
			    .setNegativeButton(_activity.getString(R.string.common_no), new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int whichButton) {
			        	dialog.dismiss();
			        }
			    })
                .show();
	}
	
	/**
	 * Holds every sub-view of custom_drawer_item so recycled rows skip the findViewById lookups.
	 */
	public class ViewHoder {
		private LinearLayout itemLayout;
		private LinearLayout titleLayout;
		private LinearLayout menuLayout;
		private LinearLayout settingLayout;
		private RelativeLayout headerLayout;
		
		private ExpandableListView expListView;
		
		private ImageView titleImg;
		private TextView titleName;
		private TextView itemName;
		
		private ImageView userImg;
		private TextView userName;
		private TextView userArea;
		
		private Button btn_left_home;
		private Button btn_left_my;
		private Button btn_left_register;
	}
	
	/**
	 * Fetches bytes from the URL passed as the first execute argument, sending the stored secure
	 * token as a JSON parameter.
	 */
	public class ASyncTaskMyProfileImage extends AsyncTask<String, Void, byte[]> {
		/** profile image **/
		private ImageView _imgView;

		public ASyncTaskMyProfileImage(ImageView imgView) {
			_imgView = imgView;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected byte[] doInBackground(String... params) {
			byte[] bs = null;

			try {
				JSONObject sendParam = new JSONObject();

				String secure_token = PrefUtil.getInstance(_activity.getApplicationContext()).getStringPref(Global.SECURE_TOKEN);
				sendParam.put("$secure_token", secure_token);
				bs = HttpUtil.connectionToByte(params[0], sendParam, _activity);
			} catch (IOException e) {
				e.printStackTrace();
			}

			return bs;
		}

		@Override
		protected void onPostExecute(byte[] result) {
			super.onPostExecute(result);

			// A null result is logged as an error.
			if (result == null) {
				LogUtil.e(Global.TAG, "Profile Image Byte null");
			}
		}
	}

}
