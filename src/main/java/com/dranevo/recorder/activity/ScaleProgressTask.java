/*
 * Shows scaling progress as a percentage on the pass's dialog, with one label for stage 0 and
 * another for stage 1. Readings that truncate above 100 and readings that are not positive are
 * ignored.
 */
package com.dranevo.recorder.activity;

class ScaleProgressTask implements Runnable {
    final ScaleCallback callback;
    final float progress;

    ScaleProgressTask(ScaleCallback callback, float progress) {
        this.callback = callback;
        this.progress = progress;
    }

    @Override
    public void run() {
        if ((int) (progress * 100) > 100) return;
        if (progress > 0) {
            if (callback.stage == 0) {
                callback.dialog.setMessageText("预加载" + (int) (progress * 100) + "%");
            } else {
                callback.dialog.setMessageText("预处理" + (int) (progress * 100) + "%");
            }
        }
    }
}
