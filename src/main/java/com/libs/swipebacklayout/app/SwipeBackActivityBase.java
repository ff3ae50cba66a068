package com.libs.swipebacklayout.app;

import com.libs.swipebacklayout.SwipeBackLayout;

/**
 * Contract for activities that host a SwipeBackLayout, which can be toggled or scrolled to finish
 * the activity.
 */
public interface SwipeBackActivityBase {
    /**
     * @return the SwipeBackLayout associated with this activity.
     */
    public abstract SwipeBackLayout getSwipeBackLayout();
    public abstract void setSwipeBackEnable(boolean setEnable);
    public abstract void scrollToFinishActivity();
}
