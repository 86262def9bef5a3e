/*
 * Writes stacking progress as a whole percentage into the dialog; for example, 0.731 shows 73%.
 * Readings that truncate above 100 or are not positive change nothing.
 */
package com.dranevo.recorder.activity;

class StackProgressTask implements Runnable {
    final StackCallback callback;
    final float progress;

    StackProgressTask(StackCallback callback, float progress) {
        this.callback = callback;
        this.progress = progress;
    }

    @Override
    public void run() {
        if ((int) (progress * 100) > 100) return;
        if (progress > 0) {
            callback.dialog.setMessageText("正在拼接" + (int) (progress * 100) + "%");
        }
    }
}
