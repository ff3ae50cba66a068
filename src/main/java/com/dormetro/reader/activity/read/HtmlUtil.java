/*
 * Turns an article body containing numbered placeholder comments into HTML by replacing each
 * placeholder with an img tag. getBody runs the picture pass and then the video pass. Both build
 * attributes with addImgAttr and wrap them with addImgTag. addImgAttr points src at a cached file
 * named after the URL's hash when one exists, and otherwise at a theme-suffixed default asset.
 */
package com.dormetro.reader.activity.read;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.libs.utils.AndroidUtils;
import com.libs.utils.LogUtil;
import com.dormetro.reader.app.Constants;
import com.dormetro.reader.app.ReaderApplication;
import com.dormetro.reader.bean.VideoInfo;

import java.io.File;
import java.util.List;

/**
 * 用来生成HTML内容
 */

public class HtmlUtil {

    public String getBody(String contenturl, String[] picuris, List<VideoInfo> videoInfos, Activity ctx) {
        String body = replaceImgTag(contenturl, picuris, ctx);
        body = replaceVideoTag(body, videoInfos, ctx);
        return body;
    }

    /**
     * Placeholder index matches array index, so picuriarray[2] replaces every "<!--IMG#2-->" in
     * the body; a null array returns the body unchanged, and a placeholder missing from the body
     * is simply skipped.
     */
    public String replaceImgTag(String body, String[] picuriarray, Activity ctx) {
        if (null != picuriarray) {
            int len = picuriarray.length;
            for (int i = 0; i < len; i++) {
                String imgurl = picuriarray[i];
                String ref = "<!--IMG#" + i + "-->";
                //生成图片标签
                String imgAttr = addImgAttr(i, imgurl, null, null);
                String divtag = addImgTag(imgAttr);
                body = body.replace(ref, divtag);
            }
            Log.e("Util", body);
        }
        return body;
    }

    public String replaceVideoTag(String body, List<VideoInfo> videoInfos, Activity ctx) {
        if (null != videoInfos) {
            int len = videoInfos.size();
            for (int i = 0; i < len; i++) {
                VideoInfo videoInfo = videoInfos.get(i);
                // Video entries use their thumbnail URL as the image source, with "<!--VIDEO#i-->"
                // placeholders numbered by list index.
                String imgurl = videoInfo.getVideoThum();
                String ref = "<!--VIDEO#" + i + "-->";
                //生成图片标签
                String imgAttr = addImgAttr(i, imgurl, null, videoInfo);
                String divtag = addImgTag(imgAttr);
                body = body.replace(ref, divtag);
            }
            Log.e("Util", body);
        }
        return body;
    }

    public String addImgTag(String imgAttr) {
        StringBuilder stringbuilder = new StringBuilder();
        stringbuilder.append(" <img ").append(imgAttr).append(" />");
        return stringbuilder.toString();
    }

    public String addDivTag(String divAttr, String imgAttr) {
        return  addImgTag(imgAttr);
    }

    /**
     * For i=3 with a cached picture the result is id='topic_img_3' src='cache path'
     * style='width:100%;height:auto' onclick='showBigImg(3,2)'; video entries use the
     * video_topic_img_ prefix, the video default asset and 1 as the second showBigImg argument.
     */
    public String addImgAttr(int i, String imgurl, ImgResolution resolution, VideoInfo videoInfo) {
        String name = "topic_img_";
        String defaultImg = "file:///android_asset/image/small_no_loading";
        if (null != videoInfo) {
            name = "video_topic_img_";
            defaultImg = "file:///android_asset/image/video_default";
        }
        StringBuilder stringbuilder = new StringBuilder();
        File imgloaded = new File(Constants.IMAGE_CACHE_DIR, String.valueOf(imgurl.hashCode()));
        // The GIF variant's name is the hash followed by "gif", e.g. "12345gif"; a negative hash
        // gives names like "-12345gif".
        File loadedGifImageFile = new File(Constants.IMAGE_CACHE_DIR, String.valueOf(imgurl.hashCode() + "gif"));
        LogUtil.e("util", "filename " + imgloaded.getAbsolutePath());
        if (null != imgloaded && imgloaded.exists()) {
            stringbuilder.append("id='").append(name).append(i).append("' src='").append(imgloaded.getAbsolutePath());
        } else if (null != loadedGifImageFile && loadedGifImageFile.exists()) {
            stringbuilder.append("id='").append(name).append(i).append("' src='").append(loadedGifImageFile.getAbsolutePath());
        } else {
            // Uncached images keep the escaped real URL in data-src and show the default asset
            // with the theme suffix appended, e.g. small_no_loading_night.png for "_night" or
            // small_no_loading.png for the empty default suffix.
            stringbuilder.append("id='").append(name).append(i).append("' data-src='").append(TextUtils.htmlEncode(imgurl)).append("' src='").append(defaultImg).append(ReaderApplication.INSTANCE.getmThemePackageName()).append(".png");
        }
        stringbuilder.append("' style='width:").append("100%").append(";height:auto' ");
        if (null == videoInfo)
            stringbuilder.append("onclick=").append("'showBigImg(" + i + ",2)'");
        else
            stringbuilder.append("onclick=").append("'showBigImg(" + i + ",1)'");
        return stringbuilder.toString();
    }


    /**
     * Scales an image to screen width in density-independent units: for px "600*400", a screen
     * width of 1080 and density 3.0, screenW is 360 and height is 360 times 0.667, truncated to
     * 240. A string without "*" or with non-numeric parts throws.
     */
    public ImgResolution getResolution(String px, Activity ctx) {
        float de = ctx.getResources().getDisplayMetrics().density;
        int screenW = (int) (AndroidUtils.getScreenWidth(ctx) / de);
        String[] strPx = px.split("\\*");
        int w = Integer.parseInt(strPx[0]);
        int h = Integer.parseInt(strPx[1]);
        //图片高宽比
        float f = ((float) h / w);
        int height;
        height = (int) (screenW * f);
        return new ImgResolution(screenW, height);
    }


    class ImgResolution {
        public int h;
        public int w;

        ImgResolution(int w, int h) {
            this.h = h;
            this.w = w;
        }

    }


}
