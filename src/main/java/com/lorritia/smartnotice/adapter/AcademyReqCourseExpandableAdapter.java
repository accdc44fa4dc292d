/*
 * Shows chosen classes in a read-only expandable list under string headers. Each child row shows
 * only the class name, and each group row only its header text. Group and child lists run in
 * parallel by index and are held by reference.
 */
package com.lorritia.smartnotice.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.lorritia.smartnotice.R;
import com.lorritia.smartnotice.bean.PopupCourse;

import java.util.ArrayList;

public class AcademyReqCourseExpandableAdapter extends BaseExpandableListAdapter {
	private ArrayList<String> _groupList = null;
	private ArrayList<ArrayList<PopupCourse>> _childList = null;
	private LayoutInflater _inflater;
	private Activity _activity;
	
	public AcademyReqCourseExpandableAdapter(Activity activity, ArrayList<String> groupList, ArrayList<ArrayList<PopupCourse>> childList) {
		_activity = activity;
		_groupList = groupList;
		_childList = childList;
		
		_inflater = LayoutInflater.from(this._activity);
	}
	
	//그룹을 선택했을 때 자식 목록들을 보여주기 위한 함수
	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		View v = convertView;
		ViewHolderChild holderChild;
		
		// A recycled row already has its holder as a tag; only a newly inflated row looks up its
		// views.
		if (v == null) {
			v = _inflater.inflate(R.layout.register_selelct_course_exp_list_item, null);
			holderChild = new ViewHolderChild();
			
			holderChild.tv_class_name = (TextView)v.findViewById(R.id.tv_course_name);
			holderChild.tv_amount = (TextView)v.findViewById(R.id.tv_amount);
			
			v.setTag(holderChild);
		}else{
			holderChild = (ViewHolderChild) v.getTag();
		}
		
		PopupCourse course = (PopupCourse)getChild(groupPosition, childPosition);
		holderChild.tv_class_name.setText(course.class_nm);
		// INVISIBLE hides the amount but keeps its layout space, unlike GONE.
		holderChild.tv_amount.setVisibility(View.INVISIBLE);
		
		return v;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children are selectable, so child clicks reach whatever click listener the list has.
		return true;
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
		// Ids are plain positions, and hasStableIds reports true.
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
			v = _inflater.inflate(R.layout.register_select_course_exp_list_title, null);
			holder = new ViewHolder();
			holder.tv = (TextView)v.findViewById(R.id.titleTv);
			
			v.setTag(holder);
		}else{
			holder = (ViewHolder) v.getTag();
		}

		// The header is the group string itself; this title layout has no expand indicator.
		holder.tv.setText(getGroup(groupPosition).toString());
		
		return v;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}
	
	class ViewHolder{
		private TextView tv;
	}
	
	class ViewHolderChild{
		private TextView tv_class_name;
		private TextView tv_amount;
	}

}
