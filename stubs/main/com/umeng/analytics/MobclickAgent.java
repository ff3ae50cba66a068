// Stand-in for the Umeng analytics SDK: nothing is reported, and no online parameter is known.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, String label) {
    }

    public static void reportError(Context context, String error) {
    }

    public static void updateOnlineConfig(Context context) {
    }

    /**
     * This does nothing here, while in Umeng false turns off automatic per-activity page tracking.
     */
    public static void openActivityDurationTrack(boolean track) {
    }

    /** No online parameters are served: always null. */
    public static String getConfigParams(Context context, String key) {
        return null;
    }
}
