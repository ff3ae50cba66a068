// Stand-in for the androidex library's round image view: an AsyncImageView clipped to a circle.
package com.androidex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.androidex.widget.asyncimage.AsyncImageView;

public class RoundAsyncImageView extends AsyncImageView {

    private final Path circle = new Path();

    public RoundAsyncImageView(Context context) {
        super(context);
    }

    public RoundAsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundAsyncImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        circle.reset();
        circle.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        int saved = canvas.save();
        canvas.clipPath(circle);
        super.onDraw(canvas);
        canvas.restoreToCount(saved);
    }
}
