/*
 * Serializable pair of a video URL and a thumbnail URL, which Gson parses from the keys "video"
 * and "thumbnail".
 */
package com.dormetro.reader.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VideoInfo implements Serializable {
    /**
     * Filled from JSON key "video". Feed.getVideoUrls reads this value for storage.
     */
    @SerializedName("video")
    String videoUrl;

    /**
     * Filled from JSON key "thumbnail". Feed.putToFeedValues does not store it.
     */
    @SerializedName("thumbnail")
    String videoThum;

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoThum() {
        return videoThum;
    }

    public void setVideoThum(String videoThum) {
        this.videoThum = videoThum;
    }

    @Override
    public String toString() {
        return "VideoInfo [videoUrl=" + videoUrl + ", videoThum=" + videoThum + "]";
    }

}
