/*
 * Callback for an authorization result: a token and user id, or an error message.
 */
package com.libs.share;

import com.dormetro.reader.activity.BaseOAuthWeiboActivity;

public interface AuthCallBackListener {

    public void authSucc(BaseOAuthWeiboActivity.MyToken token, String user_id);

    public void authFail(String errorMsg);
}
