/*
 * Gson reply whose "r" holds one author, read through getAuthor.
 */
package com.dormetro.reader.bean;

import com.google.gson.annotations.SerializedName;

public class AuthorResult extends BaseResult {

    @SerializedName("r")
    private Author author;

    public Author getAuthor() {
        return author;
    }

}
