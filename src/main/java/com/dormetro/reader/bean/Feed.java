/*
 * Article record that arrives through Gson and is written to a local table by putToFeedValues(),
 * which flattens the image, tag and video arrays into comma-joined strings via StringUtils. The
 * author id, read from JSON key "uid", links the feed to a locally stored Author. setAid and
 * getAuthor look that author up through the LocalDataManager singleton tied to the application
 * instance, so the manager must be usable before either is called with a non-empty id. readed
 * starts at 0 and from at "server" unless set.
 */
package com.dormetro.reader.bean;

import android.content.ContentValues;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.libs.utils.LogUtil;
import com.dormetro.reader.app.ReaderApplication;
import com.dormetro.reader.manager.LocalDataManager;
import com.dormetro.reader.utils.StringUtils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class Feed implements Serializable {

    /**
     * 收藏、未读的条目id
     */
    private String fid;

    /**
     * 标题
     */
    private String t;
    /**
     * 内容
     */
    private String body;
    /**
     * 字段对分词的tags
     */
    private String[] tags;
    /**
     * 发布时间
     */
    private String ptime;
    /**
     * 作者的名字
     */
    private String an;
    /**
     * 链接地址
     */
    private String link;
    /**
     * 图片的地址
     */
    private String[] img;

    /**
     * getVideoUrls() reduces this list of video entries to one URL per entry for storage.
     */
    private List<VideoInfo> video;

    /**
     * @Fields aid : 如果此字段对应有一个有意义的值，则说明这个fid对应于acounts表中的一条记录
     */
    @SerializedName("uid")
    private String aid;
    /**
     * 本地使用数据 作者信息
     */
    private Author author;

    /**
     * 作者的图标
     */
    private String icon;

    /**
     * 当前文章位于集合中的位置
     */
    private int position;

    /**
     * 是否已阅读
     */
    private int readed = 0;

    /**
     * putToFeedValues stores this under the share_url column.
     */
    private String share_url;

    /**
     * Every new instance starts with "server". putToFeedValues does not write this field to the
     * values.
     */
    private String from = "server";

    public List<VideoInfo> getVideo() {
        return video;
    }

    public void setVideo(List<VideoInfo> video) {
        this.video = video;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public int getReaded() {
        return readed;
    }

    public void setReaded(int readed) {
        this.readed = readed;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getAid() {
        return aid;
    }

    public Author getAuthor() {
        // Only a non-empty aid triggers a lookup. A found author is cached in the field, so later
        // calls skip the query. If the lookup returned null, each later call queries again.
        if (!TextUtils.isEmpty(getAid())) {
            author = author == null ? LocalDataManager.getInstance(ReaderApplication.INSTANCE).queryAuthorById(aid) : author;
        }
        return author;
    }

    public void setAuthor(Author author) {
        this.author = author;
    }

    public void setAid(String aid) {
        this.aid = aid;
        // Setting aid replaces author with the looked-up record at once. A null or empty aid
        // leaves the previous author in place.
        if (!TextUtils.isEmpty(aid)) {
            this.author = LocalDataManager.getInstance(ReaderApplication.INSTANCE).queryAuthorById(aid);
        }
    }

    public String getPtime() {
        return ptime;
    }

    public void setPtime(String ptime) {
        this.ptime = ptime;
    }

    public String getAn() {
        return an;
    }

    public void setAn(String an) {
        this.an = an;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String[] getImg() {
        return img;
    }

    public void setImg(String[] img) {
        this.img = img;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String[] getTags() {
        return tags;
    }

    public void setTags(String[] tags) {
        this.tags = tags;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    /**
     * 分享次数
     */
    private int share_count;
    /**
     * 收藏次数
     */
    private int favorite_count;
    /**
     * 字数
     */
    private int word_count;

    public int getShare_count() {
        return share_count;
    }

    public void setShare_count(int share_count) {
        this.share_count = share_count;
    }

    public int getFavorite_count() {
        return favorite_count;
    }

    public void setFavorite_count(int favorite_count) {
        this.favorite_count = favorite_count;
    }

    public int getWord_count() {
        return word_count;
    }

    public void setWord_count(int word_count) {
        this.word_count = word_count;
    }

    @Override
    public String toString() {
        return "Feed [fid=" + fid + ", t=" + t + ", body=" + body + ", tags=" + Arrays.toString(tags) + ", ptime=" + ptime + ", an=" + an
                + ", link=" + link + ", img=" + Arrays.toString(img) + ", aid=" + aid + ", author=" + author + ", icon=" + icon + ", position="
                + position + ", readed=" + readed + ", share_url=" + share_url + "]";
    }

    /**
     * Returns null rather than an empty array when there is no video list or it is empty.
     * Otherwise it returns one URL per entry, in list order.
     */
    public String[] getVideoUrls() {
        List<VideoInfo> videoInfo = this.getVideo();
        String[] urls = null;
        if ((videoInfo != null) && (videoInfo.size() > 0)) {
            urls = new String[videoInfo.size()];
            for (int i = 0; i < videoInfo.size(); i++) {
                urls[i] = videoInfo.get(i).getVideoUrl();
            }
            // This logging runs only for titles that contain that literal text and does not change
            // the result.
            if (this.getT() != null && this.getT().contains("一群2")) {
                LogUtil.i("Feed", "getVideoUrls" + StringUtils.arrayToStringBySplitComma(urls));
            }
        }
        return urls;
    }

    public ContentValues putToFeedValues() {

        ContentValues values = new ContentValues();
        // An empty or null aid skips the column. A non-numeric aid makes Integer.parseInt throw
        // NumberFormatException.
        if (!TextUtils.isEmpty(this.getAid())) {
            values.put("aid", Integer.parseInt(this.getAid()));
        }
        values.put("aname", this.getAn());
        values.put("content", this.getBody());
        values.put("ftime", this.getPtime());
        // fid becomes the row key _id. A null or non-numeric fid makes Long.parseLong throw, so a
        // feed needs a numeric fid before it can be stored.
        values.put("_id", Long.parseLong(this.getFid()));
        values.put("icon", this.getIcon());
        // Each ContentValues column holds one scalar, so array fields are flattened into single
        // strings by the comma-joining helper.
        values.put("img", StringUtils.arrayToStringBySplitComma(this.getImg()));
        values.put("readed", this.getReaded());
        values.put("tags", StringUtils.arrayToStringBySplitComma(this.getTags()));
        values.put("title", this.getT());
        values.put("url", this.getLink());
        values.put("share_url", this.getShare_url());
        // Only the video URLs are stored; the thumbnail in each VideoInfo is not written here.
        values.put("video", StringUtils.arrayToStringBySplitComma(getVideoUrls()));
        return values;
    }

}
