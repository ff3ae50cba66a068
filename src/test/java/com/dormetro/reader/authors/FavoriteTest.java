/*
 * Tests of favouriting articles from the reader's menu dialog, the favourites screen and the
 * favourite-tags screen. favouriteRow drives the path from discover category 2 to an article, and
 * the menu dialog where each test starts. The checks compare what the screens show with what the
 * server returns through ask() and with the app's local tag store. Failure paths rely on the test
 * server's failing field and on an expired session.
 */
package com.dormetro.reader.authors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.dormetro.reader.R;
import com.dormetro.reader.activity.AuthorDetailActivity;
import com.dormetro.reader.activity.FavoriteActivity;
import com.dormetro.reader.activity.FavoriteTagActivity;
import com.dormetro.reader.activity.MainActivity;
import com.dormetro.reader.activity.read.FeedDetailActivity;
import com.dormetro.reader.app.InternaljumpSingle;
import com.dormetro.reader.bean.FavoriteResult;
import com.dormetro.reader.bean.Tag;
import com.dormetro.reader.bean.TagListResult;
import com.dormetro.reader.network.Url;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.concurrent.Callable;

/** Favouriting articles under favourite tags, the favourites screen and its tags (issue 6, jobs 10-12). */
@RunWith(RobolectricTestRunner.class)
public class FavoriteTest extends AuthorsBase {

