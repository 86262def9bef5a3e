package com.dranevo.recorder.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Image Saver Utility
 *
 */
public class ImageSaver {
    /**
     * Save bitmap to specific file
     * @param bmp target bitmap
     * @param dir directory to save file
     * @param name file name
     * @return path of saved file, return empty string if the bitmap is null or saving fails
     */
    public static String saveBitmap(Bitmap bmp, String dir, String name) {
        if(bmp == null)
            return "";

        File d = new File(dir);
        // mkdir creates only the last directory; missing parents are not created.
        if(!d.exists())
            d.mkdir();

        File file = new File(d, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        return file.getAbsolutePath();
    }
}
