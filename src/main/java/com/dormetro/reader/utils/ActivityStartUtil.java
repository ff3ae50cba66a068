/*
 * Starts an activity with single-top and clear-top flags, so an instance already in the task is
 * brought forward with the activities above it removed; the second overload also asks for a
 * result.
 */
package com.dormetro.reader.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class ActivityStartUtil {

    public static void launchSingleTop(Context context, Class cls) {
        Intent intent = new Intent(context, cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void launchSingleTop(Activity activity, Class cls, int requestCode) {
        Intent intent = new Intent(activity, cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The request code comes back in the calling activity's onActivityResult.
        activity.startActivityForResult(intent, requestCode);
    }

}
