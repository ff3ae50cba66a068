/*
 * Turns an image URL into a Bitmap read from the local image cache, optionally shrunk for sharing.
 */
package com.libs.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.dormetro.reader.cache.impl.ImageSDCardCache;

import java.io.File;

public class BitmapUtil {

    /** Longest side of a share thumbnail, in pixels. */
    private static final int THUMB_SIZE = 150;

    /**
     * The image of the URL as already downloaded into the image cache (named by the URL's
     * hashCode, "gif" appended for gifs), scaled down to a share thumbnail when thumb is set; null
     * when it isn't cached. Reads no network, so it may run on the main thread.
     */
    public static Bitmap getCachedBitmap(String url, boolean thumb) {
        File file = TextUtils.isEmpty(url) ? null : ImageSDCardCache.cachedFile(url);
        Bitmap bitmap = file != null ? BitmapFactory.decodeFile(file.getPath()) : null;
        if (bitmap == null || !thumb) {
            return bitmap;
        }
        // Fits the longer side to 150 px and never enlarges: 600x400 gives scale 0.25 and a
        // 150x100 result, while a 120x80 image keeps scale 1 and is returned as decoded.
        float scale = Math.min(1f, (float) THUMB_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        return scale == 1f ? bitmap : Bitmap.createScaledBitmap(bitmap,
                Math.max(1, Math.round(bitmap.getWidth() * scale)), Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }
}
