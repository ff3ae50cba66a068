/*
 * Read only: tagid and authorList have getters but no setters.
 */
package com.dormetro.reader.bean;

import java.util.List;

/**
 * The authors a user subscribed under one of their tags.
 */
public class SubscribeAuthors {

    private int tagid;
    private List<Author> authorList;

    public int getTagid() {
        return tagid;
    }

    public List<Author> getAuthorList() {
        return authorList;
    }

    @Override
    public String toString() {
        return "SubscribeAuthors [tagid=" + tagid + ", authorList=" + authorList + "]";
    }

}
