package com.dranevo.recorder.activity;

import com.dranevo.recorder.utils.ToastHelper;

class ScaleErrorTask implements Runnable {
    final ScaleCallback callback;

    ScaleErrorTask(ScaleCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // The chain stops here. A clip already replaced at stage 0 stays replaced in the
        // selection.
        ToastHelper.show("视频预加载失败，换个视频试试");
        callback.dialog.cancel();
    }
}
