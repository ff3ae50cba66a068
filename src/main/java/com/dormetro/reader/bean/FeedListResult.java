/*
 * Gson reply for one page of feeds; feedList and lastid stay null when the reply lacks those keys.
 */
package com.dormetro.reader.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of feeds under "r"; lastid is the cursor the next page is asked with.
 */
public class FeedListResult extends BaseResult {

    @SerializedName("r")
    private List<Feed> feedList;
    private String lastid;

    public List<Feed> getFeedList() {
        return feedList;
    }

    public String getLastid() {
        return lastid;
    }

}
