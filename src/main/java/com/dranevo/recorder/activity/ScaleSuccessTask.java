/*
 * Advances the two-pass scale chain. After stage 0, the first selection is replaced by the scaled
 * file and the second clip is scaled to the same width and height as stage 1. After stage 1, the
 * second selection is replaced and stackVideos joins the pair. The replacement items carry only
 * the new url.
 */
package com.dranevo.recorder.activity;

import com.dranevo.recorder.bean.SplicingItem;

class ScaleSuccessTask implements Runnable {
    final ScaleCallback callback;

    ScaleSuccessTask(ScaleCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.dialog.cancel();
        if (callback.stage == 0) {
            SplicingItem splicingItem = new SplicingItem();
            splicingItem.setUrl(callback.outPath);
            callback.activity.selectedVideos.set(0, splicingItem);
            callback.activity.scaleVideo(callback.activity.selectedVideos.get(1).getUrl(), callback.width, callback.height, callback.splicingType, 1);
        } else {
            SplicingItem splicingItem = new SplicingItem();
            splicingItem.setUrl(callback.outPath);
            callback.activity.selectedVideos.set(1, splicingItem);
            callback.activity.stackVideos(callback.splicingType);
        }
    }
}
