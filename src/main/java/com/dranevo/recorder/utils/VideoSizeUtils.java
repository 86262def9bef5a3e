package com.dranevo.recorder.utils;

import android.media.MediaMetadataRetriever;

/**
 * Size of a video as it is shown, i.e. after its rotation tag (ffmpeg rotates the same way when it
 * decodes); 0 when the file can't be read.
 */
public class VideoSizeUtils {

    public static int getVideoWidth(String path) {
        return readSize(path, true);
    }

    public static int getVideoHeight(String path) {
        return readSize(path, false);
    }

    private static int readSize(String path, boolean width) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            boolean swapped = "90".equals(rotation) || "270".equals(rotation);
            String value = retriever.extractMetadata(width != swapped
                    ? MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH : MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            return value == null ? 0 : Integer.parseInt(value);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
