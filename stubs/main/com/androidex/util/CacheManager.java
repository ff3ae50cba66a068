// Stand-in for the androidex library's disk cache manager: keeps a cache folder under a byte limit.
package com.androidex.util;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

public class CacheManager {

    /** Deletes the least recently modified files of dir until its files total at most maxBytes. */
    public static synchronized void pruneIfNeeded(File dir, long maxBytes) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File f : files) {
            total += f.isFile() ? f.length() : 0;
        }
        if (total <= maxBytes) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (int i = 0; i < files.length && total > maxBytes; i++) {
            long length = files[i].length();
            if (files[i].isFile() && files[i].delete()) {
                total -= length;
            }
        }
    }
}
