/*
 * Groups the text and image views of one list row; DrawerItem keeps one such holder per item
 * through setViewHolder.
 */
package com.lorritia.smartnotice.bean;

import android.widget.ImageView;
import android.widget.TextView;

import com.lorritia.smartnotice.view.LinkEllipseTextView;

public class ViewHolder {
	public TextView tvTitle;
	public TextView tvDate;
	/**
	 * Uses the app's own LinkEllipseTextView rather than a plain TextView.
	 */
	public LinkEllipseTextView tvContent;
	
	public ImageView imgType;
	public ImageView imgFileIcon;
	public ImageView imgContent;
}
