/*
 * Relays the dubbing step started by SilentTrackCallback to the caller's ProcessCallback. It
 * reports the outer request's destPath on success or failure, and progress as a whole percentage,
 * dropping values at or below 0 or above 100.
 */
package com.dranevo.recorder.ffmpeg;

import ffmpeg.ConvertCallback;

class DubbingDelegateCallback implements ConvertCallback {
    final SilentTrackCallback outer;

    DubbingDelegateCallback(SilentTrackCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onSuccess() {
        if (outer.callback != null) {
            outer.callback.onSuccess(outer.destPath);
        }
    }

    @Override
    public void onProgress(float f) {
        int progress = (int) (f * 100);
        if (progress > 100 || !(f > 0)) {
            return;
        }
        if (outer.callback != null) {
            outer.callback.onProgress(progress, "正在合成中");
        }
    }

    @Override
    public void onError() {
        if (outer.callback != null) {
            outer.callback.onError(outer.destPath);
        }
    }
}
