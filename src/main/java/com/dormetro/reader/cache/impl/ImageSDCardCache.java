/*
 * Serves article images from a folder, downloading missing ones in the background and reporting
 * every outcome to one listener on the main thread. get checks the folder on the caller's thread,
 * posts the callbacks through the handler, and hands a missing URL to a small pool shared by all
 * instances. A static set of URLs in progress keeps one URL from downloading twice at once.
 * download writes to a temporary file and renames it, so cachedFile never sees a half-written
 * image. setContext must come before get whenever a listener is set, because post uses the handler
 * it creates.
 */
package com.dormetro.reader.cache.impl;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.dormetro.reader.app.Constants;
import com.dormetro.reader.cache.FailedReason;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads article images into Constants.IMAGE_CACHE_DIR, each file named by its URL's hashCode
 * with "gif" appended for a gif, the names HtmlUtil and OfflineService look for. The listener is
 * called on the main thread of the context given by setContext.
 */
public class ImageSDCardCache {

    /**
     * Shared by every instance: at most two downloads run at once and the rest wait in the queue.
     */
    private static final ExecutorService POOL = Executors.newFixedThreadPool(2);
    /**
     * URLs downloading right now across all instances. A later get for the same URL starts nothing
     * and its caller gets only onPreGet and onGetNotInCache.
     */
    private static final Set<String> GETTING = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Headers for future downloads; get copies them, so a change made later does not reach a
     * download already queued.
     */
    private final Map<String, String> requestProperties = new HashMap<String, String>();
    private OnImageSDCallbackListener listener;
    /**
     * Posts onto the main looper; it stays null until setContext is called.
     */
    private Handler handler;

    public void setOnImageSDCallbackListener(OnImageSDCallbackListener listener) {
        this.listener = listener;
    }

    public void setContext(Context context) {
        handler = new Handler(context.getMainLooper());
    }

    /** Sets a header sent with the downloads that follow, such as the Referer. */
    public void setRequestProperty(String field, String value) {
        requestProperties.put(field, value);
    }

    /**
     * True when either the plain or the gif name exists.
     */
    public boolean checkFileExists(String url) {
        return cachedFile(url) != null;
    }

    /** The URL's image as already downloaded (plain or gif name), or null. */
    public static File cachedFile(String url) {
        if (url == null || Constants.IMAGE_CACHE_DIR == null) {
            return null;
        }
        // Both names come from the same hashCode: a URL hashing to -123 is looked for as "-123"
        // and then as "-123gif".
        File file = new File(Constants.IMAGE_CACHE_DIR, String.valueOf(url.hashCode()));
        File gif = new File(Constants.IMAGE_CACHE_DIR, url.hashCode() + "gif");
        // The plain name wins when both exist.
        return file.exists() ? file : gif.exists() ? gif : null;
    }

    /**
     * Gets the image of url for the view: from the folder when it is there (returns true), else
     * downloads it in the background, unless that download is already running. Either way
     * onGetSuccess (or onGetFailed) tells its file with the given position.
     */
    public boolean get(final String url, final View view, final int position) {
        // The handler runs posts in order, so onPreGet always comes before the success or
        // not-in-cache callback of the same call.
        post(new Runnable() {
            @Override
            public void run() {
                listener.onPreGet(url, view);
            }
        });
        // Checked on the caller's thread, before any download is considered.
        final File cached = cachedFile(url);
        if (cached != null) {
            // A hit reports isInCache true and returns without touching the pool.
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onGetSuccess(url, cached.getAbsolutePath(), view, true, position);
                }
            });
            return true;
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onGetNotInCache(url, view);
            }
        });
        // A null URL never matches a file, so it gets onGetNotInCache and then stops here. A false
        // from add means the URL is already downloading.
        if (url == null || !GETTING.add(url)) {
            return false;
        }
        // Snapshot of the headers as they are at this call.
        final Map<String, String> headers = new HashMap<String, String>(requestProperties);
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs on a pool thread; only the listener calls go back to the main thread.
                    final File file = download(url, headers);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onGetSuccess(url, file.getAbsolutePath(), view, false, position);
                        }
                    });
                } catch (final Exception e) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onGetFailed(url, null, view, new FailedReason(e));
                        }
                    });
                } finally {
                    // Runs on success and on failure alike, so a later get can try the same URL
                    // again.
                    GETTING.remove(url);
                }
            }
        });
        // False means the image was not in the folder when called; a download may or may not have
        // been started.
        return false;
    }

    /**
     * With no listener nothing is posted, so the handler is not used. With a listener, setContext
     * must have been called first.
     */
    private void post(Runnable runnable) {
        if (listener != null) {
            handler.post(runnable);
        }
    }

    /** Fetches url into a temporary file and renames it to its cache name once complete. */
    private static File download(String url, Map<String, String> headers) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        // Both timeouts are 30 seconds, so a stalled server ends as an IOException after at most
        // that long per wait.
        con.setConnectTimeout(30000);
        con.setReadTimeout(30000);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            con.setRequestProperty(header.getKey(), header.getValue());
        }
        try {
            // Any status other than 200 fails, including other 2xx codes.
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + con.getResponseCode() + " for " + url);
            }
            File dir = Constants.IMAGE_CACHE_DIR;
            // The result is ignored; if the folder cannot be made, createTempFile below throws an
            // IOException.
            dir.mkdirs();
            String type = con.getContentType();
            // A content type such as "image/gif" ends in "gif" and gives "<hash>gif"; any other
            // type, or none, gives the plain "<hash>".
            File target = new File(dir, url.hashCode() + (type != null && type.toLowerCase().endsWith("gif") ? "gif" : ""));
            // The temporary file sits in the cache folder itself, so the rename stays within one
            // folder. Its ".part" name never matches what cachedFile looks for.
            File temp = File.createTempFile(String.valueOf(url.hashCode()), ".part", dir);
            InputStream in = con.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1;) {
                    out.write(buffer, 0, n);
                }
            } finally {
                // Both streams are closed even when the copy throws.
                out.close();
                in.close();
            }
            // On a failed rename the temporary file is deleted and the download counts as failed.
            if (!temp.renameTo(target)) {
                temp.delete();
                throw new IOException("cannot write " + target);
            }
            return target;
        } finally {
            // Disconnects on every path, whether the download succeeded or threw.
            con.disconnect();
        }
    }

    /**
     * The callbacks get posts to the main thread. isInCache is true only when the file existed
     * before the call, and position is passed back unchanged from get.
     */
    public interface OnImageSDCallbackListener {
        void onPreGet(String imageUrl, View view);

        void onGetNotInCache(String imageUrl, View view);

        void onGetSuccess(String imageUrl, String imagePath, View view, boolean isInCache);

        void onGetSuccess(String imageUrl, String imagePath, View view, boolean isInCache, int position);

        void onGetFailed(String imageUrl, String imagePath, View view, FailedReason failedReason);
    }

}
