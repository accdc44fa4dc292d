/*
 * Backs an expandable list in which each group is a title string and each child is a ClassInfo
 * course. Group i of _groupList lines up with the child list at _childList.get(i), so both lists
 * must have the same length and the same order. The adapter keeps the caller's lists by reference
 * and does not copy them. Group rows show the title and an open or close icon that follows the
 * expanded state. Child rows show the class name and its formatted fee, and both row kinds reuse
 * views through tag-held holders.
 */
package com.lorritia.smartnotice.adapter;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorritia.smartnotice.R;
import com.lorritia.smartnotice.bean.ClassInfo;
import com.lorritia.smartnotice.util.CommonUtil;

import java.util.ArrayList;

/**
 * Expand List View 어댑터
 */
public class CourseInfoListExpandableAdapter extends BaseExpandableListAdapter {
    private Activity _activity;

    // 그룹 항목 리스트
    private ArrayList<String> _groupList = null;

    // 그룹별 강좌 항목 리스트
    private ArrayList<ArrayList<ClassInfo>> _childList = null;

    public CourseInfoListExpandableAdapter(Activity activity, ArrayList<String> groupList,
                                           ArrayList<ArrayList<ClassInfo>> childList) {
        _activity = activity;
        _groupList = groupList;
        _childList = childList;
    }

    @Override
    public int getGroupCount() {
        return this._groupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // This needs one child list per group; if _childList is shorter than _groupList, get()
        // throws IndexOutOfBoundsException.
        return this._childList.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return _groupList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return _childList.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, so a group id is its index and a child id is its index inside
        // its own group.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View v = null;

        // A new row is inflated only when there is no recycled view, and the holder is stored as
        // its tag.
        if (convertView == null) {
            final ViewHolder holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(_activity);
            v = inflater.inflate(R.layout.register_course_info_expandable_list_title, null);

            holder.tvTitle = (TextView)v.findViewById(R.id.titleTv);
            holder.imgStatus = (ImageView)v.findViewById(R.id.img_open_close_status);
            v.setTag(holder);
        }
        else {
            v = convertView;
        }

        // The holder is read back from the tag on both paths, so a fresh row and a recycled row
        // are filled in the same way.
        final ViewHolder mHolder = (ViewHolder) v.getTag();
        mHolder.tvTitle.setText(getGroup(groupPosition).toString());
        // Expanded groups get the close icon and collapsed groups get the open icon, so the icon
        // changes each time the list redraws the group after a toggle.
        if(isExpanded == true){
            mHolder.imgStatus.setImageResource(R.drawable.ico_close);
        } else{
            mHolder.imgStatus.setImageResource(R.drawable.ico_open);
        }
        return v;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        final int groupPos = groupPosition;
        final int childPos = childPosition;
        ChildViewHolder holder = null;

        if (convertView == null) {
            holder = new ChildViewHolder();
            LayoutInflater inflater = LayoutInflater.from(_activity);
            convertView = inflater.inflate(R.layout.register_course_info_expandable_list_item, null);

            holder.tvName = (TextView)convertView.findViewById(R.id.tv_class_name);
            holder.tvAmount = (TextView)convertView.findViewById(R.id.tv_amount);
            convertView.setTag(holder);
        }
        else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        ClassInfo classInfo = (ClassInfo) getChild(groupPos, childPos);

        holder.tvName.setText(classInfo.class_nm);
        // The fee passes through CommonUtil.formatDecimal and is then wrapped in a fixed label and
        // a currency suffix.
        holder.tvAmount.setText("수강료 : " + CommonUtil.formatDecimal(classInfo.tlsn_amt) + "원");

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * This only delegates to the base class and adds no behaviour.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
    }

    class ViewHolder {
        private TextView tvTitle;
        private ImageView imgStatus;
    }

    class ChildViewHolder {
        private TextView tvName;
        private TextView tvAmount;
    }
}
