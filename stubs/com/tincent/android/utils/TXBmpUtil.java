// Stand-in for the app framework's com.tincent.android.utils.TXBmpUtil: saving bitmaps.
package com.tincent.android.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class TXBmpUtil {
    /** Writes the bitmap as dir/fileName, PNG when the name ends in .png, else JPEG. */
    public static void saveBitmap(Bitmap bitmap, String dir, String fileName) {
        File folder = new File(dir);
        folder.mkdirs();
        Bitmap.CompressFormat format = fileName.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (OutputStream out = new FileOutputStream(new File(folder, fileName))) {
            bitmap.compress(format, 100, out);
        } catch (IOException e) {
            TXDebug.o("TXBmpUtil", "save " + fileName + ": " + e);
        }
    }
}
