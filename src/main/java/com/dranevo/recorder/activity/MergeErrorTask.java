package com.dranevo.recorder.activity;

import com.dranevo.recorder.utils.ToastHelper;

class MergeErrorTask implements Runnable {
    final MergeCallback callback;

    MergeErrorTask(MergeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // The selection is left unchanged, so the user can swap clips and retry.
        ToastHelper.show("拼接失败，换个视频试试");
        callback.activity.loadingDialog.cancel();
    }
}
