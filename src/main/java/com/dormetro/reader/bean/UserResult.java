/*
 * A Gson-parsed reply that carries a User under the JSON key "r", beside the fields it inherits.
 */
package com.dormetro.reader.bean;

import com.google.gson.annotations.SerializedName;

public class UserResult extends BaseResult {

    @SerializedName("r")
    private User user;

    /**
     * Returns the parsed user, or null when the reply had no "r".
     */
    public User getUser() {
        return user;
    }

}
