/*
 * Loads config.properties from the assets of ReaderApplication.INSTANCE on first use and keeps it
 * in a static field; synchronization makes concurrent first calls read it once.
 */
package com.libs.utils;

import com.dormetro.reader.app.ReaderApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertiesUtil {

    private static final String CONFIG_FILE = "config.properties";
    private static Properties config;

    /** The app's settings from assets/config.properties, read once. */
    public static synchronized Properties getConfig() {
        if (config == null) {
            Properties p = new Properties();
            try {
                InputStream in = ReaderApplication.INSTANCE.getAssets().open(CONFIG_FILE);
                try {
                    p.load(in);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                // config stays null here, so a later call tries to read the file again.
                throw new IllegalStateException("cannot read assets/" + CONFIG_FILE, e);
            }
            config = p;
        }
        return config;
    }
}
