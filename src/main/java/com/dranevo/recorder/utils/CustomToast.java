package com.dranevo.recorder.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dranevo.recorder.R;

/**
 * A short toast with an icon above the text, centred on the screen. It shows itself when created.
 */
public class CustomToast {

    public CustomToast(Context context, int iconResId, String text) {
        View view = LayoutInflater.from(context).inflate(R.layout.custom_toast, null);
        ((ImageView) view.findViewById(R.id.custom_toast_icon)).setImageResource(iconResId);
        ((TextView) view.findViewById(R.id.custom_toast_text)).setText(text);
        Toast toast = new Toast(context.getApplicationContext());
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
