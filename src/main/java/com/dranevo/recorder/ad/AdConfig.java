/*
 * Holds the ad settings the ad screens read: a download-confirmation flag and the listener the ad
 * SDK calls before it starts an app download. The listener always answers through the SDK's
 * callback. The positive button confirms. The negative button, a back press, or an activity that
 * is null or finishing all cancel.
 */
package com.dranevo.recorder.ad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.qq.e.comm.compliance.DownloadConfirmCallBack;
import com.qq.e.comm.compliance.DownloadConfirmListener;

/**
 * Ad settings shared by the ad screens.
 */
public class AdConfig {
    /** Whether an ad must ask the user before it starts an app download. */
    public static boolean isDownloadConfirmEnabled = true;

    /** Asks the user with a dialog; closing it counts as cancel. */
    public static DownloadConfirmListener downloadConfirmListener = new DownloadConfirmListener() {
        @Override
        public void onDownloadConfirm(Activity activity, int scenes, String infoUrl, final DownloadConfirmCallBack callBack) {
            // A null or finishing activity cannot host a dialog, so the download is refused at
            // once instead of being left without an answer.
            if (activity == null || activity.isFinishing()) {
                if (callBack != null) {
                    callBack.onCancel();
                }
                return;
            }
            new AlertDialog.Builder(activity)
                    .setTitle("下载提示")
                    .setMessage("即将下载应用，是否继续？")
                    .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A button press dismisses the dialog without cancelling it, so the
                            // cancel listener does not run and confirm is the only answer sent.
                            if (callBack != null) {
                                callBack.onConfirm();
                            }
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // This cancels instead of dismissing so the cancel listener below
                            // runs. That listener is the single place onCancel is sent, for this
                            // button and for any other way the dialog gets cancelled.
                            dialog.cancel();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (callBack != null) {
                                callBack.onCancel();
                            }
                        }
                    })
                    .show();
        }
    };
}
