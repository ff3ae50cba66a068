/*
 * Helpers shared by the author, discover and favourite tests drive the app's screens through
 * Robolectric as a user would. Every wait goes through waitFor with a condition that usually calls
 * frames() first, so the main looper runs posted work before each check. fired() and open() use
 * the queue of started intents: each intent they skip is dropped, so a test must consume them in
 * the order the screens fired them. row() asks the adapter for a fresh row view, and clicks on it
 * reach whatever listeners the adapter attaches. Screens opened here are started from the captured
 * intent, so their extras match what the app sent.
 */
package com.dormetro.reader.authors;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.dormetro.reader.AppTestBase;
import com.dormetro.reader.R;
import com.dormetro.reader.activity.AuthorDetailActivity;
import com.dormetro.reader.activity.AuthorTypeListActivity;
import com.dormetro.reader.activity.MainActivity;
import com.dormetro.reader.activity.SubTypeListActivity;
import com.dormetro.reader.activity.fragment.DiscoverFragment;
import com.dormetro.reader.activity.fragment.SettingFragment;
import com.dormetro.reader.activity.fragment.SubscribeFragment;
import com.dormetro.reader.activity.fragment.TagsFragment;
import com.dormetro.reader.bean.Tag;
import com.dormetro.reader.manager.HttpManager;
import com.dormetro.reader.network.OnRequestListener;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

