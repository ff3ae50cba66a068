// Stand-in for the Tencent QQ SDK's user-info call: it answers the test account's profile for the
// session that Tencent.login opened.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dormetro.reader.network.Url;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        // No network request is made, where the SDK fetches this from QQ's server, and the JSON
        // here carries only a few of its fields.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!token.isSessionValid() || !Tencent.TEST_OPENID.equals(token.getOpenId())) {
                    listener.onError(new UiError(100030, "token invalid", token.getOpenId()));
                    return;
                }
                String head = Url.HOSTNAME + "static/img/logo/100.png";
                try {
                    listener.onComplete(new JSONObject().put("ret", 0).put("nickname", "QQ测试用户")
                            .put("gender", "男").put("figureurl", head).put("figureurl_qq_2", head));
                } catch (JSONException e) {
                    listener.onError(new UiError(-4, e.getMessage(), null));
                }
            }
        });
    }
}
