/*
 * Checks the reader tab's article list for a user tag: refresh, paging to the end, and the footer
 * and empty image that open the discover tab. It also checks what the local store keeps between
 * starts. The rows helper waits for a full list with no refresh in progress. The footer helper
 * builds the list's last row from the adapter, and tab reads which tab a started MainActivity was
 * sent to.
 */
package com.dormetro.reader.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import com.dormetro.reader.R;
import com.dormetro.reader.activity.MainActivity;
import com.dormetro.reader.activity.fragment.FeedListFragment;
import com.dormetro.reader.app.Page;
import com.dormetro.reader.bean.Feed;
import com.dormetro.reader.bean.VideoInfo;
import com.dormetro.reader.manager.LocalDataManager;
import com.dormetro.reader.network.Url;
import com.dormetro.reader.provider.BudejieProvider.BudejieDatabaseHelper;
import com.libs.widget.xlistview.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.Callable;

/** Job 1: the article list of a user tag on the reader tab. */
@RunWith(RobolectricTestRunner.class)
public class FeedListTest extends ReadingBase {

    @Test
    public void refreshStoresPagesAndEndsWithDiscoverFooter() throws Exception {
        // Six subscribed authors give enough articles for a full page of 20.
        startSubscribed("101", "102", "103", "104", "105", "106");
        final XListView list = readerList().getListView();
        list.toRefreshing();
        // rows(list, 20) waits for 22 entries: the header, 20 articles and the footer.
        waitFor(rows(list, 20));
        assertEquals("周末财经速览", ((Feed) list.getItemAtPosition(1)).getT());
        // a full page: switching the theme keeps the footer that asks for the next one
        main.findViewById(R.id.theme_setting).performClick();
        assertEquals("[" + main.getString(R.string.widget_load_more) + "]", visibleTexts(footer(list)).toString());

        // the next page after the last fid is empty: paging ends with the footer that opens discover
        footer(list).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return visibleTexts(footer(list)).contains("没有更多文章啦,快去订阅吧");
            }
        });
        assertEquals(22, list.getCount());
        footer(list).performClick();
        // Once paging has ended, the footer starts MainActivity on tab "2".
        assertEquals("2", tab(shadowOf(main).getNextStartedActivity()));

        // the next start shows the stored articles first, once each, with their read flag
        LocalDataManager db = LocalDataManager.getInstance(main);
        // Index 3 of the stored first page is list position 4 after the header, which is checked
        // below after the restart.
        Feed read = db.queryUserFeedsByTagid(tagid, 20, 0).get(3);
        read.setReaded(1);
        SQLiteDatabase shared = BudejieDatabaseHelper.getInstance(main).getWritableDatabase();
        db.insertOrUpdateFeed(read);
        // Writing a feed must not close the database handle that the helper shares.
        assertTrue(shared.isOpen()); // the helper's database stays open for its other users
        // A new start reads the stored page first, so the read flag set above shows before any
        // refresh.
        main = start(MainActivity.class, new Intent());
        XListView again = readerList().getListView();
        waitFor(rows(again, 20));
        assertEquals(1, ((Feed) again.getItemAtPosition(4)).getReaded());
        // and a pull-down keeps that flag on the server's copy
        again.toRefreshing();
        waitFor(rows(again, 20));
        // The refresh replaced the rows with the server's copies, yet position 4 must still read
        // 1.
        assertEquals(1, ((Feed) again.getItemAtPosition(4)).getReaded());

        // a stored article with a video but no title stays in its page
        Feed untitled = db.queryUserFeedsByTagid(tagid, 20, 0).get(0);
        untitled.setT(null);
        VideoInfo video = new VideoInfo();
        video.setVideoUrl(Url.HOSTNAME + "static/video/1006.mp4");
        untitled.setVideo(Arrays.asList(video));
        db.insertOrUpdateFeed(untitled);
        // Clearing the title while adding a video must not drop the article from the page query:
        // it still returns 20.
        assertEquals(20, db.queryUserFeedsByTagid(tagid, 20, 0).size());
    }

    @Test
    public void emptyImageOpensDiscoverOrRetriesOffline() throws Exception {
        // No authors are subscribed, so the first load has nothing and the empty image shows.
        startSubscribed();
        final FeedListFragment f = readerList();
        final View empty = f.getView().findViewById(R.id.no_data_iv);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return empty.getVisibility() == View.VISIBLE;
            }
        });
        empty.performClick();
        assertEquals("2", tab(shadowOf(main).getNextStartedActivity()));

        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(main.CONNECTIVITY_SERVICE);
        // A null active network makes the app see itself as offline; the empty image then retries
        // instead of opening discover.
        shadowOf(cm).setActiveNetworkInfo(null);
        f.getListView().toRefreshing();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return empty.getVisibility() == View.VISIBLE;
            }
        });
        empty.performClick();
        // The retry shows the loading spinner and starts no activity.
        assertTrue(f.getView().findViewById(R.id.base_loading_pb).getVisibility() == View.VISIBLE);
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    static Callable<Boolean> rows(final ListView list, final int n) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // The n + 2 counts the header and footer. Position 1 must hold a Feed, and the
                // refreshing text must be gone, so a refresh has finished and not just started.
                return list.getCount() == n + 2 && list.getItemAtPosition(1) instanceof Feed
                        && !visibleTexts(list).contains(list.getContext().getString(R.string.widget_refreshing));
            }
        };
    }

    static View footer(ListView list) {
        // Asks the adapter for the last position's view directly, with no recycled view, so its
        // text reflects the adapter's current state even when the row is off screen.
        return list.getAdapter().getView(list.getCount() - 1, null, list);
    }

    static String tab(Intent i) {
        assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
        // Fails first if the intent is not for MainActivity. Otherwise it returns the "tab"
        // argument of the Page carried as "page".
        return ((Page) i.getSerializableExtra("page")).getArgs().get("tab");
    }
}
