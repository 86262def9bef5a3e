/*
 * A MessageDlg whose content comes from R.layout.dialog_confirm; its cancel and confirm buttons
 * dismiss the dialog and pass false or true to OnConfirmListener.
 */
package com.dranevo.recorder.dialog;

import android.content.Context;
import android.view.View;

import com.dranevo.recorder.R;

/**
 * 确认弹框
 */

public class ConfirmDialog extends MessageDlg {
    /**
     * May be null; the buttons then only dismiss.
     */
    private OnConfirmListener callback;

    public interface OnConfirmListener{
        void onResult(boolean confirm);
    }

    /**
     * The layout is chosen here; the buttons are bound in onContentInflated once that layout
     * exists.
     */
    public ConfirmDialog(Context context, OnConfirmListener callback) {
        super(context);
        this.callback = callback;
        setContentLayout(R.layout.dialog_confirm);
    }

    @Override
    public void onContentInflated(View contentView) {

        setCancelable(true);
        setCanceledOnTouchOutside(true);
        contentView.findViewById(R.id.cancel_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ConfirmDialog.this.dismiss();
                        if (callback != null) {
                            callback.onResult(false);
                        }
                    }
                });

        contentView.findViewById(R.id.confirm_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ConfirmDialog.this.dismiss();
                        if (callback != null) {
                            callback.onResult(true);
                        }
                    }
                });
    }
}
