/*
 * Covers how the app starts: the chain of init steps and what each stores, failures that stop the
 * chain and a tap that resumes it, an expired session that leads to signing in, the main menu and
 * its tabs, night mode, app links and the splash screen. The helpers read the shown tab's texts,
 * match them against an expected prefix, list tag names and reach the stored settings. The After
 * method clears the server's failing path so that it does not carry over into the next test.
 */
package com.dormetro.reader.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dormetro.reader.AppTestBase;
import com.dormetro.reader.R;
import com.dormetro.reader.activity.MainActivity;
import com.dormetro.reader.activity.SigninActivity;
import com.dormetro.reader.activity.SplashScreenActivity;
import com.dormetro.reader.activity.SubTypeListActivity;
import com.dormetro.reader.app.InternaljumpSingle;
import com.dormetro.reader.app.ReaderApplication;
import com.dormetro.reader.app.ReaderSettings;
import com.dormetro.reader.bean.BaseResult;
import com.dormetro.reader.bean.Tag;
import com.dormetro.reader.bean.UserSettingResult;
import com.dormetro.reader.manager.HttpManager;
import com.dormetro.reader.manager.LocalDataManager;
import com.dormetro.reader.manager.SettingManager;
import com.dormetro.reader.network.OnRequestListener;
import com.dormetro.reader.network.Url;

