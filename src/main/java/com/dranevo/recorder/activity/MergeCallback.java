/*
 * Relays the merge converter's success, error and progress events to the splicing screen. Each
 * event is wrapped in a task that runs on the main thread, and nothing is posted once the activity
 * is finishing.
 */
package com.dranevo.recorder.activity;

import ffmpeg.ConvertCallback;

class MergeCallback implements ConvertCallback {
    final VideoSplicingActivity activity;
    /**
     * Target file of the merge, which MergeSuccessTask passes to the next screen.
     */
    final String outPath;

    MergeCallback(VideoSplicingActivity activity, String outPath) {
        this.activity = activity;
        this.outPath = outPath;
    }

    @Override
    public void onSuccess() {
        if (activity.isFinishing()) return;
        activity.runOnUiThread(new MergeSuccessTask(this));
    }

    @Override
    public void onError() {
        if (activity.isFinishing()) return;
        activity.runOnUiThread(new MergeErrorTask(this));
    }

    @Override
    public void onProgress(float progress) {
        if (activity.isFinishing()) return;
        activity.runOnUiThread(new MergeProgressTask(this, progress));
    }
}
