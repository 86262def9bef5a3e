/*
 * Receives the events of one scaling pass and posts a matching task to the main thread unless the
 * activity is finishing. Stage 0 marks the pass on the first selected clip and stage 1 the pass on
 * the second. Width, height and splicingType are carried along so that the second pass and the
 * final stack use the same target.
 */
package com.dranevo.recorder.activity;

import ffmpeg.ConvertCallback;

import com.dranevo.recorder.dialog.LoadingDialog;

class ScaleCallback implements ConvertCallback {
    final VideoSplicingActivity activity;
    /**
     * The dialog opened by this pass's scaleVideo call, not the activity's loadingDialog field.
     */
    final LoadingDialog dialog;
    final String outPath;
    final int width;
    final int height;
    final int splicingType;
    final int stage;

    ScaleCallback(VideoSplicingActivity activity, LoadingDialog dialog, int stage, String outPath, int width, int height, int splicingType) {
        this.activity = activity;
        this.dialog = dialog;
        this.stage = stage;
        this.outPath = outPath;
        this.width = width;
        this.height = height;
        this.splicingType = splicingType;
    }

    @Override
    public void onSuccess() {
        if (activity.isFinishing()) return;
        activity.runOnUiThread(new ScaleSuccessTask(this));
    }

    @Override
    public void onError() {
        if (activity.isFinishing()) return;
        activity.runOnUiThread(new ScaleErrorTask(this));
    }

    @Override
    public void onProgress(float progress) {
        if (activity.isFinishing()) return;
        activity.runOnUiThread(new ScaleProgressTask(this, progress));
    }
}
