/*
 * Holds the signed-in user's profile as the server sends it, plus the weibo and QQ ids and tokens,
 * which are set locally. The four credential fields are reached only through setters, and toString
 * prints neither token.
 */
package com.dormetro.reader.bean;

import java.util.List;

/**
 * The signed-in user. sns names the bound accounts ("qq", "sina", "username"). The weibo and QQ
 * ids and tokens are local only.
 */
public class User {

    /**
     * Text, unlike the int ids of Author and Tag.
     */
    private String uid;
    private String nickname;
    private String header;
    private int gender;
    private String description;
    private int age;
    /** How many times the profile may still be modified. */
    private int modify;
    private String share_url;
    /**
     * Null until it is filled from a reply.
     */
    private List<String> sns;
    private String sinaWeiboUid;
    private String sinaWeiboTokan;
    private String qqUid;
    private String qqTokan;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setUserName(String nickname) {
        this.nickname = nickname;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getModify() {
        return modify;
    }

    public void setModify(int modify) {
        this.modify = modify;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public List<String> getSns() {
        return sns;
    }

    public void setSinaWeiboUid(String sinaWeiboUid) {
        this.sinaWeiboUid = sinaWeiboUid;
    }

    public void setSinaWeiboTokan(String sinaWeiboTokan) {
        this.sinaWeiboTokan = sinaWeiboTokan;
    }

    public void setQqUid(String qqUid) {
        this.qqUid = qqUid;
    }

    public void setQqTokan(String qqTokan) {
        this.qqTokan = qqTokan;
    }

    @Override
    public String toString() {
        // Leaves out header, description, share_url and both tokens.
        return "User [uid=" + uid + ", nickname=" + nickname + ", gender=" + gender + ", age=" + age + ", modify=" + modify + ", sns=" + sns
                + ", sinaWeiboUid=" + sinaWeiboUid + ", qqUid=" + qqUid + "]";
    }

}
