/*
 * Keeps its own copy of the ratios given to setData and paints them in onDraw as a pie centred in
 * the padded area. Each slice's sweep is its share of the summed non-negative values, and the
 * slices go clockwise from the top. Slices take the palette colours in turn, and only slices wide
 * enough get a label.
 */
package com.dormetro.reader.activity.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dormetro.reader.bean.UserAchievement;

import java.util.ArrayList;
import java.util.List;

/**
 * Pie of the reading ratio per tag: one slice per tag, sized by its value, labelled with the tag
 * name and its share in per cent.
 */
public class CakeSurfaceView extends View {

    /**
     * These are the slice colours; after the last entry the palette starts again, so the ninth
     * slice takes the first colour.
     */
    private static final int[] COLORS = {0xFFE57373, 0xFF64B5F6, 0xFF81C784, 0xFFFFB74D,
            0xFFBA68C8, 0xFF4DB6AC, 0xFFA1887F, 0xFF90A4AE};

    private final List<UserAchievement.Ratio> mRatios = new ArrayList<UserAchievement.Ratio>();
    private final Paint mSlicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();

    public CakeSurfaceView(Context context) {
        this(context, null);
    }

    public CakeSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    /** Draws the given ratios; null or an empty list clears the pie. */
    public void setData(List<UserAchievement.Ratio> ratios) {
        mRatios.clear();
        if (ratios != null) {
            mRatios.addAll(ratios);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        double total = 0;
        for (UserAchievement.Ratio ratio : mRatios) {
            // Negative values count as zero, both here and in each slice's share, so they neither
            // shrink the total nor draw a slice.
            total += Math.max(0, ratio.getTagvalue());
        }
        // With nothing positive to share, nothing is drawn, and this also keeps the division below
        // away from zero.
        if (total <= 0) {
            return;
        }
        // The radius fits the smaller side of the padded area; for example, a 300 by 200 px area
        // inside the padding gives a radius of 100.
        float radius = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // In the canvas's clockwise degrees, -90 is twelve o'clock.
        float start = -90;
        for (int i = 0; i < mRatios.size(); i++) {
            UserAchievement.Ratio ratio = mRatios.get(i);
            double share = Math.max(0, ratio.getTagvalue()) / total;
            float sweep = (float) (share * 360);
            mSlicePaint.setColor(COLORS[i % COLORS.length]);
            canvas.drawArc(mOval, start, sweep, true, mSlicePaint);
            // Slices under 15 degrees (about 4% of the total) get no label. A label is centred on
            // the slice's middle angle at 60% of the radius.
            if (sweep >= 15) {
                double middle = Math.toRadians(start + sweep / 2);
                float x = cx + (float) (Math.cos(middle) * radius * 0.6);
                float y = cy + (float) (Math.sin(middle) * radius * 0.6);
                canvas.drawText(ratio.getTagname() + " " + Math.round(share * 100) + "%", x, y,
                        mTextPaint);
            }
            start += sweep;
        }
    }
}
