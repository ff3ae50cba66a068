/*
 * Tests the author page and subscribing authors into user tags, using helpers inherited from
 * AuthorsBase. Each test starts from main() and checks the screen first. It then checks the app's
 * stored subscriptions and the server's list from USER_ALL_SUBCRIBE. The later tests drive the
 * subscribe tab's pager, including a page the pager has dropped and rebuilt.
 */
package com.dormetro.reader.authors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.dormetro.reader.R;
import com.dormetro.reader.activity.AuthorDetailActivity;
import com.dormetro.reader.activity.MainActivity;
import com.dormetro.reader.activity.SubTypeListActivity;
import com.dormetro.reader.activity.TagsActivity;
import com.dormetro.reader.activity.fragment.SubscribeFragment;
import com.dormetro.reader.activity.read.FeedDetailActivity;
import com.dormetro.reader.app.ReaderApplication;
import com.dormetro.reader.bean.SubscirbeAuthorsResult;
import com.dormetro.reader.bean.SubscribeAuthors;
import com.dormetro.reader.network.Url;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.Callable;

/** Author page and subscribing authors into user tags (issue 6, jobs 5-7). */
@RunWith(RobolectricTestRunner.class)
public class AuthorTest extends AuthorsBase {

    /** The user's subscriptions as the server has them. */
    static List<SubscribeAuthors> subscribed(MainActivity main) throws Exception {
        // The server's list of the user's subscriptions, each entry holding its tag's author list.
        return ask(main, Url.USER_ALL_SUBCRIBE, SubscirbeAuthorsResult.class).getSubList();
    }

    @Test
    public void authorPageShowsHeaderAndArticles() throws Exception {
        AuthorDetailActivity page = authorPage(main(), 2);
        ListView list = rows(page.getListView(), 2);
        List<String> header = visibleTexts(page.findViewById(R.id.author_detail_root_rl));
        assertTrue(header.toString(), header.contains("书香文化") && header.contains("读书笔记、历史与诗词"));
        // The subscriber count varies, so the pattern accepts any digits before 人订阅 anywhere in
        // the header texts.
        assertTrue(header.toString(), header.toString().matches(".*每日 1.0篇文章 · \\d+人订阅.*"));
        // The header's QR code must decode to author 105's share link.
        assertEquals("http://api.reader.example/share/author/105", qrText(page.findViewById(R.id.author_detail_header_barcode_iv)));
        assertEquals("宋代的书院", texts(list, 0).get(0));
        // Header rows shift the list, so the first article sits at getHeaderViewsCount(). The
        // fired intent's "position" extra must still be 0, the index without headers.
        list.performItemClick(row(list, 0), list.getHeaderViewsCount(), 0);
        assertEquals(0, fired(page, FeedDetailActivity.class).getIntExtra("position", -1));
    }

    @Test
    public void subscribeAuthorIntoNewTagThenUnsubscribe() throws Exception {
        MainActivity main = main();
        final AuthorDetailActivity page = authorPage(main, 2);
        page.findViewById(R.id.author_detail_header_no_subscribe_iv).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView tags = (ListView) dialog.findViewById(R.id.listview);
        // Footers are taken off the count, leaving four tag rows; the fourth is checked when the
        // dialog opens.
        assertEquals(4, tags.getAdapter().getCount() - tags.getFooterViewsCount());
        assertTrue(tags.isItemChecked(3));
        dialog.findViewById(R.id.confirm).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return visibleTexts(page.findViewById(R.id.author_detail_root_rl)).contains("文化");
            }
        });
        // ReaderApplication's subscriptions are keyed by the author id as a string.
        assertEquals("文化", ReaderApplication.getUserSubscribe().get("105").get(0).getName());
        assertEquals(105, subscribed(main).get(0).getAuthorList().get(0).getAid());
        tab(main, 1);
        // Tab 1 must now list the author under the tag 文化.
        assertTrue(texts(pageRows(main.getSupportFragmentManager(), "文化", 1), 0).contains("书香文化"));

        page.findViewById(R.id.author_detail_header_subscribe_tv).performClick();
        tags = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        // Clicks the row at the adapter's last position, then answer(null) replies to what that
        // click opened.
        row(tags, tags.getAdapter().getCount() - 1).performClick();
        answer(null);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return page.findViewById(R.id.author_detail_header_no_subscribe_iv).getVisibility() == View.VISIBLE;
            }
        });
        // The local database must hold no tag for author 105 once the unsubscribe is done.
        assertTrue(page.getLocalDataManager().queryUserTagsIdByAid("105", "1").isEmpty());
        assertTrue(subscribed(main).isEmpty());
        final FragmentManager fm = main.getSupportFragmentManager();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // frames() runs before the count check, and the 文化 page must drop back to two
                // rows.
                return frames() && ((ListView) tagPage(fm, "文化").findViewById(R.id.listview)).getAdapter().getCount() == 2;
            }
        });
    }

    @Test
    public void refusedTagCreationKeepsTheSubscribeDialog() throws Exception {
        AuthorDetailActivity page = authorPage(main(), 2);
        page.findViewById(R.id.author_detail_header_no_subscribe_iv).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Expiring the session before confirming makes the tag creation fail on the server, so its
        // toast shows and the dialog must stay open.
        expireSession();
        dialog.findViewById(R.id.confirm).performClick();
        toasted("添加标签失败");
        assertTrue(dialog.isShowing());
    }

    @Test
    public void subscribeTabListsStoredAuthorsThenRefreshes() throws Exception {
        MainActivity main = main();
        choose(open(main, SubTypeListActivity.class), 0);
        tab(main, 1);
        final ListView list = pageRows(main.getSupportFragmentManager(), "互联网", 1);
        // Row 1's object is kept so that the refresh can be seen to replace it with a new one, not
        // just show the stored rows again.
        final Object stored = list.getAdapter().getItem(1);
        assertTrue(texts(list, 0).contains("科技前沿"));
        pull(list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() > 2 && list.getAdapter().getItem(1) != stored;
            }
        });
        assertTrue(texts(list, 0).contains("科技前沿"));
    }

    @Test
    public void subscribePageThePagerDroppedListsItsAuthorsAgain() throws Exception {
        MainActivity main = main();
        SubTypeListActivity recommend = open(main, SubTypeListActivity.class);
        tab(main, 1); // three tags: the pager keeps three pages on either side
        TagsActivity tags = setting(main, R.id.setting_tag_rl, TagsActivity.class);
        // Two rounds add two tags; substring takes the last two characters, giving 旅游 and then 游戏,
        // and each round checks the full tag list.
        for (String names : new String[] {"旅游", "旅游, 游戏"}) {
            tags.findViewById(R.id.add_tag_tv).performClick();
            answer(names.substring(names.length() - 2));
            TagsTest.named(main, false, "[必读, 重要, 一般, " + names + "]");
        }
        choose(recommend, 0); // the sixth tag, 互联网, with 科技前沿
        tab(main, 1);
        ViewPager pager = (ViewPager) shown(main, SubscribeFragment.class).findViewById(R.id.pager);
        FragmentManager fm = main.getSupportFragmentManager();
        pager.setCurrentItem(5);
        assertTrue(texts(pageRows(fm, "互联网", 1), 0).contains("科技前沿"));
        pager.setCurrentItem(0); // more than three pages away, the pager drops page 5
        // frames() runs while page 0 is shown, before returning to page 5, which must list its
        // authors again.
        frames();
        pager.setCurrentItem(5);
        assertTrue(texts(pageRows(fm, "互联网", 1), 0).contains("科技前沿"));
    }
}
