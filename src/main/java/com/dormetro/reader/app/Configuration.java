/*
 * Until initConfiguration runs, MARKET keeps its default and Constants.IMAGE_CACHE_DIR stays null.
 * That call reads the channel from the manifest and creates the image cache folder. The other
 * fields are fixed values and app-wide shared objects.
 */
package com.dormetro.reader.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.dormetro.reader.bean.Feed;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's request identity and shared runtime state.
 */
public class Configuration {

    /** The distribution channel, from the manifest meta-data UMENG_CHANNEL when present. */
    public static String MARKET = "official";
    public static final String CLIENT = "android";
    public static final String APPNAME = "wdy";
    /** The feeds of the list last opened, paged through by FeedDetailActivity. */
    public static List<Feed> feedList = new ArrayList<Feed>();
    /** Runs local database writes off the UI thread, one at a time. */
    public static final ExecutorService poolDB = Executors.newSingleThreadExecutor();

    public static void initConfiguration(Context context) {
        try {
            // A missing package or missing meta-data leaves MARKET at its default; otherwise the
            // value is turned into text whatever its type in the manifest.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get("UMENG_CHANNEL") != null) {
                MARKET = String.valueOf(info.metaData.get("UMENG_CHANNEL"));
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        // getExternalCacheDir can return null when shared storage is unavailable, hence the
        // fallback to the internal files folder.
        File root = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getFilesDir();
        Constants.IMAGE_CACHE_DIR = new File(root, "images");
        Constants.IMAGE_CACHE_DIR.mkdirs();
    }

}
