package com.dormetro.reader.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dormetro.reader.R;
import com.dormetro.reader.activity.CopyRightActivity;
import com.dormetro.reader.activity.PrivateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 8: the copyright and privacy pages from the settings, on WebViewActivity. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest extends ReadingBase {

    @Test
    public void settingsOpenTheCopyrightAndPrivacyPages() throws Exception {
        startSubscribed();
        CopyRightActivity a = (CopyRightActivity) start(CopyRightActivity.class, settingsRow(R.id.setting_copyright_rl));
        WebView web = (WebView) a.findViewById(R.id.web_view);
        // The page comes from the asset folder, so the last URL the shadowed WebView loaded is
        // compared with a fixed file address.
        assertEquals("file:///android_asset/copyright.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(visibleTexts(a.getWindow().getDecorView()).contains("版权声明"));

        // web links stay in the page, app links open the app's screen
        WebViewClient client = shadowOf(web).getWebViewClient();
        // False from shouldOverrideUrlLoading means the client lets the WebView load the address
        // itself.
        assertFalse(client.shouldOverrideUrlLoading(web, "http://api.reader.example/article/1001"));
        // True means the client handled the app link itself; the activity it started must carry
        // tab "2", which FeedListTest.tab reads from that intent.
        assertTrue(client.shouldOverrideUrlLoading(web, "wdy://tab=2"));
        assertEquals("2", FeedListTest.tab(shadowOf(a).getNextStartedActivity()));
        // The left navigation text acts as a back button: clicking it finishes the activity, which
        // isFinishing then reports.
        a.findViewById(R.id.nav_left_tv).performClick();
        assertTrue(a.isFinishing());

        // The privacy row is reached the same way, and the only check is that its screen loads the
        // other asset page.
        PrivateActivity p = (PrivateActivity) start(PrivateActivity.class, settingsRow(R.id.setting_private_rl));
        assertEquals("file:///android_asset/private.html",
                shadowOf((WebView) p.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}
