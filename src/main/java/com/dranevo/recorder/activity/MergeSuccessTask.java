/*
 * After a merge, closes the dialog, opens GetLocalVideoActivity on the output file with the code
 * 6, and finishes the splicing screen.
 */
package com.dranevo.recorder.activity;

class MergeSuccessTask implements Runnable {
    final MergeCallback callback;

    MergeSuccessTask(MergeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.loadingDialog.cancel();
        GetLocalVideoActivity.start(callback.activity, callback.outPath, 6);
        callback.activity.finish();
    }
}
