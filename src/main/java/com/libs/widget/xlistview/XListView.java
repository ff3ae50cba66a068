/*
 * Adds a growable header row and a footer row to a ListView and drives them from touch and scroll
 * events. The header's visible height is that of its inner content, which onTouchEvent grows with
 * the pull and resets on release. Loading more starts when onScroll reaches the end or the footer
 * is tapped. mHeaderState and mFooterState go from normal to loading and back; the listener's
 * onRefresh or onLoadMore is called on entering loading, and the caller ends it with stopRefresh
 * or stopLoadMore. The list registers itself as its own scroll listener and forwards events to the
 * one a caller sets.
 */
package com.libs.widget.xlistview;

import android.content.Context;
import android.text.Spannable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormetro.reader.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * ListView with a pull-down refresh header and a load-more footer. Scrolling to the end, or a tap
 * on the footer, loads more while loading is enabled; otherwise the footer can show a closing
 * message with its own click action.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /** Set while loaded data is handed to a list, so that the scrolling it causes loads no more. */
    public static boolean sDirectLoading;

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * The header goes NORMAL, then READY once pulled past full height, then LOADING; the footer
     * uses only NORMAL and LOADING.
     */
    private static final int STATE_NORMAL = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_LOADING = 2;
    /**
     * Finger travel is divided by this: 90 px of drag grows the header by 50 px.
     */
    private static final float PULL_RESISTANCE = 1.8f;

    private IXListViewListener mListener;
    private OnScrollListener mScrollListener;
    private LinearLayout mHeader;
    private View mHeaderContent;
    private TextView mHeaderHint;
    private TextView mHeaderTime;
    private ProgressBar mHeaderProgress;
    private int mHeaderHeight;
    private LinearLayout mFooter;
    private View mFooterContent;
    private TextView mFooterHint;
    private ProgressBar mFooterProgress;
    /**
     * Run on a footer tap while loading is off; only showNoLoadFooter sets it, and
     * setPullLoadEnable clears it.
     */
    private OnClickListener mNoLoadListener;
    private boolean mEnablePullRefresh = true;
    /**
     * Off until setPullLoadEnable(true), so the footer stays empty and nothing loads before that.
     */
    private boolean mEnablePullLoad;
    private int mHeaderState = STATE_NORMAL;
    private int mFooterState = STATE_NORMAL;
    /**
     * Last state from onScrollStateChanged; onScroll uses it to tell a user scroll from a layout
     * pass.
     */
    private int mScrollState = SCROLL_STATE_IDLE;
    /**
     * -1 means no down was seen for this gesture, so the first move counts as no travel.
     */
    private float mLastY = -1;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        float density = getResources().getDisplayMetrics().density;
        mHeaderHeight = (int) (60 * density);
        int padding = (int) (10 * density);

        // The header row wraps its content, which is as tall as the part pulled into view (a list
        // measures a row of height 0 as wrap_content).
        mHeader = new LinearLayout(context);
        mHeader.setGravity(Gravity.CENTER_HORIZONTAL);
        mHeader.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LinearLayout headerContent = new LinearLayout(context);
        headerContent.setGravity(Gravity.CENTER);
        mHeaderProgress = new ProgressBar(context);
        mHeaderProgress.setVisibility(GONE);
        headerContent.addView(mHeaderProgress, new LinearLayout.LayoutParams((int) (24 * density),
                (int) (24 * density)));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setGravity(Gravity.CENTER);
        texts.setPadding(padding, 0, padding, 0);
        mHeaderHint = newHintView(context, R.string.widget_pull_to_refresh);
        mHeaderTime = newHintView(context, 0);
        mHeaderTime.setTextSize(12);
        mHeaderTime.setVisibility(GONE);
        texts.addView(mHeaderHint);
        texts.addView(mHeaderTime);
        headerContent.addView(texts);
        mHeaderContent = headerContent;
        // Height 0 hides the header; setHeaderHeight changes only this content height.
        mHeader.addView(headerContent, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 0));
        // Added as a non-selectable header, so it is position 0 and adapter rows start at 1.
        addHeaderView(mHeader, null, false);

        mFooter = new LinearLayout(context);
        LinearLayout footerContent = new LinearLayout(context);
        footerContent.setGravity(Gravity.CENTER);
        footerContent.setPadding(padding, padding, padding, padding);
        mFooterProgress = new ProgressBar(context);
        mFooterProgress.setVisibility(GONE);
        footerContent.addView(mFooterProgress, new LinearLayout.LayoutParams((int) (20 * density),
                (int) (20 * density)));
        mFooterHint = newHintView(context, R.string.widget_load_more);
        mFooterHint.setPadding(padding, 0, padding, 0);
        footerContent.addView(mFooterHint);
        // Hidden until loading is enabled or a closing message is shown.
        footerContent.setVisibility(GONE);
        mFooterContent = footerContent;
        mFooter.addView(footerContent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        mFooter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEnablePullLoad) {
                    startLoadMore();
                } else if (mNoLoadListener != null) {
                    mNoLoadListener.onClick(v);
                }
            }
        });
        addFooterView(mFooter, null, false);
        // Registered on super because this class's setOnScrollListener only stores the caller's
        // listener and would not hook scroll events.
        super.setOnScrollListener(this);
    }

    private static TextView newHintView(Context context, int textRes) {
        TextView tv = new TextView(context);
        tv.setTextColor(0xFF888888);
        tv.setTextSize(14);
        tv.setGravity(Gravity.CENTER);
        // 0 means no text.
        if (textRes != 0) {
            tv.setText(textRes);
        }
        return tv;
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mScrollListener = l;
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        // Disabling resets the header state even mid-refresh, so a later stopRefresh has nothing
        // to stop, and collapses the header without calling the listener.
        if (!enable) {
            mHeaderState = STATE_NORMAL;
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        // Every call clears the closing message's action and any loading state and restores the
        // load-more hint.
        mNoLoadListener = null;
        mFooterState = STATE_NORMAL;
        mFooterProgress.setVisibility(GONE);
        mFooterHint.setText(R.string.widget_load_more);
        mFooterContent.setVisibility(enable ? VISIBLE : GONE);
    }

    public boolean isPullLoadEnable() {
        return mEnablePullLoad;
    }

    /** Ends loading and shows msg in the footer; a tap on it runs l (may be null). */
    public void setNoLoadFooterView(String msg, OnClickListener l) {
        showNoLoadFooter(msg, l);
    }

    public void setNoLoadFooterViewFromSpannable(Spannable msg, OnClickListener l) {
        showNoLoadFooter(msg, l);
    }

    private void showNoLoadFooter(CharSequence msg, OnClickListener l) {
        // Must come first: setPullLoadEnable clears mNoLoadListener and hides the footer content,
        // which the next lines set again.
        setPullLoadEnable(false);
        mNoLoadListener = l;
        mFooterHint.setText(msg);
        mFooterContent.setVisibility(VISIBLE);
    }

    public void setFooterViewHide() {
        setPullLoadEnable(false);
    }

    public void setLastRefreshTime(long time) {
        String text = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
        mHeaderTime.setText(getContext().getString(R.string.widget_last_update, text));
        mHeaderTime.setVisibility(VISIBLE);
    }

    /** Shows the refreshing header and starts a refresh, as a pull would. */
    public void toRefreshing() {
        if (mHeaderState != STATE_LOADING) {
            // Scrolls to the header row so the opened header is in view.
            setSelection(0);
            startRefresh();
        }
    }

    public void stopRefresh() {
        // Does nothing unless a refresh is running, so extra calls have no effect.
        if (mHeaderState == STATE_LOADING) {
            mHeaderState = STATE_NORMAL;
            mHeaderProgress.setVisibility(GONE);
            mHeaderHint.setText(R.string.widget_pull_to_refresh);
            setHeaderHeight(0);
        }
    }

    public void stopLoadMore() {
        if (mFooterState == STATE_LOADING) {
            mFooterState = STATE_NORMAL;
            mFooterProgress.setVisibility(GONE);
            // When loading was turned off meanwhile, the hint keeps the closing message from
            // showNoLoadFooter.
            if (mEnablePullLoad) {
                mFooterHint.setText(R.string.widget_load_more);
            }
        }
    }

    private void startRefresh() {
        mHeaderState = STATE_LOADING;
        mHeaderProgress.setVisibility(VISIBLE);
        mHeaderHint.setText(R.string.widget_refreshing);
        // Opens the header to exactly its full height, whatever height the pull reached.
        setHeaderHeight(mHeaderHeight);
        if (mListener != null) {
            mListener.onRefresh();
        }
    }

    private void startLoadMore() {
        // onScroll fires repeatedly at the end of the list; this guard calls onLoadMore once per
        // load.
        if (mFooterState == STATE_LOADING) {
            return;
        }
        mFooterState = STATE_LOADING;
        mFooterProgress.setVisibility(VISIBLE);
        mFooterHint.setText(R.string.widget_loading);
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    private int getHeaderHeight() {
        return mHeaderContent.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
        // Negative heights from an upward drag clamp to 0.
        lp.height = Math.max(0, height);
        mHeaderContent.setLayoutParams(lp);
    }

    /** The empty header may be scrolled off by a pixel, so the first row at the top counts too. */
    private boolean isAtTop() {
        int first = getFirstVisiblePosition();
        View top = getChildAt(0);
        // first == 0 means the header row is on screen.
        return first == 0 || (first == 1 && top != null && top.getTop() >= getListPaddingTop());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = mLastY == -1 ? 0 : ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // A pull applies only at the top, and only when the header is already open or the
                // finger moves down; an upward move on an open header shrinks it.
                if (mEnablePullRefresh && mHeaderState != STATE_LOADING && isAtTop()
                        && (getHeaderHeight() > 0 || dy > 0)) {
                    setHeaderHeight(getHeaderHeight() + (int) (dy / PULL_RESISTANCE));
                    // Ready once taller than the full height: at density 2 that is 120 px, so 121
                    // px and up asks for release.
                    mHeaderState = getHeaderHeight() > mHeaderHeight ? STATE_READY : STATE_NORMAL;
                    mHeaderHint.setText(mHeaderState == STATE_READY ? R.string.widget_release_to_refresh
                            : R.string.widget_pull_to_refresh);
                    // Keeps the list pinned to the header row while it grows.
                    setSelection(0);
                }
                break;
            default:
                // Up, cancel and other actions end the gesture: a ready header starts refreshing,
                // a loading one stays open, and anything else collapses.
                mLastY = -1;
                if (mHeaderState == STATE_READY) {
                    startRefresh();
                } else if (mHeaderState != STATE_LOADING) {
                    setHeaderHeight(0);
                }
                break;
        }
        // super always runs, so the list still scrolls and handles clicks during a pull.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        mScrollState = scrollState;
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only a scroll the user makes reaches the end; layout passes leave the state idle.
        if (mEnablePullLoad && !sDirectLoading && mScrollState != SCROLL_STATE_IDLE
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            // The count includes the header and footer rows, so the end is the footer coming into
            // view: first 10 + visible 8 >= total 18.
            startLoadMore();
        }
        // The caller's listener sees every scroll, after the internal check.
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
