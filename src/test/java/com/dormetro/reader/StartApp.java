/*
 * Launches the app from the splash screen, checks that it lands on MainActivity, and waits for
 * init to end. It then prints the visible texts and checks that the user holds three tags.
 */
package com.dormetro.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dormetro.reader.activity.MainActivity;
import com.dormetro.reader.app.ReaderApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** The start command: runs the app from its launcher against the replacement server and prints the screen. */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        Activity main = startApp();
        assertTrue(main instanceof MainActivity);
        initialised(main);
        System.out.println("Screen of " + main.getClass().getSimpleName() + ": "
                + visibleTexts(main.getWindow().getDecorView()));
        // A fresh start must leave exactly three user tags in ReaderApplication after the start
        // chain.
        assertEquals(3, ReaderApplication.getUserTag().size());
    }
}
