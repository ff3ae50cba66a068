/*
 * Posts a user-initialisation request, optionally flagged to renew, and on success stores the
 * returned user in settings before handing it to the listener. The renew string given at
 * construction decides the request parameters. The response code picks the callback: 0 passes the
 * stored user, 1 passes null, and a request error calls the failure method. Any other code reaches
 * neither callback.
 */
package com.dormetro.reader.activity.helper;

import android.content.Context;
import android.text.TextUtils;

import com.libs.utils.LogUtil;
import com.dormetro.reader.bean.User;
import com.dormetro.reader.bean.UserResult;
import com.dormetro.reader.network.OnRequestListener;
import com.dormetro.reader.network.Url;

import net.tsz.afinal.http.AjaxParams;

public class InitUserHelper extends BaseHelper {

    private OnInitUserListener onInitUserListener;
    private Context ctx;
    /**
     * Only the exact value "1" adds the renew parameter; null, empty or any other value sends an
     * empty parameter set.
     */
    private String renew;

    public InitUserHelper(Context ctx, OnInitUserListener onInitUserListener, String renew) {
        super(ctx);
        this.ctx = ctx;
        this.onInitUserListener = onInitUserListener;
        this.renew = renew;
    }

    /**
     * 初始化用户数据
     */
    public void initUser() {
        AjaxParams params = new AjaxParams();
        if (!TextUtils.isEmpty(renew) && renew.equals("1")){
            params.put("renew","1");
        }
        getHttpManager().loadData("post", Url.USER_INIT, params, new OnRequestListener() {
            @Override
            public void loadDataSuccess(Object t) {
                UserResult userResult = (UserResult) t;
                if (userResult.getC() == 0) {
                    // 成功
                    User user = userResult.getUser();
                    LogUtil.i("InitUserHelper", user.getShare_url());
                    //存储user
                    getSetting().persistenceUser(user);
                    LogUtil.i("InitUserHelper", getSetting().USER_SHARE_URL.getValue());
                    onInitUserListener.onInitUserSuccess(user);
                } else if (userResult.getC() == 1) {
                    onInitUserListener.onInitUserSuccess(null);
                }
            }

            @Override
            public void loadDataError(Throwable t, int errorNo, String strMsg) {
                LogUtil.i("init user", "load error");
                onInitUserListener.onInitUserFailture();
            }
        }, UserResult.class);

    }

    public interface OnInitUserListener {
        void onInitUserSuccess(User user);

        void onInitUserFailture();
    }
}
