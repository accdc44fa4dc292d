/*
 * Describes one row of a drawer list. _itemType selects the row kind, and which constructor is
 * used decides which other fields are filled. Getters return fields as stored, except getTitle,
 * which turns a null title into an empty string, and getViewHolder, which falls back to a new
 * ViewHolder.
 */
package com.lorritia.smartnotice.bean;

import java.util.ArrayList;

/*
 * <!-- DrawerLayout 리스트 아이템 구분 enum --> 0:배경 1:헤더 2:1-depth 메뉴 3:2-depth 메뉴
 */
public class DrawerItem {
	private String _itemTitle;
	private int _imgResource;
	private int _itemType;
	private int _groupPosition;

	private ViewHolder _holder;
	private ArrayList<String> _groupList;
	private ArrayList<ArrayList<String>> _childList;

	public DrawerItem() {
	}

	/**
	 * The int argument is stored as the item type; the title, image and group fields stay at their
	 * defaults.
	 */
	public DrawerItem(int position) {
		_itemType = position;
	}

	/**
	 * Only this constructor sets the group and child lists; they are kept by reference, and
	 * getGroupList and getChildList return null otherwise.
	 */
	public DrawerItem(int position, ArrayList<String> groupList, ArrayList<ArrayList<String>> childList) {
		this._itemType = position;
		this._groupList = groupList;
		this._childList = childList;
	}

	public DrawerItem(String title, int position) {
		this._itemTitle = title;
		this._itemType = position;
	}

	public DrawerItem(String title, int resource, int position, int groupPosition) {
		this._itemTitle = title;
		this._imgResource = resource;
		this._itemType = position;
		this._groupPosition = groupPosition;
	}

	public String getTitle() {
		return _itemTitle == null ? "" : _itemTitle;
	}

	public int getResId() {
		return _imgResource;
	}

	public int getType() {
		return _itemType;
	}

	public int getGroupPosition() {
		return _groupPosition;
	}

	public ViewHolder getViewHolder() {
		// A holder created here is not stored, so each call returns a fresh instance until
		// setViewHolder is called.
		return _holder == null ? new ViewHolder() : _holder;
	}

	public ArrayList<String> getGroupList() {
		return _groupList;
	}

	public ArrayList<ArrayList<String>> getChildList() {
		return _childList;
	}

	public void setViewHolder(ViewHolder holder) {
		_holder = holder;
	}

}
