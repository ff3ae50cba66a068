/*
 * Keeps one static auth callback; each register call replaces the previous one.
 */
package com.libs.share;

public class ShareHelper {

    public static AuthCallBackListener listener;

    public static void register(AuthCallBackListener mListener) {
        listener = mListener;
    }

}
