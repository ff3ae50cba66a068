/*
 * Shared setup for the settings tests: starts the app through AppTestBase, opens the settings tab
 * from the main menu and reads the user's settings back from the server. openSettings returns the
 * shown SettingFragment, and waitServer polls serverSetting until a key holds the expected text,
 * since the app sends settings in the background.
 */
package com.dormetro.reader.settings;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.dormetro.reader.AppTestBase;
import com.dormetro.reader.R;
import com.dormetro.reader.activity.fragment.SettingFragment;
import com.dormetro.reader.bean.BaseResult;
import com.dormetro.reader.manager.HttpManager;
import com.dormetro.reader.network.Url;

import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.Callable;

/** Starts each test as a fresh install, reaches the settings tab, and reads back what the server keeps. */
public abstract class SettingsTestBase extends AppTestBase {
    /** Starts the app and opens the settings tab from the menu. */
    static SettingFragment openSettings() throws Exception {
        // main() comes from AppTestBase and returns the main activity, whose menu row opens the
        // settings tab.
        final Activity main = main();
        main.findViewById(R.id.setting_layout).performClick();
        // The one-slot array lets the polling callable hand back the fragment; the fragment is
        // looked for on each poll until it is shown.
        final SettingFragment[] found = new SettingFragment[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
                    // Only a visible SettingFragment counts, so the wait ends once the tab is
                    // actually on screen and not just added.
                    if (f instanceof SettingFragment && f.isVisible()) {
                        found[0] = (SettingFragment) f;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    /**
     * Reply type for the user-setting request; the settings arrive in the map field r, which the
     * helpers read by key.
     */
    static class SettingReply extends BaseResult {
        Map<String, String> r;
    }

    /** The user's settings as the server keeps them (GET user/setting in the session). */
    static Map<String, String> serverSetting() {
        // A blocking GET, made with the application context, returns the settings as they are now;
        // the caller polls it when a change is still on its way.
        return ((SettingReply) HttpManager.getInstance(RuntimeEnvironment.getApplication()).syncGet(
                RuntimeEnvironment.getApplication(), Url.USER_SETTING, null, SettingReply.class)).r;
    }

    /** Waits until the server keeps a value for the key that holds the text. */
    static void waitServer(final String key, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                String value = serverSetting().get(key);
                // The match is on a substring, so for example a stored list with "07:30" in quotes
                // matches the text "\"07:30\"", and a missing key counts as not yet there.
                return value != null && value.contains(text);
            }
        });
    }
}
