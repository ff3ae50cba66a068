/*
 * Holds the settings for a rising-number display on a TextView: a float start value, a duration of
 * 1500, two decimal places, an optional end listener and a formatter. The formatter is created
 * only when the view finishes inflating.
 */
package com.dormetro.reader.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.DecimalFormat;

public class RiseNumberTextView extends TextView {

	private int currentNumber = 0;
	private float fromNumber;
	private long duration = 1500;
	private int decimalPlaces = 2;
	private OnRiseEndListener onEndListener = null;
	/**
	 * Ascending limits of all-nines values from one to nine digits, capped by Integer.MAX_VALUE.
	 */
	static final int[] thresholds = {9, 99, 999, 9999, 99999, 999999, 9999999, 99999999, 999999999, Integer.MAX_VALUE};
	private DecimalFormat decimalFormat;

	public RiseNumberTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public RiseNumberTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The pattern always shows two fraction digits. Example: 3.5 formats as "3.50". A view
		// built in code and never inflated keeps this field null.
		decimalFormat = new DecimalFormat("##0.00");
	}

	public void setFromNumber(int fromNumber) {
		// The int is widened to float on assignment. Example: 7 becomes 7.0f.
		this.fromNumber = fromNumber;
	}

	public void setOnEnd(OnRiseEndListener onEndListener) {
		this.onEndListener = onEndListener;
	}
}
