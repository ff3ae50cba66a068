/*
 * Wraps a WebView for the reader so that page gestures and keys reach one optional listener:
 * horizontal flings become left or right slips, scroll changes report whether the page is near its
 * bottom, and Back and Menu key releases are forwarded. Touch events pass through a
 * GestureDetector first and then to the WebView, so normal scrolling still works. Each callback
 * checks the listener for null. setOffset and canScrollVertical read the same vertical scroll
 * range and extent, one to position the page and one to test it.
 */
package com.dormetro.reader.activity.read;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import com.libs.utils.LogUtil;

@SuppressLint("NewApi")
public class ReaderWebView extends WebView {
	private String TAG = "NewsWebView";
	private boolean hasMoved = false;
	private float lastTouchX;
	private float lastTouchY;
	private float downXValue;
	private long downTime;
	private boolean pageFinish = false;

    /**
     * Paging touch slop scaled for the screen density and set in init. A fling must travel further
     * than this horizontally to count as a slip.
     */
    private int mTouchSlop = 0;
	private OnTouchDirectionListener mOnTouchDirectionListener;
	int mBaseSystemUiVisibility = SYSTEM_UI_FLAG_LAYOUT_STABLE | SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
			| SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
	/**
	 * Field initializers run after the WebView constructor returns, so getContext() already works
	 * here.
	 */
	private GestureDetector gesture_detector = new GestureDetector(getContext(), new MyGestureListener());
	private Context context;
	
	public ReaderWebView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public ReaderWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	@SuppressLint("NewApi")
	private void init() {
		final ViewConfiguration configuration = ViewConfiguration
				.get(getContext());
		mTouchSlop = ViewConfigurationCompat
				.getScaledPagingTouchSlop(configuration);
	}

	/**
	 * Range is the scrollable distance, content height minus visible height, and zero means there
	 * is nothing to scroll. A negative direction asks about scrolling up, and any other value asks
	 * about scrolling down. Example: range 1000 and extent 400 give 600, and at offset 599 the
	 * test 599 < 599 fails, so the last pixel already counts as the end.
	 */
	public boolean canScrollVertical(int direction) {
		boolean canScroll = false;
		final int offset = computeVerticalScrollOffset();
		final int range = computeVerticalScrollRange()
				- computeVerticalScrollExtent();
		if (range != 0) {
			if (direction < 0) {
				canScroll = offset > 0;
			} else {
				canScroll = offset < range - 1;
			}
		}
		return canScroll;
	}


	public void setOnTouchDirectionListener(
			OnTouchDirectionListener mOnTouchDirectionListener) {
		this.mOnTouchDirectionListener = mOnTouchDirectionListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector's result is ignored and the event always reaches the WebView, so fling
		// detection never blocks scrolling.
		gesture_detector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}

	/**
	 * getContentHeight is multiplied by getScale to compare it with view pixels. Within 50 pixels
	 * of the bottom counts as bottom: content 2000 * 1.5 = 3000, height 1200, scrollY 1760 leaves
	 * 40, so OnScrollBottom fires. Without a listener (the page's disablepopup) nothing is told.
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// webview的高度
		// 手机屏幕的高度
		if (mOnTouchDirectionListener == null) {
			// 页面禁用了弹出
		} else if (getContentHeight() * getScale() - (getHeight() + getScrollY()) <= 50) {
			Log.e("onScrollChanged", "onTouchEvent");
			// 已经处于底端
			mOnTouchDirectionListener.OnScrollBottom();
		} else {
			mOnTouchDirectionListener.onScrolling();

		}
		super.onScrollChanged(l, t, oldl, oldt);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}


	/**
	 * readerOffset is a fraction of the scrollable distance. With range 2000 and extent 800, a
	 * value of 0.25 scrolls to y 300. Negative fractions clamp to 0, but values above 1 are not
	 * clamped.
	 */
	public void setOffset(float readerOffset) {
		final int range = computeVerticalScrollRange();
        scrollTo(
            0,
                (int) Math.max(
                        0.0f,
                        readerOffset
								* (range - computeVerticalScrollExtent())));


	}

	/**
	 * True once hasMoved is set, or when the event lies more than 10 pixels from the last touch
	 * point on either axis.
	 */
	private boolean moved(MotionEvent evt) {
		return hasMoved
				|| (Math.abs(evt.getX() - lastTouchX) > 10 || Math.abs(evt
						.getY() - lastTouchY) > 10);
	}


	@SuppressLint("NewApi")
	public void destroy() {
		super.destroy();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// When the page has history, Back only navigates back and returns false, skipping both the
		// listener and the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && canGoBack()) {
			goBack(); // goBack()表示返回WebView的上一页面
			return false;
		}

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mOnTouchDirectionListener != null)
				mOnTouchDirectionListener.onBack();
		}
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (mOnTouchDirectionListener != null)
				mOnTouchDirectionListener.onPressMenu();
		}
		return super.onKeyUp(keyCode, event);
	}

	public interface OnTouchDirectionListener {
		public void onSlipLeft();
		public void onSlipRight();
		public void onScrolling();
		public void OnScrollBottom();
		public void onBack();
		public void onPressMenu();
	}

	class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {

            float xDiff = Math.abs(e1.getX() - e2.getX());
            float yDiff = Math.abs(e1.getY() - e2.getY());
            LogUtil.e("onTouchEvent", "xDiff " + xDiff);
            LogUtil.e("onTouchEvent", "yDiff " + yDiff);
            LogUtil.e("onTouchEvent", "velocityX " + velocityX);
    		// A slip needs horizontal travel beyond the slop and more than twice the vertical
    		// travel. For example, xDiff 200 with yDiff 90 passes because 100 > 90. The sign of
    		// velocityX picks left or right, and zero velocity reports nothing.
    		if (xDiff > mTouchSlop
    				&& xDiff * 0.5f > yDiff) {
        		if (velocityX < 0) {
                            if (mOnTouchDirectionListener != null)
                                mOnTouchDirectionListener.onSlipLeft();

                } else if (velocityX > 0) {
                            if (mOnTouchDirectionListener != null)
                                mOnTouchDirectionListener.onSlipRight();
			}

		}
			return false;
	}
	}
}