    /** The favourite row of the reader's menu, for the first article of the author of discover category 2. */
    private static View favouriteRow(MainActivity main) throws Exception {
        // The author page of category 2 must list at least 2 articles.
        AuthorDetailActivity page = authorPage(main, 2);
        ListView articles = rows(page.getListView(), 2);
        // The item position passed is the header count, which is the list position of the first
        // article.
        articles.performItemClick(row(articles, 0), articles.getHeaderViewsCount(), 0);
        final FeedDetailActivity reader = open(page, FeedDetailActivity.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                View web = frames() ? reader.findViewById(R.id.webview) : null;
                if (web != null) {
                    // The menu key is sent again on every poll, since the webview may not exist or
                    // be ready on earlier checks. The wait ends once a dialog with the favourite
                    // row shows.
                    web.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
                }
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.favorite) != null;
            }
        });
        return ShadowDialog.getLatestDialog().findViewById(R.id.favorite);
    }

    @Test
    public void favouriteArticleFromReaderDialog() throws Exception {
        MainActivity main = main();
        final View favorite = favouriteRow(main);
        favorite.performClick();
        Dialog choose = ShadowDialog.getLatestDialog();
        ListView tags = (ListView) choose.findViewById(R.id.listview);
        // Footers aside, the dialog lists 2 rows at first: the existing tag and the add-tag row.
        assertEquals(2, tags.getAdapter().getCount() - tags.getFooterViewsCount());
        assertEquals("[历史]", texts(tags, 0).toString());
        // The view at adapter position count minus 2 is the add-tag row. It is built once and
        // reused for both attempts.
        View addTag = tags.getAdapter().getView(tags.getAdapter().getCount() - 2, null, tags);
        addTag.performClick();
        answer("我的书单");
        // The new tag makes 3 rows. The second attempt with the same name must be refused.
        rows(tags, 3);
        addTag.performClick();
        answer("我的书单");
        assertEquals("不能创建重复标签", toast());
        int named = 0;
        // The server must hold the name only once, so the refused attempt was not sent as a new
        // tag.
        for (Tag t : ask(main, Url.USER_TAGS, TagListResult.class).getTagList()) {
            named += "我的书单".equals(t.getName()) ? 1 : 0;
        }
        assertEquals(1, named);
        tags.performItemClick(row(tags, 0), 0, 0);
        choose.findViewById(R.id.confirm).performClick();
        // The favourite row turns selected once the favourite is saved.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return favorite.isSelected();
            }
        });
        // The first favourite on the server must carry exactly the id 1017.
        assertEquals("[1017]", Arrays.toString(ask(main, Url.USER_ALL_FAVORITE, FavoriteResult.class).getFavoriteLsit().get(0).getFid()));

        FavoriteActivity favorites = setting(main, R.id.setting_favorite_rl, FavoriteActivity.class);
        // On the favourites screen the article is listed on the page of the tag it was filed
        // under.
        assertEquals("宋代的书院", texts(pageRows(favorites.getSupportFragmentManager(), "历史", 1), 0).get(0));
        InternaljumpSingle.getInstance(main).openUrl(main, "wdy://tab=0/author-uid=105,type=fav");
        assertEquals(1, rows(open(main, AuthorDetailActivity.class).getListView(), 1).getAdapter().getCount() - 2);
    }

    @Test
    public void favouriteDialogAfterAFailedOrRefusedRequest() throws Exception {
        View favorite = favouriteRow(main());
        favorite.performClick();
        ListView tags = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        tags.performItemClick(row(tags, 0), 0, 0);
        // A first favourite succeeds, so the dialog then opens on an article that is already
        // favourited.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        toasted("操作成功");
        favorite.performClick();
        Dialog choose = ShadowDialog.getLatestDialog();
        tags = (ListView) choose.findViewById(R.id.listview);
        // Requests to that path fail while the field is set. It is cleared right after so later
        // steps reach the server.
        server.failing = "user/favorite/update";
        choose.findViewById(R.id.confirm).performClick();
        toasted("操作失败");
        server.failing = null;
        // The last adapter view of the dialog removes the favourite, so the row must end
        // unselected.
        tags.getAdapter().getView(tags.getAdapter().getCount() - 1, null, tags).performClick();
        toasted("操作成功");
        assertFalse(favorite.isSelected());

        favorite.performClick();
        choose = ShadowDialog.getLatestDialog();
        tags = (ListView) choose.findViewById(R.id.listview);
        tags.performItemClick(row(tags, 0), 0, 0);
        // With the session expired, confirming fails and the dialog is closed.
        expireSession();
        choose.findViewById(R.id.confirm).performClick();
        toasted("操作失败");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Row 1 is chosen and confirmed on the closed dialog, still with the session expired, and
        // must end in the add-tag failure toast.
        tags.performItemClick(row(tags, 1), 1, 0);
        choose.findViewById(R.id.confirm).performClick();
        toasted("添加标签失败");
    }

    @Test
    public void favouritesScreenWithoutFavouritesShowsUserCode() throws Exception {
        FavoriteActivity favorites = setting(main(), R.id.setting_favorite_rl, FavoriteActivity.class);
        assertEquals(View.VISIBLE, favorites.findViewById(R.id.favorite_none_tv).getVisibility());
        favorites.findViewById(R.id.nav_right_tv).performClick();
        // The code's text must start with the server's user share path and equal the share URL
        // stored in settings.
        String code = qrText(ShadowDialog.getLatestDialog().findViewById(R.id.barcode_mine_iv));
        assertTrue(code, code.startsWith(Url.HOSTNAME + "share/user/") && code.equals(favorites.getSetting().USER_SHARE_URL.getValue()));
    }

    @Test
    public void addAndDeleteFavouriteTags() throws Exception {
        MainActivity main = main();
        final FavoriteTagActivity screen = setting(main, R.id.setting_favorite_tag_ll, FavoriteTagActivity.class);
        ListView list = (ListView) screen.findViewById(R.id.listview);
        screen.findViewById(R.id.add_favorite_tag_tv).performClick();
        // The new tag must appear both in the local store under "fav" and as the fourth tag on the
        // server, after the 3 the user already has.
        answer("收藏夹");
        rows(list, 1);
        assertEquals("收藏夹", main.getLocalDataManager().queryTags("fav").get(0).getName());
        assertEquals("收藏夹", ask(main, Url.USER_TAGS, TagListResult.class).getTagList().get(3).getName());
        row(list, 0).findViewById(R.id.favorite_tag_item_rl).performClick();
        // Tapping the row opens a confirm dialog. Confirming it with no text deletes the tag.
        answer(null);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The list is looked up again on every poll, so a list rebuilt after the delete is
                // still seen. A count of 2 means the tag row is gone.
                return ((ListView) screen.findViewById(R.id.listview)).getAdapter().getCount() == 2;
            }
        });
        assertEquals(0, main.getLocalDataManager().queryTags("fav").size());
        // The server is back to its 3 tags, and the local "fav" store is empty.
        assertEquals(3, ask(main, Url.USER_TAGS, TagListResult.class).getTagList().size());
    }
}
