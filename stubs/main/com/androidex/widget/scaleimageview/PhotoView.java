// Stand-in for the androidex library's photo view: an AsyncImageView that reports taps on its photo.
package com.androidex.widget.scaleimageview;

import android.content.Context;
import android.util.AttributeSet;

import com.androidex.widget.asyncimage.AsyncImageView;

public class PhotoView extends AsyncImageView {

    private final PhotoViewAttacher attacher;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        attacher = new PhotoViewAttacher(this);
    }

    public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
        attacher.setOnPhotoTapListener(listener);
    }
}
