// Stand-in for the Tencent QQ SDK: there is no QQ client or server here, so login signs in a local
// test account and shares are answered as sent; every answer reaches its listener on the main thread.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    public static final String TEST_OPENID = "QQTEST0000000000000000000000001";
    public static final String TEST_TOKEN = "qq-test-token";
    public static final String TEST_EXPIRES_IN = "7776000";

    private static Tencent instance;
    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    /** One instance, and so one session, per app id. */
    public static synchronized Tencent createInstance(String appId, Context context) {
        if (instance == null || !String.valueOf(appId).equals(instance.token.getAppId())) {
            instance = new Tencent(appId);
        }
        return instance;
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    public QQToken getQQToken() {
        return token;
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public void logout(Context context) {
        token.setOpenId(null);
        token.setAccessToken(null, null);
    }

    /** Signs in the test account: the listener gets openid, access_token and expires_in. */
    public int login(Activity activity, String scope, IUiListener listener) {
        // activity and scope are ignored: no QQ screen opens and any scope counts as granted,
        // where the SDK asks the user for the scope given.
        token.setOpenId(TEST_OPENID);
        token.setAccessToken(TEST_TOKEN, TEST_EXPIRES_IN);
        complete(listener, json("ret", 0, "openid", TEST_OPENID, "access_token", TEST_TOKEN,
                "expires_in", TEST_EXPIRES_IN));
        return 0;
    }

    /** A login result coming back in an Intent carries its JSON in the "key_response" extra. */
    public void handleLoginData(Intent data, IUiListener listener) {
        String response = data.getStringExtra("key_response");
        if (response == null) {
            listener.onCancel();
            return;
        }
        try {
            listener.onComplete(new JSONObject(response));
        } catch (JSONException e) {
            listener.onError(new UiError(-4, "login data", response));
        }
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        // params are not read, so a share with missing fields still succeeds, while the SDK checks
        // them and reports a bad share through onError.
        complete(listener, json("ret", 0));
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        complete(listener, json("ret", 0));
    }

    static JSONObject json(Object... keysAndValues) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                o.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    static void complete(final IUiListener listener, final JSONObject response) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(response);
            }
        });
    }
}
