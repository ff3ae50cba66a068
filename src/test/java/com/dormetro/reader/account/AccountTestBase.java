/*
 * Holds the steps the account tests share. They reach the profile from the main menu, sign out,
 * fake a push-notification click, and pick out the intents the app fired so that the target
 * activity can be started by hand. serverUser and serverShares ask the server directly through the
 * app's own HttpManager, so tests can compare what the server holds with what the app stored in
 * its settings.
 */
package com.dormetro.reader.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dormetro.reader.AppTestBase;
import com.dormetro.reader.R;
import com.dormetro.reader.activity.AuthorDetailActivity;
import com.dormetro.reader.activity.MainActivity;
import com.dormetro.reader.activity.ProfileActivity;
import com.dormetro.reader.activity.SigninActivity;
import com.dormetro.reader.app.ReaderSettings;
import com.dormetro.reader.bean.User;
import com.dormetro.reader.bean.UserAchievementResult;
import com.dormetro.reader.bean.UserResult;
import com.dormetro.reader.manager.HttpManager;
import com.dormetro.reader.manager.SettingManager;
import com.dormetro.reader.network.Url;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

/** Each test starts as a fresh install; the steps the account tests share. */
abstract class AccountTestBase extends AppTestBase {

    static ReaderSettings settings() {
        // Reads the values the app itself stored through SettingManager, not what the server
        // holds.
        return SettingManager.getInstance(RuntimeEnvironment.getApplication()).getSetting();
    }

    /** The MainActivity a screen opens as it finishes, once its init has ended. */
    static MainActivity mainAfter(Activity screen) throws Exception {
        // Waits for the screen to finish before looking for the MainActivity intent, so that the
        // intent has been fired by then.
        waitFinishing(screen);
        return initialised(next(screen, MainActivity.class));
    }

    static void waitFinishing(final Activity a) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return a.isFinishing();
            }
        });
    }

    /** The intent of that type the app started last (others started meanwhile are passed over). */
    static Intent started(Activity from, Class<? extends Activity> type) {
        // getNextStartedActivity consumes the most recent intent first. The match is therefore the
        // newest intent of that type, and newer intents of other types are thrown away on the way.
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        // Reached once the queue of started intents is empty.
        throw new AssertionError(type.getSimpleName() + " was not started");
    }

    /** Starts the activity of that type with the intent the app fired for it. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        return type.cast(start(type, started(from, type)));
    }

    /** The profile, from the account row of the app's menu. */
    static ProfileActivity profile() throws Exception {
        MainActivity main = main();
        main.findViewById(R.id.has_sign_in_ll).performClick();
        return next(main, ProfileActivity.class);
    }

    /** Signs out from the profile; the sign-in screen opens. */
    static SigninActivity signOut(ProfileActivity profile) {
        profile.findViewById(R.id.profile_signout_tv).performClick();
        // Confirms the sign-out dialog with its positive button. The idle lets posted work fire
        // the SigninActivity intent before next looks for it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return next(profile, SigninActivity.class);
    }

    /** A click on a push notification whose extra is that link, as the push service broadcasts it. */
    static AuthorDetailActivity pushClick(MainActivity main, String link) {
        main.sendBroadcast(new Intent("com.ixintui.action.notification.CLICK")
                .putExtra("com.ixintui.MESSAGE", "{\"extra\":\"" + link + "\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        return next(main, AuthorDetailActivity.class);
    }

    static String text(Activity a, int id) {
        // Fails with a cast or null error if the id is not a TextView on that screen.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Clicks the view under root that shows that text. */
    static void clickText(View root, String text) {
        // Clicks every matching view, not just the first, and does not check visibility.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                clickText(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    /** The session's user as the server keeps it (user/init in the same session). */
    static User serverUser() {
        // syncGet blocks the test thread and goes through the app's HttpManager, so it carries the
        // same session cookie as the app.
        return ((UserResult) HttpManager.getInstance(RuntimeEnvironment.getApplication()).syncGet(
                RuntimeEnvironment.getApplication(), Url.USER_INIT, null, UserResult.class)).getUser();
    }

    /** The shares the server counted for the session's user (user/outcome). */
    static int serverShares() {
        // Takes the share count from the first entry of the achievement list.
        return ((UserAchievementResult) HttpManager.getInstance(RuntimeEnvironment.getApplication()).syncGet(
                RuntimeEnvironment.getApplication(), Url.HOSTNAME + "user/outcome", null,
                UserAchievementResult.class)).getmUserAchievement().get(0).getShare();
    }
}
