// Stand-in for the Sina Weibo SDK's statuses API: a post is answered as published, on the main thread.
package com.sina.weibo.sdk.openapi;

import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusesAPI {

    private final Oauth2AccessToken accessToken;

    public StatusesAPI(Oauth2AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    /** Posts a status; the answer is the new status' JSON. */
    public void update(final String content, String lat, String lon, final RequestListener listener) {
        // Nothing is sent and lat and lon are ignored, where the SDK posts the text and
        // coordinates to Weibo's server; the id is the current time.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (accessToken == null || !accessToken.isSessionValid()) {
                    listener.onWeiboException(new WeiboException("{\"error\":\"expired_token\",\"error_code\":21327}"));
                    return;
                }
                try {
                    listener.onComplete(new JSONObject().put("id", System.currentTimeMillis())
                            .put("text", content).toString());
                } catch (JSONException e) {
                    listener.onWeiboException(new WeiboException(e.getMessage()));
                }
            }
        });
    }
}
