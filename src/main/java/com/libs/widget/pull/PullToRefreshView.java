/*
 * Implements pull-to-refresh and pull-to-load on a vertical LinearLayout by moving every child
 * through the header's top margin. The header is inserted first in the constructor and the footer
 * appended after inflation, so the children run header, scrolling target, footer.
 * onInterceptTouchEvent takes over a drag once startPull sees it pass the target's scroll limit.
 * onTouchEvent then turns finger travel into margin and decides on release whether to start a
 * refresh. While one runs no new pull starts, and callers end it with onHeaderRefreshComplete or
 * onFooterRefreshComplete.
 */
package com.libs.widget.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormetro.reader.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Vertical layout around one scrolling view (a list or grid in the layout file). Pulling the view
 * down past its top uncovers a header and, released far enough, refreshes; pulling it up past its
 * end uncovers a footer and asks for more.
 */
public class PullToRefreshView extends LinearLayout {

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }

    public interface OnFooterRefreshListener {
        void onFooterRefresh(PullToRefreshView view);
    }

    private static final int PULL_NONE = 0;
    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = 2;
    /**
     * Finger travel is divided by this: a 40 px drag moves the margin 20 px.
     */
    private static final float PULL_RESISTANCE = 2f;

    private OnHeaderRefreshListener mHeaderListener;
    private OnFooterRefreshListener mFooterListener;
    private LinearLayout mHeader;
    private TextView mHeaderHint;
    private TextView mHeaderTime;
    private ProgressBar mHeaderProgress;
    private LinearLayout mFooter;
    private TextView mFooterHint;
    private ProgressBar mFooterProgress;
    private int mHeaderHeight;
    private int mFooterHeight;
    private int mTouchSlop;
    /**
     * Set while a refresh runs; both flags block new pulls in startPull until the matching
     * complete call clears them.
     */
    private boolean mHeaderRefreshing;
    private boolean mFooterRefreshing;
    /**
     * Direction of the current gesture; reset on every ACTION_DOWN and on release.
     */
    private int mPull = PULL_NONE;
    /**
     * Raw Y at ACTION_DOWN, measured against the touch slop.
     */
    private float mDownY;
    /**
     * Raw Y of the last handled move; each move adds only the travel since then.
     */
    private float mLastY;

    public PullToRefreshView(Context context) {
        super(context);
        init(context);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        // Pixels from dp: at density 2 the header is 120 px and the footer 100 px.
        mHeaderHeight = (int) (60 * density);
        mFooterHeight = (int) (50 * density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeader = newBar(context);
        // These indexes follow the layout built by newBar: progress at 0, then a text column
        // holding the hint and then the time.
        mHeaderProgress = (ProgressBar) mHeader.getChildAt(0);
        mHeaderHint = (TextView) ((LinearLayout) mHeader.getChildAt(1)).getChildAt(0);
        mHeaderTime = (TextView) ((LinearLayout) mHeader.getChildAt(1)).getChildAt(1);
        mHeaderHint.setText(R.string.widget_pull_to_refresh);
        // The header sits above the top edge until it is pulled down.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
        lp.topMargin = -mHeaderHeight;
        // Added in the constructor, before inflated children are attached, so index 0 keeps the
        // header first and getTarget finds the scroll view at index 1.
        addView(mHeader, 0, lp);
    }

    /** A bar with a progress wheel and, beside it, a hint line and a smaller time line. */
    private static LinearLayout newBar(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER);
        ProgressBar progress = new ProgressBar(context);
        progress.setVisibility(GONE);
        bar.addView(progress, new LayoutParams((int) (24 * density), (int) (24 * density)));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setGravity(Gravity.CENTER);
        texts.setPadding((int) (10 * density), 0, 0, 0);
        // The first text is the hint; the second, smaller one stays hidden until a time is set.
        for (int i = 0; i < 2; i++) {
            TextView tv = new TextView(context);
            tv.setTextColor(0xFF888888);
            tv.setTextSize(i == 0 ? 14 : 12);
            tv.setVisibility(i == 0 ? VISIBLE : GONE);
            texts.addView(tv);
        }
        bar.addView(texts);
        return bar;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs only for inflated layouts; a view built in code keeps mFooter null, and startPull
        // then never starts an upward pull.
        mFooter = newBar(getContext());
        mFooterProgress = (ProgressBar) mFooter.getChildAt(0);
        mFooterHint = (TextView) ((LinearLayout) mFooter.getChildAt(1)).getChildAt(0);
        mFooterHint.setText(R.string.widget_pull_to_load);
        // Appended last, after the target, so it comes into view when the margin moves everything
        // upward.
        addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterHeight));
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        mHeaderListener = listener;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
        mFooterListener = listener;
    }

    public void setLastUpdated(long time) {
        // Month-day hour:minute in the default locale; the time line is shown from now on.
        String text = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
        mHeaderTime.setText(getContext().getString(R.string.widget_last_update, text));
        mHeaderTime.setVisibility(VISIBLE);
    }

    public void onHeaderRefreshComplete() {
        mHeaderRefreshing = false;
        mHeaderProgress.setVisibility(GONE);
        mHeaderHint.setText(R.string.widget_pull_to_refresh);
        setHeaderMargin(-mHeaderHeight);
    }

    public void onFooterRefreshComplete() {
        mFooterRefreshing = false;
        if (mFooter != null) {
            mFooterProgress.setVisibility(GONE);
            mFooterHint.setText(R.string.widget_pull_to_load);
        }
        // The footer is hidden by the same resting margin, since it only shows while the margin is
        // below that value.
        setHeaderMargin(-mHeaderHeight);
    }

    private int getHeaderMargin() {
        return ((LayoutParams) mHeader.getLayoutParams()).topMargin;
    }

    /** Every child moves with the header's top margin: 0 shows the header, below -header the footer. */
    private void setHeaderMargin(int margin) {
        LayoutParams lp = (LayoutParams) mHeader.getLayoutParams();
        lp.topMargin = margin;
        mHeader.setLayoutParams(lp);
    }

    /** The scrolling view: the first child after the header. */
    private View getTarget() {
        // Null when only the header is present, which makes startPull refuse every drag.
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    /** Starts a pull when the drag goes past the slop at an end the target cannot scroll beyond. */
    private boolean startPull(float rawY) {
        View target = getTarget();
        float dy = rawY - mDownY;
        // No pull while either refresh runs, or before the drag passes the slop, so taps and small
        // moves reach the target.
        if (target == null || mHeaderRefreshing || mFooterRefreshing || Math.abs(dy) < mTouchSlop) {
            return false;
        }
        // canScrollVertically(-1) false means the target already shows its top;
        // canScrollVertically(1) false means it shows its end.
        if (dy > 0 && !target.canScrollVertically(-1)) {
            mPull = PULL_DOWN;
        } else if (dy < 0 && mFooter != null && !target.canScrollVertically(1)) {
            mPull = PULL_UP;
        } else {
            return false;
        }
        // Starting from the current point keeps the slop distance already moved out of the margin,
        // so the bar does not jump.
        mLastY = rawY;
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Nothing is intercepted on down, so the target keeps the gesture until a pull is
                // detected.
                mDownY = mLastY = ev.getRawY();
                mPull = PULL_NONE;
                return false;
            case MotionEvent.ACTION_MOVE:
                // Once this returns true, the rest of the gesture goes to onTouchEvent.
                return mPull != PULL_NONE || startPull(ev.getRawY());
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float y = ev.getRawY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = mLastY = y;
                mPull = PULL_NONE;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Reached when no child consumed the down, so the pull is detected here instead of
                // in onInterceptTouchEvent.
                if (mPull == PULL_NONE && !startPull(y)) {
                    return true;
                }
                // Example: at margin -120 a 60 px downward move gives -120 + 30 = -90.
                int margin = getHeaderMargin() + (int) ((y - mLastY) / PULL_RESISTANCE);
                mLastY = y;
                if (mPull == PULL_DOWN) {
                    // Clamped so the header never rises above its hidden position; the hint reads
                    // the unclamped margin and asks for release once the whole header shows
                    // (margin 0).
                    setHeaderMargin(Math.max(margin, -mHeaderHeight));
                    mHeaderHint.setText(margin >= 0 ? R.string.widget_release_to_refresh
                            : R.string.widget_pull_to_refresh);
                } else {
                    // Clamped so an upward pull never shows the header; the footer is fully in
                    // view at -header-footer, -220 px at density 2.
                    setHeaderMargin(Math.min(margin, -mHeaderHeight));
                    mFooterHint.setText(margin <= -mHeaderHeight - mFooterHeight
                            ? R.string.widget_release_to_load : R.string.widget_pull_to_load);
                }
                return true;
            default:
                // Any other action, such as up or cancel, ends the gesture.
                margin = getHeaderMargin();
                // A release past the threshold starts the matching refresh; a short pull snaps
                // back unless a refresh is already running and holding its bar open.
                if (mPull == PULL_DOWN && margin >= 0) {
                    headerRefreshing();
                } else if (mPull == PULL_UP && margin <= -mHeaderHeight - mFooterHeight) {
                    footerRefreshing();
                } else if (!mHeaderRefreshing && !mFooterRefreshing) {
                    setHeaderMargin(-mHeaderHeight);
                }
                mPull = PULL_NONE;
                return true;
        }
    }

    /**
     * Pins the header fully open at margin 0 before calling the listener, which must later call
     * onHeaderRefreshComplete to hide it and allow new pulls.
     */
    private void headerRefreshing() {
        mHeaderRefreshing = true;
        mHeaderProgress.setVisibility(VISIBLE);
        mHeaderHint.setText(R.string.widget_refreshing);
        setHeaderMargin(0);
        if (mHeaderListener != null) {
            mHeaderListener.onHeaderRefresh(this);
        }
    }

    /**
     * Holds the margin where the whole footer shows until onFooterRefreshComplete.
     */
    private void footerRefreshing() {
        mFooterRefreshing = true;
        mFooterProgress.setVisibility(VISIBLE);
        mFooterHint.setText(R.string.widget_loading);
        setHeaderMargin(-mHeaderHeight - mFooterHeight);
        if (mFooterListener != null) {
            mFooterListener.onFooterRefresh(this);
        }
    }
}
