package com.dranevo.recorder.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.dranevo.recorder.R;
import com.dranevo.recorder.common.FloatWindowManager;
import com.dranevo.recorder.settings.SettingsPrefs;
import com.dranevo.recorder.utils.AppConfig;
import com.dranevo.recorder.utils.RxBus;

public class FloatTipWindowView extends LinearLayout {
    private Context context;

    public FloatTipWindowView(final Context context) {
        super(context);
        this.context = context;
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_float_tip, this);
        final CheckBox mCbNeverShow = contentView.findViewById(R.id.cb_never_show_again);

        View mBtnIGotIt = contentView.findViewById(R.id.btn_i_got_it);
        mBtnIGotIt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The stored flag follows the checkbox. The start and stop windows post
                // 120 only while this flag reads false.
                SettingsPrefs.setFloatHideTip(context, mCbNeverShow.isChecked());
                // Removes the tip and both big panels without showing the small window; only the
                // ACTION_UP path below shows it.
                FloatWindowManager.removeTipView(context);
                FloatWindowManager.removeStartBigView(context);
                FloatWindowManager.removePauseBigView(context);

                AppConfig.floatWindowEnabled = false;

                RxBus.getInstance().post(120);
            }
        });

        ((LinearLayout) contentView.findViewById(R.id.container)).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 消费点击，避免传到外层触发关闭
            }
        });
    }

    /**
     * Accepts the window params and ignores them.
     */
    public void setParams(WindowManager.LayoutParams params) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The container's empty listener consumes taps on it, so only an UP elsewhere in this view
        // gets here; returning true keeps the gesture so that UP arrives.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            FloatWindowManager.removeTipView(context);
            FloatWindowManager.showSmallFloatWindow(context);
        }

        return true;
    }
}
