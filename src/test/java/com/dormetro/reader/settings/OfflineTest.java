/*
 * Drives offline reading through its screens and its service. The schedule screen stores times in
 * the local database, sets a daily alarm for each active time while auto download is on, and sends
 * the times to the server. The content screen switches tags in and out of the download. The menu
 * button starts and pauses the download service, whose notifications and stored feeds and images
 * are checked. The helpers row and localLoaded wait for list screens whose data comes from the
 * database thread and is posted back to the main thread, and tagNamed looks a tag up by name.
 */
package com.dormetro.reader.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dormetro.reader.R;
import com.dormetro.reader.activity.OfflineContentActivity;
import com.dormetro.reader.activity.OfflineTimeActivity;
import com.dormetro.reader.activity.fragment.SettingFragment;
import com.dormetro.reader.app.Configuration;
import com.dormetro.reader.app.Constants;
import com.dormetro.reader.app.ReaderApplication;
import com.dormetro.reader.bean.BaseResult;
import com.dormetro.reader.bean.OfflineTime;
import com.dormetro.reader.bean.Tag;
import com.dormetro.reader.bean.TagListResult;
import com.dormetro.reader.manager.HttpManager;
import com.dormetro.reader.manager.LocalDataManager;
import com.dormetro.reader.manager.SettingManager;
import com.dormetro.reader.network.OnRequestListener;
import com.dormetro.reader.network.Url;
import com.dormetro.reader.service.OfflineService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import net.tsz.afinal.http.AjaxParams;

/** Offline reading: the schedule of download times, the tags to download, and the download itself. */
@RunWith(RobolectricTestRunner.class)
public class OfflineTest extends SettingsTestBase {

