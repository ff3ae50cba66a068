/*
 * Builds a guide overlay from steps added in order, then adds it over a root view and shows step
 * 0. Each step adds a message TextView. mShown and mMessages hold the visible steps and their
 * views as parallel lists, which Overlay's onLayout pairs by index to place each message and cut a
 * hole at the step's target. onNextClicked advances the step and removes the overlay after the
 * last one. Each step's listener hears beforeMessageShown when the step appears and
 * afterMessageShown when it is left.
 */
package com.libs.eluleci.appintroduction;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A guide laid over a screen: the screen is dimmed except for each step's target, and the step's
 * message stands beside it. A tap, or onNextClicked, moves to the next step; after the last the
 * guide goes away.
 */
public class AppIntroduction {

    private final Activity mActivity;
    private final ViewGroup mRoot;
    private final List<Step> mSteps = new ArrayList<Step>();
    /**
     * The visible steps, always the same length and order as mMessages.
     */
    private final List<Step> mShown = new ArrayList<Step>();
    private final List<TextView> mMessages = new ArrayList<TextView>();
    private boolean mRememberPast;
    /**
     * -1 before start and after the last step; onNextClicked ignores calls while it is -1.
     */
    private int mIndex = -1;
    /**
     * Non-null only while the guide is on screen, which makes a second start a no-op.
     */
    private Overlay mOverlay;

    /** root: the view group to lay the guide over; null means the activity's whole window. */
    public AppIntroduction(Activity activity, ViewGroup root) {
        mActivity = activity;
        mRoot = root;
    }

    /** When true, earlier steps stay shown while the later ones are added. */
    public void rememberPast(boolean remember) {
        mRememberPast = remember;
    }

    public void addStep(Step step) {
        mSteps.add(step);
    }

