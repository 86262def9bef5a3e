package com.dranevo.recorder.activity;

import com.dranevo.recorder.utils.ToastHelper;

class StackErrorTask implements Runnable {
    final StackCallback callback;

    StackErrorTask(StackCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // Only the dialog closes. The selection, including any scaled copies, stays.
        ToastHelper.show("拼接失败，换个视频试试");
        callback.dialog.cancel();
    }
}
