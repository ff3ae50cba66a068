/*
 * Tests what the app reports about the device and how it handles push broadcasts. A register
 * result must store the push token and a notification click must open the linked author. The time
 * zone must reach the server at start and again after a zone-change broadcast. The default zone is
 * changed by the tests and restored after each one.
 */
package com.dormetro.reader.account;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.dormetro.reader.activity.AuthorDetailActivity;
import com.dormetro.reader.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;
import java.util.concurrent.Callable;

/** What the app reports about the device: its push token and its time zone; and a push's link. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends AccountTestBase {

    /**
     * Captured when the class loads, before any test changes it, so restoreZone always brings back
     * the JVM's own zone.
     */
    private static final TimeZone ZONE = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(ZONE);
    }

    @Test
    public void registerResultSendsTheTokenAndAClickOpensItsLink() throws Exception {
        MainActivity main = main();
        // A register result with code 0 carries the token as its addition; the app must store it
        // in USER_TOKEN.
        main.sendBroadcast(new Intent("com.ixintui.action.RESULT").putExtra("com.ixintui.COMMAND", "register")
                .putExtra("com.ixintui.CODE", 0).putExtra("com.ixintui.ADDITION", "push-token-1"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "push-token-1".equals(settings().USER_TOKEN.getValue());
            }
        });
        // The author page's title becomes the author's name once the page has loaded from the
        // server.
        final AuthorDetailActivity author = pushClick(main, "wdy://author-uid=101");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "科技前沿".equals(author.getTitle().toString());
            }
        });
    }

    @Test
    public void theTimeZoneIsReportedAtStartAndWhenItChanges() throws Exception {
        // Set before main(), so the start chain reports this zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        final MainActivity main = main();
        final String uid = settings().USER_ID.getValue();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Polls what the server recorded for this user, because the report is sent in the
                // background.
                return "Asia/Shanghai".equals(server.timezoneOf(uid));
            }
        });
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        // The system's zone-change broadcast must make the app send the new zone.
        main.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "Europe/Berlin".equals(server.timezoneOf(uid));
            }
        });
    }
}
