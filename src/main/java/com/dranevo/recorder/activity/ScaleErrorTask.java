/*
 * On a failed scaling pass, shows a failure toast and closes that pass's own dialog;
 * selectedVideos is left unchanged.
 */
package com.dranevo.recorder.activity;

import com.dranevo.recorder.utils.MediaUtils2;

class ScaleErrorTask implements Runnable {
    final ScaleCallback callback;

    ScaleErrorTask(ScaleCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        MediaUtils2.showToastOnMain("视频预加载失败，换个视频试试");
        callback.dialog.cancel();
    }
}
