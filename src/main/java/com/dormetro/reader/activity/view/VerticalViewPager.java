/*
 * Drives the ViewPager's horizontal paging with vertical gestures. Every incoming event has its
 * axes swapped and scaled before the pager sees it. The page transformer cancels the horizontal
 * slide and adds a vertical one. canScroll maps the pager's question about a horizontal drag back
 * to vertical coordinates and walks the view tree under the finger.
 */
package com.dormetro.reader.activity.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dormetro.reader.activity.read.ReaderWebView;

/**
 * A ViewPager whose pages follow each other top to bottom: touches reach the pager with x and y
 * swapped, and each page is drawn shifted from the horizontal place to the vertical one. A drag
 * first scrolls a page's web view to its end before it turns the page.
 */
public class VerticalViewPager extends ViewPager {

    public VerticalViewPager(Context context) {
        this(context, null);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setPageTransformer(true, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Cancels the page's horizontal offset and moves it by the same fraction of its
                // height, so position -1 puts a page one height above.
                page.setTranslationX(-position * page.getWidth());
                page.setTranslationY(position * page.getHeight());
            }
        });
    }

    /** Swaps the event's axes, scaled so that a full-height drag is a full-width one. */
    private MotionEvent swapXY(MotionEvent ev) {
        float w = getWidth();
        float h = getHeight();
        // Before layout there is no size to scale by, so the axes are only swapped.
        if (w == 0 || h == 0) {
            ev.setLocation(ev.getY(), ev.getX());
        } else {
            // Scaling keeps fractions: on a 1000 by 2000 px pager, a touch at y 1000 (half the
            // height) becomes x 500 (half the width).
            ev.setLocation(ev.getY() / h * w, ev.getX() / w * h);
        }
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // Applying the swap again restores the event exactly for the children, which receive it
        // next if the pager does not intercept.
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(swapXY(ev));
    }

    /** The pager hands in swapped axes: dx is the vertical drag, x the vertical place. */
    @Override
    protected boolean canScroll(View v, boolean checkV, int dy, int y, int x) {
        float w = getWidth();
        float h = getHeight();
        if (w != 0 && h != 0) {
            // Undoes swapXY's scaling so that x and y are in this pager's own pixels before the
            // tree walk.
            y = (int) (y / w * h);
            x = (int) (x / h * w);
        }
        return canScrollVertically(v, checkV, dy, x, y);
    }

    private boolean canScrollVertically(View v, boolean checkV, int dy, int x, int y) {
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            int sx = x + v.getScrollX();
            int sy = y + v.getScrollY();
            // The topmost child under the point is checked first, with the point moved into that
            // child's coordinates.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (sx >= child.getLeft() && sx < child.getRight() && sy >= child.getTop()
                        && sy < child.getBottom() && canScrollVertically(child, true, dy,
                        sx - child.getLeft(), sy - child.getTop())) {
                    return true;
                }
            }
        }
        if (!checkV) {
            return false;
        }
        // A pager drag of dy means content moving the opposite way, hence -dy; a ReaderWebView
        // answers through its own canScrollVertical.
        return v instanceof ReaderWebView ? ((ReaderWebView) v).canScrollVertical(-dy)
                : v.canScrollVertically(-dy);
    }
}
