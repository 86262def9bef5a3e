/*
 * Wraps the overlay permission in static calls: the check, request and tip calls pass straight to
 * FloatPermissionUtil, and showPermissionDialog chooses which DialogHelper dialog asks the user
 * for that permission.
 */
package com.dranevo.recorder.common;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.dranevo.recorder.R;
import com.dranevo.recorder.utils.VivoUtils;

import overlay.permission.util.FloatPermissionUtil;

public class FloatPermissionHelper {

    public static void showOverlayPermissionTip(Context context) {
        FloatPermissionUtil.showPermissionTip(context);
    }

    public static boolean hasOverlayPermission(Context context) {
        return FloatPermissionUtil.hasPermission(context);
    }

    public static void requestOverlayPermission(Context context) {
        FloatPermissionUtil.requestPermission(context);
    }

    /**
     * A null or empty message is replaced by the dialog_privacy_border string. Then
     * showPrivacyDialog is used when VivoUtils.isVivo() is true on API 22, and showConfirmDialog
     * in every other case. The listener goes to whichever dialog is shown.
     */
    public static void showPermissionDialog(Context context, String message, DialogHelper.OnConfirmClickListener onConfirmClickListener) {
        // Vivo devices on Android 5.1 use a different dialog
        if (VivoUtils.isVivo() && Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (TextUtils.isEmpty(message)) {
                message = context.getString(R.string.dialog_privacy_border);
            }
            DialogHelper.showPrivacyDialog(context, message, onConfirmClickListener);
            return;
        }
        if (TextUtils.isEmpty(message)) {
            message = context.getString(R.string.dialog_privacy_border);
        }
        DialogHelper.showConfirmDialog(context, message, onConfirmClickListener);
    }
}