    public void start() {
        if (mSteps.isEmpty() || mOverlay != null) {
            return;
        }
        // Without a root the decor view is used, so the overlay covers the whole window.
        ViewGroup root = mRoot != null ? mRoot : (ViewGroup) mActivity.getWindow().getDecorView();
        mOverlay = new Overlay(mActivity);
        // A click listener makes the overlay clickable, so it takes every tap and the screen
        // beneath gets none.
        mOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextClicked();
            }
        });
        root.addView(mOverlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        showStep(0);
    }

    /** Ends the current step and shows the next one; does nothing once the guide is over. */
    public void onNextClicked() {
        if (mOverlay == null || mIndex < 0) {
            return;
        }
        // Captured before the index moves. For steps 0 and 1, beforeMessageShown of step 1
        // therefore runs before afterMessageShown of step 0.
        Step done = mSteps.get(mIndex);
        if (mIndex + 1 < mSteps.size()) {
            showStep(mIndex + 1);
        } else {
            ((ViewGroup) mOverlay.getParent()).removeView(mOverlay);
            // The steps are kept, so start can run the guide again from step 0.
            mOverlay = null;
            mIndex = -1;
        }
        if (done.listener != null) {
            done.listener.afterMessageShown();
        }
    }

    private void showStep(int index) {
        mIndex = index;
        Step step = mSteps.get(index);
        if (step.listener != null) {
            step.listener.beforeMessageShown();
        }
        // Without rememberPast only the new step is shown. With it, the messages and holes of
        // earlier steps pile up.
        if (!mRememberPast) {
            mShown.clear();
            mMessages.clear();
            mOverlay.removeAllViews();
        }
        TextView message = new TextView(mActivity);
        message.setTextColor(Color.WHITE);
        message.setTextSize(16);
        message.setGravity(Gravity.CENTER);
        // The arrow stands on its own line above the message.
        message.setText(arrowFor(step.side) + step.message);
        mShown.add(step);
        mMessages.add(message);
        // Adding the view triggers a new layout, where onLayout places the message.
        mOverlay.addView(message, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Any side that is not one of the four swipes gets no arrow.
     */
    private static String arrowFor(int side) {
        switch (side) {
            case Step.SWIPE_DOWN:
                return "\u2193\n";
            case Step.SWIPE_UP:
                return "\u2191\n";
            case Step.SWIPE_LEFT:
                return "\u2190\n";
            case Step.SWIPE_RIGHT:
                return "\u2192\n";
            default:
                return "";
        }
    }

    /** Dims everything but the shown targets and places each message. */
    private class Overlay extends FrameLayout {
        private final Paint mDim = new Paint();
        private final Paint mFrame = new Paint();
        private final List<Rect> mHoles = new ArrayList<Rect>();
        private final Path mPath = new Path();
        private final int mGap;

        Overlay(Context context) {
            super(context);
            float density = getResources().getDisplayMetrics().density;
            // 16 dp in pixels, such as 32 at density 2. It is the padding, the smallest margin of
            // a message from the edges, and the gap between a target and its message.
            mGap = (int) (16 * density);
            setPadding(mGap, mGap, mGap, mGap);
            // FrameLayout skips onDraw unless this is cleared.
            setWillNotDraw(false);
            // ARGB black at alpha 0xB0, 176 of 255, so the screen stays faintly visible.
            mDim.setColor(0xB0000000);
            mFrame.setColor(Color.WHITE);
            mFrame.setStyle(Paint.Style.STROKE);
            mFrame.setStrokeWidth(2 * density);
        }

        /** The target's bounds in this overlay, or null when it is not on screen. */
        private Rect boundsOf(View target) {
            // A hidden target, or one not yet laid out (width 0), gives no hole, and its message
            // is placed by side instead.
            if (target == null || !target.isShown() || target.getWidth() == 0) {
                return null;
            }
            int[] t = new int[2];
            int[] o = new int[2];
            target.getLocationInWindow(t);
            getLocationInWindow(o);
            // Subtracting the overlay's own window position puts the hole in overlay coordinates,
            // even when the root does not start at the window's corner.
            int left = t[0] - o[0];
            int top = t[1] - o[1];
            return new Rect(left, top, left + target.getWidth(), top + target.getHeight());
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);
            int width = r - l;
            int height = b - t;
            // Holes are rebuilt on each layout, and onDraw uses the latest set.
            mHoles.clear();
            // The count is also bounded by the children, in case the lists and views ever differ
            // in number.
            for (int i = 0; i < mShown.size() && i < getChildCount(); i++) {
                Step step = mShown.get(i);
                View message = mMessages.get(i);
                int w = message.getMeasuredWidth();
                int h = message.getMeasuredHeight();
                // Centred by default; the branches below move only what their case needs.
                int x = (width - w) / 2;
                int y = (height - h) / 2;
                Rect hole = step.side >= 0 ? boundsOf(step.target) : null;
                if (hole != null) {
                    mHoles.add(hole);
                    // Centred on the hole but clamped to the padding. With width 1080, w 400, mGap
                    // 32 and a hole centred at x 100, min(-100, 648) gives -100, and max with 32
                    // gives x 32.
                    x = Math.max(mGap, Math.min(hole.centerX() - w / 2, width - mGap - w));
                    // Below a target in the upper half, otherwise above. With height 1920 and a
                    // hole spanning 200 to 300, the centre 250 is under 960, so y is 332.
                    y = hole.centerY() < height / 2 ? hole.bottom + mGap : hole.top - mGap - h;
                } else if (step.side == Step.SWIPE_DOWN) {
                    // Without a hole, a down swipe puts the message at a quarter of the height, an
                    // up swipe at three quarters, and left or right swipes against the opposite
                    // edge.
                    y = height / 4 - h / 2;
                } else if (step.side == Step.SWIPE_UP) {
                    y = height * 3 / 4 - h / 2;
                } else if (step.side == Step.SWIPE_LEFT) {
                    x = width - mGap - w;
                } else if (step.side == Step.SWIPE_RIGHT) {
                    x = mGap;
                }
                // Uses the size the FrameLayout measure pass already gave the message.
                message.layout(x, y, x + w, y + h);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            mPath.reset();
            // With EVEN_ODD, each hole inside the full rectangle is left unfilled, so the target
            // shows through undimmed.
            mPath.setFillType(Path.FillType.EVEN_ODD);
            mPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            for (Rect hole : mHoles) {
                mPath.addRect(hole.left, hole.top, hole.right, hole.bottom, Path.Direction.CW);
            }
            canvas.drawPath(mPath, mDim);
            // Each hole gets a white 2 dp frame, drawn after the dimming so it stays on top.
            for (Rect hole : mHoles) {
                canvas.drawRect(hole, mFrame);
            }
        }
    }
}
