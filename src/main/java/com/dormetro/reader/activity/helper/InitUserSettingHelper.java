/*
 * Fetches the user's saved preferences with a GET, copies each field that arrived into the
 * matching local setting entry, then tells the listener. Only non-empty fields are applied, so a
 * field that is missing or empty leaves the current local value untouched. Response code 0 leads
 * to success after the copying; any other code or a request error leads to failure. The day/night
 * flag also switches the application-wide theme package name.
 */
package com.dormetro.reader.activity.helper;

import android.content.Context;
import android.text.TextUtils;

import com.libs.utils.LogUtil;
import com.dormetro.reader.app.ReaderApplication;
import com.dormetro.reader.bean.UserSetting;
import com.dormetro.reader.bean.UserSettingResult;
import com.dormetro.reader.manager.SettingManager;
import com.dormetro.reader.network.OnRequestListener;
import com.dormetro.reader.network.Url;

import net.tsz.afinal.http.AjaxParams;

public class InitUserSettingHelper extends BaseHelper {

    private OnInitUserSettingListener onInitUserSettingListener;
    private Context ctx;

    public InitUserSettingHelper(Context ctx, OnInitUserSettingListener onInitUserSettingListener) {
        super(ctx);
        this.ctx = ctx;
        this.onInitUserSettingListener = onInitUserSettingListener;
    }

    /**
     * 初始化用户设置
     */
    public void initUserSetting() {
        AjaxParams params = new AjaxParams();
        getHttpManager().loadData("get", Url.USER_SETTING, params, new OnRequestListener() {
            @Override
            public void loadDataSuccess(Object t) {
                UserSettingResult userSettingResult = (UserSettingResult) t;
                if (userSettingResult.getC() == 0) {
                    // 成功
                    UserSetting userSetting = userSettingResult.getUserSetting();
                    // Switch-type fields use the string "1" for on; any other non-empty value,
                    // such as "0", stores false.
                    if (!TextUtils.isEmpty(userSetting.getDayandnight())) {
                        getSetting().SETTING_DAY_NIGHT.setValue(userSetting.getDayandnight().equals("1"));
                        // The suffix is decided by SettingManager's night check, read after the
                        // new flag is written: true selects "_night", false an empty suffix.
                        if (SettingManager.getInstance(ctx).isNightTheme()) {
                            ReaderApplication.INSTANCE.setmThemePackageName("_night");
                        } else {
                            ReaderApplication.INSTANCE.setmThemePackageName("");
                        }
                    }
                    if (!TextUtils.isEmpty(userSetting.getFontsize())) {
                        // Font size arrives as text and is parsed to an int. A non-numeric value
                        // throws NumberFormatException here, before the later fields are applied
                        // and before either listener call in this method.
                        getSetting().SETTING_FONT_SIZE.setValue(Integer.parseInt(userSetting.getFontsize()));
                    }
                    if (!TextUtils.isEmpty(userSetting.getOfflineautoswitch())) {
                        getSetting().SETTING_OFFLINE_AUTO_SWITCH.setValue(userSetting.getOfflineautoswitch().equals("1"));
                    }
                    if (!TextUtils.isEmpty(userSetting.getOfflinewifiswitch())) {
                        getSetting().SETTING_OFFLINE_SWITCH.setValue(userSetting.getOfflinewifiswitch().equals("1"));
                    }
                    if (!TextUtils.isEmpty(userSetting.getOfflinetime())){
                        String offlineTime = userSetting.getOfflinetime();
                        // The offline time is stored as the raw string, without parsing.
                        getSetting().SETTING_OFFLINE_TIME.setValue(offlineTime);
                        LogUtil.i("init user setting", "offline time: " + offlineTime);
                    }
                    onInitUserSettingListener.onInitUserSettingSuccess();
                } else {
                    onInitUserSettingListener.onInitUserSettingFailture();
                }
            }

            @Override
            public void loadDataError(Throwable t, int errorNo, String strMsg) {
                LogUtil.i("init user", "load error");
                onInitUserSettingListener.onInitUserSettingFailture();
            }
        }, UserSettingResult.class);

    }

    public interface OnInitUserSettingListener {
        void onInitUserSettingSuccess();

        void onInitUserSettingFailture();
    }
}
