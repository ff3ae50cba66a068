// Stand-in for the Sina Weibo SDK's app registration (key, redirect URL and scope of a sign-in);
// the local sign-in of SsoHandler needs none of them.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {

    public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
    }
}
