/*
 * Holds the data for one guide step: the target view, the message, the placement side and the
 * listener that is told before and after the message shows. Every field is final and
 * package-private.
 */
package com.libs.eluleci.appintroduction;

import android.view.View;

import com.libs.eluleci.appintroduction.listeners.StepActionListener;

/**
 * One guide message. With a target view the message stands beside it (side 0); without one, the
 * negative sides show a swipe hint: SWIPE_DOWN, SWIPE_UP, SWIPE_LEFT, SWIPE_RIGHT.
 */
public class Step {

    /**
     * Zero is the placement next to a target. The negative values select a swipe hint for steps
     * that have no target.
     */
    public static final int SIDE_AUTO = 0;
    public static final int SWIPE_DOWN = -2;
    public static final int SWIPE_UP = -3;
    public static final int SWIPE_LEFT = -4;
    public static final int SWIPE_RIGHT = -5;

    final View target;
    final String message;
    final int side;
    final StepActionListener listener;

    public Step(View target, String message, int side, StepActionListener listener) {
        this.target = target;
        this.message = message;
        this.side = side;
        this.listener = listener;
    }
}
