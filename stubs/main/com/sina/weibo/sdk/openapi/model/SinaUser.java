// Stand-in for the Sina Weibo SDK's user model, parsed from the users API JSON.
package com.sina.weibo.sdk.openapi.model;

import org.json.JSONException;
import org.json.JSONObject;

public class SinaUser {

    public String screen_name;
    public String profile_image_url;
    /** "m", "f" or "n". */
    public String gender;
    public String description;

    /** null when the text is not a user's JSON. */
    public static SinaUser parse(String json) {
        try {
            JSONObject o = new JSONObject(json);
            if (!o.has("id")) {
                return null;
            }
            SinaUser user = new SinaUser();
            user.screen_name = o.optString("screen_name");
            user.profile_image_url = o.optString("profile_image_url");
            user.gender = o.optString("gender", "n");
            user.description = o.optString("description");
            return user;
        } catch (JSONException e) {
            return null;
        }
    }
}
