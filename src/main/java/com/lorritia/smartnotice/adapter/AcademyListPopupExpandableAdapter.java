/*
 * Lists class options grouped under headers and lets the user pick classes with a toggle,
 * reporting each pick and unpick to a CourseSelectListener. Each child row shows capacity and
 * receipt counts and takes one of three states: already held by the user (my_count above zero),
 * full (completed receipts reach capacity), or selectable. Check flags live in _childCheckStates,
 * keyed by group position with one boolean per child, so a recycled row can restore its toggle and
 * background color. A group's flag array is created when the first selectable child in that group
 * is bound, and checking a child keeps at most one stored flag true per group.
 */
package com.lorritia.smartnotice.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lorritia.smartnotice.R;
import com.lorritia.smartnotice.bean.PopupCourse;
import com.lorritia.smartnotice.interfaces.CourseSelectListener;
import com.lorritia.smartnotice.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("UseSparseArrays")
public class AcademyListPopupExpandableAdapter extends BaseExpandableListAdapter {
	private ArrayList<String> _groupList = null;
	private ArrayList<ArrayList<PopupCourse>> _childList = null;
	private LayoutInflater _inflater;
	private CourseSelectListener _listener;
	private Activity _activity;
	/**
	 * Maps a group position to an array of checked flags, sized to that group's child count when
	 * it is created.
	 */
	private HashMap<Integer, boolean[]> _childCheckStates;
	
	public AcademyListPopupExpandableAdapter(Activity activity, ArrayList<String> groupList, ArrayList<ArrayList<PopupCourse>> childList, CourseSelectListener listener) {
		_activity = activity;
		_groupList = groupList;
		_childList = childList;
		_listener = listener;
		_childCheckStates = new HashMap<Integer, boolean[]>();
		
		_inflater = LayoutInflater.from(_activity);
	}
	
	//그룹을 선택했을 때 자식 목록들을 보여주기 위한 함수
	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		// Final copies of the positions so the toggle listener can use them.
		final int groupPos = groupPosition;
		final int childPos = childPosition;
		View v = convertView;
		ViewHolderChild holderChild;
		
		if (v == null) {
			v = _inflater.inflate(R.layout.register_popup_course_expandable_list_item, null);
			holderChild = new ViewHolderChild();
			
			holderChild.ll_expandable_item = (LinearLayout)v.findViewById(R.id.ll_expandable_item);
			holderChild.tv_class_name = (TextView)v.findViewById(R.id.tv_class_name);
			holderChild.tv_amount = (TextView)v.findViewById(R.id.tv_amount);
			holderChild.tv_capacity = (TextView)v.findViewById(R.id.tv_capacity);
			holderChild.tv_recpt_complete = (TextView)v.findViewById(R.id.tv_recpt_complete);
			holderChild.tv_recpt_stanby = (TextView)v.findViewById(R.id.tv_recpt_stanby);
			holderChild.chk_course_select = (ToggleButton)v.findViewById(R.id.chk_course_select);
			holderChild.img_course_status = (ImageView)v.findViewById(R.id.img_course_status);
			
			v.setTag(holderChild);
		}else{
			holderChild = (ViewHolderChild) v.getTag();
		}
		
		final PopupCourse course = (PopupCourse)getChild(groupPosition, childPosition);
		String capa = course.capa;
		String recpt_complt = course.recpt_complt;
		
		holderChild.tv_class_name.setText(course.class_nm);
		holderChild.tv_amount.setVisibility(View.INVISIBLE);
		holderChild.tv_capacity.setText("정원 : "+capa+"명");
		holderChild.tv_recpt_complete.setText("접수완료 : "+recpt_complt+"명");
		holderChild.tv_recpt_stanby.setText("접수대기 : "+course.recpt_stndby+"명");
		
		String my_count = course.my_count;
		
		// Counts are parsed with CommonUtil.getInt. For example, capa "20" with recpt_complt "20"
		// makes the class full.
		int count = CommonUtil.getInt(my_count);
		
		int capa_count = CommonUtil.getInt(capa);
		int recpt_complt_count = CommonUtil.getInt(recpt_complt);
		
		// The old listener is detached before any setChecked call. Otherwise rebinding a recycled
		// row would fire the listener of the course that row showed before, calling selectCourse
		// or removeCourse for the wrong course.
		holderChild.chk_course_select.setOnCheckedChangeListener(null);
		// Defaults: toggle hidden and background unselected. The branches below turn on only what
		// their state needs.
		holderChild.chk_course_select.setVisibility(View.GONE);
		holderChild.ll_expandable_item.setBackgroundColor(_activity.getResources().getColor(R.color.register_course_unselect_color));
		
