/*
 * A dialog showing a single line of text: first the constructor message, later replaced by
 * setMessageText or a percentage from setProgress.
 */
package com.dranevo.recorder.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.dranevo.recorder.R;

/**
 * 加载中弹窗
 */

public class LoadingDialog extends Dialog {

    private String message;
    private TextView progressView;

    public LoadingDialog(Context context, String msg) {
        super(context, R.style.MyDialogStyle);
        this.message = msg;
    }

    /**
     * progressView is only looked up in onCreate, so calling either setter before the dialog is
     * created throws NullPointerException.
     */
    public void setMessageText(String text){
        progressView.setText(text);
    }

    public void setProgress(int progress){
        // Example: 42 is shown as 42%.
        progressView.setText(progress + "%");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.progress_loading);
        progressView = findViewById(R.id.progress_message);
        progressView.setText(message);
        setCanceledOnTouchOutside(false);
    }
}
