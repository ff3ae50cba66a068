/*
 * Adds a whole-screen fling detector to SwipeActivity. dispatchTouchEvent feeds every touch to a
 * GestureDetector before the views see it, and a long, mostly sideways fling calls the current
 * OnTouchDirectionListener. The default listener calls onLeftCLick on a rightward fling, which in
 * SwipeActivity finishes the screen.
 */
package com.dormetro.reader.base;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A SwipeActivity that also follows horizontal flings across the whole screen: by default a fling
 * to the right acts as the left title button.
 */
public class BaseLoadingActivity extends SwipeActivity {

    /** Told of a horizontal fling across the screen, to the right or to the left. */
    public interface OnTouchDirectionListener {
        void onSlip(boolean toRight);
    }

    /**
     * Read at each fling, so a listener set or cleared through setOnTouchDirectionListener takes
     * effect on the next fling.
     */
    private OnTouchDirectionListener mOnTouchDirectionListener = new OnTouchDirectionListener() {
        @Override
        public void onSlip(boolean toRight) {
            if (toRight) {
                onLeftCLick();
            }
        }
    };
    private GestureDetector mGestureDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null || mOnTouchDirectionListener == null) {
                    return false;
                }
                // On a 1080 px wide screen the limit is 1080 / 3 = 360 px. A fling with dx = 400
                // and dy = 150 passes, since 400 > 360 and 400 > 300, and reports toRight. With dy
                // = 250 it fails, since 400 < 500.
                float dx = e2.getX() - e1.getX();
                // A third of the screen, and mostly sideways.
                if (Math.abs(dx) > getResources().getDisplayMetrics().widthPixels / 3
                        && Math.abs(dx) > 2 * Math.abs(e2.getY() - e1.getY())) {
                    mOnTouchDirectionListener.onSlip(dx > 0);
                }
                return false;
            }
        });
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        mGestureDetector.onTouchEvent(ev);
        // The detector's result is ignored, so every event still reaches the views as usual; one
        // fling may both scroll a view and trigger onSlip.
        return super.dispatchTouchEvent(ev);
    }

    /** null turns the flings off, for screens whose own views take sideways swipes. */
    public void setOnTouchDirectionListener(OnTouchDirectionListener listener) {
        mOnTouchDirectionListener = listener;
    }

    /** Shows a text as the left title button, without its image. */
    public void setLeftTitleNoLeftDrawable(String title) {
        setButton(mLeftTV, title, 0);
    }
}
