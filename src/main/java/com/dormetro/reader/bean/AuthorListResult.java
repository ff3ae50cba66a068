/*
 * Gson reply for one page of authors; authorList and lastid stay null when the reply lacks those
 * keys.
 */
package com.dormetro.reader.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of authors under "r"; lastid is the cursor the next page is asked with.
 */
public class AuthorListResult extends BaseResult {

    @SerializedName("r")
    private List<Author> authorList;
    private String lastid;

    public List<Author> getAuthorList() {
        return authorList;
    }

    public String getLastid() {
        return lastid;
    }

}
