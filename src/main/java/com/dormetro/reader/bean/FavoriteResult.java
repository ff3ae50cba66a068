/*
 * Gson-mapped response whose "r" array becomes a list of Favorite entries, each pairing a tag id
 * with an array of fid strings.
 */
package com.dormetro.reader.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FavoriteResult extends BaseResult {

    /**
     * Filled from JSON key "r" and left null if the response lacks it.
     */
    @SerializedName("r")
    private List<Favorite> favoriteLsit;

    public List<Favorite> getFavoriteLsit() {
        return favoriteLsit;
    }

    public void setFavoriteLsit(List<Favorite> favoriteLsit) {
        this.favoriteLsit = favoriteLsit;
    }

    public class Favorite {
        private String tagid;
        private String[] fid;

        public String getTagid() {
            return tagid;
        }

        public void setTagid(String tagid) {
            this.tagid = tagid;
        }

        public String[] getFid() {
            return fid;
        }

        public void setFid(String[] fid) {
            this.fid = fid;
        }

        @Override
        public String toString() {
            // fid is an array, so plain concatenation prints its type and identity hash, not its
            // elements.
            return "FavoriteResult [tagid=" + tagid + ", fid=" + fid + "]";
        }

    }

    @Override
    public String toString() {
        return "FavoriteResult [favoriteLsit=" + favoriteLsit + "]";
    }

}
