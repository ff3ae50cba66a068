/*
 * Supplies ReaderWebView instances keyed by Feed, built on a preloading cache whose default loader
 * just creates a new web view from the cache's context. get hands a cached view straight to the
 * callback listener. Otherwise a task on this class's own pool loads the view and posts it to a
 * Handler, which calls the listener on the thread that built the cache.
 */
package com.dormetro.reader.cache.impl;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.dormetro.reader.activity.read.ReaderWebView;
import com.dormetro.reader.bean.Feed;
import com.dormetro.reader.cache.CacheObject;
import com.dormetro.reader.utils.SystemUtils;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @ClassName: WebViewCache
 * @Description: 获取并缓存webview
 */
public class WebViewCache extends PreloadDataCache<Feed, ReaderWebView> {

    private static final String TAG = "WebViewCache";
    private static final long serialVersionUID = 1L;
    private static final int WHAT_GET_IMAGE_SUCCESS = 1;
    private static final int WHAT_GET_IMAGE_FAILED = 2;
    public static final int DEFAULT_MAX_SIZE = getDefaultMaxSize();

    private OnWebViewCallbackListener onWebViewCallbackListener;
    /**
     * This pool is separate from the superclass's workers and runs only the blocking loads started
     * by get.
     */
    private transient ExecutorService threadPool = Executors.newFixedThreadPool(SystemUtils.DEFAULT_THREAD_POOL_SIZE);
    private transient Handler handler;

    public boolean get(Feed key, View targetView) {
        return get(key, null, targetView);
    }

    /**
     * Returns true only when a cached view was found and already delivered to the listener.
     * Otherwise it returns false and, unless a load for this key is already running, starts one
     * whose result arrives later through the handler. A null key does nothing and returns false.
     */
    public boolean get(final Feed key, final List<Feed> feedList, View targetView) {
        boolean result = false;
        if (key != null) {
            CacheObject<ReaderWebView> cacheObj = getFromCache(key, feedList);
            if (cacheObj != null) {
                ReaderWebView webview = cacheObj.getData();
                if (webview != null) {
                    onGetSuccess(webview);
                    return true;
                }
            }
            if (!isExistGettingDataThread(key)) {
                startGetWebViewThread(key, feedList);
            }
        }
        return result;
    }

    /**
     * Picks the capacity from the JVM heap limit: 16 when the limit is 16 MB or less, twice the
     * megabyte count up to 1 GiB, and 512 above that. For example, a 64 MB heap gives 64 * 2 =
     * 128.
     */
    static int getDefaultMaxSize() {
        int result = 16;
        long maxMemory = Runtime.getRuntime().maxMemory();
        if (maxMemory > 1024l * 1024l * 1024l) {
            result = 512;
        } else {
            int maxMegabytes = (int) (maxMemory / (1024l * 1024l));
            if (maxMegabytes > 16) {
                result = maxMegabytes * 2;
            }
        }
        return result;
    }

    private class MessageObject {
        ReaderWebView webview;

        public MessageObject(ReaderWebView webview) {
            this.webview = webview;
        }
    }

    public OnWebViewCallbackListener getOnWebViewCallbackListener() {
        return onWebViewCallbackListener;
    }

    public void setOnWebViewCallbackListener(OnWebViewCallbackListener onWebViewCallbackListener) {
        this.onWebViewCallbackListener = onWebViewCallbackListener;
    }

    public WebViewCache() {
        this(DEFAULT_MAX_SIZE, DEFAULT_THREAD_POOL_SIZE);
    }

    public WebViewCache(int maxSize) {
        this(maxSize, DEFAULT_THREAD_POOL_SIZE);
    }

    public WebViewCache(int maxSize, int theadPoolSize) {
        super(maxSize, theadPoolSize);
        super.setOnGetDataListener(getDefaultOnGetWebViewListener());
        // A Handler needs a Looper on the current thread, so one is prepared here for threads that
        // lack it. MyHandler binds to that looper, so listener callbacks run on the constructing
        // thread.
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        handler = new MyHandler();
    }

    @Override
    protected void shutdown() {
        threadPool.shutdown();
        super.shutdown();
    }

    @Override
    public List<Runnable> shutdownNow() {
        threadPool.shutdownNow();
        return super.shutdownNow();
    }

    private class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case WHAT_GET_IMAGE_SUCCESS:
            case WHAT_GET_IMAGE_FAILED:
                MessageObject msgObj = (MessageObject) msg.obj;
                // Both codes unwrap the message, but only the success code with a non-null wrapper
                // reaches the listener. The wrapped view itself may still be null.
                if (msgObj != null && WHAT_GET_IMAGE_SUCCESS == msg.what) {
                    onGetSuccess(msgObj.webview);
                }
                break;
            }
        }

    }

    /**
     * An OutOfMemoryError thrown by the listener is swallowed, so it never escapes into the caller
     * or the handler.
     */
    private void onGetSuccess(ReaderWebView webview) {
        if (onWebViewCallbackListener != null) {
            try {
                onWebViewCallbackListener.onGetSuccess(webview);
            } catch (OutOfMemoryError e) {
            }
        }
    }

    /**
     * 回调接口
     */
    public interface OnWebViewCallbackListener {
        /**
         * 获取webview成功，返回webview实例
         * @param webview webview实例
         */
        void onGetSuccess(ReaderWebView webview);
    }

    private void startGetWebViewThread(final Feed key, final List<Feed> feedList) {
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    CacheObject<ReaderWebView> object = get(key, feedList);
                    ReaderWebView webview = object == null ? null : object.getData();
                    handler.sendMessage(handler.obtainMessage(WHAT_GET_IMAGE_SUCCESS, new MessageObject(webview)));
                } catch (OutOfMemoryError e) {
                    handler.sendMessage(handler.obtainMessage(WHAT_GET_IMAGE_SUCCESS, new MessageObject(null)));
                }
            }
        });
    }

    public OnGetDataListener<Feed, ReaderWebView> getDefaultOnGetWebViewListener() {
        return new OnGetDataListener<Feed, ReaderWebView>() {
            private static final long serialVersionUID = 1L;

            @Override
            public CacheObject<ReaderWebView> onGetData(Feed key) {
                ReaderWebView webView = null;

                try {
                    // getContext comes from the superclass. Any exception while constructing the
                    // view leaves it null, and then no cache object is returned.
                    webView = new ReaderWebView(getContext());
                } catch (Exception e) {
                    Log.e(TAG, "get image exception, imageUrl is:" + key, e);
                }
                return webView == null ? null : new CacheObject<ReaderWebView>(webView);
            }
        };
    }

}
