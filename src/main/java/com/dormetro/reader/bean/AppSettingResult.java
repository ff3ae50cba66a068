/*
 * Gson-mapped response wrapper whose payload under the JSON key "r" becomes an AppSetting holding
 * a startup value, a list of referer strings and a recommended tag id. Callers read it through
 * getAppSetting(), which stays null when the response carried no "r" key.
 */
package com.dormetro.reader.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AppSettingResult extends BaseResult {

    /**
     * Gson fills this from the short key "r" rather than from the field name, so renaming the
     * field does not change parsing.
     */
    @SerializedName("r")
    private AppSetting appSetting;

    public AppSetting getAppSetting() {
        return appSetting;
    }

    public void setAppSetting(AppSetting appSetting) {
        this.appSetting = appSetting;
    }

    /**
     * Gson matches its fields to JSON keys spelled exactly like the field names, underscores
     * included.
     */
    public class AppSetting {

        private String newuser_startup;
        private List<String> referer;
        private int recommend_tagid;

        public String getNewuser_startup() {
            return newuser_startup;
        }

        public void setNewuser_startup(String newuser_startup) {
            this.newuser_startup = newuser_startup;
        }

        public List<String> getReferer() {
            return referer;
        }

        public void setReferer(List<String> referer) {
            this.referer = referer;
        }

        public int getRecommend_tagid() {
            return recommend_tagid;
        }

        public void setRecommend_tagid(int recommend_tagid) {
            this.recommend_tagid = recommend_tagid;
        }

        @Override
        public String toString() {
            // The label reads AppSettingResult even though it prints the inner AppSetting, so log
            // lines for the outer and inner objects start alike.
            return "AppSettingResult [newuser_startup=" + newuser_startup + ", referer=" + referer + ", recommend_tagid=" + recommend_tagid
                    + "]";
        }

    }

    @Override
    public String toString() {
        return "AppSettingResult [appSetting=" + appSetting + "]";
    }

}
