/*
 * Wrappers over android.util.Log that write only when level reaches the method's threshold, from V
 * at 5 down to E at 1.
 */
package com.libs.utils;

import android.util.Log;

public class LogUtil {

    private static final int V = 5;
    private static final int D = V - 1;
    private static final int I = D - 1;
    private static final int W = I - 1;
    private static final int E = W - 1;
    private static final int N = 0;

    /**
     * Starts at N (0) and is never changed, so every check fails; a level of 3 would enable i, w
     * and e.
     */
    private static int level = N;

    public static void v(String tag, String info) {
        if (level >= V) {
            Log.v(tag, info);
        }
    }

    public static void d(String tag, String info) {
        if (level >= D) {
            Log.d(tag, info);
        }
    }

    public static void i(String tag, String info) {
        if (level >= I) {
            Log.i(tag, info);
        }
    }

    public static void w(String tag, String info) {
        if (level >= W) {
            Log.w(tag, info);
        }
    }

    public static void e(String tag, String info) {
        if (level >= E) {
            Log.e(tag, info);
        }
    }

}
