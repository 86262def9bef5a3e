/*
 * Static helpers that build three modal dialogs and report user actions through the two nested
 * callback interfaces. The countdown dialog is a full-width AlertDialog that the user cannot
 * cancel; its CountDownTimer dismisses it and then fires OnCountdownFinishListener. The confirm
 * and privacy dialogs are MessageDlg instances with fixed title and message resources. In both,
 * the positive button dismisses and calls OnConfirmClickListener, while cancel dismisses and opens
 * the overlay-permission request instead; the privacy variant also clears the SettingsPrefs tip
 * flag on either button.
 */
package com.dranevo.recorder.common;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dranevo.recorder.R;
import com.dranevo.recorder.dialog.MessageDlg;
import com.dranevo.recorder.settings.SettingsPrefs;
import com.dranevo.recorder.utils.ScreenUtils;

/**
 * Dialog Helper
 */

public class DialogHelper {

    /**
     * show count down dialog
     * @param activity activity
     */
    public static void showCountdownDialog(Activity activity, OnCountdownFinishListener listener){
        // Shown first so the AlertDialog installs its own layout; the setContentView call below
        // then replaces that layout instead of being overwritten by it.
        AlertDialog alertDialog = new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Dialog).create();
        alertDialog.show();
        // add layout
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_countdown, null);
        // set count down
        final TextView text = view.findViewById(R.id.countdown_text);
        new CountDownTimer(5000, 1000){
            @Override
            public void onTick(long millisUntilFinished) {
                // Offsets the remaining time so the text runs 3, 2, 1, 0: a first tick near 4998
                // ms gives 4898 / 1000 - 1 = 3, and a tick near 1000 ms gives -1, which is shown
                // as 0.
                int time = (int) ((millisUntilFinished - 100) / 1000 - 1);
                text.setText(time > 0 ? time + "" : "0");
            }

            @Override
            public void onFinish() {
                // Dismisses only if still showing; the listener is called whether or not the
                // dialog was still up.
                if (alertDialog != null && alertDialog.isShowing())
                    alertDialog.dismiss();
                if (listener != null)
                    listener.onFinish();
            }
        }.start();
        alertDialog.setContentView(view);
        // With cancel turned off, back presses cannot close it, so the timer's onFinish is what
        // dismisses it.
        alertDialog.setCancelable(false);
        Window window = alertDialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = ScreenUtils.screenWidth;
        window.setAttributes(attributes);
    }

    /**
     * show confirm dialog
     */
    public static void showConfirmDialog(Context context, String content, OnConfirmClickListener listener) {
        MessageDlg dialog = new MessageDlg(context);
        dialog.setTitle(R.string.record_permission_title);
        dialog.setMessageRes(R.string.record_permission_tip);
        // content only labels this button; the title and message always come from the two fixed
        // resources above.
        dialog.setPositiveButton(content, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick();
                }
            }
        });
        dialog.setNegativeButtonRes(R.string.simple_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                FloatPermissionHelper.requestOverlayPermission(context);
            }
        });
        dialog.show();
    }

    /**
     * show Privacy Dialog
     */
    public static void showPrivacyDialog(final Context context, String content, final OnConfirmClickListener listener){
        final MessageDlg dialog = new MessageDlg(context);
        dialog.setTitle(R.string.record_permission_title);
        // API 23 and below get the short tip, newer versions the full confirmation text;
        // fromHtml(...).toString() strips the markup so MessageDlg receives plain text.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            dialog.setMessage(Html.fromHtml(context.getResources().getString(R.string.short_vivo_tip)).toString());
        } else {
            dialog.setMessage(Html.fromHtml(context.getResources().getString(R.string.vivo_privacy_confirm_tip)).toString());
        }
        dialog.setPositiveButton(content, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                SettingsPrefs.clearVivoTip(context);
                if (listener != null) {
                    listener.onClick();
                }
            }
        });
        dialog.setNegativeButtonRes(R.string.simple_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                SettingsPrefs.clearVivoTip(context);
                FloatPermissionHelper.requestOverlayPermission(context);
            }
        });
        dialog.show();
    }

    /**
     * Called once the five-second countdown ends, after the dialog is dismissed.
     */
    public interface OnCountdownFinishListener{
        void onFinish();
    }


    /**
     * Called after the positive button dismisses a confirm or privacy dialog, and never on cancel.
     */
    public interface OnConfirmClickListener{
        void onClick();
    }

}
