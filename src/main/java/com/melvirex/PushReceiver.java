/*
 * Receives broadcasts from the ixintui push service and branches on the action. A plain message is
 * only logged. A result for a successful "register" command carries the device token, which is
 * sent to the server. A notification click carries a JSON message whose "extra" field is opened as
 * a url inside the app. sendToken makes a GET request to Url.USER_TOKEN and saves the token in
 * settings only when the server answers with code 0.
 */
package com.melvirex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.libs.utils.LogUtil;
import com.dormetro.reader.app.InternaljumpSingle;
import com.dormetro.reader.bean.BaseResult;
import com.dormetro.reader.manager.HttpManager;
import com.dormetro.reader.manager.SettingManager;
import com.dormetro.reader.network.OnRequestListener;
import com.dormetro.reader.network.Url;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {
    String TAG = "PushReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("com.ixintui.action.MESSAGE")) {
            String msg = intent.getStringExtra("com.ixintui.MESSAGE");
            String extra = intent.getStringExtra("com.ixintui.ADDITION");
            Log.d(TAG, "message received, msg is: " + msg + "extra: " + extra);
        } else if (action.equals("com.ixintui.action.RESULT")) {
            String cmd = intent.getStringExtra("com.ixintui.COMMAND");
            // A missing code defaults to 0 and so is treated as success.
            int code = intent.getIntExtra("com.ixintui.CODE", 0);
            String extra = intent.getStringExtra("com.ixintui.ADDITION");
            // For a successful register result, the ADDITION extra holds the token.
            if (cmd.equals("register") && code == 0) {
                Log.e(TAG, "result extra: " + extra);
                sendToken(context, extra);
            }
            if (code != 0) {
                String error = intent.getStringExtra("com.ixintui.ERROR");
                Log.d(TAG, "command is: " + cmd + " result error: " + error);
            } else {
                Log.d(TAG, "command is: " + cmd + "result OK");
            }
        } else if (action.equals("com.ixintui.action.notification.CLICK")) {
            String msg = intent.getStringExtra("com.ixintui.MESSAGE");
            try {

                // The message must be a JSON object with a string field "extra". Otherwise a
                // JSONException is caught and no url is opened, but the log line below still runs.
                JSONObject obj = new JSONObject(msg);
                String url = obj.getString("extra");
                Log.e(TAG, "notification click url, url is: " + url);
                InternaljumpSingle.getInstance(context).openUrl(context, url);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Log.d(TAG, "notification click received, msg is: " + msg);
        }

    }

    private void sendToken(final Context ctx, final String token) {
        LogUtil.e("PushReceiver", "sendToken");
        AjaxParams params = new AjaxParams();
        // The type tells the server which push service issued the token.
        params.put("type", "ixintui");
        params.put("token", token);

        HttpManager.getInstance(ctx).loadData("get",
                Url.USER_TOKEN, params, new OnRequestListener() {

                    @Override
                    public void loadDataSuccess(Object results) {
                        // The reply is parsed as BaseResult (the class passed last). The token is
                        // saved only when c is 0, so a rejected upload leaves the stored token
                        // unchanged.
                        if (results != null && ((BaseResult) results).getC() == 0) {
                            SettingManager.getInstance(ctx).setSettingValue(SettingManager.getInstance(ctx).getSetting().USER_TOKEN, token);
                        }
                    }

                    // Failures are ignored: the token is not saved and the request is not retried
                    // here.
                    @Override
                    public void loadDataError(Throwable t, int errorNo,
                                              String strMsg) {

                    }
                }, BaseResult.class);
    }

}
