/*
 * Builds query parameters for a statistics event and sends them as a GET request to the stats
 * endpoint through the shared HttpManager, parsing the reply as BaseResult.
 */
package com.dormetro.reader.utils;

import android.content.Context;

import com.dormetro.reader.bean.BaseResult;
import com.dormetro.reader.manager.HttpManager;
import com.dormetro.reader.network.Url;

import net.tsz.afinal.http.AjaxParams;

public class StatsUtil {

    public static String TYPE_READED = "read";
    public static String TYPE_SHARE = "share";

    public static void stats(Context context, String type, String fid, String tagid, String aid, String uid, String secondOrPlatform) {
        HttpManager httpManager = HttpManager.getInstance(context);
        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("type", type);
        ajaxParams.put("fid", fid);
        ajaxParams.put("tagid", tagid);
        ajaxParams.put("aid", aid);
        ajaxParams.put("uid", uid);
        // Only the exact type "read" sends the last argument as "second"; any other type,
        // including share, sends it as "platform"; a null type throws here.
        if (type.equals(TYPE_READED))
            ajaxParams.put("second", secondOrPlatform);
        else
            ajaxParams.put("platform", secondOrPlatform);
        httpManager.loadDataNoToast("get", Url.STATS, ajaxParams,
                null, BaseResult.class);
    }

}
