// Stand-in for the Sina Weibo SDK's sign-in: there is no Weibo client or server here, so authorize
// signs in a local test account and hands its token to the listener on the main thread.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {

    public static final String TEST_UID = "1000001";
    public static final String TEST_TOKEN = "sina-test-token";
    public static final String TEST_EXPIRES_IN = "2592000";

    private WeiboAuthListener listener;

    public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
    }

    public void authorize(WeiboAuthListener listener) {
        this.listener = listener;
        final Bundle values = new Bundle();
        values.putString("uid", TEST_UID);
        values.putString("access_token", TEST_TOKEN);
        values.putString("expires_in", TEST_EXPIRES_IN);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                SsoHandler.this.listener.onComplete(values);
            }
        });
    }

    /** A sign-in result coming back in an Intent carries the same values as its extras. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        // requestCode and resultCode are ignored and onCancel is never called, whereas the SDK's
        // handler checks them and reports a cancelled sign-in to onCancel.
        if (listener != null && data != null && data.getExtras() != null
                && data.getExtras().containsKey("access_token")) {
            listener.onComplete(data.getExtras());
        }
    }
}
