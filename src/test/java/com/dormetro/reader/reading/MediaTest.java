package com.dormetro.reader.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dormetro.reader.R;
import com.dormetro.reader.activity.read.FeedDetailActivity;
import com.dormetro.reader.activity.read.OnJsCallBack;
import com.dormetro.reader.activity.read.ShowBigImgActivity;
import com.dormetro.reader.app.Constants;
import com.dormetro.reader.network.Url;
import com.media.PlayActivity;
import com.media.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

/** Jobs 5 and 6: an article's images full screen, saved to the gallery, and its video. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest extends ReadingBase {

    static final String IMG0 = Url.HOSTNAME + "static/img/1002-0.png", IMG1 = Url.HOSTNAME + "static/img/1002-1.png";

    @Test
    public void bigImagesPageSaveToGalleryAndCloseOnTap() throws Exception {
        startSubscribed("102");
        FeedDetailActivity a = openArticle(refreshedList(), 2);
        final WebView web = ReaderTest.web(page(a));
        OnJsCallBack js = ReaderTest.js(web);
        js.requestImgLoading(0, 0);
        waitFor(ReaderTest.loaded(web, "javascript:updateTopicPic(0,"));
        js.showBigImg(1, 2);
        shadowOf(Looper.getMainLooper()).idle();
        Intent i = shadowOf(a).getNextStartedActivity();
        final ShowBigImgActivity big = (ShowBigImgActivity) start(ShowBigImgActivity.class, i);
        ViewPager pager = (ViewPager) big.findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        // the first image is in the cache folder already: saving copies it, fetching nothing again
        pager.setCurrentItem(0);
        big.findViewById(R.id.download).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "已经保存到相册".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        assertTrue(new File(dcim, IMG0.hashCode() + ".jpg").exists());
        String[] cached = Constants.IMAGE_CACHE_DIR.list();
        Arrays.sort(cached);
        System.out.println("DBG " + Arrays.toString(cached));

        final android.widget.ImageView photo = (android.widget.ImageView) pager.findViewWithTag(IMG0);
        System.out.println("DBG photo " + photo.getDrawable() + " " + photo.getWidth() + "x" + photo.getHeight() + " " + photo.getImageMatrix() + " " + (photo.getDrawable() == null ? "" : photo.getDrawable().getIntrinsicWidth()));
        long t = SystemClock.uptimeMillis();
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(big.isFinishing());
    }

    @Test
    public void videoPlaysWithItsController() throws Exception {
        startSubscribed("106");
        FeedDetailActivity a = openArticle(refreshedList(), 3);
        String url = Url.HOSTNAME + "static/video/1006.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(65000, 0));
        ReaderTest.js(ReaderTest.web(page(a))).showBigImg(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(url, i.getStringExtra("url"));
        PlayActivity play = (PlayActivity) start(PlayActivity.class, i);
        VideoView video = play.getVideoView();
        SurfaceHolder holder = video.getHolder();
        for (SurfaceHolder.Callback c : shadowOf(video).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(holder);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertTrue(video.isPlaying());
        assertEquals("01:05", ((TextView) play.findViewById(R.id.total_time)).getText().toString());
        System.out.println("DBG " + ((TextView) play.findViewById(R.id.play_time)).getText() + " " + play.findViewById(R.id.play).getVisibility()+ " " + play.findViewById(R.id.progress).getVisibility());
        View controller = (View) play.findViewById(R.id.play).getParent().getParent();
        long t = SystemClock.uptimeMillis();
        controller.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        controller.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
        System.out.println("DBG " + controller + " " + video.isPlaying() + " " + play.findViewById(R.id.play).getVisibility());
    }
}
