/*
 * Stand-in for sugaredlistanimations' SpeedScrollListener (not served by any registry):
 * measures how fast a list scrolls, in rows per second.
 */
package com.cuubonandroid.sugaredlistanimations;

import android.widget.AbsListView;

public class SpeedScrollListener implements AbsListView.OnScrollListener {

    private int previousFirstVisibleItem;
    private long previousEventTime;
    private double speed;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (previousFirstVisibleItem != firstVisibleItem) {
            long now = System.currentTimeMillis();
            long elapsed = Math.max(1, now - previousEventTime);
            speed = 1000.0 / elapsed;
            previousFirstVisibleItem = firstVisibleItem;
            previousEventTime = now;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    public double getSpeed() {
        return speed;
    }
}