import com.google.gson.JsonSyntaxException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** The app's start: the init chain, the main screen's menu and tabs, night mode and internal links. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest extends AppTestBase {

    /**
     * The text the init screen shows when a step fails; the tests wait for it to know the chain
     * has stopped.
     */
    private static final String FAILED = "(⊙o⊙)…这是怎么了？点击重新加载试试？";

    @Test
    public void startupChainStoresTheUserAndShowsTheReaderTab() throws Exception {
        final MainActivity main = main();
        ReaderSettings s = settings();
        // Every init flag is true once the chain has finished, from the app setting through the
        // subscriptions.
        assertTrue(s.IS_INIT_APP_SETTING.getValue() && s.IS_INIT_USER.getValue() && s.IS_INIT_USER_SETTING.getValue()
                && s.IS_INIT_SYS_TAG.getValue() && s.IS_INIT_SUBSCRIBE.getValue() && s.IS_INIT_SUCC.getValue());
        assertEquals("1", s.RECOMMEND_TAGID.getValue());
        assertFalse(s.USER_ID.getValue().isEmpty());
        // The user's three tags are stored in this order, and the system list holds 10 tags.
        assertEquals(Arrays.asList("必读", "重要", "一般"), names(LocalDataManager.getInstance(main).queryTags("tag")));
        assertEquals(10, LocalDataManager.getInstance(main).queryTags("sys").size());
        assertEquals("0", s.SUBSCRIBE_TYPE.getValue());
        // The reader tab shows its title first and then the three tag names, in the same order as
        // stored.
        waitFor(tab(main, "阅读", "必读", "重要", "一般"));
    }

    @Test
    public void deviceNameWithASpaceStartsAndAnUnreadableReplyIsAFailure() throws Exception {
        // The device model, with a space in it, goes into the start's requests, and the start must
        // still succeed.
        ShadowBuild.setModel("Pixel 7");
        MainActivity main = main(); // the start's posts carry the device name
        final Object[] reply = new Object[1];
        // An image URL returns no JSON, so reading it as BaseResult fails with a
        // JsonSyntaxException, passed to loadDataError and not to loadDataSuccess.
        HttpManager.getInstance(main).loadDataNoToast("get", Url.HOSTNAME + "static/img/1001-0.png", null,
                new OnRequestListener() {
                    public void loadDataSuccess(Object o) {
                        reply[0] = "success " + o;
                    }

                    public void loadDataError(Throwable t, int errorNo, String strMsg) {
                        reply[0] = t;
                    }
                }, BaseResult.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return reply[0] != null;
            }
        });
        assertTrue(String.valueOf(reply[0]), reply[0] instanceof JsonSyntaxException);
    }

    @Test
    public void expiredSessionOpensSignin() throws Exception {
        expireSession();
        // With an expired session the main screen finishes itself and starts sign-in, and the user
        // step stays marked as not done.
        final Activity main = startApp();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return main.isFinishing();
            }
        });
        assertEquals(SigninActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(settings().IS_INIT_USER.getValue());
    }

    @Test
    public void failedStepShowsTheFailureAndATapResumesThere() throws Exception {
        // Failing user/tags stops the chain after the user-setting step: that flag is set and the
        // tag flag is not.
        server.failing = "user/tags";
        final Activity main = startApp();
        final TextView text = (TextView) main.findViewById(R.id.app_initing_tv);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return FAILED.equals(text.getText().toString());
            }
        });
        assertTrue(settings().IS_INIT_USER_SETTING.getValue());
        assertFalse(settings().IS_INIT_TAG.getValue());
        server.failing = null;
        // A tap on the init area restarts the chain where it stopped, showing the loading text
        // while it runs.
        main.findViewById(R.id.init_rl).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("正在加载，请稍后", text.getText().toString());
        initialised(main);
        // Once resumed, the tag step loads the user's three tags.
        assertEquals(3, ReaderApplication.getUserTag().size());
    }

    @Test
    public void refusedUserSettingShowsTheFailure() throws Exception {
        server.failing = "user/setting";
        final Activity main = startApp();
        final TextView text = (TextView) main.findViewById(R.id.app_initing_tv);
        Callable<Boolean> failed = new Callable<Boolean>() {
            public Boolean call() {
                return FAILED.equals(text.getText().toString());
            }
        };
        waitFor(failed);
        server.failing = null;
        // The server works again, but the session has expired, so the retried user-setting step
        // fails once more and its flag stays false.
        expireSession();
        main.findViewById(R.id.init_rl).performClick();
        waitFor(failed);
        assertFalse(settings().IS_INIT_USER_SETTING.getValue());
    }

    @Test
    public void menuRowsSwitchTabsAndBackOpensTheMenu() throws Exception {
        MainActivity main = main();
        assertFalse(MainActivity.mMenuDrawer.isMenuVisible());
        // rows and titles are parallel arrays: each menu row must show the tab whose first text is
        // the title at the same index.
        int[] rows = {R.id.subcrime_layout, R.id.discover_layout, R.id.setting_layout, R.id.reader_layout};
        String[] titles = {"订阅", "发现", "设置", "阅读"};
        for (int i = 0; i < rows.length; i++) {
            // Back on the main screen opens the side menu, and picking a row selects it and closes
            // the menu.
            main.onBackPressed();
            assertTrue(MainActivity.mMenuDrawer.isMenuVisible());
            main.findViewById(rows[i]).performClick();
            waitFor(tab(main, titles[i]));
            assertTrue(main.findViewById(rows[i]).isSelected());
            assertFalse(MainActivity.mMenuDrawer.isMenuVisible());
        }
        // The first back opens the menu again; the second shows the press-again-to-exit toast and
        // does not finish the activity.
        main.onBackPressed();
        main.onBackPressed();
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    @Test
    public void nightModeFromTheMenu() throws Exception {
        final MainActivity main = main();
        waitFor(tab(main, "阅读"));
        // The theme row in the menu switches on night mode, checks its box and gives the tab root
        // the night background colour.
        main.findViewById(R.id.theme_setting).performClick();
        assertTrue(SettingManager.getInstance(main).isNightTheme());
        assertTrue(((CheckBox) main.findViewById(R.id.theme_cb)).isChecked());
        assertEquals(main.getResources().getColor(R.color.app_bg_night),
                ((ColorDrawable) main.findViewById(R.id.fragment_tags_layout_root_rl).getBackground()).getColor());
        // The server must come to keep "1" for day and night once the change has been sent.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                UserSettingResult r = (UserSettingResult) HttpManager.getInstance(main).syncGet(main, Url.USER_SETTING,
                        null, UserSettingResult.class);
                return "1".equals(r.getUserSetting().getDayandnight());
            }
        });
    }

    @Test
    public void linkInTheLaunchingIntentOpensItsTab() throws Exception {
        // The link asks for tab 2; the activity passes it on as an intent it starts, which is
        // delivered back through newIntent.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("wdy://tab=2"))).setup();
        c.newIntent(shadowOf(c.get()).getNextStartedActivity());
        initialised(c.get());
        // Tab 2 is the discover tab, whose title is checked as the first text of the shown tab.
        waitFor(tab(c.get(), "发现"));
        // A tab that is not a number, or a number with no tab, leaves the shown tab as it was.
        for (String link : new String[] {"wdy://tab=x", "wdy://tab=9"}) { // no tab of the app: the tab stays
            InternaljumpSingle.getInstance(c.get()).openUrl(c.get(), link);
            c.newIntent(shadowOf(c.get()).getNextStartedActivity());
        }
        waitFor(tab(c.get(), "发现"));
    }

    @Test
    public void splashLeftBeforeItsTimeOpensMainOnceOnReturn() {
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // The splash is paused after one second; two more seconds in the background start nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        splash.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        // After resuming, the main screen is started once; a second read of the next started
        // activity finds nothing more.
        splash.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(MainActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void newUserIsSentToTheRecommendScreen() throws Exception {
        MainActivity main = main();
        // A new user is sent straight to the recommend list, whose title is the category given
        // there and whose recommend button is shown.
        Intent recommend = shadowOf(main).getNextStartedActivity();
        assertEquals(SubTypeListActivity.class.getName(), recommend.getComponent().getClassName());
        Activity screen = start(SubTypeListActivity.class, recommend);
        assertEquals("科技", ((TextView) screen.findViewById(R.id.nav_title_tv)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.recommend_btn_parent_rl).getVisibility());
    }

    /** The texts the shown tab shows (hidden tabs are gone). */
    private static List<String> tabTexts(Activity main) {
        // Only the fragment container is read, so the menu's own texts are not part of the list.
        return visibleTexts(main.findViewById(R.id.fragment_container));
    }

    /** The shown tab starts with these texts (its title first). */
    private static Callable<Boolean> tab(final Activity main, final String... texts) {
        return new Callable<Boolean>() {
            public Boolean call() {
                List<String> shown = tabTexts(main);
                // Matches a prefix: the tab may show more texts than expected, but its first ones
                // must equal the given texts in order.
                return shown.size() >= texts.length && shown.subList(0, texts.length).equals(Arrays.asList(texts));
            }
        };
    }

    private static List<String> names(List<Tag> tags) {
        List<String> out = new ArrayList<String>();
        for (Tag t : tags) {
            out.add(t.getName());
        }
        return out;
    }

    private static ReaderSettings settings() {
        // The settings object held by the SettingManager for the application, read after each step
        // of the chain.
        return SettingManager.getInstance(RuntimeEnvironment.getApplication()).getSetting();
    }

    @After
    public void serverWorks() {
        // Clearing the failing path after every test means a test that stops early does not leave
        // a failing server for the next.
        server.failing = null;
    }
}
