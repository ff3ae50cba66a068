/*
 * Callbacks for a scroll view's position changes and for the end of a scroll.
 */
package com.libs.quickreturn.views;

import android.widget.ScrollView;

/**
 * Told of each scroll of a NotifyingScrollView, and when a finger lifts after scrolling.
 */
public interface OnScrollChangedListener {
    void onScrollChanged(ScrollView who, int x, int y, int oldX, int oldY);

    void onScrollStopped();
}
