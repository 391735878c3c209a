/*
 * Writes a bitmap to the given path as PNG, creating the file or overwriting it.
 */
package com.zalvovan.ema.util.system;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class SaveBitmapToFile {
    public static void Save(Bitmap bitmap, String filePath) {
        File fileCacheItem = new File(filePath);
        OutputStream out = null;

        try {
            fileCacheItem.createNewFile();
            out = new FileOutputStream(filePath);
            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            // Failures are printed and swallowed, so the caller gets no sign of them.
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
