/*
 * Carries what one share needs: title, text, link, a net image URL, a bitmap and the chosen
 * platform code. getImageLocalPath looks in the image cache, so a downloaded copy of the net image
 * can be shared as a file.
 */
package com.dormetro.reader.bean;

import android.graphics.Bitmap;

import com.dormetro.reader.app.Constants;
import com.libs.share.ShareConstonts;

import java.io.File;

/**
 * What is shared: title, text, link and image. The PLATFORM_* codes are the ShareConstonts
 * targets as text, as the stats request sends them.
 */
public class ShareParams {

    /**
     * Each is the decimal text of the ShareConstonts int, so comparing one with a platform int
     * needs String.valueOf.
     */
    public static final String PLATFORM_SINA = String.valueOf(ShareConstonts.SINA_WEIBO);
    public static final String PLATFORM_QQ = String.valueOf(ShareConstonts.TENCENT_QQ);
    public static final String PLATFORM_QZONE = String.valueOf(ShareConstonts.TENCENT_QZONE);
    public static final String PLATFORM_WEIXIN = String.valueOf(ShareConstonts.WEIXIN);
    public static final String PLATFORM_WEIXIN_FRIEND = String.valueOf(ShareConstonts.WEIXIN_FRIEND);
    public static final String PLATFORM_ANDROID_SYS = String.valueOf(ShareConstonts.SMS);

    private String title;
    private String text;
    private String imageNetUrl;
    private String url;
    private Bitmap bitmap;
    private int platform;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImageNetUrl() {
        return imageNetUrl;
    }

    public void setImageNetUrl(String imageNetUrl) {
        this.imageNetUrl = imageNetUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    /**
     * The image cache's copy of the net image (IMAGE_CACHE_DIR/<url hash>), or null when it is not
     * downloaded.
     */
    public String getImageLocalPath() {
        if (imageNetUrl == null || Constants.IMAGE_CACHE_DIR == null) {
            return null;
        }
        // The file name is the decimal String.hashCode of the URL, with a leading minus sign when
        // the hash is negative. It must match how the cache names its files.
        File file = new File(Constants.IMAGE_CACHE_DIR, String.valueOf(imageNetUrl.hashCode()));
        // A missing file gives null, the same as having no URL.
        return file.exists() ? file.getAbsolutePath() : null;
    }

    @Override
    public String toString() {
        // Leaves out the bitmap.
        return "ShareParams [title=" + title + ", text=" + text + ", imageNetUrl=" + imageNetUrl + ", url=" + url + ", platform="
                + platform + "]";
    }

}
