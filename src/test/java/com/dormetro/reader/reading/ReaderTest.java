/*
 * Checks reading an article in the reader. The page loads a local template, whose script reads the
 * article through the bridge and asks for images. Leaving the page marks the article read, a push
 * link opens an article with its author fetched, and the menu dialog changes font, theme and
 * sharing. Every test drives the bridge through js(web), as the template's script would. Effects
 * are read from the last URL the WebView loaded, the local store, the settings and the server.
 */
package com.dormetro.reader.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.dormetro.reader.R;
import com.dormetro.reader.activity.ShareAuthActivity;
import com.dormetro.reader.activity.read.FeedDetailActivity;
import com.dormetro.reader.activity.read.OnJsCallBack;
import com.dormetro.reader.activity.view.VerticalViewPager;
import com.dormetro.reader.app.Constants;
import com.dormetro.reader.app.ReaderApplication;
import com.dormetro.reader.manager.LocalDataManager;
import com.dormetro.reader.manager.SettingManager;
import com.dormetro.reader.network.Url;
import com.libs.widget.xlistview.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

/** Jobs 2 to 4: reading an article, one opened by a push link, and the reader options dialog. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest extends ReadingBase {

    @Test
    public void readsArticleLoadsItsImageAndMarksItRead() throws Exception {
        startSubscribed("101");
        XListView list = refreshedList();
        // List index 1 opens the reader on vertical page 1, so the reader's pages follow the
        // list's order.
        FeedDetailActivity a = openArticle(list, 1);
        assertEquals(1, ((VerticalViewPager) a.findViewById(R.id.verticalviewpager)).getCurrentItem());
        final WebView web = web(a);
        assertEquals("file:///android_asset/index.html", shadowOf(web).getLastLoadedUrl());
        OnJsCallBack js = js(web);
        assertEquals("人工智能与内容推荐", js.getTitle());
        // Joined with "|" so that source, label, text size and theme are checked in one assertion.
        assertEquals("科技前沿|人工智能|normal|day", js.getSource() + "|" + js.getLabel() + "|" + js.getTextSize() + "|" + js.getTheme());
        String img = Url.HOSTNAME + "static/img/1013-0.png";
        // The body holds only a data-src placeholder; the image is fetched on request, below.
        assertTrue(js.getBody().contains("id='topic_img_0' data-src='" + img + "'"));

        // Finishing the template makes the app load loadImg, which the page's script would answer
        // with requestImgLoading.
        shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/index.html");
        assertEquals("javascript:loadImg()", shadowOf(web).getLastLoadedUrl());
        js.requestImgLoading(0, 0);
        waitFor(loaded(web, "javascript:updateTopicPic(0,"));
        // The cache file is named by the URL's hashCode alone, with no extension, and the page is
        // told its local path.
        File cached = new File(Constants.IMAGE_CACHE_DIR, String.valueOf(img.hashCode()));
        assertEquals("javascript:updateTopicPic(0,'" + cached.getPath() + "')", shadowOf(web).getLastLoadedUrl());
        assertTrue(cached.exists());

        // leaving the page (the next article) marks it read, here and on the server
        ((VerticalViewPager) a.findViewById(R.id.verticalviewpager)).setCurrentItem(2);
        assertEquals(1, LocalDataManager.getInstance(a).queryIsExistFeed("1013").getReaded());
        // The server's outcome reply reports one read article for the user.
        assertEquals(1, api("get", Url.HOSTNAME + "user/outcome").getAsJsonArray("r").get(0).getAsJsonObject().get("read").getAsInt());
        // The back key, handled by the WebView, closes the reader.
        web(a).onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
    }

    @Test
    public void scrollingAfterThePageDisablesPopupsIsQuiet() throws Exception {
        startSubscribed("101");
        FeedDetailActivity a = openArticle(refreshedList(), 0);
        View divider = page(a).getView().findViewById(R.id.pagerdevider);
        WebView web = web(a);
        // While popups are disabled, a scroll keeps the divider hidden; after re-enabling, the
        // same kind of scroll shows it.
        js(web).disablepopup();
        web.scrollTo(0, 40);
        assertEquals(View.GONE, divider.getVisibility());
        js(web).enablepopup();
        web.scrollTo(0, 80);
        assertEquals(View.VISIBLE, divider.getVisibility());
    }

    @Test
    public void pushedArticleIsFetchedWithItsAuthor() throws Exception {
        // No author is subscribed, so author 103 reaches the store only through the pushed
        // article's fetch.
        startSubscribed();
        Intent push = new Intent("com.ixintui.action.notification.CLICK");
        // The message is JSON whose extra field is the app link naming fid 1003.
        push.putExtra("com.ixintui.MESSAGE", "{\"extra\":\"wdy://article-fid=1003\"}");
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // peekNextStartedActivity leaves the intent queued, so the next step can take it
                // with getNextStartedActivity.
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        });
        FeedDetailActivity a = (FeedDetailActivity) start(FeedDetailActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        final LocalDataManager db = LocalDataManager.getInstance(a);
        // The author is stored after the article is fetched, so the test waits for it rather than
        // checking at once.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return db.queryAuthorById("103") != null;
            }
        });
        assertEquals("股市观察", db.queryAuthorById("103").getName());
        assertEquals("五月第一周市场复盘", js(web(a)).getTitle());
    }

    @Test
    public void optionsDialogSetsFontAndNightMode() throws Exception {
        startSubscribed("101");
        FeedDetailActivity a = openArticle(refreshedList(), 0);
        final WebView web = web(a);
        // The menu key on the WebView opens the options dialog.
        web.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // the author card and the favourite row are there for a subscribed author's article
        assertTrue(visibleTexts(d.findViewById(R.id.top)).contains("科技前沿"));
        assertEquals(View.VISIBLE, d.findViewById(R.id.favorite).getVisibility());

        d.findViewById(R.id.font_layout).performClick();
        // Item 0 of the font list is size 0, which is sent to the page as 'larger'.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(0, SettingManager.getInstance(a).getFontSize());
        assertEquals("javascript:setFontSize('larger')", shadowOf(web).getLastLoadedUrl());

        ((CheckBox) d.findViewById(R.id.theme_cb)).performClick();
        assertTrue(SettingManager.getInstance(a).isNightTheme());
        assertEquals("_night", ReaderApplication.INSTANCE.getmThemePackageName());
        // Advances 300 ms so the delayed background change runs before the color is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(a.getResources().getColor(R.color.app_bg_night),
                ((ColorDrawable) page(a).getView().findViewById(R.id.frgment_webview_root).getBackground()).getColor());
        assertEquals("night", js(web).getTheme());
        // The night choice is also saved on the server, as dayandnight "1".
        assertEquals("1", api("get", Url.USER_SETTING).getAsJsonObject("r").get("dayandnight").getAsString());

        d.findViewById(R.id.share_layout).performClick();
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(ShareAuthActivity.class.getName(), share.getComponent().getClassName());
        // The share intent carries the article as its "feed" extra.
        assertNotNull(share.getSerializableExtra("feed"));
    }
}
