package com.dormetro.reader.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short-duration toast helpers; show is makeText with a string.
 */
public class ToastUtils {

    public static void makeText(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void makeText(Context context, int resId) {
        // resId is a string resource id.
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, String text) {
        makeText(context, text);
    }
}
