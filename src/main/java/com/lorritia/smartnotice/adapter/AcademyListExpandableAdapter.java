/*
 * Shows courses grouped under string headers in an expandable list. Each child row shows the
 * course title and its deadline, and the deadline is highlighted when three days or fewer remain.
 * Tapping a row opens RegisterCourseInfoActivity with that course's academy code and application
 * sequence. The two lists run in parallel: group index g names the header whose children are the
 * list at index g of the child list. Both lists are kept by reference, so changes made to them by
 * the caller show up here.
 */
package com.lorritia.smartnotice.adapter;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorritia.smartnotice.R;
import com.lorritia.smartnotice.bean.Course;
import com.lorritia.smartnotice.payment.RegisterCourseInfoActivity;

import java.util.ArrayList;

public class AcademyListExpandableAdapter extends BaseExpandableListAdapter {
	
	private ArrayList<String> _groupList = null;
	private ArrayList<ArrayList<Course>> _childList = null;
	private LayoutInflater _inflater;
	/**
	 * Holder for the row being bound right now. getChildView and getGroupView each set it before
	 * using it, so no state carries over between calls.
	 */
	private ViewHolder _holder;
	private Activity _activity;
	
	
	public AcademyListExpandableAdapter(Activity activity, ArrayList<String> groupList, ArrayList<ArrayList<Course>> childList) {
		_activity = activity;
		_groupList = groupList;
		_childList = childList;
		_inflater = LayoutInflater.from(activity);
	}
	
	//그룹을 선택했을 때 자식 목록들을 보여주기 위한 함수
	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		View v = convertView;
		// A recycled row already has its holder as a tag, so only a newly inflated row looks up
		// its text views.
		if (v == null) {
			v = _inflater.inflate(R.layout.register_course_expandable_list_item, null);
			_holder = new ViewHolder();
			_holder.tv = (TextView) v.findViewById(R.id.tv_course_name);
			_holder.tv2 = (TextView) v.findViewById(R.id.tv_deadline_date);
			v.setTag(_holder);
		} else {
			_holder = (ViewHolder) v.getTag();
		}

		Course course = (Course)getChild(groupPosition, childPosition);
		
		_holder.tv.setText(course.aply_title);
		_holder.tv2.setText("마감일 : "+course.cls_dt);
		// A course with cls_dday of 3 or less gets the bold unpaid color; with 2 days left, for
		// example, it is highlighted. With 4 or more it gets the normal date color. Both branches
		// set color and typeface because a recycled row may arrive in the other state.
		if(course.cls_dday <= 3){
			_holder.tv2.setTextColor(_activity.getResources().getColor(R.color.my_course_all_unpaid_color));
			_holder.tv2.setTypeface(null, Typeface.BOLD);
		}else{
			_holder.tv2.setTextColor(_activity.getResources().getColor(R.color.register_course_common_date_color));
			_holder.tv2.setTypeface(null, Typeface.NORMAL);
		}

		// Copied into final locals so the click listener keeps this course's values at bind time.
		final String online_aply_seq = course.online_aply_seq;
		final String acad_cd = course.acad_cd;
		
		// The listener is replaced on every bind, so a recycled row always opens the course it now
		// shows.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			//해당 강좌 수강 신청 화면으로 이동
				Intent intent = new Intent(_activity, RegisterCourseInfoActivity.class);
				intent.putExtra("acad_cd", acad_cd);
				intent.putExtra("online_aply_seq", online_aply_seq);
				_activity.startActivity(intent);
			}
		});

		return v;
	}
	
	//자식의 총 개수를 리턴
	@Override
	public int getChildrenCount(int groupPosition) {
		// The child list needs an entry for every group index, or this lookup throws.
		return _childList.get(groupPosition).size();
	}
	
	//그룹의 총 개수를 리턴
	@Override
	public int getGroupCount() {
		return _groupList.size();
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		super.registerDataSetObserver(observer);
	}
	
	//자식 항목을 선택할 수 있도록 true 리턴
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	//사용자가 그룹을 클릭하면 그 그룹의 텍스트를 리턴도록
	@Override
	public Object getGroup(int groupPosition) {
		return _groupList.get(groupPosition);
	}

	//그룹의 자식 항목을 리턴
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return _childList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, and hasStableIds reports true, so the list treats a position as
		// the same item across refreshes.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	//그룹을 선택했을 때 실제 보여질 부분
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		
		View v = convertView;
		if (v == null) {
			v = _inflater.inflate(R.layout.register_course_expandable_list_title, null);
			_holder = new ViewHolder();
			_holder.tv = (TextView) v.findViewById(R.id.titleTv);
			_holder.imgStatus = (ImageView) v.findViewById(R.id.img_open_close_status);
			v.setTag(_holder);
		} else {
			_holder = (ViewHolder) v.getTag();
		}

		_holder.tv.setText(getGroup(groupPosition).toString());
		// An expanded group shows the close icon and a collapsed group shows the open icon.
		if (isExpanded) {
			_holder.imgStatus.setImageResource(R.drawable.ico_close);
		} else {
			_holder.imgStatus.setImageResource(R.drawable.ico_open);
		}
		return v;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	/**
	 * Group rows fill tv and imgStatus, while child rows fill tv and tv2.
	 */
	class ViewHolder {
		private TextView tv;
		private TextView tv2;
		private ImageView imgStatus;
	}

}
