/*
 * Reports the device's current default time zone to the server whenever a broadcast arrives. The
 * report is a post through the shared HttpManager, with no listener for the reply.
 */
package com.dormetro.reader.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dormetro.reader.bean.BaseResult;
import com.dormetro.reader.manager.HttpManager;
import com.dormetro.reader.network.Url;

import java.util.TimeZone;

import net.tsz.afinal.http.AjaxParams;

/**
 * @ClassName: TimezoneChangedBroadCast
 * @Description: 时区变化时把当前时区上报给服务器
 */
public class TimezoneChangedBroadCast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AjaxParams params = new AjaxParams();
        // getID gives the zone's identifier string, such as a region name like Europe/Paris, which
        // is sent under the key ts.
        params.put("ts", TimeZone.getDefault().getID());
        HttpManager.getInstance(context).loadData("post", Url.USER_TIMEZONE, params, null, BaseResult.class);
    }

}
