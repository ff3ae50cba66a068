/*
 * Shared setup and helpers for the reading tests. startSubscribed must run first, because it sets
 * main and tagid, which every other helper uses. It subscribes the user's first tag to the given
 * authors on the server, runs the app's subscription sync, and drains the activities the start
 * opened. api sends a request through the app's own HTTP client and waits for the JSON reply. The
 * remaining helpers find the reader list, open an article or a settings row, and reach the reader
 * page, its WebView and its script bridge.
 */
package com.dormetro.reader.reading;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import com.dormetro.reader.AppTestBase;
import com.dormetro.reader.R;
import com.dormetro.reader.activity.fragment.FeedListFragment;
import com.dormetro.reader.activity.fragment.ReaderWebViewFragment;
import com.dormetro.reader.activity.helper.InitUserSubscribeAuthorsHelper;
import com.dormetro.reader.activity.read.FeedDetailActivity;
import com.dormetro.reader.activity.read.OnJsCallBack;
import com.dormetro.reader.app.ReaderApplication;
import com.dormetro.reader.bean.Feed;
import com.dormetro.reader.manager.HttpManager;
import com.dormetro.reader.network.OnRequestListener;
import com.dormetro.reader.network.Url;
import com.google.gson.JsonObject;
import com.libs.widget.xlistview.XListView;

import net.tsz.afinal.http.AjaxParams;

import org.robolectric.Shadows;

import java.util.concurrent.Callable;

/** Starts the app as a new user whose first tag has seed authors, and the steps the reading tests share. */
public abstract class ReadingBase extends AppTestBase {

    /**
     * Set by startSubscribed and null before it, so helpers that use it fail if called earlier.
     */
    protected Activity main;
    /**
     * The id of the user's first tag, as a string; the subscriptions go to this tag.
     */
    protected String tagid;

    /** Starts the app and subscribes its first tag to the authors, stored as the app's subscription sync does. */
    protected void startSubscribed(String... aids) throws Exception {
        main = main();
        // get(0) needs the new user to have at least one tag.
        tagid = String.valueOf(ReaderApplication.getUserTag().get(0).getTagid());
        for (String aid : aids) {
            api("post", Url.USER_SUBCRIBE_UPDATE, "aid", aid, "tagid", tagid);
        }
        // A one-element array, because the listener class may not assign a local variable. The
        // failure callback leaves it false.
        final boolean[] synced = {false};
        new InitUserSubscribeAuthorsHelper(main, new InitUserSubscribeAuthorsHelper.OnInitUserSubscribeAuthorListener() {
            public void onInitUserSubscribeAuthorSuccess() {
                synced[0] = true;
            }

            public void onInitUserSubscribeAuthorFailture() {
            }
        }).initUserSubsribeAuthor();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return synced[0];
            }
        });
        // getNextStartedActivity takes one intent per call, so the loop empties the queue. Later
        // checks then see only activities the test itself started.
        while (Shadows.shadowOf(main).getNextStartedActivity() != null) {
            // the new user's recommend screen, not taken here
        }
    }

    /** Calls the server through the app's client and session; the reply as JSON. */
    protected JsonObject api(String method, String url, String... keyValues) throws Exception {
        AjaxParams p = new AjaxParams();
        // keyValues are read as name and value pairs: ("aid", "103", "tagid", "5") gives aid=103
        // and tagid=5. An odd count makes keyValues[i + 1] throw.
        for (int i = 0; i < keyValues.length; i += 2) {
            p.put(keyValues[i], keyValues[i + 1]);
        }
        final JsonObject[] reply = {null};
        HttpManager.getInstance(main).loadData(method, url, p, new OnRequestListener() {
            public void loadDataSuccess(Object o) {
                reply[0] = (JsonObject) o;
            }

            // An error reply throws from the listener and never sets reply.
            public void loadDataError(Throwable t, int no, String msg) {
                throw new AssertionError(msg);
            }
        }, JsonObject.class);
        // Blocks until the success callback has set reply.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return reply[0] != null;
            }
        });
        return reply[0];
    }

    protected FeedListFragment readerList() {
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        return (FeedListFragment) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(0);
    }

    /** Pulls the reader tab's list down until it shows rows. */
    protected XListView refreshedList() throws Exception {
        final XListView list = readerList().getListView();
        list.toRefreshing();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // More than 2 entries, with a Feed at position 1, means at least one article
                // beyond the header and footer.
                return list.getCount() > 2 && list.getItemAtPosition(1) instanceof Feed;
            }
        });
        return list;
    }

    /** Taps the list's row at index and opens the reader the app asked for. */
    protected FeedDetailActivity openArticle(XListView list, int index) {
        // index counts articles only; adding the header count turns it into a list position. For
        // example, index 1 with one header taps position 2.
        list.performItemClick(null, index + list.getHeaderViewsCount(), 0);
        Intent i = Shadows.shadowOf(main).getNextStartedActivity();
        return (FeedDetailActivity) start(FeedDetailActivity.class, i);
    }

    /** Opens the settings tab from the menu, taps its row and returns the intent the app fired. */
    protected Intent settingsRow(final int rowId) throws Exception {
        main.findViewById(R.id.setting_layout).performClick();
        // The settings tab builds its rows after the tap, so the row is looked up only once it
        // exists.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return main.findViewById(rowId) != null;
            }
        });
        main.findViewById(rowId).performClick();
        return Shadows.shadowOf(main).getNextStartedActivity();
    }

    static WebView web(FeedDetailActivity a) {
        return (WebView) page(a).getView().findViewById(R.id.webview);
    }

    /** The page's bridge, called here as the page's script would. */
    static OnJsCallBack js(WebView web) {
        // The bridge is the object registered on the WebView under the name "reader".
        return (OnJsCallBack) Shadows.shadowOf(web).getJavascriptInterface("reader");
    }

    static Callable<Boolean> loaded(final WebView web, final String js) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // startsWith matches only the call's prefix, because its arguments, such as a file
                // path, differ from run to run.
                return Shadows.shadowOf(web).getLastLoadedUrl().startsWith(js);
            }
        };
    }

    /** The reader page on screen. */
    protected static ReaderWebViewFragment page(FeedDetailActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // Several reader pages can be attached at once; the one with its user-visible hint set
            // is the page on screen. When none is, null is returned and callers fail on getView.
            if (f instanceof ReaderWebViewFragment && f.getUserVisibleHint()) {
                return (ReaderWebViewFragment) f;
            }
        }
        return null;
    }
}
