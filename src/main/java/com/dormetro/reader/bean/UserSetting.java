/*
 * Serializable bundle of user preferences kept as strings: offline auto-switch, day/night mode,
 * offline Wi-Fi switch, font size and offline schedule. Every value is a String, so callers must
 * parse flags and sizes themselves. offlinetime holds the schedule as a single string, not as a
 * list of OfflineTime objects.
 */
package com.dormetro.reader.bean;

import java.io.Serializable;

public class UserSetting implements Serializable {
    /**
     * A fixed serialVersionUID keeps previously serialized instances readable after compatible
     * edits. Changing it makes Java deserialization of older stored data fail.
     */
    private static final long serialVersionUID = 3575922246568437052L;
    /**
     * 离线自动切换
     */
    private String offlineautoswitch;
    /**
     * 日间/夜间模式
     */
    private String dayandnight;
    /**
     * 离线wifi开关
     */
    private String offlinewifiswitch;
    /**
     * 字体大小
     */
    private String fontsize;
    /**
     * 离线时间表
     */
    private String offlinetime;

    public String getOfflineautoswitch() {
        return offlineautoswitch;
    }

    public void setOfflineautoswitch(String offlineautoswitch) {
        this.offlineautoswitch = offlineautoswitch;
    }

    public String getDayandnight() {
        return dayandnight;
    }

    public void setDayandnight(String dayandnight) {
        this.dayandnight = dayandnight;
    }

    public String getOfflinewifiswitch() {
        return offlinewifiswitch;
    }

    public void setOfflinewifiswitch(String offlinewifiswitch) {
        this.offlinewifiswitch = offlinewifiswitch;
    }

    public String getFontsize() {
        return fontsize;
    }

    public void setFontsize(String fontsize) {
        this.fontsize = fontsize;
    }

    public String getOfflinetime() {
        return offlinetime;
    }

    public void setOfflinetime(String offlinetime) {
        this.offlinetime = offlinetime;
    }

    @Override
    public String toString() {
        // The label prints offlineTime with a capital T, although the field is named offlinetime.
        return "UserSetting [offlineautoswitch=" + offlineautoswitch + ", dayandnight=" + dayandnight + ", offlinewifiswitch=" + offlinewifiswitch
                + ", fontsize=" + fontsize + ", offlineTime=" + offlinetime + "]";
    }

}
