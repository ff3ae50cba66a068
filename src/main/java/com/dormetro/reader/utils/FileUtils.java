/*
 * Stream-to-file and folder helpers; every write failure is rethrown unchecked.
 */
package com.dormetro.reader.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * Writes the stream to the file, replacing it and making its folders, and closes both. A
     * failure is thrown as a RuntimeException whose cause is the IOException; when the file can't
     * be opened (a FileNotFoundException) the stream stays open for another try.
     */
    public static boolean writeFile(File file, InputStream stream) {
        OutputStream out;
        // The result is ignored; if the folders cannot be made, the FileOutputStream below throws
        // FileNotFoundException.
        makeFolders(file.getAbsolutePath());
        try {
            out = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            throw new RuntimeException("FileNotFoundException occurred. ", e);
        }
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = stream.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            out.flush();
            // It only ever returns true; every failure throws instead.
            return true;
        } catch (IOException e) {
            throw new RuntimeException("IOException occurred. ", e);
        } finally {
            // Both are closed even when copying fails, and close errors are swallowed.
            close(out);
            close(stream);
        }
    }

    public static boolean writeFile(String filePath, InputStream stream) {
        return writeFile(new File(filePath), stream);
    }

    /** Creates the folders above the file path; true if they exist afterwards. */
    public static boolean makeFolders(String filePath) {
        // A bare name such as "a.png" has no parent, which gives false.
        File folder = new File(filePath).getParentFile();
        // An existing folder counts as success without calling mkdirs.
        return folder != null && (folder.isDirectory() || folder.mkdirs());
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // nothing left to do with it
            }
        }
    }
}
