/*
 * On a failed stack, shows a failure toast and closes the dialog opened by stackVideos; the
 * activity stays open.
 */
package com.dranevo.recorder.activity;

import com.dranevo.recorder.utils.MediaUtils2;

class StackErrorTask implements Runnable {
    final StackCallback callback;

    StackErrorTask(StackCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        MediaUtils2.showToastOnMain("拼接失败，换个视频试试");
        callback.dialog.cancel();
    }
}
