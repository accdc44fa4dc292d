/*
 * Callback receiving a CustomScrollView together with its new and previous scroll coordinates.
 */
package com.lorritia.smartnotice.interfaces;

import com.lorritia.smartnotice.view.CustomScrollView;

public interface IFScrollViewListener {
    void onScrollChanged(CustomScrollView customScrollView, int x, int y, int old_x, int old_y);
}
