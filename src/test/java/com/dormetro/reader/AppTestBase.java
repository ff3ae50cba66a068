/*
 * Gives Robolectric tests a way to run the whole app against a local server that
 * ReaderServer.startProxy starts once per JVM. Before each test class, and after each test, the
 * base clears the app's static fields. After each test it first waits for three background thread
 * pools to drain, so that replies from one test never land in the next. Tests then launch through
 * the splash screen with startApp or main, pump the main looper with waitFor until a condition
 * holds, and read the screen with visibleTexts.
 */
package com.dormetro.reader;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dormetro.reader.activity.BarCodeActivity;
import com.dormetro.reader.activity.MainActivity;
import com.dormetro.reader.activity.TagEditActivity;
import com.dormetro.reader.app.Configuration;
import com.dormetro.reader.app.InternaljumpSingle;
import com.dormetro.reader.app.ReaderApplication;
import com.dormetro.reader.manager.HttpManager;
import com.dormetro.reader.manager.LocalDataManager;
import com.dormetro.reader.manager.OfflineManager;
import com.dormetro.reader.manager.SettingManager;
import com.dormetro.reader.manager.ThemeManager;
import com.dormetro.reader.network.AfinalHttpWithNoToast;
import com.dormetro.reader.network.Url;
import com.dormetro.reader.provider.BudejieProvider;
import com.dormetro.reader.server.ReaderServer;
import com.libs.widget.xlistview.XListView;

import org.apache.http.impl.cookie.BasicClientCookie;
import org.junit.After;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

/** Starts the replacement server before the app is created and drives the app's main looper. */
public abstract class AppTestBase {

    /**
     * Shared by every test class in the JVM and never stopped here, so later classes reuse the
     * same server and whatever data earlier tests left on it.
     */
    protected static ReaderServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Only the first class to run starts the server; resetAppState does not touch this field,
        // so it survives every reset.
        if (server == null) {
            server = ReaderServer.startProxy();
        }
        resetAppState();
    }

    @After
    public void resetAfterTest() throws Exception {
        // Draining must come before the reset, because a worker still running could fill a static
        // field again after it was cleared.
        quiesce(net.tsz.afinal.FinalHttp.class, "EXECUTOR");
        quiesce(com.androidex.widget.asyncimage.AsyncImageView.class, "LOADER");
        quiesce(com.dormetro.reader.cache.impl.ImageSDCardCache.class, "POOL");
        resetAppState();
    }

    /** Waits until a background pool has no work, so that no late reply reaches the next test's looper. */
    private static void quiesce(Class<?> owner, String field) throws Exception {
        // The static pool is read by reflection with get(null); if the class has no such field,
        // NoSuchFieldException fails the teardown.
        Field f = owner.getDeclaredField(field);
        f.setAccessible(true);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) f.get(null);
        // After 10 seconds it gives up without failing, and the reset then runs anyway.
        long end = System.currentTimeMillis() + 10000;
        // Both checks are needed: getActiveCount covers tasks that are running, the queue covers
        // tasks not yet started.
        while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
    }

    /** The app's static state outlives Robolectric's per-test application; a new process starts without it. */
    public static void resetAppState() throws Exception {
        for (Class<?> c : new Class<?>[] {ReaderApplication.class, LocalDataManager.class, SettingManager.class,
                HttpManager.class, ThemeManager.class, OfflineManager.class, InternaljumpSingle.class,
                BudejieProvider.BudejieDatabaseHelper.class, AfinalHttpWithNoToast.class, Configuration.class,
                XListView.class, MainActivity.class, BarCodeActivity.class, TagEditActivity.class}) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                // Final fields are skipped. Collections and maps are emptied in place rather than
                // replaced, so anything already holding them sees them empty. Booleans become
                // false and other reference fields become null. Strings and non-boolean
                // primitives, such as a static int counter, keep their values.
                if (Modifier.isStatic(m) && !Modifier.isFinal(m)) {
                    f.setAccessible(true);
                    Object v = f.get(null);
                    if (v instanceof Collection) {
                        ((Collection<?>) v).clear();
                    } else if (v instanceof Map) {
                        ((Map<?, ?>) v).clear();
                    } else if (f.getType() == boolean.class) {
                        f.setBoolean(null, false);
                    } else if (!f.getType().isPrimitive() && f.getType() != String.class) {
                        f.set(null, null);
                    }
                }
            }
        }
    }

    /** Replaces the session cookie with one the server no longer knows, as when the session has expired. */
    public static void expireSession() {
        BasicClientCookie stale = new BasicClientCookie("sid", "expired");
        // Domain is the host of Url.HOSTNAME and path is "/", so the cookie matches every request
        // the app sends to that server.
        stale.setDomain(Uri.parse(Url.HOSTNAME).getHost());
        stale.setPath("/");
        AfinalHttpWithNoToast.getCookieStoreInstance(RuntimeEnvironment.getApplication()).addCookie(stale);
    }

    /** Runs the main looper until the condition holds (background requests post back to it). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is checked after each idle, so one that is already true returns after a
        // single idle with no sleep. Otherwise an AssertionError comes after 15 seconds.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Runs what background threads have posted to the main looper, which is where their
            // replies are delivered.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Gives background threads time to post before the next idle.
            Thread.sleep(20);
        }
    }

    /** Waits until the last toast shown says that text (a reply shows it when it comes). */
    public static void toasted(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Only the latest toast counts: a matching toast that another toast followed never
                // satisfies this.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Starts the app as the launcher does, and follows the splash screen into MainActivity. */
    public static Activity startApp() throws Exception {
        ActivityController<com.dormetro.reader.activity.SplashScreenActivity> splash =
                Robolectric.buildActivity(com.dormetro.reader.activity.SplashScreenActivity.class).setup();
        // Moves the main looper's clock on two seconds, so anything the splash screen posted with
        // a delay of up to that long runs and fires its next intent.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        android.content.Intent next = Shadows.shadowOf(splash.get()).getNextStartedActivity();
        // The started class is read from the intent's component, so the app's own choice of next
        // screen is followed, not an assumed one.
        return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    /** Starts an activity with the intent the app built for it. */
    public static Activity start(Class<? extends Activity> type, android.content.Intent intent) {
        // setup() takes the activity through create, start, resume and visible before it is
        // returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the app as a new user and waits for its init to end. */
    public static MainActivity main() throws Exception {
        return initialised(startApp());
    }

    /** Waits until the main screen's init overlay is gone, as it is once the start chain has ended. */
    public static MainActivity initialised(final Activity main) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Polled through waitFor, so a screen whose start chain never ends fails after 15
                // seconds.
                return main.findViewById(R.id.init_rl).getVisibility() == View.GONE;
            }
        });
        // Throws ClassCastException if the start chain led somewhere other than MainActivity.
        return (MainActivity) main;
    }

    /** The texts of the visible views, in layout order. */
    public static List<String> visibleTexts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    /** A laid-out view counts only with some area on the screen (not collapsed, scrolled or paged off). */
    private static void collect(View v, List<String> out) {
        // && binds tighter than ||, so a view is skipped if it is not VISIBLE, or if it is laid
        // out but has no visible rectangle. Views not yet laid out are still walked. A skipped
        // group hides all of its children.
        if (v.getVisibility() != View.VISIBLE || v.isLaidOut() && !v.getGlobalVisibleRect(new android.graphics.Rect())) {
            return;
        }
        // Empty TextViews, including EditText fields, add nothing. The walk is depth-first with a
        // parent before its children, which gives layout order.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
