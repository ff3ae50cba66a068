/*
 * Keeps theme-change listeners by key and picks the light or dark style from the night-theme
 * setting. When the theme changes, updateThemeListener notifies listeners whose key contains
 * "MainActivity" and finishes every other registered screen.
 */
package com.dormetro.reader.manager;

import android.app.Activity;
import android.content.Context;

import com.dormetro.reader.R;
import com.dormetro.reader.app.OnChangeThemeListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ThemeManager {
    private static ThemeManager INSTANCE;
    private HashMap<String, OnChangeThemeListener> themeListener = new HashMap<String, OnChangeThemeListener>();

    private ThemeManager() {

    }

    public static synchronized ThemeManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ThemeManager();
        }
        return INSTANCE;
    }

    /**
     * A repeated key replaces the earlier listener; removeThemeListener drops it again.
     */
    public void addThemeListener(String key, OnChangeThemeListener listener) {
        themeListener.put(key, listener);
    }

    /**
     * Called when a screen is destroyed; a newer listener under the same key stays.
     */
    public void removeThemeListener(String key, OnChangeThemeListener listener) {
        // Compared by identity, so only the same listener object registered under this key is
        // removed.
        if (themeListener.get(key) == listener) {
            themeListener.remove(key);
        }
    }

    public void updateThemeListener() {
        synchronized (INSTANCE) {
            Set<Map.Entry<String, OnChangeThemeListener>> entries=themeListener.entrySet();
            Iterator<Map.Entry<String, OnChangeThemeListener>> iterator = entries.iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, OnChangeThemeListener> entry = iterator.next();
                String key = entry.getKey();
                OnChangeThemeListener listener = entry.getValue();
                // Any listener whose key lacks "MainActivity" must be an Activity, since it is
                // cast and finished rather than told to redraw; a key "SettingActivity", for
                // example, finishes that screen.
                if (key.indexOf("MainActivity") == -1) {
                    ((Activity)listener).finish();
                } else {
                    listener.onChangeTheme();
                }
            }
        }
    }

    public void setTheme(Context context) {
        if (SettingManager.getInstance(context).isNightTheme()) {
            // Only changes the context's theme; views already inflated keep their old style.
            context.setTheme(R.style.ThemeDark);
        } else {
            context.setTheme(R.style.ThemeLight);
        }
    }

    /**
     * Returns a style resource id rather than a flag, suitable for passing to setTheme.
     */
    public int getCurrentTheme(Context context) {

        return SettingManager.getInstance(context).isNightTheme() ? R.style.ThemeDark
                : R.style.ThemeLight;
    }
}
