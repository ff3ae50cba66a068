/*
 * Builds one TextView tab per adapter page inside a horizontal LinearLayout and listens to the
 * pager. onPageScrolled records the current page and scroll fraction and scrolls the strip;
 * onPageSelected restyles the tabs. onDraw paints the underline under the current tab and slides
 * it toward the next tab by the recorded fraction. Nothing is built until setViewPager has been
 * called, since the tabs are read from the pager's adapter.
 */
package com.dormetro.reader.activity.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A scrolling row of tabs, one per page of a ViewPager, titled by the adapter's page titles. The
 * current tab is bold and underlined; a tap on a tab shows its page. The text colour comes from
 * android:textColor (white by default) or setTextColor.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * Holds the tab views in page order, so a child's index always equals its page position.
     */
    private final LinearLayout mTabs;
    private final Paint mIndicatorPaint = new Paint();
    private final int mIndicatorHeight;
    private final int mTabPadding;
    private ViewPager mPager;
    private int mTextColor = Color.WHITE;
    /**
     * This is the page at the left edge during a scroll, or else the selected page; the underline
     * starts at its tab.
     */
    private int mCurrent;
    /**
     * This is the fraction, from 0 to 1, of the way to the next page, as last reported by
     * onPageScrolled.
     */
    private float mOffset;

    private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            mCurrent = position;
            mOffset = positionOffset;
            View tab = mTabs.getChildAt(position);
            if (tab != null) {
                // Keeps the tab being left about two paddings from the strip's left edge as the
                // drag moves. For example, with a tab at 300 px that is 100 px wide, a half-way
                // drag and a padding of 24 px, the strip scrolls to 300 + 50 - 48 = 302.
                scrollTo(tab.getLeft() + (int) (positionOffset * tab.getWidth()) - mTabPadding * 2, 0);
            }
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            mCurrent = position;
            updateTabStyles();
        }
    };

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mIndicatorHeight = (int) (3 * density);
        mTabPadding = (int) (12 * density);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.textColor});
        mTextColor = a.getColor(0, mTextColor);
        a.recycle();
        // Fill viewport stretches the row to the strip's width when the tabs are narrower than the
        // strip.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        setWillNotDraw(false);
        mTabs = new LinearLayout(context);
        addView(mTabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        // Detaching from the former pager stops its page changes from moving this strip.
        if (mPager != null) {
            mPager.removeOnPageChangeListener(mPageListener);
        }
        mPager = pager;
        pager.addOnPageChangeListener(mPageListener);
        notifyDataSetChanged();
    }

    /** Rebuilds the tabs from the pager's adapter. */
    public void notifyDataSetChanged() {
        mTabs.removeAllViews();
        PagerAdapter adapter = mPager == null ? null : mPager.getAdapter();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setTextSize(16);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setPadding(mTabPadding, 0, mTabPadding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem(position);
                }
            });
            mTabs.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }
        // Clamps the pager's page to the last tab. With no pages, mCurrent becomes 0 and onDraw
        // finds no tab, so no underline is drawn.
        mCurrent = Math.min(mPager.getCurrentItem(), Math.max(0, adapter.getCount() - 1));
        mOffset = 0;
        updateTabStyles();
    }

    public void setTextColor(int color) {
        mTextColor = color;
        updateTabStyles();
    }

    private void updateTabStyles() {
        for (int i = 0; i < mTabs.getChildCount(); i++) {
            TextView tab = (TextView) mTabs.getChildAt(i);
            tab.setTextColor(mTextColor);
            // Only the current tab is bold. The colour is reapplied to every tab, which is how
            // setTextColor reaches tabs built earlier.
            tab.setTypeface(null, i == mCurrent ? Typeface.BOLD : Typeface.NORMAL);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = mTabs.getChildAt(mCurrent);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = mTabs.getChildAt(mCurrent + 1);
        // Both edges move toward the next tab; for example, a current tab at 0..100 and a next tab
        // at 100..260 at offset 0.5 give an underline from 50 to 180.
        if (mOffset > 0 && next != null) {
            left += (next.getLeft() - left) * mOffset;
            right += (next.getRight() - right) * mOffset;
        }
        mIndicatorPaint.setColor(mTextColor);
        // The underline is mIndicatorHeight (3 dp) tall, sits at the bottom and uses the text
        // colour.
        canvas.drawRect(left, getHeight() - mIndicatorHeight, right, getHeight(), mIndicatorPaint);
    }
}
