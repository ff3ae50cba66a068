// Stand-in for the androidex library's async image view: loads a URL off the main thread into the
// image, through a memory cache and a disk cache folder whose files are named by the URL's hashCode
// ("gif" appended for gifs), as the app's own image cache names them.
package com.androidex.widget.asyncimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import com.androidex.util.CacheManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncImageView extends ImageView {

    private static final String TAG = "AsyncImageView";
    private static final ExecutorService LOADER = Executors.newFixedThreadPool(3);
    private static LruCache<String, Bitmap> memoryCache = newMemoryCache(4 * 1024 * 1024);
    private static File cacheDir;
    private static long cacheDirMaxBytes = Long.MAX_VALUE;

    /** The URL this view shows or is loading; a late result for another URL is dropped. */
    private String url;

    public AsyncImageView(Context context) {
        super(context);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Memory cache size in bytes, the disk cache folder and its size limit in bytes. */
    public static void setAsyncImageParams(Context context, int memoryBytes, File dir, long dirMaxBytes) {
        memoryCache = newMemoryCache(memoryBytes);
        cacheDir = dir;
        cacheDirMaxBytes = dirMaxBytes;
    }

    private static LruCache<String, Bitmap> newMemoryCache(int bytes) {
        return new LruCache<String, Bitmap>(bytes) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    /** Decoding keeps a gif's first frame; animated gifs are not played here. */
    public void setGifShowFirstFrame(boolean firstFrame) {
    }

    /** Keeps the current image until the URL's image has loaded. */
    public void setAsyncCacheImage(String url) {
        setAsyncCacheImage(url, 0);
    }

    /** Shows defaultRes (a drawable or colour) until the URL's image has loaded. */
    public void setAsyncCacheImage(final String url, int defaultRes) {
        this.url = url;
        Bitmap cached = TextUtils.isEmpty(url) ? null : memoryCache.get(url);
        if (cached != null) {
            setImageBitmap(cached);
            return;
        }
        if (defaultRes != 0) {
            setImageResource(defaultRes);
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        LOADER.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(url);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null && url.equals(AsyncImageView.this.url)) {
                            setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap load(String url) {
        Bitmap bitmap = null;
        try {
            if (cacheDir == null) {
                InputStream in = open(url).getInputStream();
                try {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } else {
                File file = cachedFile(url);
                if (file == null) {
                    file = download(url);
                }
                bitmap = BitmapFactory.decodeFile(file.getPath());
            }
        } catch (IOException e) {
            Log.w(TAG, "load " + url + ": " + e);
        }
        if (bitmap != null) {
            memoryCache.put(url, bitmap);
        }
        return bitmap;
    }

    private static File cachedFile(String url) {
        File file = new File(cacheDir, String.valueOf(url.hashCode()));
        File gif = new File(cacheDir, url.hashCode() + "gif");
        return file.exists() ? file : gif.exists() ? gif : null;
    }

    /** Writes to a temporary file and renames it, so a half-written file is never taken as cached. */
    private static File download(String url) throws IOException {
        HttpURLConnection con = open(url);
        String type = con.getContentType();
        File target = new File(cacheDir, url.hashCode()
                + (type != null && type.toLowerCase().endsWith("gif") ? "gif" : ""));
        cacheDir.mkdirs();
        File tmp = File.createTempFile(String.valueOf(url.hashCode()), ".tmp", cacheDir);
        InputStream in = con.getInputStream();
        OutputStream out = new FileOutputStream(tmp);
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } finally {
            out.close();
            in.close();
        }
        if (!tmp.renameTo(target)) {
            tmp.delete();
            throw new IOException("cannot rename to " + target);
        }
        CacheManager.pruneIfNeeded(cacheDir, cacheDirMaxBytes);
        return target;
    }

    /** HttpURLConnection follows the JVM proxy properties. */
    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setConnectTimeout(20000);
        con.setReadTimeout(20000);
        if (con.getResponseCode() >= 300) {
            con.disconnect();
            throw new IOException("HTTP " + con.getResponseCode() + " for " + url);
        }
        return con;
    }
}
