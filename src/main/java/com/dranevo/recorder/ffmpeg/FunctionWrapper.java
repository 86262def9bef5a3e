/*
 * Static entry points that check their inputs, create the output directory and then start the
 * matching FFmpegManager command, turning its ConvertCallback into ProcessCallback calls. Input
 * errors are reported at once through onError with a message, while command failures report the
 * output path, so onError's argument can be either. Progress arrives as a float and becomes a
 * whole percentage with a fixed message; extractThumb ignores progress. dubbing takes a two-step
 * path through SilentTrackCallback when the source has no audio track.
 */
package com.dranevo.recorder.ffmpeg;

import ffmpeg.ConvertCallback;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dranevo.recorder.bean.SelectableVideo;
import com.dranevo.recorder.bean.TimedTask;
import com.dranevo.recorder.utils.MediaUtils2;
import com.dranevo.recorder.utils.StorageUtils;

import java.io.File;
import java.util.List;

import tv.danmaku.ijk.media.player.misc.ITrackInfo;

public class FunctionWrapper {
    /**
     * Shared by all calls: mergeVideos adds each selected video's duration to it.
     */
    private static long totalDuration;

    public static void addWaterMark(String videoPath, String watermarkPath, String outPath, ProcessCallback callback) {
        // videoPath and watermarkPath must be non-empty and videoPath must exist. The watermark's
        // existence is checked next, with its own message.
        if (TextUtils.isEmpty(videoPath) || TextUtils.isEmpty(watermarkPath) || !new File(videoPath).exists()) {
            Log.e("DS-FunctionWrapper", "params err");
            if (callback != null) {
                callback.onError("params err");
            }
            return;
        }
        if (!new File(watermarkPath).exists()) {
            Log.e("DS-FunctionWrapper", "file not exists:" + watermarkPath);
            if (callback != null) {
                callback.onError("file not exists:" + watermarkPath);
            }
            return;
        }
        File outFile = new File(outPath);
        // outPath must name a file inside a directory: a bare file name gives a null parent here.
        File parent = outFile.getParentFile();
        if (!parent.exists()) {
            parent.mkdirs();
        }
        MediaUtils2.getMediaDuration(videoPath);
        // Both input paths pass through StorageUtils.copyToTempIfSpaces before going into the
        // space-separated command; outPath is used as given.
        FFmpegManager.getInstance().addWaterMark(StorageUtils.copyToTempIfSpaces(videoPath), StorageUtils.copyToTempIfSpaces(watermarkPath), outPath, new ConvertCallback() {

            @Override
            public void onProgress(float f) {
                // f = 0.42 becomes 42, while f = 1.01 gives 101 and is dropped. 0, negatives and
                // NaN are dropped too, since !(f > 0) is true for each.
                int progress = (int) (f * 100);
                if (progress > 100 || !(f > 0)) {
                    return;
                }
                if (callback != null) {
                    callback.onProgress(progress, "正在添加水印中");
                }
            }

            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess(outPath);
                }
            }

            @Override
            public void onError() {
                if (callback != null) {
                    // A command failure reports the output path rather than a message.
                    callback.onError(outPath);
                }
            }
        });
    }

    public static void changeSpeed(String sourcePath, String destPath, float speed, boolean keepAudio, ProcessCallback callback) {
        if (TextUtils.isEmpty(sourcePath) || !new File(sourcePath).exists()) {
            Log.e("DS-FunctionWrapper", "file not exists:" + sourcePath);
            if (callback != null) {
                callback.onError("file not exists:" + sourcePath);
            }
            return;
        }
        // Bounding speed to 0.25..4 keeps each stage of FFmpegManager.changeSpeed's atempo chain
        // within 0.5..2; for example, 4 becomes 2.0 then 2.0.
        if (speed < 0.25f || speed > 4f) {
            Log.e("DS-FunctionWrapper", "err speed:" + speed);
            if (callback != null) {
                callback.onError("err speed:" + speed);
            }
            return;
        }
        File outFile = new File(destPath);
        File parent = outFile.getParentFile();
        if (!parent.exists()) {
            parent.mkdirs();
        }
        Math.round(MediaUtils2.getMediaDuration(sourcePath) / speed);
        FFmpegManager.getInstance().changeSpeed(sourcePath, destPath, speed, keepAudio, new ConvertCallback() {

            @Override
            public void onProgress(float f) {
                int progress = (int) (f * 100);
                if (progress > 100 || !(f > 0)) {
                    return;
                }
                if (callback != null) {
                    callback.onProgress(progress, "正在转码中");
                }
            }

            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess(destPath);
                }
            }

            @Override
            public void onError() {
                if (callback != null) {
                    callback.onError(destPath);
                }
            }
        });
    }

    /**
     * compressVal is not range-checked here and is passed on as the CRF value.
     */
    public static void compressVideo(String sourcePath, String outPath, int compressVal, ProcessCallback callback) {
        if (TextUtils.isEmpty(sourcePath) || !new File(sourcePath).exists()) {
            Log.e("DS-FunctionWrapper", "file not exists:" + sourcePath);
            if (callback != null) {
                callback.onError("file not exists:" + sourcePath);
            }
            return;
        }
        File outFile = new File(outPath);
        File parent = outFile.getParentFile();
        if (!parent.exists()) {
            parent.mkdirs();
        }
        MediaUtils2.getMediaDuration(sourcePath);
        FFmpegManager.getInstance().compressVideo(sourcePath, outPath, compressVal, new ConvertCallback() {
            @Override
            public void onProgress(float f) {
                int progress = (int) (f * 100);
                if (progress > 100 || !(f > 0)) {
                    return;
                }
                if (callback != null) {
                    callback.onProgress(progress, "正在压缩中");
                }
            }

            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess(outPath);
                }
            }

            @Override
            public void onError() {
                if (callback != null) {
                    callback.onError(outPath);
                }
            }
        });
    }

    public static void cutVideo(Context context, ITrackInfo[] mediaInfo, String videoPath, String cutVideoParentPath, String cutVideoChild, long startTime, long endTime, ProcessCallback callback) {
        // Times are in milliseconds: the span is compared with 1000 and divided by 1000 before
        // reaching FFmpegManager.
        if (startTime > endTime) {
            Log.e("DS-FunctionWrapper", "error duration:" + startTime + ", " + endTime);
            if (callback != null) {
                callback.onError("error duration:" + startTime + ", " + endTime);
            }
            return;
        }
        // Start and duration are rounded to whole seconds separately, so start 1500 and end 3900
        // give -ss 2 -t 2. A 999 ms span is rejected, and 1000 ms becomes -t 1.
        long duration = endTime - startTime;
        if (duration < 1000) {// 至少1s
            Log.e("DS-FunctionWrapper", "error duration:" + startTime + ", " + endTime);
            if (callback != null) {
                callback.onError("error duration:" + startTime + ", " + endTime);
            }
            return;
        }
        if (TextUtils.isEmpty(videoPath) || !new File(videoPath).exists()) {
            Log.e("DS-FunctionWrapper", "file not exists:" + videoPath);
            if (callback != null) {
                callback.onError("file not exists:" + videoPath);
            }
            return;
        }
        if (TextUtils.isEmpty(cutVideoParentPath) || TextUtils.isEmpty(cutVideoChild)) {
            Log.e("DS-FunctionWrapper", "dest empty: parent=" + cutVideoParentPath + ", child=" + cutVideoChild);
            if (callback != null) {
                callback.onError("dest empty: parent=" + cutVideoParentPath + ", child=" + cutVideoChild);
            }
            return;
        }
        File dir = new File(cutVideoParentPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The parent path is joined to the child name with no separator added, so
        // cutVideoParentPath must end with one.
        String cutVideoPath = cutVideoParentPath + cutVideoChild;
        File cutVideoFile = new File(cutVideoPath);
        // An existing output is reported as success straight away and is not cut again, so any
        // file already at this path is returned unchanged.
        if (cutVideoFile.exists()) {
            if (callback != null) {
                callback.onSuccess(cutVideoPath);
            }
            return;
        }
        // 开始剪辑
        FFmpegManager.getInstance().cutVideo(mediaInfo, StorageUtils.copyToTempIfSpaces(videoPath), cutVideoPath, Math.round(startTime / 1000f), Math.round(duration / 1000f), new ConvertCallback() {
            @Override
            public void onProgress(float f) {
                int progress = (int) (f * 100);
                if (progress > 100 || !(f > 0)) {
                    return;
                }
                if (callback != null) {
                    callback.onProgress(progress, "正在剪辑中");
                }
            }

            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess(cutVideoPath);
                }
            }

            @Override
            public void onError() {
                if (callback != null) {
                    callback.onError(cutVideoPath);
                }
            }

        });
    }

    public static void extractThumb(String sourcePath, String destPath, long time, int width, int height, ProcessCallback callback) {
        if (TextUtils.isEmpty(sourcePath) || !new File(sourcePath).exists()) {
            Log.e("DS-FunctionWrapper", "file not exists:" + sourcePath);
            if (callback != null) {
                callback.onError("file not exists:" + sourcePath);
            }
            return;
        }
        File outFile = new File(destPath);
        File parent = outFile.getParentFile();
        if (!parent.exists()) {
            parent.mkdirs();
        }
        FFmpegManager.getInstance().extractThumb(sourcePath, time, width, height, destPath, new ConvertCallback() {
            // Progress is not forwarded; only the final result reaches the caller.
            @Override
            public void onProgress(float f) {

            }

            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess(destPath);
                }
            }

            @Override
            public void onError() {
                if (callback != null) {
                    callback.onError(destPath);
                }
            }
        });
    }

    public static void mergeVideos(List<SelectableVideo> videos, String outPath, ProcessCallback callback) {
        // At least two videos are needed, and null, empty or single-item lists fail with a
        // message. Video paths are not checked for existence here.
        if (videos == null || videos.isEmpty() || videos.size() == 1) {
            Log.e("DS-FunctionWrapper", "error videos input");
            if (callback != null) {
                callback.onError("error videos input");
            }
            return;
        }
        File outFile = new File(outPath);
        File parent = outFile.getParentFile();
        if (!parent.exists()) {
            parent.mkdirs();
        }
        for (SelectableVideo selectable : videos) {
            String videoPath = selectable.getPath();
            totalDuration += MediaUtils2.getMediaDuration(videoPath);
        }
        FFmpegManager.getInstance().fastMergeVideos(videos, outPath, new ConvertCallback() {

            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess(outPath);
                }
            }

            @Override
            public void onProgress(float f) {
                int progress = (int) (f * 100);
                if (progress > 100 || !(f > 0)) {
                    return;
                }
                if (callback != null) {
                    callback.onProgress(progress, "正在合并中");
                }
            }

            @Override
            public void onError() {
                if (callback != null) {
                    callback.onError(outPath);
                }
            }
        });
    }

    /**
     * speed is forwarded as FFmpegManager.dubbing's sourceVolume, which resets it to 1.0 outside
     * 0..2. sourcePath is checked for emptiness but not existence.
     */
    public static void dubbing(String sourcePath, String destPath, float speed, List<TimedTask> selectables, ProcessCallback callback) {
        if (TextUtils.isEmpty(sourcePath) || TextUtils.isEmpty(destPath) || selectables == null || selectables.isEmpty()) {
            Log.e("DS-FunctionWrapper", "params err");
            if (callback != null) {
                callback.onError("params err");
            }
            return;
        }
        File outFile = new File(destPath);
        File parent = outFile.getParentFile();
        if (!parent.exists()) {
            parent.mkdirs();
        }
        MediaUtils2.getMediaDuration(sourcePath);
        // The filter graph in FFmpegManager.dubbing starts from [0:a], which needs an audio stream
        // in the source.
        boolean hasAudio = MediaUtils2.hasAudioTrack(sourcePath);
        if (hasAudio) {
            FFmpegManager.getInstance().dubbing(sourcePath, destPath, speed, selectables, new ConvertCallback() {

                @Override
                public void onProgress(float f) {
                    int progress = (int) (f * 100);
                    if (progress > 100 || !(f > 0)) {
                        return;
                    }
                    if (callback != null) {
                        callback.onProgress(progress, "正在合成中");
                    }
                }

                @Override
                public void onSuccess() {
                    if (callback != null) {
                        callback.onSuccess(destPath);
                    }
                }

                @Override
                public void onError() {
                    if (callback != null) {
                        callback.onError(destPath);
                    }
                }
            });
        } else { // 无音轨时先添加静音轨
            // The millisecond timestamp gives each run its own temporary file name.
            // SilentTrackCallback carries every dubbing argument, so the second step can start
            // once this one succeeds.
            String temp = StorageUtils.tempDir + "silent-" + System.currentTimeMillis() + ".mp4";
            FFmpegManager.getInstance().addSilentAudioTrack(sourcePath, temp, new SilentTrackCallback(temp, destPath, speed, selectables, callback));
        }
    }

    public static void reverseVideo(String sourcePath, String destPath, boolean keepAudio, ProcessCallback callback) {
        if (TextUtils.isEmpty(sourcePath) || !new File(sourcePath).exists()) {
            Log.e("DS-FunctionWrapper", "file not exists:" + sourcePath);
            if (callback != null) {
                callback.onError("file not exists:" + sourcePath);
            }
            return;
        }
        File outFile = new File(destPath);
        File parent = outFile.getParentFile();
        if (!parent.exists()) {
            parent.mkdirs();
        }
        MediaUtils2.getMediaDuration(sourcePath);
        FFmpegManager.getInstance().reverseVideo(sourcePath, destPath, keepAudio, new ConvertCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess(destPath);
                }
            }

            @Override
            public void onProgress(float f) {
                int progress = (int) (f * 100);
                if (progress > 100 || !(f > 0)) {
                    return;
                }
                if (callback != null) {
                    callback.onProgress(progress, "正在转码中");
                }
            }

            @Override
            public void onError() {
                if (callback != null) {
                    callback.onError(destPath);
                }
            }
        });
    }
}
