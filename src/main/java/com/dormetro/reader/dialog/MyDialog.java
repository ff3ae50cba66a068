/*
 * Builds a Dialog that closes itself on a rightward horizontal swipe. Every touch event goes to a
 * GestureDetector before normal dispatch, and its fling callback calls dismiss when the motion is
 * mostly horizontal and moving right.
 */
package com.dormetro.reader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.libs.utils.LogUtil;

public class MyDialog extends Dialog {
    private int mTouchSlop;
    private android.view.View mView;
    private GestureDetector mGestureDetector;

    public MyDialog(Context context) {
        super(context);
        mGestureDetector = new GestureDetector(context, new ViewGestureListener());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When the detector reports the event handled, as after a dismissing fling, the dialog's
        // normal dispatch is skipped.
        return mGestureDetector.onTouchEvent(ev) || super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchKeyEvent(android.view.KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    class ViewGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
            float xDiff = Math.abs(e1.getX() - e2.getX());
            float yDiff = Math.abs(e1.getY() - e2.getY());
            LogUtil.e("onTouchEvent", "xDiff " + xDiff);
            LogUtil.e("onTouchEvent", "yDiff " + yDiff);
            LogUtil.e("onTouchEvent", "velocityX " + velocityX);
            // 水平移动超过mTouchSlop、水平距离的一半大于垂直距离且向右滑动时关闭对话框
            if (xDiff > mTouchSlop && xDiff * 0.5f > yDiff && velocityX > 0.0f) {
                dismiss();
                return true;
            }
            return false;
        }
    }

}
