/*
 * Holds the server endpoint addresses, the query-parameter key names and the builder that appends
 * the device and client fields every post request carries. Endpoints are HOSTNAME joined with a
 * path, so changing HOSTNAME moves all of them at once. getUrl reads device details through
 * ReaderApplication.INSTANCE instead of a passed context, so it depends on that static being set
 * before the first request is built.
 */
package com.dormetro.reader.network;

import android.net.Uri;

import com.libs.utils.AndroidUtils;
import com.dormetro.reader.app.Configuration;
import com.dormetro.reader.app.ReaderApplication;

public class Url {

    public static final String TEST_URL = "http://c.3g.163.com/nc/article/907LJT9G00964JJM/full.html";
    public static final String NEWS_URL = "file:///android_asset/index.html";
    public static final String LOCAL_HOST = "file:///android_asset";
    /**
     * Key names used by getUrl; they match the keys addPublicParams writes, so both request styles
     * send the same field names.
     */
    public static final String APPNAME = "appname";
    public static final String MARKET = "market";
    public static final String NT = "nt";
    public static final String DEVICEID = "deviceid";
    public static final String MAC = "mac";
    public static final String OUTPUT = "output";
    public static final String VER = "ver";
    public static final String OS = "os";
    public static final String DEVICE = "device";
    public static final String CLIENT = "client";
    /**
     * Base for every endpoint below; it ends with a slash, so each path is appended without one.
     */
    public static final String HOSTNAME = "http://api.reader.example/";
    public static final String APP_DATA_CONFIG = HOSTNAME + "config";
    public static final String FEED = HOSTNAME + "feed";
    public static final String USER_INIT = HOSTNAME + "user/init";
    public static final String USER_SIGNIN = HOSTNAME + "user/signin";
    public static final String USER_SIGNUP = HOSTNAME + "user/signup";
    public static final String USER_BINDING = HOSTNAME + "user/binding";
    public static final String USER_UNBINDING = HOSTNAME + "user/unbinding";
    public static final String USER_FIRST = HOSTNAME + "user/first";
    public static final String USER_TIMEZONE = HOSTNAME + "user/timezone";
    public static final String USER_TOKEN = HOSTNAME + "user/token";

    public static final String SEARCH = HOSTNAME + "search";
    public static final String STATS = HOSTNAME + "stats";
    public static final String USER_SETTING = HOSTNAME + "user/setting";
    public static final String USER_SUBCRIBE = HOSTNAME + "user/subscribe";
    public static final String USER_ALL_SUBCRIBE = HOSTNAME + "user/all_subscribe";
    public static final String USER_ALL_FAVORITE = HOSTNAME + "user/all_favorite";
    public static final String USER_SUBCRIBE_UPDATE = HOSTNAME + "user/subscribe/update";
    public static final String USER_RECOMMEND_SUBCRIBE = HOSTNAME + "recommend/subscribe";
    public static final String USER_MODIFY = HOSTNAME + "user/modify";
    public static final String AUTHOR_DETAIL = HOSTNAME + "author/detail";
    public static final String AUTHOR_DETAIL_FEED = HOSTNAME + "author/json";
    public static final String APP_SETTING_INIT = HOSTNAME + "setting";
    public static final String USER_UNSUBCRIBE = HOSTNAME + "user/unsubscribe";
    public static final String USER_FAVORITE_LIST = HOSTNAME + "user/favorite/list";
    public static final String USER_FAVORITE_UPDATE = HOSTNAME + "user/favorite/update";
    public static final String AUTHOR_FAV_FEED = HOSTNAME + "user_favorite/json";
    public static final String USER_TAGS = HOSTNAME + "user/tags";
    public static final String USER_TAG_SORT = HOSTNAME + "user/tag/savesort";
    public static final String USER_TAG_CREATE = HOSTNAME + "user/createtag";
    public static final String USER_TAG_AUTHOR = HOSTNAME + "user/tag/author_list";
    public static final String USER_TAG_UPDATE = HOSTNAME + "user/tag/update";
    public static final String USER_TAG_DELETE = HOSTNAME + "user/deletetag";
    public static final String USER_TAG_FEED = HOSTNAME + "tag/json";
    public static final String TAGLIST = HOSTNAME + "taglist";
    public static final String TAG_AUTHOR_LIST = HOSTNAME + "tag/author_list";
    public static final String OFFLINE = HOSTNAME + "offline";
    public static final String SCAN = HOSTNAME + "scan";
    private String TAG = "Url";

    /**
     * Joins home_url and tail_content, then appends ten public fields. If the text so far has no
     * ?, a ? opens the query, otherwise & joins the existing one: getUrl("", FEED) gives
     * FEED?market=..., while getUrl("", FEED + "?page=2") gives FEED?page=2&market=.... A null
     * tail_content is skipped, but a null home_url is appended by StringBuffer as the text null.
     */
    public static String getUrl(String home_url, String tail_content) {
        StringBuffer result_url = new StringBuffer();
        result_url.append(home_url);
        if (tail_content != null) {
            result_url.append(tail_content);
        }
        if (result_url.toString().indexOf("?") < 0) {
            result_url.append("?");
        } else {
            result_url.append("&");
        }
        // Each pair but the last ends with &, so the result has no trailing separator; values that
        // may hold spaces or symbols go through Uri.encode.
        result_url.append(MARKET + "=" + Uri.encode(Configuration.MARKET) + "&");
        result_url.append(NT + "=wifi&");
        result_url.append(DEVICEID + "=" + Uri.encode(AndroidUtils.getDeviceId(ReaderApplication.INSTANCE)) + "&");
        result_url.append(MAC + "=" + Uri.encode(AndroidUtils.getMacAddress(ReaderApplication.INSTANCE)) + "&");
        result_url.append(OUTPUT + "=json&");
        // appname is the literal wdy here, whereas addPublicParams sends Configuration.APPNAME.
        result_url.append(APPNAME + "=wdy&");
        result_url.append(VER + "=" + Uri.encode(AndroidUtils.getVersionName(ReaderApplication.INSTANCE)) + "&");
        result_url.append(OS + "=" + Uri.encode(AndroidUtils.getSystemVersion()) + "&");
        result_url.append(DEVICE + "=" + Uri.encode(AndroidUtils.getDevice(ReaderApplication.INSTANCE)) + "&");
        // Configuration.CLIENT is appended as is, unlike the encoded values above.
        result_url.append(CLIENT + "=" + Configuration.CLIENT);

        return result_url.toString();
    }
}
