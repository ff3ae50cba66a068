/*
 * Fetches the app's start-up settings from the server on each initAppSetting call and copies them
 * into the stored settings. It then reports success or failure to the listener given at
 * construction.
 */
package com.dormetro.reader.activity.helper;

import android.content.Context;

import com.libs.utils.LogUtil;
import com.dormetro.reader.bean.AppSettingResult;
import com.dormetro.reader.network.OnRequestListener;
import com.dormetro.reader.network.Url;

import java.util.List;

import net.tsz.afinal.http.AjaxParams;

public class InitAppSettingHelper extends BaseHelper {

	private Context ctx;
	private OnInitAppSettingListener onInitAppSettingListener;

	public InitAppSettingHelper(Context ctx, OnInitAppSettingListener onInitAppSettingListener) {
		super(ctx);
		this.ctx = ctx;
		this.onInitAppSettingListener = onInitAppSettingListener;
	}

	/**
	 * On code 0, stores the new-user flag, the recommended tag id as a string, and the referer
	 * list joined with commas before calling onInitAppSettingSuccess. For example, [a, b] is
	 * stored as a,b. Any other code calls onInitAppSettingFailture.
	 */
	public void initAppSetting() {
		AjaxParams params = new AjaxParams();
		getHttpManager().loadData("get", Url.APP_SETTING_INIT, params, new OnRequestListener() {

			@Override
			public void loadDataSuccess(Object t) {
				AppSettingResult settingResult = (AppSettingResult) t;
				if (settingResult.getC() == 0) {
					AppSettingResult.AppSetting appSetting = settingResult.getAppSetting();
					LogUtil.i("init app setting", appSetting.toString());
					getSetting().NEWUSER_STARTUP.setValue(appSetting.getNewuser_startup());
					getSetting().RECOMMEND_TAGID.setValue(String.valueOf(appSetting.getRecommend_tagid()));
					List<String> referer = appSetting.getReferer();
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < referer.size(); i++) {
						if (i > 0) {
							sb.append(",");
						}
						sb.append(referer.get(i));
					}
					getSetting().REFERER.setValue(sb.toString());
					onInitAppSettingListener.onInitAppSettingSuccess();
				} else {
					onInitAppSettingListener.onInitAppSettingFailture();
				}
			}

			@Override
			public void loadDataError(Throwable t, int errorNo, String strMsg) {
				// A request error reports failure the same way as a non-zero result code, and
				// stores nothing.
				LogUtil.i("InitSystemSettingHelper", "load error");
				onInitAppSettingListener.onInitAppSettingFailture();
			}
		}, AppSettingResult.class);
	}

	/**
	 * Each response or request error handled above leads to exactly one of these two callbacks.
	 */
	public interface OnInitAppSettingListener {

		public void onInitAppSettingSuccess();

		public void onInitAppSettingFailture();
	}
}
