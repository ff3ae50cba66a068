/*
 * Integer codes for share destinations, 0 through 6, plus a separate set, 0 through 2, for the
 * kind of content a WeChat share carries. The two sets overlap in value, so a code only has
 * meaning within the set it was taken from.
 */
package com.libs.share;

public interface ShareConstonts {
    /**
     * 新浪微博分享
     */
    public static final int SINA_WEIBO = 0;

    /**
     * 腾讯微博分享
     */
    public static final int TENCENT_WEIBO = 1;

    /**
     * 腾讯QQ好友分享
     */
    public static final int TENCENT_QQ = 2;

    /**
     * 腾讯空间分享
     */
    public static final int TENCENT_QZONE = 3;

    /**
     * 微信分享到朋友圈
     */
    public static final int WEIXIN = 4;

    /**
     * 微信单纯分享好友
     */
    public static final int WEIXIN_FRIEND = 5;

    /**
     * 短信分享
     */
    public static final int SMS = 6;

    /**
     * 分享类型：链接地址
     */
    public static final int WEIXIN_SHARE_TYPE_URL = 0;
    /**
     * 分享类型：图片
     */
    public static final int WEIXIN_SHARE_TYPE_IMAGE = 1;
    /**
     * 分享类型：文本
     */
    public static final int WEIXIN_SHARE_TYPE_TEXT = 2;

}
