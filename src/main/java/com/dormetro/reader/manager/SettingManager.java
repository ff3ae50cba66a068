/*
 * Singleton front end over ReaderSettings preferences, plus a way to post user settings to the
 * server. Typed getters and setters delegate to a CommonPreference's getValue and setValue. The
 * two postUserSetting methods turn values into request parameters and send them through
 * HttpManager.
 */
package com.dormetro.reader.manager;

import android.content.Context;

import com.google.gson.Gson;
import com.libs.utils.LogUtil;
import com.dormetro.reader.app.ReaderSettings;
import com.dormetro.reader.bean.BaseResult;
import com.dormetro.reader.network.Url;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.tsz.afinal.http.AjaxParams;

public class SettingManager {
    private ReaderSettings settings;
    private Context ctx;
    private static SettingManager INSTANCE;
    private Gson gson;

    private SettingManager(Context context) {
        settings = new ReaderSettings(context);
        gson = new Gson();
        this.ctx = context;
    }

    public static synchronized SettingManager getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new SettingManager(context);
        }
        return INSTANCE;
    }

    /**
     * Works for any preference of the ReaderSettings instance; the named accessors below just fix
     * the preference and its type.
     */
    public <T> T getSettingValue(ReaderSettings.CommonPreference<T> settingType) {
        return settingType.getValue();
    }

    public <T> void setSettingValue(ReaderSettings.CommonPreference<T> settingType, T t) {
        settingType.setValue(t);
    }

    public ReaderSettings getSetting() {
        return settings;
    }

    public int getFontSize() {
        return getSettingValue(settings.SETTING_FONT_SIZE);
    }

    public void setFontSize(int fontSize) {
        setSettingValue(settings.SETTING_FONT_SIZE, fontSize);
    }

    public boolean isNightTheme() {
        return getSettingValue(settings.SETTING_DAY_NIGHT);
    }

    public void setNightTheme(boolean isNightTheme) {
        setSettingValue(settings.SETTING_DAY_NIGHT, isNightTheme);
    }

    public void setWifiOFFLineSWITCH(boolean state) {
        setSettingValue(settings.SETTING_OFFLINE_SWITCH, state);
    }

    public boolean isWifiOffLineSwitchOn() {
        return getSettingValue(settings.SETTING_OFFLINE_SWITCH);
    }

    public void setAutoOFFLineSWITCH(boolean state) {
        setSettingValue(settings.SETTING_OFFLINE_AUTO_SWITCH, state);
    }

    public boolean isAutoOffLineSwitchOn() {
        return getSettingValue(settings.SETTING_OFFLINE_AUTO_SWITCH);
    }

    public boolean isPushSwitchOn() {
        return getSettingValue(settings.SETTING_PUSH_SWTICH);
    }

    public void setPushSwitch(boolean state) {
        setSettingValue(settings.SETTING_PUSH_SWTICH, state);
    }

    /**
     * Only String and List values become parameters, and Lists are serialized to JSON with Gson.
     * Any other type, null included, adds no parameter for that key, but the request is still
     * posted.
     */
    public void postUserSetting(String key, Object o) {
        AjaxParams params = new AjaxParams();
        if (o instanceof String) {
            params.put(key, (String) o);
        } else if (o instanceof List) {
            String jsonStr = gson.toJson(o);
            LogUtil.e("SettingManager", "jsonStr " + jsonStr);
            params.put(key, jsonStr);
        }
        // No listener is given, so the response is not observed here; this variant uses the
        // toast-showing client.
        HttpManager.getInstance(ctx).loadData("post", Url.USER_SETTING, params, null, BaseResult.class);
    }

    /**
     * Applies the same conversion to each entry as the single-key form and sends them all in one
     * request; an empty map, or one with only unsupported values, still posts with no parameters.
     */
    public void postUserSetting(HashMap<String, Object> map) {
        AjaxParams params = new AjaxParams();
        Set<Map.Entry<String, Object>> entries = map.entrySet();
        Iterator<Map.Entry<String, Object>> iter = entries.iterator();
        while (iter.hasNext()) {
            Map.Entry<String, Object> entry = iter.next();
            String key = entry.getKey();
            Object o = entry.getValue();
            if (o instanceof String) {
                params.put(key, (String) o);
            } else if (o instanceof List) {
                String jsonStr = gson.toJson(o);
                LogUtil.e("SettingManager", "jsonStr " + jsonStr);
                params.put(key, jsonStr);
            }
        }
        // Uses the client without toasts, unlike the single-key version.
        HttpManager.getInstance(ctx).loadDataNoToast("post", Url.USER_SETTING, params, null, BaseResult.class);
    }
}
