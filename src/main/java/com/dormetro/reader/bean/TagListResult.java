/*
 * Gson reply whose "r" is a list of tags; getTagList returns null when the reply has no "r".
 */
package com.dormetro.reader.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TagListResult extends BaseResult {

    @SerializedName("r")
    private List<Tag> tagList;

    public List<Tag> getTagList() {
        return tagList;
    }

}
