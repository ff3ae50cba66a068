/*
 * Puts a ViewGroup around an activity's window that holds two full-height frames. The menu frame
 * lies behind, and the content frame holds the window and draws over it. All movement goes through
 * mOffset, a horizontal distance kept between 0 and mMenuSize. setOffset applies it as the
 * content's translationX, and drawChild uses it to size the overlay and the shadow. Open and close
 * calls, drags and taps all change mOffset through setOffset, either directly or through a
 * ValueAnimator. mMenuVisible records the state the drawer is heading for.
 */
package com.libs.menudrawer;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Sliding menu: the activity's whole window slides to the right and uncovers a menu lying behind
 * it. Opened and closed by code, by dragging from the left edge (bezel mode) and, when open, by
 * dragging or tapping the uncovered window.
 */
public class MenuDrawer extends ViewGroup {

    public enum Type {
        BEHIND
    }

    /** The drawer wraps the whole window, title bar included. */
    public static final int MENU_DRAG_WINDOW = 1;
    public static final int TOUCH_MODE_NONE = 0;
    public static final int TOUCH_MODE_BEZEL = 1;

    private static final int ANIMATION_MS = 250;
    /**
     * This is the overlay alpha when the menu is almost covered. It falls to 0 when the menu is
     * fully open.
     */
    private static final int MAX_OVERLAY_ALPHA = 185;

    private final Activity mActivity;
    private final FrameLayout mMenuContainer;
    private final FrameLayout mContentContainer;
    private final Paint mOverlayPaint = new Paint();
    private final GradientDrawable mDropShadow = new GradientDrawable(
            GradientDrawable.Orientation.RIGHT_LEFT, new int[] {0xAA000000, 0x00000000});
    private final int mTouchSlop;
    private final int mBezelSize;
    private int mMenuSize;
    private int mTouchMode = TOUCH_MODE_BEZEL;
    private boolean mDrawOverlay = true;
    private int mDropShadowSize;
    private boolean mMenuVisible;
    /**
     * Kept in [0, mMenuSize] by setOffset. A value of 0 means closed and mMenuSize means fully
     * open.
     */
    private float mOffset;
    private ValueAnimator mAnimator;
    /**
     * These record the gesture's down point and the x of the last event. Each move adds only the
     * change since mLastX.
     */
    private float mDownX, mDownY, mLastX;
    private boolean mDragging;

    /**
     * The sizes are in dp. At density 2 the bezel is 48 px, the menu 480 px and the shadow 12 px.
     */
    private MenuDrawer(Activity activity) {
        super(activity);
        mActivity = activity;
        float density = getResources().getDisplayMetrics().density;
        mTouchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        mBezelSize = (int) (24 * density);
        mMenuSize = (int) (240 * density);
        mDropShadowSize = (int) (6 * density);
        mMenuContainer = new FrameLayout(activity);
        mMenuContainer.setVisibility(INVISIBLE);
        mContentContainer = new FrameLayout(activity);
        // The menu is added first and the content second, so the content is drawn on top and hides
        // the menu until it slides.
        addView(mMenuContainer);
        addView(mContentContainer);
        setWillNotDraw(false);
    }

