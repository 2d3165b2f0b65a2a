// Stand-in for the app framework's com.tincent.android.utils.TXFileUtils: files under the app's folders.
package com.tincent.android.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class TXFileUtils {
    public static void createDir(String path) {
        new File(path).mkdirs();
    }

    /** Appends the UTF-8 text to the file, creating it and its folder when missing. */
    public static void writeFileSdcard(String path, String text) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file, true)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            TXDebug.o("TXFileUtils", "write " + path + ": " + e);
        }
    }

    /** Deletes the files in dir whose name or whole path is the one given. */
    public static void deleteDirContent(String dir, String fileName) {
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.getName().equals(fileName) || file.getPath().equals(fileName)) {
                file.delete();
            }
        }
    }

    public static void deleteFile(String path) {
        new File(path).delete();
    }
}
