/*
 * Stand-in for sugaredlistanimations' GPlusListAdapter (not served by any registry): a list
 * adapter whose rows slide up into place the first time they are shown, faster when the list
 * scrolls fast. Subclasses draw the row in getRowView.
 */
package com.cuubonandroid.sugaredlistanimations;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class GPlusListAdapter extends BaseAdapter {

    protected final Context context;
    protected final SpeedScrollListener scrollListener;
    protected final List items;
    private int lastAnimatedPosition = -1;

    public GPlusListAdapter(Context context, SpeedScrollListener scrollListener, List items) {
        this.context = context;
        this.scrollListener = scrollListener;
        this.items = items;
    }

    protected abstract View getRowView(int position, View convertView, ViewGroup parent);

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View row = getRowView(position, convertView, parent);
        if (row != null && position > lastAnimatedPosition) {
            lastAnimatedPosition = position;
            double speed = scrollListener == null ? 0 : scrollListener.getSpeed();
            TranslateAnimation slide = new TranslateAnimation(0, 0, row.getResources().getDisplayMetrics().heightPixels / 4f, 0);
            slide.setDuration(speed > 10 ? 200 : 400);
            row.startAnimation(slide);
        }
        return row;
    }
}
