/*
 * Wraps the listener of every POST and GET request in ToastOnFailure before the parent runs the
 * request. On failure, the wrapper shows one short toast and then forwards the error. On success
 * it forwards the result unchanged. A null listener still gets a wrapper, so failures are toasted
 * even when nobody listens.
 */
package com.dormetro.reader.network;

import android.content.Context;
import android.widget.Toast;

import net.tsz.afinal.http.AjaxParams;

/**
 * The client HttpManager.loadData uses: AfinalHttpWithNoToast, plus a toast when a request fails.
 * The listener may be null. The sync GET runs off the UI thread and shows nothing.
 */
public class AfinalHttp<T> extends AfinalHttpWithNoToast<T> {

    /**
     * The application context when there is one, so the toasts do not keep the calling activity
     * alive.
     */
    private final Context appContext;

    public AfinalHttp(Context context) {
        super(context);
        this.appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public void requestNetworkPost(Context context, String url, AjaxParams params, OnRequestListener onRequestListener, Class<T> clazz) {
        // The wrapper is made for each call, so each request keeps its own listener.
        super.requestNetworkPost(context, url, params, new ToastOnFailure(onRequestListener), clazz);
    }

    @Override
    public void requestNetworkGet(Context context, String url, AjaxParams params, OnRequestListener onRequestListener, Class<T> clazz) {
        super.requestNetworkGet(context, url, params, new ToastOnFailure(onRequestListener), clazz);
    }

    private class ToastOnFailure implements OnRequestListener {
        private final OnRequestListener listener;

        ToastOnFailure(OnRequestListener listener) {
            this.listener = listener;
        }

        @Override
        public void loadDataError(Throwable t, int errorNo, String strMsg) {
            // The toast comes before the caller's handler runs, on every failure and always with
            // the same fixed text.
            Toast.makeText(appContext, "网络不给力，请稍后重试", Toast.LENGTH_SHORT).show();
            if (listener != null) {
                listener.loadDataError(t, errorNo, strMsg);
            }
        }

        @Override
        public void loadDataSuccess(Object o) {
            // A success shows nothing and only forwards the result.
            if (listener != null) {
                listener.loadDataSuccess(o);
            }
        }
    }

}
