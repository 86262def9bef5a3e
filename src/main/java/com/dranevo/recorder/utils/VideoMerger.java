package com.dranevo.recorder.utils;

import com.dranevo.recorder.bean.RecordFileModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ffmpeg.AudioConverter;
import ffmpeg.ConvertCallback;

/**
 * Joins the segments of one recording, in list order, with ffmpeg's concat demuxer. The segments
 * come from the same recorder settings, so the streams are copied, not re-encoded.
 */
public class VideoMerger {

    public interface MergeCallback {
        /**
         * errorCode 1: ffmpeg failed; the segments are left as they are.
         */
        void onFailure(int errorCode);

        void onSuccess(String originFilePath);
    }

    /**
     * Returns at once; the callback comes on the ffmpeg worker thread.
     */
    public static void merge(List<RecordFileModel> records, final String outPath, final MergeCallback callback) {
        List<String> paths = new ArrayList<>();
        long duration = 0;
        for (RecordFileModel record : records) {
            paths.add(record.getFilePath());
            duration += MediaUtils2.getMediaDuration(record.getFilePath());
        }
        // One list file per output, so merges waiting their turn don't share one.
        String listName = StorageUtils.stripExtension(new File(outPath).getName()) + "-concat.txt";
        StorageUtils.writeConcatList(paths, StorageUtils.tempDir, listName);
        String cmd = "-y -f concat -safe 0 -i " + StorageUtils.tempDir + listName + " -c copy " + outPath;
        AudioConverter.execute(cmd, duration, new ConvertCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess(outPath);
            }

            @Override
            public void onError() {
                callback.onFailure(1);
            }

            @Override
            public void onProgress(float progress) {
            }
        });
    }
}
