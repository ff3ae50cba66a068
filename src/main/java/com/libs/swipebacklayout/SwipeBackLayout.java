/*
 * Puts a FrameLayout between the decor view and an activity's window content, then drags that
 * content sideways with translationX. A touch that starts within mEdgeSize of the left edge and
 * moves right becomes a drag. On release, the content either slides back to 0 or slides out the
 * full width, and then the activity finishes. mDragging is shared between onInterceptTouchEvent
 * and onTouchEvent, so a drag found in either one goes on in the other.
 */
package com.libs.swipebacklayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Wraps an activity's window so that a drag from the left edge slides it to the right; released
 * past 30% of the width, it slides out and the activity finishes.
 */
public class SwipeBackLayout extends FrameLayout {

    /**
     * With a width of 1080, the release point must be past 324 px for the activity to finish.
     */
    private static final float FINISH_FRACTION = 0.3f;
    private static final int ANIMATION_MS = 250;

    private Activity mActivity;
    private View mContent;
    private boolean mEnable = true;
    private final int mEdgeSize;
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private float mLastX;
    private boolean mDragging;

    public SwipeBackLayout(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        // The edge is 20 dp, which is 40 px at density 2.
        mEdgeSize = (int) (20 * density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Moves the window's content into this layout. The window background goes with it, so that
     * what lies behind shows through while the content slides.
     */
    public void attachToActivity(Activity activity) {
        mActivity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        Drawable background = decor.getBackground();
        View content = decor.getChildAt(0);
        decor.removeView(content);
        // A background the content already has is kept. Only content without one takes the
        // window's background.
        if (content.getBackground() == null) {
            content.setBackgroundDrawable(background);
        }
        // The window itself becomes transparent, so the slid-away area shows through instead of
        // being painted over.
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mContent = content;
        // This layout takes the content's old place as the decor's child.
        decor.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setEnableGesture(boolean enable) {
        mEnable = enable;
    }

    /** Slides the content out to the right, then finishes the activity. */
    public void scrollToFinishActivity() {
        // Before attachToActivity has run there is no content to slide, so the call does nothing.
        if (mContent == null) {
            return;
        }
        slideTo(getWidth(), true);
    }

    private void slideTo(float x, final boolean finish) {
        mContent.animate().translationX(x).setDuration(ANIMATION_MS).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The isFinishing check means a second slide-out cannot finish the activity twice.
                if (finish && !mActivity.isFinishing()) {
                    mActivity.finish();
                    // Passing zero to both arguments turns off the system exit animation, because
                    // the slide has already moved the content off screen.
                    mActivity.overridePendingTransition(0, 0);
                }
            }
        }).start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mEnable || mContent == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                // The drag must start at the left edge and move right past the slop, and more
                // sideways than up or down. Leftward or vertical moves stay with the children.
                if (mDownX < mEdgeSize && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
                    mDragging = true;
                    mLastX = ev.getX();
                }
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mEnable || mContent == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDownY = ev.getY();
                // A down event is kept only if it lands in the edge strip. Otherwise later events
                // from this gesture do not come here.
                return mDownX < mEdgeSize;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && mDownX < mEdgeSize && ev.getX() - mDownX > mTouchSlop) {
                    mDragging = true;
                }
                if (mDragging) {
                    // The change since the last event is added to the current translation and
                    // clamped to [0, width], so the content never moves left of its place or past
                    // the right edge.
                    float x = mContent.getTranslationX() + ev.getX() - mLastX;
                    mContent.setTranslationX(Math.max(0, Math.min(x, getWidth())));
                }
                mLastX = ev.getX();
                return true;
            default:
                if (mDragging) {
                    // Only ACTION_UP can finish. With a width of 1080, a translation of 400
                    // finishes and 300 slides back. A cancel always slides back.
                    boolean finish = ev.getActionMasked() == MotionEvent.ACTION_UP
                            && mContent.getTranslationX() > getWidth() * FINISH_FRACTION;
                    slideTo(finish ? getWidth() : 0, finish);
                }
                // Cleared for every action other than down and move, so the next gesture starts
                // without a drag.
                mDragging = false;
                return true;
        }
    }
}
