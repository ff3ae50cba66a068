/*
 * Checks the full-screen image viewer and the video player reached from an article's page script.
 * Both tests open an article from the refreshed reader list and call its bridge directly, as the
 * page's script would. The image test saves one image to the gallery and closes the viewer with a
 * tap. The video test drives the player's controller and seek bar, then pauses and resumes the
 * screen.
 */
package com.dormetro.reader.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.SeekBar;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.time.Duration;

/** Jobs 5 and 6: an article's images full screen, saved to the gallery, and its video. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest extends ReadingBase {

    /**
     * Image 0 of article 1002; its hashCode names both the cache file and the saved gallery copy.
     */
    static final String IMG0 = Url.HOSTNAME + "static/img/1002-0.png";

    @Test
    public void bigImagesPageSaveToGalleryAndCloseOnTap() throws Exception {
        startSubscribed("102");
        FeedDetailActivity a = openArticle(refreshedList(), 2);
        final WebView web = web(a);
        OnJsCallBack js = js(web);
        // Loading image 0 first puts it in the cache folder, which the save below relies on.
        js.requestImgLoading(0, 0);
        waitFor(loaded(web, "javascript:updateTopicPic(0,"));
        // Index 1 of 2 images, so the viewer opens on the second page, as the count and current
        // item below show.
        js.showBigImg(1, 2);
        // Runs the start that the bridge posted to the main thread, before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        ShowBigImgActivity big = (ShowBigImgActivity) start(ShowBigImgActivity.class, shadowOf(a).getNextStartedActivity());
        ViewPager pager = (ViewPager) big.findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        // the first image is in the cache folder already: saving copies it, fetching nothing again
        pager.setCurrentItem(0);
        big.findViewById(R.id.download).performClick();
        toasted("已经保存到相册");
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // The gallery copy is named from the URL's hashCode with a .jpg suffix. The loop below
        // checks that no cache entry gained an extension, since cache names are bare hashCodes.
        assertTrue(new File(dcim, IMG0.hashCode() + ".jpg").exists());
        for (String name : Constants.IMAGE_CACHE_DIR.list()) {
            assertFalse(name, name.contains("."));
        }

        // a tap on the photo (16 px scaled into the middle of the page) closes the screen
        View photo = pager.findViewWithTag(IMG0);
        long t = SystemClock.uptimeMillis();
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 235, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 160, 235, 0));
        // Advances the main looper 400 ms, so work the tap posted with a delay runs before the
        // check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(big.isFinishing());
    }

    @Test
    public void videoPlaysWithItsController() throws Exception {
        startSubscribed("106");
        FeedDetailActivity a = openArticle(refreshedList(), 3);
        String url = Url.HOSTNAME + "static/video/1006.mp4";
        // On the video article the same bridge call starts PlayActivity instead of the image
        // viewer.
        js(web(a)).showBigImg(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // setup takes the player through create, start and resume, so playback has begun when
        // asserted.
        ActivityController<PlayActivity> c = Robolectric.buildActivity(PlayActivity.class,
                shadowOf(a).getNextStartedActivity()).setup();
        PlayActivity play = c.get();
        VideoView video = play.getVideoView();
        assertEquals(url, shadowOf(video).getVideoURIString());
        assertTrue(video.isPlaying());

        // the player gets ready and moves on; the controller shows the times
        shadowOf(video).setDuration(65000);
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        video.seekTo(5000);
        // Advances 1100 ms, so delayed controller updates posted within that time run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("00:05", text(play, R.id.play_time));
        assertEquals("01:05", text(play, R.id.total_time));

        // a tap pauses, the seek bar moves the video
        View controller = (View) play.findViewById(R.id.play).getParent().getParent();
        long t = SystemClock.uptimeMillis();
        controller.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
        assertFalse(video.isPlaying());
        SeekBar bar = (SeekBar) play.findViewById(R.id.play_seekbar);
        SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
        // Start and stop tracking surround the progress change, as a user drag would. Progress is
        // in milliseconds, so 30000 seeks to "00:30".
        l.onStartTrackingTouch(bar);
        bar.setProgress(30000);
        l.onStopTrackingTouch(bar);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30000, video.getCurrentPosition());
        assertEquals("00:30", text(play, R.id.play_time));

        // leaving the screen lets the screen sleep and stops the video; back again, it plays on
        PowerManager.WakeLock screenOn = ShadowPowerManager.getLatestWakeLock();
        assertTrue(screenOn.isHeld());
        // Pausing the controller runs the player's onPause, which must release the wake lock and
        // stop playback; resume must take both back.
        c.pause();
        assertFalse(screenOn.isHeld() || video.isPlaying());
        c.resume();
        assertTrue(screenOn.isHeld() && video.isPlaying());
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
