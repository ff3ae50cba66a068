/*
 * Starts Weibo sign-in as soon as it is built and serves as the callback for both steps. Sign-in
 * ends in onComplete(Bundle), which posts a status. That post ends in onComplete(String) or
 * onWeiboException. The outcome is shown as a toast and passed to ShareHelper.listener when one is
 * set.
 */
package com.libs.share.platform;

import android.app.Activity;
import android.os.Bundle;

import com.dormetro.reader.activity.BaseOAuthWeiboActivity;
import com.dormetro.reader.bean.ShareParams;
import com.dormetro.reader.utils.ToastUtils;
import com.libs.share.ShareHelper;
import com.libs.utils.PropertiesUtil;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.StatusesAPI;

/**
 * Shares to Sina Weibo as soon as it is built: signs in through the Weibo SDK with the
 * "SINA_WEIBO_APP_KEY" config property, then posts the text and link as a status. Success is
 * reported through ShareHelper.listener like the QQ share.
 */
public class SinaWeiBo implements WeiboAuthListener, RequestListener {

    private final Activity context;
    private final ShareParams shareParams;

    public SinaWeiBo(Activity context, ShareParams shareParams) {
        this.context = context;
        this.shareParams = shareParams;
        WeiboAuth weiboAuth = new WeiboAuth(context, PropertiesUtil.getConfig().getProperty("SINA_WEIBO_APP_KEY"),
                BaseOAuthWeiboActivity.OAUTH_CALLBACK_URL, BaseOAuthWeiboActivity.SCOPE);
        // authorize hands control to the Weibo SDK. This object receives the sign-in outcome
        // through its WeiboAuthListener methods.
        new SsoHandler(context, weiboAuth).authorize(this);
    }

    /** Signed in: post the status. */
    @Override
    public void onComplete(Bundle values) {
        Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(values);
        // The post uses the same "text url" format as ShareToWeiXin. Passing this makes the
        // request report back to the RequestListener methods here.
        new StatusesAPI(token).update(shareParams.getText() + " " + shareParams.getUrl(), null, null, this);
    }

    /** Posted. */
    @Override
    public void onComplete(String response) {
        ToastUtils.makeText(context.getApplicationContext(), "分享成功");
        if (ShareHelper.listener != null) {
            ShareHelper.listener.authSucc(null, "");
        }
    }

    @Override
    public void onWeiboException(WeiboException e) {
        ToastUtils.makeText(context.getApplicationContext(), "分享失败");
        if (ShareHelper.listener != null) {
            ShareHelper.listener.authFail(e.getMessage());
        }
    }

    @Override
    public void onCancel() {
    }
}
