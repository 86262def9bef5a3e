/*
 * Ends a stack the same way a merge ends: closes the dialog, opens GetLocalVideoActivity on the
 * stacked output with code 6, and finishes this screen.
 */
package com.dranevo.recorder.activity;

class StackSuccessTask implements Runnable {
    final StackCallback callback;

    StackSuccessTask(StackCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.dialog.cancel();
        GetLocalVideoActivity.start(callback.activity, callback.outPath, 6);
        callback.activity.finish();
    }
}
