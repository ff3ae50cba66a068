/*
 * Response wrapper that pairs an integer c with a list of SubscribeAuthors read from JSON key "r".
 * Unlike the result classes that extend BaseResult, it declares its own fields only.
 */
package com.dormetro.reader.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SubscirbeAuthorsResult {

    private int c;
    /**
     * Gson maps the short key "r" onto subList.
     */
    @SerializedName("r")
    private List<SubscribeAuthors> subList;

    public int getC() {
        return c;
    }

    public void setC(int c) {
        this.c = c;
    }

    public List<SubscribeAuthors> getSubList() {
        return subList;
    }

    public void setSubList(List<SubscribeAuthors> subList) {
        this.subList = subList;
    }

    @Override
    public String toString() {
        return "SubscirbeAuthorsResult [c=" + c + ", subList=" + subList + "]";
    }

}
