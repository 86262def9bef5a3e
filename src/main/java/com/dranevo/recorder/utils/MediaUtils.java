package com.dranevo.recorder.utils;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;

import com.dranevo.recorder.bean.FileItem;

import java.io.File;
import java.util.List;

/**
 * Tells the media store about files the app makes or removes.
 */
public class MediaUtils {

    public static void scanFile(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    /** Adds an image to the gallery with the time it was taken. */
    public static void addImageToGallery(Context context, String path, long timestamp) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, path);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, new File(path).getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, path.endsWith(".gif") ? "image/gif" : "image/png");
        values.put(MediaStore.Images.Media.DATE_TAKEN, timestamp);
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** The media scanner adds the saved video to the album; SDK 35's media store refuses an insert that sets _data. */
    public static void insertVideoToAlbum(Context context, String path) {
        scanFile(context, path);
    }

    /** Removes a deleted file's row from the media store: type 0 is a video, 1 an image. */
    public static void refreshGallery(Context context, FileItem item) {
        android.net.Uri table = item.getType() == 0
                ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        context.getContentResolver().delete(table, MediaStore.MediaColumns.DATA + "=?", new String[]{item.getPath()});
    }

    public static void notifyFilesRemoved(Context context, List<FileItem> items) {
        for (FileItem item : items) {
            refreshGallery(context, item);
        }
    }
}
