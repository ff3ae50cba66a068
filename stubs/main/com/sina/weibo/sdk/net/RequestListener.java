// Stand-in for the Sina Weibo SDK's API call listener.
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public interface RequestListener {

    /** response is the JSON the API answered. */
    void onComplete(String response);

    void onWeiboException(WeiboException e);
}
