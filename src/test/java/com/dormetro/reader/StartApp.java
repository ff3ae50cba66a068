package com.dormetro.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.dormetro.reader.activity.MainActivity;
import com.dormetro.reader.app.ReaderApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** The start command: runs the app from its launcher against the replacement server and prints the screen. */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        final Activity main = startApp();
        assertTrue(main instanceof MainActivity);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return main.findViewById(R.id.init_rl).getVisibility() == View.GONE;
            }
        });
        System.out.println("Screen of " + main.getClass().getSimpleName() + ": "
                + visibleTexts(main.getWindow().getDecorView()));
        assertEquals(3, ReaderApplication.getUserTag().size());
    }
}
