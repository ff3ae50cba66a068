/*
 * Tests of the discover tab: refreshing its category grid and opening categories and search,
 * pull-to-refresh on the two hosted grids, subscribing by category as a new user, the author list
 * of a category and its stored record, search, and opening a scanned QR code. Each test starts the
 * app with main() and walks screens with the AuthorsBase helpers, consuming fired intents in
 * order.
 */
package com.dormetro.reader.authors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.database.Cursor;
import android.hardware.Camera;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.dormetro.reader.R;
import com.dormetro.reader.activity.AuthorDetailActivity;
import com.dormetro.reader.activity.AuthorTypeListActivity;
import com.dormetro.reader.activity.BarCodeActivity;
import com.dormetro.reader.activity.MainActivity;
import com.dormetro.reader.activity.SearchActivity;
import com.dormetro.reader.activity.SubTypeListActivity;
import com.dormetro.reader.activity.fragment.DiscoverFragment;
import com.dormetro.reader.activity.fragment.DiscoverRecommendFragment;
import com.dormetro.reader.activity.fragment.DiscoverTagFragment;
import com.dormetro.reader.app.InternaljumpSingle;
import com.dormetro.reader.app.Page;
import com.dormetro.reader.app.ReaderApplication;
import com.dormetro.reader.manager.ThemeManager;
import com.dormetro.reader.provider.BudejieProviderSettings.SubscribeColumns;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

