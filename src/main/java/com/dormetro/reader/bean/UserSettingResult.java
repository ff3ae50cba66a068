/*
 * A Gson-parsed reply that carries a UserSetting under the JSON key "r", beside the fields it
 * inherits.
 */
package com.dormetro.reader.bean;

import com.google.gson.annotations.SerializedName;

public class UserSettingResult extends BaseResult {

    @SerializedName("r")
    private UserSetting userSetting;

    /**
     * Returns the parsed setting, or null when the reply had no "r".
     */
    public UserSetting getUserSetting() {
        return userSetting;
    }

}
