/*
 * Continues a dubbing request after a silent audio track has been added to the source. It stores
 * the request's arguments, relays the first step's progress and failure to the caller, and on
 * success starts the dubbing step on the temporary file.
 */
package com.dranevo.recorder.ffmpeg;

import ffmpeg.ConvertCallback;

import java.util.List;

class SilentTrackCallback implements ConvertCallback {
    final String silentPath;
    final String destPath;
    final float speed;
    final List selectables;
    final ProcessCallback callback;

    SilentTrackCallback(String silentPath, String destPath, float speed, List selectables, ProcessCallback callback) {
        this.silentPath = silentPath;
        this.destPath = destPath;
        this.speed = speed;
        this.selectables = selectables;
        this.callback = callback;
    }

    @Override
    public void onSuccess() {
        // The silent-track file becomes the dubbing source. DubbingDelegateCallback reads destPath
        // and callback from this object to report the final result.
        FFmpegManager.getInstance().dubbing(silentPath, destPath, speed, selectables, new DubbingDelegateCallback(this));
    }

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
    public void onError() {
        if (callback != null) {
            callback.onError(destPath);
        }
    }
}
