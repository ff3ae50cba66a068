/*
 * Holds one tag as Gson reads it, and writes it as a t_tag row. In memory the tree lives in
 * subTags, but in the row only as pt_id. putToTagValues does not write subTags, choice or lastfid.
 */
package com.dormetro.reader.bean;

import android.content.ContentValues;

import java.io.Serializable;
import java.util.List;

/**
 * A tag: a category of the discovery tree (type "sys"), a user's subscription tag ("tag") or a
 * favourite tag ("fav"). Equality stays identity: callers match the same objects in lists and maps.
 */
public class Tag implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The server id; it is also the row's _id and the ptagid of the tag's children.
     */
    private int tagid;
    private String name;
    /** The parent tag's id, 0 for a root. */
    private int ptagid;
    private int push;
    private int offline;
    private String type;
    private String icon;
    /** Author names, comma separated. */
    private String authors;
    private int sorted_index;
    /**
     * Children of this tag; null unless set or present in the reply.
     */
    private List<Tag> subTags;
    /** Local: checked in a choice list. */
    private boolean choice;
    /** Local: the last fid fetched for offline reading. */
    private String lastfid;

    public int getTagid() {
        return tagid;
    }

    public void setTagid(int tagid) {
        this.tagid = tagid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPtagid() {
        return ptagid;
    }

    public void setPtagid(int ptagid) {
        this.ptagid = ptagid;
    }

    public int getPush() {
        return push;
    }

    public void setPush(int push) {
        this.push = push;
    }

    public int getOffline() {
        return offline;
    }

    public void setOffline(int offline) {
        this.offline = offline;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getAuthors() {
        return authors;
    }

    public void setAuthors(String authors) {
        this.authors = authors;
    }

    public int getSorted_index() {
        return sorted_index;
    }

    public void setSorted_index(int sorted_index) {
        this.sorted_index = sorted_index;
    }

    public List<Tag> getSubTags() {
        return subTags;
    }

    public void setSubTags(List<Tag> subTags) {
        this.subTags = subTags;
    }

    public boolean isChoice() {
        return choice;
    }

    public void setChoice(boolean choice) {
        this.choice = choice;
    }

    public String getLastfid() {
        return lastfid;
    }

    public void setLastfid(String lastfid) {
        this.lastfid = lastfid;
    }

    /**
     * Fills cv with the t_tag row of this tag; _id is the tag id. The numbers are always written,
     * since the readers parse them.
     */
    public void putToTagValues(ContentValues cv) {
        // The server tag id doubles as the row key. The parent id goes out as pt_id, a different
        // name from the field.
        cv.put("_id", tagid);
        cv.put("pt_id", ptagid);
        cv.put("name", name);
        cv.put("push", push);
        cv.put("offline", offline);
        // type, icon and authors may be null, and are then put as null values.
        cv.put("type", type);
        cv.put("icon", icon);
        cv.put("authors", authors);
        cv.put("sorted_index", sorted_index);
    }

    @Override
    public String toString() {
        // Recurses into subTags through their own toString, so a deep tree prints in full. icon,
        // authors and the local fields are left out.
        return "Tag [tagid=" + tagid + ", name=" + name + ", ptagid=" + ptagid + ", type=" + type + ", push=" + push + ", offline="
                + offline + ", sorted_index=" + sorted_index + ", subTags=" + subTags + "]";
    }

}
