/*
 * Checks the settings tab itself: its switches and font size, which are stored locally and sent to
 * the server, clearing the two cache folders, the update check, and each row that opens a screen.
 * Values on the server are read back through the base class's serverSetting and waitServer, and
 * expected toasts through toasted.
 */
package com.dormetro.reader.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dormetro.reader.R;
import com.dormetro.reader.activity.fragment.SettingFragment;
import com.dormetro.reader.app.Constants;
import com.dormetro.reader.manager.SettingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** The settings tab: its switches, font size, clear cache, update check and the rows that open screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest extends SettingsTestBase {

    @Test
    public void switchesAndFontSizeAreStoredAndPosted() throws Exception {
        SettingFragment frag = openSettings();
        View v = frag.getView();
        SettingManager sm = SettingManager.getInstance(frag.getActivity());
        // The Wi-Fi offline switch starts on, so one click turns it off, and the server must then
        // keep "0" for it.
        assertTrue(sm.isWifiOffLineSwitchOn());
        v.findViewById(R.id.setting_wifi_offline_switch).performClick();
        assertFalse(sm.isWifiOffLineSwitchOn());
        waitServer("offlinewifiswitch", "0");

        // In this fragment the view with id theme_cb toggles the push switch, and the server must
        // keep "0" for push_switch.
        v.findViewById(R.id.theme_cb).performClick();
        assertFalse(sm.isPushSwitchOn());
        waitServer("push_switch", "0");

        v.findViewById(R.id.setting_read_rl).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        assertEquals(0, sm.getFontSize());
        assertEquals("大号", ((TextView) v.findViewById(R.id.font_setting)).getText().toString());
        // The server still holds "1" here, so a font change is not sent when it is picked.
        assertEquals("1", serverSetting().get("fontsize"));
        // leaving the tab posts the settings together
        frag.getActivity().findViewById(R.id.reader_layout).performClick();
        waitServer("fontsize", "0");
    }

    @Test
    public void clearCacheEmptiesBothFoldersAndUpdateCheckSaysNoUpdate() throws Exception {
        // One 2048-byte file goes in the image cache folder and one 10-byte file in the app's
        // cache folder, so both folders hold something to clear.
        File image = new File(Constants.IMAGE_CACHE_DIR, "12345");
        Constants.IMAGE_CACHE_DIR.mkdirs();
        new FileOutputStream(image).write(new byte[2048]);
        final SettingFragment frag = openSettings();
        File cached = new File(frag.getActivity().getCacheDir(), "page");
        new FileOutputStream(cached).write(new byte[10]);
        final TextView size = (TextView) frag.getView().findViewById(R.id.cache_sise_tv);
        // The size label is filled in the background, so the test waits until it shows its "used"
        // prefix before clearing.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return size.getText().toString().startsWith("已使用");
            }
        });

        frag.getView().findViewById(R.id.setting_clear_cache_rl).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        toasted(frag.getString(R.string.clear_cache_success));
        // After confirming, neither file exists and the size label is empty.
        assertFalse(image.exists() || cached.exists());
        assertEquals("", size.getText().toString());

        frag.getView().findViewById(R.id.setting_check_update_rl).performClick();
        toasted(frag.getString(R.string.already_new_version));
        // The update check only toasts that the version is current; the last dialog created (the
        // clear-cache one) must not be showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void eachRowOpensItsScreen() throws Exception {
        SettingFragment frag = openSettings();
        // rows and screens are parallel arrays: the row at index i must open the activity named at
        // index i.
        int[] rows = {R.id.setting_tag_rl, R.id.setting_favorite_rl, R.id.setting_favorite_tag_ll,
                R.id.setting_offline_time_rl, R.id.setting_offline_content_rl, R.id.setting_profile_rl,
                R.id.setting_about_us_rl, R.id.setting_copyright_rl, R.id.setting_private_rl,
                R.id.setting_feed_back_rl, R.id.setting_share_app_rl};
        String[] screens = {"Tags", "Favorite", "FavoriteTag", "OfflineTime", "OfflineContent", "Profile", "AboutUs",
                "CopyRight", "Private", "Feedback", "ShareAuth"};
        for (int i = 0; i < rows.length; i++) {
            frag.getView().findViewById(rows[i]).performClick();
            Intent next = shadowOf(frag.getActivity()).getNextStartedActivity();
            // The short class name is relative to the app package, so ".activity.TagsActivity",
            // for example, stands for the class in the activity package.
            assertEquals(".activity." + screens[i] + "Activity", next.getComponent().getShortClassName());
            // Each started screen is built from its intent, and it must not finish at once, which
            // would show that it rejected the intent.
            Activity screen = start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
            assertFalse(screens[i], screen.isFinishing());
        }
        // The barcode row opens a dialog and no screen.
        frag.getView().findViewById(R.id.setting_barcode_rl).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
