// Stand-in for the Sina Weibo SDK's error; its message is the server's error JSON.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

    public WeiboException(String message) {
        super(message);
    }
}
