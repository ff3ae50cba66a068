/*
 * Static helpers for device identity, package info, connectivity, screen metrics, file sizes and
 * deletion, and opening the video player. Each method reads fresh from the Context, Build or the
 * file system on every call. The only stored state is the fallback device id kept in the "device"
 * preferences. Lookups that can fail return an empty string or an empty Bundle rather than null or
 * an exception.
 */
package com.libs.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.dormetro.reader.utils.SizeUtils;
import com.media.PlayActivity;

import java.io.File;
import java.text.DecimalFormat;
import java.util.UUID;

public class AndroidUtils {

    /** ANDROID_ID, or where the device has none, an id made once and kept in the preferences. */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        // The fallback lives in the private preferences file "device" under "device_id", so later
        // calls return the same id until the app's data is cleared.
        SharedPreferences sp = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        id = sp.getString("device_id", null);
        if (id == null) {
            // A random UUID without its hyphens: 32 hex characters.
            id = UUID.randomUUID().toString().replace("-", "");
            // commit writes synchronously, so the id is stored before it is returned.
            sp.edit().putString("device_id", id).commit();
        }
        return id;
    }

    /** The Wi-Fi MAC address, or "" when it can't be read. */
    public static String getMacAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        String mac = info == null ? null : info.getMacAddress();
        return mac == null ? "" : mac;
    }

    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // Empty, never null, when the package can't be found or has no versionName.
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The application's manifest meta-data; empty when it has none. */
    public static Bundle getApplicaitonMetaData(Context context) {
        try {
            Bundle data = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            // Never null, so callers can read keys without a check; an empty Bundle's getters
            // return their defaults.
            return data == null ? new Bundle() : data;
        } catch (PackageManager.NameNotFoundException e) {
            return new Bundle();
        }
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /** The device's model name. */
    public static String getDevice(Context context) {
        return Build.MODEL;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // False when there is no connectivity service, no active network, or the network isn't
        // connected yet.
        return info != null && info.isConnected();
    }

    public static int getScreenWidth(Context context) {
        // Read on each call, so the value follows the current configuration, such as a rotation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dip2px(Context context, float dip) {
        // Adding 0.5 before truncating rounds to nearest: 10 dip at density 2.75 is 27.5, giving
        // 28.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Bytes in the file, or in all files under the folder. */
    public static long getFileSize(File file) {
        if (file == null || !file.exists()) {
            // A null or missing path counts as 0 bytes.
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles is null for an unreadable folder, which then adds nothing; subfolders are
        // summed recursively.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFileSize(child);
            }
        }
        return size;
    }

    /** e.g. 0 gives "0B", 1536 gives "1.50KB", 3145728 gives "3.00MB". */
    public static String FormatFileSize(long size) {
        // Always two decimals above the byte range; sizes at or past GB_2_BYTE stay in GB.
        DecimalFormat df = new DecimalFormat("0.00");
        if (size < SizeUtils.KB_2_BYTE) {
            return size + "B";
        } else if (size < SizeUtils.MB_2_BYTE) {
            return df.format((double) size / SizeUtils.KB_2_BYTE) + "KB";
        } else if (size < SizeUtils.GB_2_BYTE) {
            return df.format((double) size / SizeUtils.MB_2_BYTE) + "MB";
        }
        return df.format((double) size / SizeUtils.GB_2_BYTE) + "GB";
    }

    /** Deletes the file, or the folder with everything in it. */
    public static void recursionDeleteFile(File file) {
        if (file == null) {
            return;
        }
        // Children go first because File.delete does not remove a folder that still has entries;
        // for a plain file listFiles is null and only the file itself is deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                recursionDeleteFile(child);
            }
        }
        file.delete();
    }

    /** Plays the video URL in the app's player. */
    public static void playVideo(Context context, String url) {
        Intent intent = new Intent(context, PlayActivity.class);
        // The URL travels as the "url" extra of the intent.
        intent.putExtra("url", url);
        context.startActivity(intent);
    }
}
