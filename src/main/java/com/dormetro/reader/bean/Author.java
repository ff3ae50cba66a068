/*
 * Holds one subscribable source as Gson reads it from the server, and writes it as a t_author row
 * through putToAuthorValues. Gson fills the fields by their names, so a renamed field no longer
 * receives its key.
 */
package com.dormetro.reader.bean;

import android.content.ContentValues;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A source a user can subscribe to. cate holds the names of its categories.
 */
public class Author implements Serializable {

    /**
     * Fixed, so serialized forms stay readable when compatible fields are added.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The server id; it is also the row's _id.
     */
    private int aid;
    private String name;
    private String description;
    private String logo;
    /**
     * May be null, which putToAuthorValues stores as an empty string.
     */
    private String[] cate;
    private float publish_daily;
    private int subscribe_count;
    private String wxid;
    private String share_url;
    private String bg_pic;
    private String tag_pic;
    /** When the user subscribed to it, in ms (user/all_subscribe only). */
    private long ctime;

    public int getAid() {
        return aid;
    }

    public void setAid(int aid) {
        this.aid = aid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String[] getCate() {
        return cate;
    }

    public void setCate(String[] cate) {
        this.cate = cate;
    }

    public float getPublish_daily() {
        return publish_daily;
    }

    public void setPublish_daily(float publish_daily) {
        this.publish_daily = publish_daily;
    }

    public int getSubscribe_count() {
        return subscribe_count;
    }

    public void setSubscribe_count(int subscribe_count) {
        this.subscribe_count = subscribe_count;
    }

    public void setWxid(String wxid) {
        this.wxid = wxid;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public String getBg_pic() {
        return bg_pic;
    }

    public void setBg_pic(String bg_pic) {
        this.bg_pic = bg_pic;
    }

    public String getTag_pic() {
        return tag_pic;
    }

    public void setTag_pic(String tag_pic) {
        this.tag_pic = tag_pic;
    }

    public long getCtime() {
        return ctime;
    }

    /**
     * Fills cv with the t_author row of this author; _id is the aid and cate is joined by commas
     * (empty when there is none), since the readers split it.
     */
    public void putToAuthorValues(ContentValues cv) {
        // The server aid doubles as the row key, so one author always maps to the same _id.
        cv.put("_id", aid);
        cv.put("name", name);
        cv.put("description", description);
        cv.put("logo", logo);
        // For example cate {"tech", "news"} becomes "tech,news", and null becomes "".
        cv.put("cate", cate == null ? "" : TextUtils.join(",", cate));
        // Both numbers are stored as text, for example 1.5f as "1.5" and 120 as "120".
        cv.put("publish_daily", String.valueOf(publish_daily));
        cv.put("subscribe_count", String.valueOf(subscribe_count));
        cv.put("wxid", wxid);
        cv.put("share_url", share_url);
        cv.put("bg_pic", bg_pic);
        cv.put("tag_pic", tag_pic);
    }

    @Override
    public String toString() {
        // Leaves out description, logo, wxid, the pictures and ctime.
        return "Author [aid=" + aid + ", name=" + name + ", cate=" + Arrays.toString(cate) + ", publish_daily=" + publish_daily
                + ", subscribe_count=" + subscribe_count + ", share_url=" + share_url + "]";
    }

}
