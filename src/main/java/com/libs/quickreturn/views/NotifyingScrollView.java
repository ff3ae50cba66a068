/*
 * ScrollView that reports each scroll change to one listener and, when the finger lifts after any
 * scrolling, reports that scrolling stopped. onScrollChanged sets scrolled, and onTouchEvent
 * clears it when it sends onScrollStopped, so a tap without scrolling sends nothing. Fling motion
 * after the lift still calls onScrollChanged and sets scrolled again, but no stop is reported
 * until the next ACTION_UP.
 */
package com.libs.quickreturn.views;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 可通知滚动变化的ScrollView
 * 
 */
public class NotifyingScrollView extends ScrollView {
	
	private OnScrollChangedListener scrollListener;
	private boolean fadingEdgeEnabled = true;
	private boolean scrolled;
	
	public NotifyingScrollView(Context context) {
		super(context);
	}

	public NotifyingScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NotifyingScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Before Honeycomb, while fadingEdgeEnabled is true, the edges fade with zero strength; from
	 * Honeycomb on, the default strength applies.
	 */
	@Override
	protected float getBottomFadingEdgeStrength() {
		return fadingEdgeEnabled && Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? 0 : super.getBottomFadingEdgeStrength();
	}
	
	@Override
	protected float getTopFadingEdgeStrength() {
		return fadingEdgeEnabled && Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? 0 : super.getTopFadingEdgeStrength();
	}
	
	@Override
	protected void onScrollChanged(int x, int y, int oldX, int oldY) {
		super.onScrollChanged(x, y, oldX, oldY);
		scrolled = true;
		if (scrollListener != null) {
			scrollListener.onScrollChanged(this, x, y, oldX, oldY);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// super runs first, so any scroll this event causes sets scrolled before the lift check.
		boolean res = super.onTouchEvent(ev);
		if (ev.getAction() == MotionEvent.ACTION_UP && scrollListener != null && scrolled) {
			scrolled = false;
			scrollListener.onScrollStopped();
		}
		return res;
	}
	
	public void setOnScrollChangedListener(OnScrollChangedListener listener) {
		scrollListener = listener;
	}
	
}
