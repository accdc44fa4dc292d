/*
 * Extends ScrollView only to pass each onScrollChanged call, with the view and its new and old
 * offsets, to one listener. Setting the listener again replaces it, and null stops the calls.
 */
package com.lorritia.smartnotice.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.lorritia.smartnotice.interfaces.IFScrollViewListener;

/**
 * ScrollView that reports every scroll change to its IFScrollViewListener.
 */
public class CustomScrollView extends ScrollView {
	private IFScrollViewListener _scrollViewListener = null;

	public CustomScrollView(Context context) {
		super(context);
	}

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setScrollViewListener(IFScrollViewListener scrollViewListener) {
		_scrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		// The base class handles the scroll first, and only then is the listener told.
		super.onScrollChanged(x, y, oldx, oldy);
		if (_scrollViewListener != null) {
			_scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
		}
	}
}