    /**
     * Puts a drawer around the activity's window (the only drag mode here, MENU_DRAG_WINDOW) and
     * returns it.
     */
    public static MenuDrawer attach(Activity activity, Type type, Position position, int dragMode) {
        // Takes the decor view's first child, which is the whole window content, and moves it into
        // the content frame. The drawer then takes that child's place in the decor.
        MenuDrawer drawer = new MenuDrawer(activity);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View window = decor.getChildAt(0);
        // The child must leave the decor first, because Android does not let a view that still has
        // a parent be added to another one.
        decor.removeView(window);
        drawer.mContentContainer.addView(window, new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        decor.addView(drawer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return drawer;
    }

    /** The window slides as a whole, so the content is the activity's own content view. */
    public void setContentView(int layoutResId) {
        mActivity.setContentView(layoutResId);
    }

    public void setMenuView(int layoutResId) {
        // Clearing first makes each call replace the menu instead of stacking a second layout into
        // it.
        mMenuContainer.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, mMenuContainer, true);
    }

    public ViewGroup getMenuContainer() {
        return mMenuContainer;
    }

    public void setTouchMode(int mode) {
        mTouchMode = mode;
    }

    public void setDrawOverlay(boolean drawOverlay) {
        mDrawOverlay = drawOverlay;
        invalidate();
    }

    public void setDropShadowSize(int size) {
        mDropShadowSize = size;
        invalidate();
    }

    public void setMenuSize(int size) {
        mMenuSize = size;
        // mMenuSize is set before setOffset runs, so an open menu is clamped and moved to the new
        // width at once.
        if (mMenuVisible) {
            setOffset(size);
        }
        requestLayout();
    }

    public boolean isMenuVisible() {
        return mMenuVisible;
    }

    /** Callers ask the drawer whether its menu is shown, i.e. open. */
    @Override
    public boolean isShown() {
        return mMenuVisible && super.isShown();
    }

    public void toggleMenu() {
        if (mMenuVisible) {
            closeMenu();
        } else {
            openMenu();
        }
    }

    public void openMenu() {
        mMenuVisible = true;
        animateTo(mMenuSize);
    }

    public void closeMenu() {
        mMenuVisible = false;
        animateTo(0);
    }

    /**
     * Any running animation is cancelled first so two animators never write mOffset at the same
     * time.
     */
    private void animateTo(float target) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // Before the first layout the width is 0, and the offset jumps straight to the target. It
        // also jumps when it is already there.
        if (getWidth() == 0 || target == mOffset) {
            setOffset(target);
            return;
        }
        mAnimator = ValueAnimator.ofFloat(mOffset, target);
        mAnimator.setDuration(ANIMATION_MS);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    private void setOffset(float offset) {
        // With mMenuSize 480, an offset of 600 becomes 480 and an offset of -30 becomes 0.
        mOffset = Math.max(0, Math.min(offset, mMenuSize));
        mContentContainer.setTranslationX(mOffset);
        // The menu is hidden only when the content fully covers it, at offset 0.
        mMenuContainer.setVisibility(mOffset > 0 ? VISIBLE : INVISIBLE);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int h = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        mContentContainer.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), h);
        // The menu is never wider than the drawer. With a width of 400 and mMenuSize 480, it is
        // measured 400 wide.
        mMenuContainer.measure(MeasureSpec.makeMeasureSpec(Math.min(mMenuSize, width),
                MeasureSpec.EXACTLY), h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        mMenuContainer.layout(0, 0, mMenuContainer.getMeasuredWidth(), b - t);
        // The content is always laid out at x 0. Its sliding comes only from translationX.
        mContentContainer.layout(0, 0, r - l, b - t);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = super.drawChild(canvas, child, drawingTime);
        // The extras are drawn right after the menu and before the content, so they fall over the
        // menu and under the sliding window.
        if (child == mMenuContainer && mOffset > 0 && mMenuSize > 0) {
            // Darkens the menu while it is only partly uncovered.
            if (mDrawOverlay) {
                mOverlayPaint.setColor(Color.BLACK);
                // Alpha falls in a straight line as the menu opens. With a menu of 480 and an
                // offset of 240 it is 185*0.5, which is 92 after truncation. At 480 it is 0.
                mOverlayPaint.setAlpha((int) (MAX_OVERLAY_ALPHA * (1 - mOffset / mMenuSize)));
                canvas.drawRect(0, 0, mOffset, getHeight(), mOverlayPaint);
            }
            if (mDropShadowSize > 0) {
                // The shadow fills the strip just left of the content's left edge, which is at x =
                // mOffset.
                mDropShadow.setBounds((int) mOffset - mDropShadowSize, 0, (int) mOffset, getHeight());
                mDropShadow.draw(canvas);
            }
        }
        return result;
    }

    /** A touch may start a drag when open on the window, or when closed at the left bezel. */
    private boolean canDragFrom(float x) {
        if (mTouchMode == TOUCH_MODE_NONE) {
            return false;
        }
        // When open, the drag must start on the part of the window that is showing. When closed,
        // it must start within mBezelSize of the left edge.
        return mMenuVisible ? x > mOffset : x < mBezelSize;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = x;
                mDownY = ev.getY();
                mDragging = false;
                // While open, the uncovered window takes no touches of its own.
                return mMenuVisible && x > mOffset;
            case MotionEvent.ACTION_MOVE:
                // A drag is taken over only after it passes the touch slop and moves more sideways
                // than up or down, so vertical scrolling still reaches the children.
                if (canDragFrom(mDownX) && Math.abs(x - mDownX) > mTouchSlop
                        && Math.abs(x - mDownX) > Math.abs(ev.getY() - mDownY)) {
                    mDragging = true;
                    mLastX = x;
                }
                return mDragging;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = x;
                mDownY = ev.getY();
                mDragging = false;
                // The drawer keeps the gesture only if it can close the menu with a tap or start a
                // drag from this point.
                return (mMenuVisible && x > mOffset) || canDragFrom(x);
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && canDragFrom(mDownX) && Math.abs(x - mDownX) > mTouchSlop) {
                    mDragging = true;
                }
                if (mDragging) {
                    if (mAnimator != null) {
                        mAnimator.cancel();
                    }
                    // Only the change since the last event is added, and setOffset clamps the
                    // result, so dragging past either end stops at the limit.
                    setOffset(mOffset + x - mLastX);
                }
                mLastX = x;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    // On release the menu snaps to the nearer end. With mMenuSize 480 the midpoint
                    // is 240, so 250 opens the menu and 240 closes it.
                    if (mOffset > mMenuSize / 2) {
                        openMenu();
                    } else {
                        closeMenu();
                    }
                } else if (mMenuVisible && x > mOffset) {
                    closeMenu();
                }
                mDragging = false;
                return true;
            default:
                return true;
        }
    }
}
