// Stand-in for the ixintui push SDK: there is no push service, so registering and pausing do nothing.
package com.ixintui.pushsdk;

import android.content.Context;

public class PushSdkApi {

    public static void register(Context context, int appKey, String channel, String version) {
    }

    public static void resumePush(Context context) {
    }

    public static void suspendPush(Context context) {
    }
}
