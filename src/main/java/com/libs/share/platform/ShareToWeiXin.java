/*
 * Sends a text/plain ACTION_SEND intent straight to one of WeChat's share activities, picked by
 * its component name. Before sharing, callers can check that WeChat is installed and that it has
 * the moments share screen.
 */
package com.libs.share.platform;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.dormetro.reader.bean.ShareParams;
import com.libs.share.ShareConstonts;

/**
 * Shares to WeChat through its own share screens (friend chat or moments), when WeChat is
 * installed.
 */
public class ShareToWeiXin {

    private static final String WX_PACKAGE = "com.tencent.mm";
    private static final String WX_FRIEND_UI = "com.tencent.mm.ui.tools.ShareImgUI";
    private static final String WX_TIMELINE_UI = "com.tencent.mm.ui.tools.ShareToTimeLineUI";

    private final Activity context;

    public ShareToWeiXin(Activity context) {
        this.context = context;
    }

    public boolean isWXAppInstalled() {
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, and that
            // exception is how the method answers false.
            context.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Whether the installed WeChat can share to moments. */
    public boolean getWXAppSupportAPI() {
        // The intent names the moments component. An empty result means the installed WeChat has
        // no activity by that name.
        return isWXAppInstalled() && !context.getPackageManager()
                .queryIntentActivities(shareIntent(WX_TIMELINE_UI, ""), 0).isEmpty();
    }

    /**
     * platform as ShareAuthActivity passes it: 5 shares to moments, any other value to a friend.
     * type WEIXIN_SHARE_TYPE_TEXT sends the text alone, the others add the link.
     */
    public void shareWeiXin(ShareParams shareParams, int platform, int type) {
        // For a link share, the text "Read this" and the url "u" become "Read this u".
        String text = type == ShareConstonts.WEIXIN_SHARE_TYPE_TEXT ? shareParams.getText()
                : shareParams.getText() + " " + shareParams.getUrl();
        context.startActivity(shareIntent(platform == 5 ? WX_TIMELINE_UI : WX_FRIEND_UI, text));
    }

    private static Intent shareIntent(String activity, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The explicit component means no chooser is shown and only that one WeChat screen can
        // receive the intent.
        intent.setComponent(new ComponentName(WX_PACKAGE, activity));
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }
}
