/*
 * Turns a merge progress fraction into a percentage label on the merge dialog. For example, 0.456
 * shows 45%, a reading of 1.02 (102) is dropped, and zero or negative readings leave the text
 * unchanged.
 */
package com.dranevo.recorder.activity;

class MergeProgressTask implements Runnable {
    final MergeCallback callback;
    final float progress;

    MergeProgressTask(MergeCallback callback, float progress) {
        this.callback = callback;
        this.progress = progress;
    }

    @Override
    public void run() {
        if ((int) (progress * 100) > 100) return;
        if (progress > 0) {
            callback.activity.loadingDialog.setMessageText("正在拼接" + (int) (progress * 100) + "%");
        }
    }
}
