/*
 * Keeps the closed line count, the open state and a one-time length check. setText,
 * setOnExpandListener and a change of the reuse tag clear the check, and onMeasure then runs it.
 * The check measures with no line limit, sets the limit for the current state and tells the
 * listener. toggle flips the state, changes maxLines directly or through an animator, and reports
 * onExpand or onCollapse.
 */
package com.dormetro.reader.activity.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dormetro.reader.R;

/**
 * A TextView that shows its first lines (android:maxLines, 3 by default) until toggled open. After
 * a new text, or a new object under the tag R.id.tag_expandable_text_view_reused, it starts closed
 * and tells its listener once whether the text is long enough to expand.
 */
public class ExpandableTextView extends TextView {

    public interface OnExpandListener {
        void onExpand(ExpandableTextView view);

        void onCollapse(ExpandableTextView view);

        void init(boolean canExpand);
    }

    private static final int DEFAULT_LINES = 3;

    private int mCollapsedLines;
    private boolean mExpanded;
    private boolean mChecked;
    private Object mReuseTag;
    private OnExpandListener mListener;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int lines = getMaxLines();
        // A maxLines of zero or less, or of Integer.MAX_VALUE, is taken as no limit from the
        // layout, so the closed view falls back to DEFAULT_LINES.
        mCollapsedLines = lines > 0 && lines != Integer.MAX_VALUE ? lines : DEFAULT_LINES;
    }

    public void setOnExpandListener(OnExpandListener listener) {
        mListener = listener;
        // Clearing the check makes the next measure call init on the new listener.
        mChecked = false;
        requestLayout();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        mExpanded = false;
        mChecked = false;
    }

    /** Opens or closes the text; animate lets the lines grow or shrink one by one. */
    public void toggle(boolean animate) {
        mExpanded = !mExpanded;
        // The animation runs from the lines now shown (the smaller of the line count and the
        // limit) to the target; for example, a 10-line text opening from 3 animates maxLines from
        // 3 to 10.
        int lines = mExpanded ? getLineCount() : mCollapsedLines;
        if (animate) {
            ObjectAnimator.ofInt(this, "maxLines", getLayout() == null ? lines
                    : Math.min(getLineCount(), getMaxLines()), lines).setDuration(200).start();
        } else {
            setMaxLines(mExpanded ? Integer.MAX_VALUE : mCollapsedLines);
        }
        if (mListener != null) {
            if (mExpanded) {
                mListener.onExpand(this);
            } else {
                mListener.onCollapse(this);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Object tag = getTag(R.id.tag_expandable_text_view_reused);
        // The tag is compared by identity, so a recycled row handed a different object under the
        // tag starts closed and is checked again.
        if (tag != mReuseTag) {
            mReuseTag = tag;
            mExpanded = false;
            mChecked = false;
        }
        if (!mChecked) {
            // Measures the whole text once to learn whether it has more lines than the closed view.
            super.setMaxLines(Integer.MAX_VALUE);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            mChecked = true;
            super.setMaxLines(mExpanded ? Integer.MAX_VALUE : mCollapsedLines);
            if (mListener != null) {
                mListener.init(getLineCount() > mCollapsedLines);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
