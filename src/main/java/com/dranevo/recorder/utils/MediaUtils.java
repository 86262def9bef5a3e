package com.dranevo.recorder.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;

import com.dranevo.recorder.bean.FileItem;

import java.util.List;

/**
 * Tells the media store about files the app makes or removes.
 */
public class MediaUtils {

    public static void scanFile(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    /**
     * The media scanner adds the saved image to the gallery and dates it by the file; SDK 35's media
     * store refuses an insert that sets _data.
     */
    public static void addImageToGallery(Context context, String path, long timestamp) {
        scanFile(context, path);
    }

    /** The same for a saved video. */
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
