/*
 * On a failed merge, shows a failure toast and closes the dialog that mergeVideos stored in the
 * activity's loadingDialog field.
 */
package com.dranevo.recorder.activity;

import com.dranevo.recorder.utils.MediaUtils2;

class MergeErrorTask implements Runnable {
    final MergeCallback callback;

    MergeErrorTask(MergeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        MediaUtils2.showToastOnMain("拼接失败，换个视频试试");
        callback.activity.loadingDialog.cancel();
    }
}
