/*
 * Floating confirmation dialog for deleting one recording: it fills its title, description and two
 * buttons from string resources and forwards taps to a ConfirmCallback. Cancel calls cancel(), and
 * confirm calls delete with the checkbox's current state. The view never removes itself, so the
 * callback has to close it.
 */
package com.dranevo.recorder.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.dranevo.recorder.R;
import com.dranevo.recorder.view.callback.ConfirmCallback;

public class FloatRecordResultDeleteWindowView extends LinearLayout implements View.OnClickListener {

    TextView cancelButton;

    TextView confirmButton;

    TextView titleText;

    TextView subtitleText;

    private AppCompatCheckBox deleteFileCheckBox;

    private Context context;

    /**
     * Set through setResultDeleteListener; while it is null, both buttons do nothing.
     */
    private ConfirmCallback listener;

    public FloatRecordResultDeleteWindowView(Context context) {
        super(context);
        this.context = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        View view = LayoutInflater.from(context).inflate(R.layout.float_result_delete_layout, this);

        titleText = view.findViewById(R.id.tv_record_result_title);
        ImageView iconImg = view.findViewById(R.id.iconImg);
        cancelButton = view.findViewById(R.id.tv_float_cancel);
        cancelButton.setOnClickListener(this);

        confirmButton = view.findViewById(R.id.tv_float_confirm);
        confirmButton.setOnClickListener(this);

        subtitleText = view.findViewById(R.id.tv_tips_desc);
        deleteFileCheckBox = view.findViewById(R.id.checkbox);

        subtitleText.setText(this.context.getString(R.string.float_dialog_confirm_delete_desc));
        // The title's format argument is fixed at 1.
        titleText.setText(String.format(getResources().getString(R.string.delete_from_czl_desc), 1));
        cancelButton.setText(this.context.getString(R.string.float_dialog_cancel_delete_button));
        // The confirm button reuses the description string as its label.
        confirmButton.setText(this.context.getString(R.string.float_dialog_confirm_delete_desc));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_float_cancel:
                if (listener != null)
                    listener.cancel();
                break;
            case R.id.tv_float_confirm:
                if (listener != null)
                    listener.delete(deleteFileCheckBox.isChecked());
                break;
        }
    }

    public void setResultDeleteListener(ConfirmCallback listener) {
        this.listener = listener;
    }
}