    /** The list row whose text view shows the text (header and footer rows are skipped). */
    static View row(ListView list, int textId, String text) throws Exception {
        // Rows exist only after the database load has been posted back and the list populated, so
        // both happen before the search.
        localLoaded();
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = (TextView) list.getChildAt(i).findViewById(textId);
            // contentEquals compares with the view's CharSequence as it is, and rows without this
            // text view (header, footer) give null and are passed over.
            if (tv != null && text.contentEquals(tv.getText())) {
                return list.getChildAt(i);
            }
        }
        // Failing here with the wanted text names the missing row, rather than leaving a null for
        // the caller to click.
        throw new AssertionError("no row " + text);
    }

    /** Waits for the screen's local load, which runs on the database thread and posts back. */
    static void localLoaded() throws Exception {
        // The empty task is queued behind the load on the same pool; get() blocks until it has run
        // and rethrows any failure.
        Configuration.poolDB.submit(new Runnable() {
            public void run() {
            }
        }).get();
        // Idling the main looper then runs what the load posted back, so the list adapter holds
        // the loaded rows.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ActivityController<OfflineTimeActivity> openOfflineTime(SettingFragment frag) throws Exception {
        frag.getView().findViewById(R.id.setting_offline_time_rl).performClick();
        // The intent the settings row started is turned into a fully set-up activity, and its
        // local load is awaited before the controller is handed back.
        ActivityController<OfflineTimeActivity> c = Robolectric.buildActivity(OfflineTimeActivity.class,
                shadowOf(frag.getActivity()).getNextStartedActivity()).setup();
        localLoaded();
        return c;
    }

    @Test
    public void offlineTimesSetDailyAlarmsAndArePosted() throws Exception {
        ActivityController<OfflineTimeActivity> c = openOfflineTime(openSettings());
        OfflineTimeActivity a = c.get();
        ListView list = (ListView) a.findViewById(R.id.listview);
        // The last adapter item is the add-time footer; getView builds it outside the list so it
        // can be clicked directly.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        for (int i = 0; i < 2; i++) { // the same time added twice stays one row
            footer.performClick();
            TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
            // Each round sets 7:30 in the picker and confirms it; the second identical time must
            // not become a second stored entry or row.
            picker.updateTime(7, 30);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        shadowOf(list).populateItems();
        // The database and the shown list must both hold the time once, which checks that the
        // duplicate was dropped on store and on display.
        assertEquals(1, LocalDataManager.getInstance(a).queryOfflineTime().size());
        assertEquals(1, Collections.frequency(visibleTexts(list), "07:30"));

        // Auto download is turned on first; then the row's own switch turns this time on, and only
        // then is one alarm expected.
        a.findViewById(R.id.setting_auto_offline_switch).performClick();
        row(list, R.id.offlinetime, "07:30").findViewById(R.id.setting_wifi_offline_switch).performClick();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) a.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        // The alarm repeats once a day, and its pending intent starts OfflineService with the
        // start action when it fires.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(OfflineService.class.getName(), fired.getComponent().getClassName());
        assertEquals(OfflineService.ACTION_INTENT_OFFLINE_START, fired.getAction());
        // The row switch is also stored: the local entry for the time now reads as on.
        assertTrue(LocalDataManager.getInstance(a).queryOfflineTime().get(0).isOn());

        a.findViewById(R.id.setting_auto_offline_switch).performClick(); // auto off cancels every alarm
        // Turning auto download off removes all scheduled alarms, while the time stays stored as
        // on, so turning it on again sets the same single alarm.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        a.findViewById(R.id.setting_auto_offline_switch).performClick(); // and on sets them again
        assertEquals(1, alarms.getScheduledAlarms().size());
        // The server values are awaited only after the pause; the quotes in the expected text show
        // that the times are sent as quoted strings.
        c.pause();
        waitServer("offlinetime", "\"07:30\"");
        waitServer("offlineautoswitch", "1");
    }

    @Test
    public void firstOpenImportsTheServersTimesAndLongPressDeletes() throws Exception {
        final SettingFragment frag = openSettings();
        final Context app = frag.getActivity().getApplicationContext();
        // The time is put on the server first, and the server is polled until it keeps it, so the
        // start chain below has something to import.
        SettingManager.getInstance(app).postUserSetting("offlinetime", Arrays.asList(new OfflineTime(true, "21:05")));
        waitServer("offlinetime", "21:05");
        // the start chain's user-setting step stores what the server keeps
        SettingManager.getInstance(app).getSetting().IS_INIT_USER_SETTING.setValue(false);
        ReaderApplication.INSTANCE.initApp();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return SettingManager.getInstance(app).getSetting().SETTING_OFFLINE_TIME.getValue().contains("21:05");
            }
        });

        OfflineTimeActivity a = openOfflineTime(frag).get();
        ListView list = (ListView) a.findViewById(R.id.listview);
        // A time's request code is the hash code of its text, here "21:05".hashCode().
        assertEquals("21:05".hashCode(), LocalDataManager.getInstance(a).queryOfflineTime().get(0).getRequestCode());
        View time = row(list, R.id.offlinetime, "21:05");
        // A long click returns false when no handler consumes it; only the time row may open the
        // delete menu.
        for (int i = 0; i < list.getChildCount(); i++) { // the switch and add-time rows hold no time to delete
            if (list.getChildAt(i) != time) {
                assertFalse(list.getChildAt(i).performLongClick());
            }
        }
        time.performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 of the long-press menu deletes the time, which leaves the local table empty.
        menu.getListView().performItemClick(null, 0, 0);
        assertEquals(0, LocalDataManager.getInstance(a).queryOfflineTime().size());
    }

    @Test
    public void offlineContentSwitchIsStoredAndPosted() throws Exception {
        SettingFragment frag = openSettings();
        frag.getView().findViewById(R.id.setting_offline_content_rl).performClick();
        Activity a = start(OfflineContentActivity.class, shadowOf(frag.getActivity()).getNextStartedActivity());
        // The tag row is found by its name, and its check box shows whether the tag is in the
        // download.
        CheckBox cb = (CheckBox) row((ListView) a.findViewById(R.id.listview), R.id.offlinecontent, "重要")
                .findViewById(R.id.offline_cb);
        assertTrue(cb.isChecked());
        cb.performClick();
        // Unchecking stores 0 as the tag's offline value in the local "tag" table.
        assertEquals(0, tagNamed(LocalDataManager.getInstance(a).queryTags("tag"), "重要").getOffline());
        // The change is also sent to the server; its tag list is polled until the same tag reads
        // 0.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                TagListResult r = (TagListResult) HttpManager.getInstance(RuntimeEnvironment.getApplication())
                        .syncGet(RuntimeEnvironment.getApplication(), Url.USER_TAGS, null, TagListResult.class);
                return tagNamed(r.getTagList(), "重要").getOffline() == 0;
            }
        });
    }

    /**
     * Looks a tag up by its exact name and fails the test with that name when no tag has it.
     */
    static Tag tagNamed(List<Tag> tags, String name) {
        for (Tag t : tags) {
            if (name.equals(t.getName())) {
                return t;
            }
        }
        throw new AssertionError("no tag " + name);
    }

    @Test
    public void menuToggleDownloadsOfflineTagsWhileWifiOfflineIsOn() throws Exception {
        final Activity main = openSettings().getActivity();
        // A subscription is needed so the download has feeds to fetch; the test posts it straight
        // to the server and waits for the reply.
        AjaxParams p = new AjaxParams(); // the user subscribes author 101 under the first tag
        p.put("aid", "101");
        p.put("tagid", String.valueOf(ReaderApplication.getUserTag().get(0).getTagid()));
        // The one-slot array lets the anonymous listener hand the reply back to the polling loop;
        // it stays null until a success arrives.
        final Object[] reply = new Object[1];
        HttpManager.getInstance(main).loadDataNoToast("post", Url.USER_SUBCRIBE_UPDATE, p, new OnRequestListener() {
            public void loadDataSuccess(Object o) {
                reply[0] = o;
            }

            public void loadDataError(Throwable t, int errorNo, String strMsg) {
            }
        }, BaseResult.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return reply[0] != null;
            }
        });
        final ShadowNotificationManager notes = shadowOf((NotificationManager) main.getSystemService(
                Context.NOTIFICATION_SERVICE));
        // With the Wi-Fi offline switch off, the service is started but no download runs and no
        // notification is posted.
        SettingManager.getInstance(main).setWifiOFFLineSWITCH(false);
        main.findViewById(R.id.offline_btn).performClick();
        ServiceController<OfflineService> service = Robolectric.buildService(OfflineService.class,
                shadowOf(main).getNextStartedService()).create().startCommand(0, 1);
        assertFalse(OfflineService.isOfflineRunning());
        assertEquals(0, notes.size());

        // With the switch on, each run shows notification 1 while it runs; the finish replaces it
        // with notification 2.
        SettingManager.getInstance(main).setWifiOFFLineSWITCH(true);
        // Run 0 is started and at once paused by a second click, which sends the pause action; run
        // 1 is left to finish.
        for (int run = 0; run < 2; run++) { // the first run is paused from the menu at once
            main.findViewById(R.id.offline_btn).performClick();
            service.withIntent(shadowOf(main).getNextStartedService()).startCommand(0, 2);
            assertTrue(OfflineService.isOfflineRunning());
            assertNotNull(notes.getNotification(1));
            if (run == 0) {
                main.findViewById(R.id.offline_btn).performClick();
                Intent pause = shadowOf(main).getNextStartedService();
                assertEquals(OfflineService.ACTION_INTENT_OFFLINE_PAUSE, pause.getAction());
                service.withIntent(pause).startCommand(0, 3);
                assertFalse(OfflineService.isOfflineRunning());
            }
            // A run counts as ended once notification 2 is posted and notification 1 is removed.
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return notes.getNotification(2) != null && notes.getNotification(1) == null;
                }
            });
        }
        assertEquals("离线下载结束", notes.getNotification(2).tickerText);
        // Each of these feeds is stored locally, and its first image is cached under the hash code
        // of its URL, for example the URL ending "1001-0.png".
        for (String fid : new String[] {"1001", "1007", "1013", "1019"}) {
            assertNotNull(LocalDataManager.getInstance(main).queryIsExistFeed(fid));
            String img = Url.HOSTNAME + "static/img/" + fid + "-0.png";
            assertTrue(new File(Constants.IMAGE_CACHE_DIR, String.valueOf(img.hashCode())).exists());
        }

        // paused and started again before the paused run's end is handled: the new run goes on
        for (int run = 4; run < 6; run++) {
            main.findViewById(R.id.offline_btn).performClick();
            service.withIntent(shadowOf(main).getNextStartedService()).startCommand(0, run);
        }
        // The fields pauseFinish and lock are private to the service, so they are read by
        // reflection.
        Field ended = OfflineService.class.getDeclaredField("pauseFinish");
        Field lock = OfflineService.class.getDeclaredField("lock");
        ended.setAccessible(true);
        lock.setAccessible(true);
        // The wait gives the paused run up to 500 × 10 ms, about five seconds, to set pauseFinish.
        for (int i = 0; i < 500 && !ended.getBoolean(service.get()); i++) { // the paused run ends
            Thread.sleep(10);
        }
        // Holding the service's lock keeps the paused run's end handling from running while the
        // next start arrives; the new run must still report running.
        synchronized (lock.get(service.get())) { // the new run waits here until the check is done
            main.findViewById(R.id.offline_btn).performClick();
            service.withIntent(shadowOf(main).getNextStartedService()).startCommand(0, 6);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(OfflineService.isOfflineRunning());
        }
        // After the lock is released the new run is left to finish, so the test ends with no
        // download running.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !OfflineService.isOfflineRunning();
            }
        });
    }
}
