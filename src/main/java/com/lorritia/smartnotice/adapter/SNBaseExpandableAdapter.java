/*
 * Feeds the drawer's ExpandableListView from two caller-owned lists. Group i shows _groupList[i],
 * and its children are the entries of _childList[i], so both lists must have the same length and
 * order. Group and child rows are inflated from their own layouts only when no convertView is
 * passed in, and only their title text is rebound. The lists are held by reference, so callers
 * must call notifyDataSetChanged after changing them.
 */
package com.lorritia.smartnotice.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.lorritia.smartnotice.R;

import java.util.ArrayList;

/**
 * 좌측 메뉴(Drawer) Expand List View 어댑터
 * 그룹은 메뉴 제목, 자식은 각 메뉴의 탭 제목을 보여준다.
 */
public class SNBaseExpandableAdapter extends BaseExpandableListAdapter {
    private Activity _activity;

    // 그룹 항목 리스트
    private ArrayList<String> _groupList = null;

    // 그룹별 자식 항목 리스트
    private ArrayList<ArrayList<String>> _childList = null;

    public SNBaseExpandableAdapter(Activity activity, ArrayList<String> groupList,
                                   ArrayList<ArrayList<String>> childList) {
        _activity = activity;
        _groupList = groupList;
        _childList = childList;
    }

    @Override
    public int getGroupCount() {
        return _groupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Relies on _childList holding one inner list per group; if it is shorter than _groupList,
        // asking for that group's child count throws IndexOutOfBoundsException.
        return _childList.get(groupPosition).size();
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
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups (child 0 of every group has id 0), so they are unique
        // only within one group.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, so they stay the same only while the lists are not reordered or
        // changed.
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled row already has the group layout, so only its text is set below.
        if (convertView == null) {
            convertView = LayoutInflater.from(_activity).inflate(R.layout.drawer_group_item, parent, false);
        }

        TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_drawer_group);
        // The label is the stored String itself; any new group type must give a readable toString.
        tvTitle.setText(getGroup(groupPosition).toString());

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        if (convertView == null) {
            // Child rows use their own layout, and the list passes back only child rows as
            // convertView here.
            convertView = LayoutInflater.from(_activity).inflate(R.layout.drawer_child_item, parent, false);
        }

        TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_drawer_child);
        tvTitle.setText(getChild(groupPosition, childPosition).toString());

        return convertView;
    }

    /**
     * 자식 항목 클릭(onChildClick)을 받기 위해 true
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
