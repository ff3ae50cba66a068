/*
 * Reader settings with three extra string preferences for saved share tokens, each created from
 * its own name and an empty string.
 */
package com.libs.share;

import android.content.Context;

import com.dormetro.reader.app.ReaderSettings;

public class ShareSP extends ReaderSettings {


    public final StringPreference SINA_WEIBO_TOKEN = new StringPreference("SINA_WEIBO_TOKEN", "");
    public final StringPreference TENCT_WEIBO_TOKEN = new StringPreference("TENCT_WEIBO_TOKEN", "");
    public final StringPreference TENCT_QQ_TOKEN = new StringPreference("TENCT_QQ_TOKEN", "");

    public ShareSP(Context context) {
        super(context);
    }

}
