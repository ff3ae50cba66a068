// Stand-in for the Sina Weibo SDK's users API: it knows only the local test account of SsoHandler.
package com.sina.weibo.sdk.openapi;

import android.os.Handler;
import android.os.Looper;

import com.dormetro.reader.network.Url;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UsersAPI {

    private final Oauth2AccessToken accessToken;

    public UsersAPI(Oauth2AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    /** Answers the user's profile JSON on the main thread. */
    public void show(final long uid, final RequestListener listener) {
        // No request is made, where the SDK asks Weibo's server for the profile.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (accessToken == null || !accessToken.isSessionValid()) {
                    listener.onWeiboException(new WeiboException("{\"error\":\"expired_token\",\"error_code\":21327}"));
                } else if (!SsoHandler.TEST_UID.equals(String.valueOf(uid))) {
                    listener.onWeiboException(new WeiboException("{\"error\":\"User does not exists!\",\"error_code\":20003}"));
                } else {
                    listener.onComplete(testUser());
                }
            }
        });
    }

    private static String testUser() {
        try {
            return new JSONObject().put("id", Long.parseLong(SsoHandler.TEST_UID)).put("idstr", SsoHandler.TEST_UID)
                    .put("screen_name", "微博测试用户").put("gender", "m").put("description", "本地测试账号")
                    .put("profile_image_url", Url.HOSTNAME + "static/img/logo/100.png").toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