/** Discover tab, categories, search and scan (issue 6, jobs 1-4 and 13). */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest extends AuthorsBase {

    @Test
    public void discoverGridRefreshesAndOpensCategoriesAndSearch() throws Exception {
        // The grid must hold 4 categories. The item object is kept so the wait below can tell a
        // reloaded list by identity, not by content.
        MainActivity main = main();
        tab(main, 2);
        final GridView grid = rows((GridView) main.findViewById(R.id.discover_tag_gv), 4);
        assertEquals("[科技]", texts(grid, 0).toString());
        final Object cached = grid.getAdapter().getItem(0);
        pull(main.findViewById(R.id.discover_tag_ptv));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Refresh is proven when the first item is a new object and the count is still
                // exactly 4.
                return grid.getAdapter().getItem(0) != cached && grid.getAdapter().getCount() == 4;
            }
        });
        row(grid, 0).findViewById(R.id.discover_tag_item_root_ll).performClick();
        // Each fired call consumes the intent the click before it produced, so the order of clicks
        // and checks must stay paired.
        fired(main, SubTypeListActivity.class);
        row(grid, 2).findViewById(R.id.discover_tag_item_root_ll).performClick();
        fired(main, AuthorTypeListActivity.class);
        main.findViewById(R.id.discover_search_root_rl).performClick();
        fired(main, SearchActivity.class);
    }

    @Test
    public void otherVersionsDiscoverGridsEndEachPull() throws Exception {
        main();
        // Each fragment is added with commitNow into its own plain FragmentActivity, so its view
        // exists right after the transaction.
        for (Fragment f : new Fragment[] {new DiscoverTagFragment(), new DiscoverRecommendFragment()}) {
            // no screen of the app opens these grids, so a plain activity hosts each
            FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
            // In the pull view the first child is the header bar and the last is the footer bar,
            // and the first child of each bar is its spinner.
            final ViewGroup ptv = (ViewGroup) f.getView().findViewById(R.id.discover_tag_ptv);
            Callable<Boolean> still = new Callable<Boolean>() {
                public Boolean call() {
                    // the spinners of the header and footer bars
                    return ((ViewGroup) ptv.getChildAt(0)).getChildAt(0).getVisibility() == View.GONE
                            && ((ViewGroup) ptv.getChildAt(ptv.getChildCount() - 1)).getChildAt(0).getVisibility() == View.GONE;
                }
            };
            // The first wait lets any load started when the view was created finish, before the
            // first pull.
            waitFor(still);
            for (int sign : new int[] {1, -1}) {
                pull(ptv, sign);
                // Right after the pull a spinner must be showing. The wait then proves the load
                // behind that pull ends and the spinner hides again.
                assertFalse(still.call());
                waitFor(still);
            }
        }
    }

    @Test
    public void newUserSubscribesByCategories() throws Exception {
        MainActivity main = main();
        // The first start of main opens the category chooser, so its intent is already queued.
        SubTypeListActivity recommend = open(main, SubTypeListActivity.class);
        // Back must not close the chooser, so a new user cannot skip choosing.
        recommend.onBackPressed();
        assertFalse(recommend.isFinishing());
        assertEquals("[互联网][数码]", texts(recommend.getListView(), 0) + "" + texts(recommend.getListView(), 1));
        choose(recommend, 0);
        // After subscribing, main is reopened with a Page whose args select tab "0".
        assertEquals("0", ((Page) fired(recommend, MainActivity.class).getSerializableExtra("page")).getArgs().get("tab"));
        // The subscription map is keyed by "101" here, and the chosen sub-category is its first
        // entry.
        assertEquals("互联网", ReaderApplication.getUserSubscribe().get("101").get(0).getName());
        assertEquals(4, ReaderApplication.getUserTag().size());
        InternaljumpSingle.getInstance(main).openUrl(main, "wdy://tab=2/recommend-tagid=3"); // a category without sub-categories
        open(main, SubTypeListActivity.class).findViewById(R.id.nav_right_tv).performClick();
        assertEquals("请至少选一个分类订阅", toast());
    }

    @Test
    public void categoryListsItsAuthorsAndOpensThem() throws Exception {
        MainActivity main = main();
        tab(main, 2);
        row((GridView) main.findViewById(R.id.discover_tag_gv), 2).findViewById(R.id.discover_tag_item_root_ll).performClick();
        AuthorTypeListActivity authors = open(main, AuthorTypeListActivity.class);
        ListView list = rows(authors.getListView(), 1);
        assertTrue(texts(list, 0).contains("书香文化"));
        // visibleTexts on the whole list includes its footer, whose end-of-list text must show.
        assertTrue(visibleTexts(list).contains("此类别下没有更多作者啦~ "));
        // The list's load is stored in the provider. For category 3 the row must hold author id
        // 105 and the ctime the server sent.
        Cursor stored = authors.getContentResolver().query(SubscribeColumns.CONTENT_URI_NO_NOTIFICATION,
                new String[] {"a_id", "ctime"}, "t_id=?", new String[] {"3"}, null);
        assertTrue(stored.moveToFirst());
        assertEquals(105, stored.getInt(0));
        assertEquals(1710000000000L, stored.getLong(1));
        // The item click goes through the list's OnItemClickListener at position 1, unlike the
        // direct row clicks elsewhere.
        list.performItemClick(row(list, 0), 1, 0);
        // A controller is used here instead of start() so the test can drive pause, stop and
        // destroy itself.
        ActivityController<AuthorDetailActivity> author = Robolectric.buildActivity(AuthorDetailActivity.class,
                fired(authors, AuthorDetailActivity.class)).setup();
        assertTrue(visibleTexts(author.get().findViewById(R.id.author_detail_root_rl)).contains("书香文化"));

        // once closed, the page is no longer held as a theme listener
        author.pause().stop().destroy();
        // ThemeManager's listener map is private, so reflection reads it. The destroyed activity
        // must not be among its values.
        Field listeners = ThemeManager.class.getDeclaredField("themeListener");
        listeners.setAccessible(true);
        assertFalse(((Map<?, ?>) listeners.get(ThemeManager.getInstance())).containsValue(author.get()));
    }

    @Test
    public void searchFindsAuthorsAndRefusesAnEmptyQuery() throws Exception {
        MainActivity main = main();
        tab(main, 2);
        main.findViewById(R.id.discover_search_root_rl).performClick();
        final SearchActivity search = open(main, SearchActivity.class);
        EditText query = (EditText) search.findViewById(R.id.search_et);
        // A query of only spaces counts as empty and must be refused with a toast.
        query.setText("  ");
        search.findViewById(R.id.search_click_tv).performClick();
        assertEquals("搜索内容不能为空", toast());
        query.setText("理财");
        search.findViewById(R.id.search_click_tv).performClick();
        assertTrue(texts(rows(search.getListView(), 1), 0).contains("理财笔记"));
        query.setText("天气");
        search.findViewById(R.id.search_click_tv).performClick();
        // A query with no match must end with the empty-result view shown.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return search.findViewById(R.id.search_null_tv).getVisibility() == View.VISIBLE;
            }
        });
    }

    @Test
    public void scannedCodeOpensItsPage() throws Exception {
        MainActivity main = main();
        tab(main, 2);
        shown(main, DiscoverFragment.class).findViewById(R.id.nav_right_tv).performClick();
        // The scan button starts the scanner for a result. The request is kept so its result can
        // be delivered back to main.
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        // Camera permission is granted before the scanner starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        BarCodeActivity scanner = (BarCodeActivity) start(BarCodeActivity.class, scan.intent);
        // Under Robolectric Camera.open returns a shadowed camera whose preview size sets the
        // frame size.
        Camera camera = Camera.open();
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The QR code is drawn at the full preview size so each frame pixel maps to one matrix
        // cell.
        BitMatrix qr = new QRCodeWriter().encode("wdy://tab=2/author-uid=103", BarcodeFormat.QR_CODE, size.width, size.height);
        // A YUV 4:2:0 frame holds width*height luma bytes followed by half as many chroma bytes.
        // Only the luma part is filled, with 0 for dark modules and 255 for light, which is enough
        // for decoding.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int i = 0; i < size.width * size.height; i++) {
            frame[i] = (byte) (qr.get(i % size.width, i / size.width) ? 0 : 255);
        }
        // The scanner decodes the frame itself. Finishing proves it read the code.
        scanner.onPreviewFrame(frame, camera);
        assertTrue(scanner.isFinishing());
        // The scanner's result is handed to main as onActivityResult would be, and main must then
        // open the linked author page.
        shadowOf(main).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        final AuthorDetailActivity author = open(main, AuthorDetailActivity.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return visibleTexts(author.findViewById(R.id.author_detail_root_rl)).contains("股市观察");
            }
        });
    }
}
