/*
 * Forwards the events of the ffmpeg stacking command to the main thread as success, error or
 * progress tasks, and skips them once the activity is finishing. It keeps the dialog that
 * stackVideos created locally, because that dialog is not stored in the activity's loadingDialog
 * field.
 */
package com.dranevo.recorder.activity;

import ffmpeg.ConvertCallback;

import com.dranevo.recorder.dialog.LoadingDialog;

class StackCallback implements ConvertCallback {
    final VideoSplicingActivity activity;
    final LoadingDialog dialog;
    final String outPath;

    StackCallback(VideoSplicingActivity activity, LoadingDialog dialog, String outPath) {
        this.activity = activity;
        this.dialog = dialog;
        this.outPath = outPath;
    }

    @Override
    public void onSuccess() {
        if (activity.isFinishing()) return;
        activity.runOnUiThread(new StackSuccessTask(this));
    }

    @Override
    public void onError() {
        if (activity.isFinishing()) return;
        activity.runOnUiThread(new StackErrorTask(this));
    }

    @Override
    public void onProgress(float progress) {
        if (activity.isFinishing()) return;
        activity.runOnUiThread(new StackProgressTask(this, progress));
    }
}
