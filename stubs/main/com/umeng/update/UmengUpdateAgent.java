// Stand-in for the Umeng update SDK: there is no update server, so every check answers
// "no update" (status 1) on the main thread to the listener set at that time.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

    public static final int STATUS_NO_UPDATE = 1;
    private static UmengUpdateListener listener;

    public static void update(Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                UpdateResponse response = new UpdateResponse();
                if (listener != null) {
                    // Statuses 0, 2 and 3 never come from this stub.
                    listener.onUpdateReturned(STATUS_NO_UPDATE, response);
                }
            }
        });
    }

    /** Only a "has update" answer would pop up by itself, and none comes here. */
    public static void setUpdateAutoPopup(boolean popup) {
    }

    public static void setUpdateListener(UmengUpdateListener updateListener) {
        listener = updateListener;
    }

    public static void showUpdateDialog(Context context, UpdateResponse response) {
        // This is a plain dialog with only an OK button, and nothing is downloaded.
        new AlertDialog.Builder(context).setTitle(response.version).setMessage(response.updateLog)
                .setPositiveButton(android.R.string.ok, null).show();
    }
}
