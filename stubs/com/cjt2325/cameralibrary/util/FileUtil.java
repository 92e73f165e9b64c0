// Stand-in for the CameraLibrary fork (com.cjt2325.cameralibrary, not served here): writes bitmaps as JPEG files.
package com.cjt2325.cameralibrary.util;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {
    /** Writes the bitmap to picture_<millis>.jpg in the folder dir of external storage; returns its path, or "" if it failed. */
    public static String saveBitmap(String dir, Bitmap bitmap) {
        File folder = new File(Environment.getExternalStorageDirectory(), dir);
        return saveBitmapV2(new File(folder, "picture_" + System.currentTimeMillis() + ".jpg").getPath(), bitmap);
    }

    /** Writes the bitmap to path; returns path, or "" if there is no bitmap or it failed. */
    public static String saveBitmapV2(String path, Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            return path;
        } catch (IOException e) {
            return "";
        }
    }
}
