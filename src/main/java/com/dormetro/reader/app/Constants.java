/*
 * Holds only the image cache folder, a static shared by the whole app.
 */
package com.dormetro.reader.app;

import java.io.File;

public class Constants {

    /**
     * Folder of downloaded images, each named by its URL's hashCode ("gif" appended for gifs). Set
     * by Configuration.initConfiguration; null before.
     */
    public static File IMAGE_CACHE_DIR;

}