		// The user's own count wins over capacity: with my_count 1 the row shows the ico_deadline2
		// icon even if seats remain.
		if(count > 0){
			holderChild.chk_course_select.setVisibility(View.GONE);
			holderChild.img_course_status.setVisibility(View.VISIBLE);
			Drawable drawable = _activity.getResources().getDrawable(R.drawable.ico_deadline2);
			holderChild.img_course_status.setImageDrawable(drawable);
		}else{
			// A class is full when completed receipts reach or pass capacity. Capacity 20 with 20
			// completed is full; with 19 completed it stays selectable.
			if(capa_count <= recpt_complt_count){
				holderChild.chk_course_select.setVisibility(View.GONE);
				holderChild.img_course_status.setVisibility(View.VISIBLE);
				Drawable drawable = _activity.getResources().getDrawable(R.drawable.ico_deadline);
				holderChild.img_course_status.setImageDrawable(drawable);
			}else{
				holderChild.chk_course_select.setVisibility(View.VISIBLE);
				holderChild.img_course_status.setVisibility(View.GONE);
				
				// Restores this child's stored flag. The group's array exists once any selectable
				// child in the group has been bound.
				if(_childCheckStates.containsKey(groupPosition)){
					boolean[] getChecked = _childCheckStates.get(groupPosition);
					boolean isChecked = getChecked[childPosition];

					holderChild.chk_course_select.setChecked(isChecked);
					
					if(holderChild.img_course_status.getVisibility() == View.GONE){
						// A checked row gets the select color and an unchecked row the unselect
						// color.
						if(isChecked)holderChild.ll_expandable_item.setBackgroundColor(_activity.getResources().getColor(R.color.register_course_select_color));
						else holderChild.ll_expandable_item.setBackgroundColor(_activity.getResources().getColor(R.color.register_course_unselect_color));
					}
				}else{
					// First bind in this group: create all-false flags for every child so later
					// lookups by child position stay in range.
					boolean[] getChecked = new boolean[getChildrenCount(groupPosition)];
					_childCheckStates.put(groupPosition, getChecked);   
					
					holderChild.chk_course_select.setChecked(false);
					holderChild.ll_expandable_item.setBackgroundColor(_activity.getResources().getColor(R.color.register_course_unselect_color));
				}
				
				holderChild.chk_course_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) { 
						// Checking reports the course, then replaces the group's flags with a
						// fresh array where only this child is true. For example, checking child 2
						// after child 0 stores false, false, true.
						if(isChecked){
							_listener.selectCourse(course);
							
							// The group's array is always present here because it is created
							// before this listener is attached.
							int chkSize = _childCheckStates.get(groupPos).length;
							
							boolean[] getChecked = new boolean[chkSize]; 			//자식수만큼 배열 생성
							for(int i=0; i < chkSize; i++){
								getChecked[i] = false; 								//초기 상태로 설정
							}
							
							getChecked[childPos] = isChecked;							//색상 유지를 위해 상태값 저장 
							_childCheckStates.put(groupPos, getChecked);					//변경된 상태값 저장
						}else{
							// Unchecking reports the removal and clears only this child's flag, in
							// place.
							_listener.removeCourse(course);
							
							boolean[] getChecked = _childCheckStates.get(groupPos);
							getChecked[childPos]= isChecked;   //체킹 상태값 저장
							_childCheckStates.put(groupPos, getChecked); //상태값 변경 저장
						}
					}
				});
			}
		}
		
		return v;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows are not selectable as list items; the user interacts through the toggle.
		return false;
	}

	//자식의 총 개수를 리턴
	@Override
	public int getChildrenCount(int groupPosition) {
		return _childList.get(groupPosition).size();
	}
	
	//그룹의 총 개수를 리턴
	@Override
	public int getGroupCount() {
		return _groupList.size();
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
		ViewHolder holder; 
		
		if (v == null) {
			v = _inflater.inflate(R.layout.register_popup_course_expandable_list_title, null);
			holder = new ViewHolder();
			holder.tv = (TextView)v.findViewById(R.id.titleTv);
			holder.imgStatus = (ImageView)v.findViewById(R.id.img_open_close_status);
			
			v.setTag(holder);
		}else{
			holder = (ViewHolder) v.getTag();
		}

		
		if (isExpanded) {
			holder.imgStatus.setImageResource(R.drawable.ico_close);
		} else {
			holder.imgStatus.setImageResource(R.drawable.ico_open);
		}
		
		holder.tv.setText(getGroup(groupPosition).toString());
		
		return v;
	}

	@Override
	public boolean hasStableIds() {
		// Reports ids as unstable, so the list does not treat the position ids as fixed
		// identities.
		return false;
	}
	
	class ViewHolder{
		private ImageView imgStatus;
		private TextView tv;
	}
	
	/**
	 * Holder for a child row. tv_amount is always hidden in getChildView.
	 */
	class ViewHolderChild{
		private TextView tv_class_name;
		private TextView tv_amount;
		private TextView tv_capacity;
		private TextView tv_recpt_complete;
		private TextView tv_recpt_stanby;
		private ToggleButton chk_course_select;
		private ImageView img_course_status;
		private LinearLayout ll_expandable_item;
	}

}
