/*
 * Gives subclasses access to the settings, the local data manager and the HTTP manager, each
 * fetched through getInstance with the stored context on every call.
 */
package com.dormetro.reader.activity.helper;

import android.content.Context;

import com.dormetro.reader.app.ReaderSettings;
import com.dormetro.reader.manager.HttpManager;
import com.dormetro.reader.manager.LocalDataManager;
import com.dormetro.reader.manager.SettingManager;

public class BaseHelper {

    private Context ctx;


    public BaseHelper(Context context){
        this.ctx = context;
    }

    public ReaderSettings getSetting(){
        return SettingManager.getInstance(ctx).getSetting();
    }

    public LocalDataManager getLocalDataManager(){
        return LocalDataManager.getInstance(ctx);
    }

    public HttpManager getHttpManager(){
        return HttpManager.getInstance(ctx);
    }
}
