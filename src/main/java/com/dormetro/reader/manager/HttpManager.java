/*
 * Process-wide holder of two HTTP clients, one that shows toasts and one that does not. It routes
 * asynchronous GET or POST requests, and one synchronous GET, through them using the context
 * captured when the singleton was first created.
 */
package com.dormetro.reader.manager;

import android.content.Context;

import com.dormetro.reader.network.AfinalHttp;
import com.dormetro.reader.network.AfinalHttpWithNoToast;
import com.dormetro.reader.network.OnRequestListener;

import net.tsz.afinal.http.AjaxParams;

public class HttpManager {
    private AfinalHttp http;
    private AfinalHttpWithNoToast httpNoToast;
    private Context ctx;
    private static HttpManager INSTANCE;

    private HttpManager(Context context) {
        http = new AfinalHttp(context);
        httpNoToast = new AfinalHttpWithNoToast(context);
        this.ctx = context;
    }

    public static synchronized HttpManager getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new HttpManager(context);
        }
        return INSTANCE;
    }

    /**
     * Dropping INSTANCE makes the next getInstance build new clients; this object keeps working
     * with its cleared client for as long as callers hold it.
     */
    public void clearCookie() {
        INSTANCE = null;
        http.clearCookie();
    }

    public void loadData(String method, String url, AjaxParams params, OnRequestListener ol, Class clazz) {
        // Any method string other than exactly "get" posts, so "GET" takes the POST branch; a null
        // method throws.
        if (method.equals("get")) {
            http.requestNetworkGet(ctx, url, params, ol, clazz);
        } else {
            http.requestNetworkPost(ctx, url, params, ol, clazz);
        }
    }

    public void loadDataNoToast(String method, String url, AjaxParams params, OnRequestListener ol, Class clazz) {
        if (method.equals("get")) {
            httpNoToast.requestNetworkGet(ctx, url, params, ol, clazz);
        } else {
            httpNoToast.requestNetworkPost(ctx, url, params, ol, clazz);
        }
    }

    /**
     * Takes its context from the caller rather than the stored ctx, and always uses the
     * toast-showing client.
     */
    public Object syncGet(Context context, String url, AjaxParams params, Class clazz) {
        return http.requestSyncGet(context, url, params, clazz);
    }
}
