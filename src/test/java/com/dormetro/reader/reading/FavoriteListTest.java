/*
 * Checks that the favourites screen lists a favourite tag's articles as the server returns them,
 * stores the unknown ones here, and opens them in the reader. The test builds the favourite tag
 * and its two favourites through the same calls the app uses. It then opens the screen from
 * settings, waits for the pager and then the list to fill, and taps a row.
 */
package com.dormetro.reader.reading;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.dormetro.reader.R;
import com.dormetro.reader.activity.FavoriteActivity;
import com.dormetro.reader.activity.fragment.FeedFavoriteListFragment;
import com.dormetro.reader.activity.read.FeedDetailActivity;
import com.dormetro.reader.app.ReaderSettings;
import com.dormetro.reader.bean.Feed;
import com.dormetro.reader.bean.Tag;
import com.dormetro.reader.manager.LocalDataManager;
import com.dormetro.reader.manager.SettingManager;
import com.dormetro.reader.network.Url;
import com.google.gson.Gson;
import com.libs.widget.xlistview.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.concurrent.Callable;

/** Job 7: the favourite articles of a favourite tag. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteListTest extends ReadingBase {

    @Test
    public void favouritesOfATagComeFromTheServerAndOpenInTheReader() throws Exception {
        startSubscribed("103");
        refreshedList();
        // two favourites, as the favourite dialog leaves them: one article stored here, one not
        Tag fav = new Gson().fromJson(api("post", Url.USER_TAG_CREATE, "name", "收藏", "type", "fav")
                .getAsJsonArray("r").get(0), Tag.class);
        LocalDataManager db = LocalDataManager.getInstance(main);
        db.insertTags(Collections.singletonList(fav));
        String favId = String.valueOf(fav.getTagid());
        // Registers each article under the tag on the server; insertFavorite then mirrors the same
        // pairs locally.
        for (String fid : new String[] {"1003", "1006"}) {
            api("get", Url.USER_FAVORITE_UPDATE, "fid", fid, "tagid", favId);
        }
        db.insertFavorite(favId, new String[] {"1003", "1006"});

        FavoriteActivity a = (FavoriteActivity) start(FavoriteActivity.class, settingsRow(R.id.setting_favorite_rl));
        ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The pager has one page per favourite tag, and only the tag created above exists,
                // so it settles at 1.
                return pager.getAdapter().getCount() == 1;
            }
        });
        FeedFavoriteListFragment f = (FeedFavoriteListFragment) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(0);
        final XListView list = f.getListView();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The 4 entries are the list's header, the two favourites and the footer.
                return list.getCount() == 4;
            }
        });
        // The server's order puts 1006 before 1003. 1006 was not stored before, and it is stored
        // once listed.
        assertEquals("成都街头小吃地图", ((Feed) list.getItemAtPosition(1)).getT());
        assertEquals("五月第一周市场复盘", ((Feed) list.getItemAtPosition(2)).getT());
        assertEquals("成都街头小吃地图", db.queryIsExistFeed("1006").getT());
        ReaderSettings s = SettingManager.getInstance(a).getSetting();
        assertEquals(0L, (long) s.getLongPreference("favorite_null_fresh_time").getValue());

        // List position 2 is the second favourite; minus the one header row it is index 1, the
        // position the reader is given.
        list.performItemClick(null, 2, 0);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(FeedDetailActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(1, i.getIntExtra("position", -1));
    }
}
