/*
 * Fills a Bundle of share fields from ShareParams and passes it to the Tencent SDK, either as a QQ
 * share or a QZone share, each run on a new background thread. The SDK reports back through
 * BaseUiListener, whose only action is to notify the static ShareHelper callback on completion.
 * One params Bundle lives as long as the object, so keys put by an earlier share call remain
 * present for later calls. Each call hands the SDK a copy taken at that moment.
 */
package com.libs.share.platform;

import android.app.Activity;
import android.os.Bundle;

import com.libs.share.ShareHelper;
import com.libs.utils.LogUtil;
import com.libs.utils.PropertiesUtil;
import com.dormetro.reader.R;
import com.dormetro.reader.bean.ShareParams;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class ShareToTencentQQ {

    private Tencent mTencent;
    private Bundle params = null;
    private Activity context;

    public ShareToTencentQQ(Activity context) {
        this.context = context;
        params = new Bundle();
        // The SDK instance is created once, with the app id read from the QQ_APP_KEY config
        // property.
        mTencent = Tencent.createInstance(PropertiesUtil.getConfig().getProperty(
                "QQ_APP_KEY"), context);
    }

    /**
     * QQ分享图片
     */
    public void shareEmoji(ShareParams shareParams) {
        params.putString("title", context.getString(R.string.app_name));
        params.putString("imageLocalUrl", shareParams.getImageLocalPath());
        params.putInt("req_type", 5);
        params.putString("appName", context.getResources().getString(R.string.app_name));
        params.putInt("cflag", 2);
        // A copy is passed so the worker thread never sees later puts into the shared params
        // field.
        doShareToQQ(new Bundle(params));
    }

    /**
     * QQ分享链接页面
     */
    public void shareUrlPage(ShareParams shareParams) {
        params.putInt("req_type", 1);
        params.putString("title", context.getString(R.string.app_name));
        params.putString("summary", shareParams.getText());
        params.putString("targetUrl", shareParams.getUrl());
        params.putString("imageUrl", shareParams.getImageNetUrl());
        params.putString("appName", context.getString(R.string.app_name));
        doShareToQQ(new Bundle(params));
    }

    private void doShareToQQ(final Bundle params) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                mTencent.shareToQQ(context, params, new BaseUiListener());
            }
        }).start();
    }

    /**
     * QZone分享链接页面
     */
    public void shareQzoneUrlPage(ShareParams shareParams) {
        LogUtil.i("ShareToTencentQQ", "shareQzoneUrlPage" + shareParams.toString());
        params.putInt("req_type", 1);
        params.putString("title", shareParams.getTitle());
        params.putString("summary", shareParams.getText());
        params.putString("targetUrl", shareParams.getUrl());
        ArrayList<String> imageUrls = new ArrayList<String>();
        imageUrls.add(shareParams.getImageNetUrl());
        // QZone takes imageUrl as a list of strings, whereas the QQ link share above puts a single
        // string.
        params.putStringArrayList("imageUrl", imageUrls);
        doShareToQzone(new Bundle(params));
    }

    private void doShareToQzone(final Bundle params) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                mTencent.shareToQzone(context, params, new BaseUiListener());
            }
        }).start();
    }

    /**
     * Success is reported as an auth success with a null token and an empty user id. Errors and
     * cancels are ignored, so the ShareHelper callback hears nothing on failure.
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {

            if (ShareHelper.listener != null) {
                ShareHelper.listener.authSucc(null, "");
            }
        }

        @Override
        public void onError(UiError error) {
        }

        @Override
        public void onCancel() {
        }

    }

    public void logout() {
    }
}
