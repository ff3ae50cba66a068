/*
 * Helpers for opening image URLs and for copying a cached image into the public DCIM folder.
 */
package com.dormetro.reader.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class ImageUtils {

    /** A response body that keeps its connection, for its content type; closing it disconnects. */
    public static class RemoteInputStream extends FilterInputStream {

        private final HttpURLConnection connection;

        RemoteInputStream(HttpURLConnection connection) throws IOException {
            // Getting the input stream sends the request. HttpURLConnection throws an IOException
            // here for an error status of 400 or above.
            super(connection.getInputStream());
            this.connection = connection;
        }

        public HttpURLConnection getConnection() {
            return connection;
        }

        @Override
        public void close() throws IOException {
            super.close();
            // Disconnects after closing the body, so closing the stream also releases the
            // connection.
            connection.disconnect();
        }
    }

    /**
     * Opens the URL (through the JVM proxy settings) with the given timeout and request headers,
     * which may be null. An error status throws an IOException.
     */
    public static InputStream getInputStreamFromUrl(String url, int timeoutMillis, Map<String, String> requestProperties)
            throws IOException {
        // openConnection does not connect yet, so the timeouts and headers below still apply.
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setConnectTimeout(timeoutMillis);
        con.setReadTimeout(timeoutMillis);
        if (requestProperties != null) {
            for (Map.Entry<String, String> e : requestProperties.entrySet()) {
                con.setRequestProperty(e.getKey(), e.getValue());
            }
        }
        // The caller must close the returned stream to disconnect.
        return new RemoteInputStream(con);
    }

    /**
     * Copies the image file into the DCIM folder, under fileName or else its own cache name with
     * ".jpg" (".gif" for a "<hash>gif" file) for the gallery, and asks
     * the media scanner to add it to the gallery (the description is not kept). The copy, or null
     * when it could not be made.
     */
    public static File saveToDCIM(Activity activity, String path, String fileName, String description) {
        File source = new File(path);
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // The default name adds an extension to the cache name: "-123" becomes "-123.jpg" and
        // "-123gif" becomes "-123gif.gif".
        String name = source.getName() + (source.getName().endsWith("gif") ? ".gif" : ".jpg");
        // A given fileName is used as it is, with no extension added.
        File target = new File(dir, TextUtils.isEmpty(fileName) ? name : fileName);
        try {
            // A missing source throws FileNotFoundException, an IOException. writeFile throws
            // RuntimeException for its own failures, and both lead to null.
            FileUtils.writeFile(target, new FileInputStream(source));
        } catch (IOException e) {
            return null;
        } catch (RuntimeException e) {
            return null;
        }
        // The scan is requested only after the copy succeeded.
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(target)));
        return target;
    }
}