/** Starts each test as a fresh process would, and the steps the tests of this area share. */
abstract class AuthorsBase extends AppTestBase {
    /** Opens tab n of the main screen from its left menu and waits for it (it commits from a thread). */
    static void tab(final MainActivity main, int n) throws Exception {
        // The menu buttons are found by the view tag "radio_button_" plus the index, so n must be
        // 0 to 3.
        main.getWindow().getDecorView().findViewWithTag("radio_button_" + n).performClick();
        // Index n picks the fragment class for that tab: 0 tags, 1 subscribe, 2 discover, 3
        // settings. Any other n throws ArrayIndexOutOfBoundsException.
        final Class<?> type = new Class<?>[] {TagsFragment.class, SubscribeFragment.class, DiscoverFragment.class,
                SettingFragment.class}[n];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // frames() always returns true, so putting it first in the && only makes the
                // looper idle before the fragment lookup.
                return frames() && shown(main, type) != null;
            }
        });
    }

    /** Opens the screen of that type from its row on the settings tab. */
    static <T extends Activity> T setting(MainActivity main, int row, Class<T> type) throws Exception {
        // Tab 3 is the settings fragment, so row must be a view id inside its layout.
        tab(main, 3);
        shown(main, SettingFragment.class).findViewById(row).performClick();
        return open(main, type);
    }

    /** Lets the screen lay itself out and the tasks it posted run, as the next frames would. */
    static boolean frames() {
        // Idling the main looper for 100 ms runs every message posted for that window, such as
        // layout passes and delayed callbacks. The true result lets callers chain it into
        // conditions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return true;
    }

    /** The view of the main screen's tab fragment of that type, if shown. */
    static View shown(MainActivity main, Class<?> type) {
        // Tab fragments are hidden and shown rather than replaced, so the first fragment of that
        // type that is not hidden is the visible tab. It returns null if none is shown or its view
        // is not created yet.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && !f.isHidden()) {
                return f.getView();
            }
        }
        return null;
    }

    /** The view of the pager page (at any depth) that lists the user's tag of that name. */
    static View tagPage(FragmentManager fm, String name) {
        for (Fragment f : fm.getFragments()) {
            // Pages are told apart by the Tag object in their "tag" argument. A fragment without
            // arguments, or with some other kind of value there, never matches.
            Object tag = f.getArguments() == null ? null : f.getArguments().getSerializable("tag");
            if (tag instanceof Tag && name.equals(((Tag) tag).getName()) && f.getView() != null) {
                return f.getView();
            }
            // The search is depth first and only goes into child fragment managers of fragments
            // that are added. The first match found in document order wins.
            View in = f.isAdded() ? tagPage(f.getChildFragmentManager(), name) : null;
            if (in != null) {
                return in;
            }
        }
        return null;
    }

    /** Waits until the page of that tag shows at least n rows, and gives its list. */
    static ListView pageRows(final FragmentManager fm, final String name, int n) throws Exception {
        // The one-slot array lets the anonymous Callable hand its last found list back to this
        // method.
        final ListView[] list = new ListView[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                View page = frames() ? tagPage(fm, name) : null;
                // The page may exist before its list is inflated, so the wait goes on until both
                // are there.
                list[0] = page == null ? null : (ListView) page.findViewById(R.id.listview);
                return list[0] != null;
            }
        });
        return rows(list[0], n);
    }

    /** The next intent the screen fired for that type of screen; the others before it are passed. */
    static Intent fired(Activity from, Class<? extends Activity> type) {
        // getNextStartedActivity removes each intent from the queue, so intents of other types
        // seen before the match are gone for later calls.
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (i.getComponent().getClassName().equals(type.getName())) {
                return i;
            }
        }
        // An empty queue fails the test right away rather than waiting.
        throw new AssertionError(type + " not started");
    }

    /** Starts the screen of that type as the given screen asked for it. */
    static <T extends Activity> T open(Activity from, Class<T> type) {
        // start comes from AppTestBase. The cast fails with ClassCastException if what it returns
        // is not of that type.
        return type.cast(start(type, fired(from, type)));
    }

    /** Waits until the list shows at least n rows (headers and footers aside) and gives it. */
    static <L extends AdapterView<?>> L rows(final L list, final int n) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Header and footer views count in the adapter of a ListView. For example, 1
                // header, 1 footer and 4 adapter items give 2 real rows. Other adapter views add
                // nothing extra.
                int extra = list instanceof ListView
                        ? ((ListView) list).getHeaderViewsCount() + ((ListView) list).getFooterViewsCount() : 0;
                // A null adapter counts as not ready, so the wait covers lists whose adapter is
                // set late.
                return list.getAdapter() != null && list.getAdapter().getCount() - extra >= n;
            }
        });
        return list;
    }

    /** The view of the list's row at position (headers aside), as the list makes it. */
    static View row(AdapterView<?> list, int position) {
        int headers = list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0;
        // Positions skip the headers. Passing null as the recycled view makes the adapter build a
        // new row, so the row is not the one on screen but carries the same listeners.
        return list.getAdapter().getView(headers + position, null, list);
    }

    /** The texts the list's row at position shows. */
    static List<String> texts(AdapterView<?> list, int position) {
        return visibleTexts(row(list, position));
    }

    /** Drags down on the view as a finger would. */
    static void pull(View v) {
        pull(v, 1);
    }

    /** Drags down on the view as a finger would, or up for a sign of -1. */
    static void pull(View v, int sign) {
        // Each step's y offset is measured from the start of the drag. The ACTION_UP reuses the
        // last offset.
        int[] ys = {0, 50, 400, 800};
        for (int i = 0; i <= ys.length; i++) {
            // i runs one past the end of the array: step 0 is DOWN, steps 1 to 3 are MOVE and step
            // 4 is UP.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // For sign 1, y is ys[i], giving 0, 50, 400, 800 and UP at 800, which is a drag down.
            // For sign -1, y is 1600 - ys[i], giving 1600, 1550, 1200, 800, which is a drag up.
            // Events are 10 ms apart and x stays at 100.
            v.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, action, 100, 800 + sign * (ys[Math.min(i, ys.length - 1)] - 800), 0));
        }
    }

    /** The text of the last toast shown (a toast shows from the main looper). */
    static String toast() {
        // A toast posted from a background callback only registers once the looper has run, so the
        // looper idles first.
        frames();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Answers the alert dialog now showing with its positive button, after typing the text if any. */
    static void answer(String text) {
        // Only the latest alert dialog is used, so this must be called right after the action that
        // opened it.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (text != null) {
            ((EditText) dialog.findViewById(R.id.dialog_update_tag_et)).setText(text);
        }
        // With null text the dialog is only confirmed. FavoriteTest uses this to confirm a
        // deletion.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** The server's answer to a request made with the app's own client and session. */
    static <T> T ask(Context app, String url, Class<T> type) throws Exception {
        // The slot holds either the success value or the Throwable from the error callback. Either
        // one ends the wait.
        final Object[] answer = new Object[1];
        // Going through the app's own HttpManager sends the app's session with the request, so the
        // check sees the same server state the screens do.
        HttpManager.getInstance(app).loadData("get", url, null, new OnRequestListener() {
            public void loadDataSuccess(Object o) {
                answer[0] = o;
            }

            public void loadDataError(Throwable t, int errorNo, String strMsg) {
                answer[0] = t;
            }
        }, type);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return answer[0] != null;
            }
        });
        // On an error the slot holds a Throwable, so this cast throws ClassCastException and the
        // test fails there.
        return type.cast(answer[0]);
    }

    /** The text of the QR code the image view shows (its clear modules are transparent). */
    static String qrText(View image) throws Exception {
        // The drawable must be a BitmapDrawable, or the cast fails.
        Bitmap qr = ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap();
        int[] px = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        for (int i = 0; i < px.length; i++) {
            // Any pixel with alpha 0 becomes opaque white. Every other pixel becomes opaque black,
            // whatever its colour, so the clear modules read as light for the binariser.
            px[i] = px[i] >>> 24 == 0 ? 0xffffffff : 0xff000000;
        }
        // QRCodeReader throws NotFoundException or a similar exception if no code is found. That
        // exception fails the calling test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)))).getText();
    }

    /** Subscribes by the sub-category at that row of the recommend screen, as a new user does. */
    static void choose(final SubTypeListActivity recommend, int row) throws Exception {
        // Only the row's checkbox is clicked. The row itself is not, so choosing a category does
        // not open it.
        row(recommend.getListView(), row).findViewById(R.id.subscribe_tag_cb).performClick();
        // The subscribe button sends the choice. The wait below ends when the app stores
        // SUBSCRIBE_TYPE as "1".
        recommend.findViewById(R.id.recommend_btn).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Polling the stored setting ties the end of the wait to the moment the app
                // records the subscription, not to any screen change.
                return "1".equals(recommend.getSetting().SUBSCRIBE_TYPE.getValue());
            }
        });
    }

    /** The page of the author of the discover category at that grid position, opened from its row. */
    static AuthorDetailActivity authorPage(MainActivity main, int category) throws Exception {
        // Tab 2 is discover. The category is a grid position whose row is built fresh by row().
        tab(main, 2);
        row((GridView) main.findViewById(R.id.discover_tag_gv), category).findViewById(R.id.discover_tag_item_root_ll).performClick();
        AuthorTypeListActivity authors = open(main, AuthorTypeListActivity.class);
        // rows() waits until the author list has at least one row, then its first author's row is
        // clicked.
        row(rows(authors.getListView(), 1), 0).findViewById(R.id.custom_author_item_view_ll).performClick();
        return open(authors, AuthorDetailActivity.class);
    }
}
