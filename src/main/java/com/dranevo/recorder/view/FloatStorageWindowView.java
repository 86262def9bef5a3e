/*
 * Floating prompt with two choices. Cancel swaps this window back to the small floating icon. The
 * other button does the same swap, posts 102 on RxBus and opens the main activity on tab 0 after
 * 100 ms. The constructor wires both buttons.
 */
package com.dranevo.recorder.view;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.dranevo.recorder.R;
import com.dranevo.recorder.activity.MainActivity;
import com.dranevo.recorder.common.FloatWindowManager;
import com.dranevo.recorder.utils.AppConfig;
import com.dranevo.recorder.utils.RxBus;

import java.lang.reflect.Field;

public class FloatStorageWindowView extends LinearLayout {

    private Context context;

    private static int sStatusBarHeight;

    private int getStatusBarHeight() {
        if (sStatusBarHeight == 0) {
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = (Integer) field.get(o);
                sStatusBarHeight = getResources().getDimensionPixelSize(x);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sStatusBarHeight;
    }

    /**
     * 启动主界面
     *
     * @param tabIndex
     */
    private void launchMainActivity(int tabIndex) {
        // AppConfig.currentTab is written before the intent is sent; exceptions from the
        // PendingIntent are printed, and the launch is skipped.
        Intent mainIntent = new Intent(context, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppConfig.currentTab = tabIndex;
        try {
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                    mainIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            pendingIntent.send();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public FloatStorageWindowView(Context context) {
        super(context);
        this.context = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_storage_float, this);

        View btnCancel = contentView.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Removal comes before the small window is shown, the same swap order the other
                // floating views use.
                FloatWindowManager.removeStorageView(context);
                FloatWindowManager.showSmallFloatWindow(context);
            }
        });

        View btnGoStorage = contentView.findViewById(R.id.btn_go_storage);
        btnGoStorage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Handler() binds to the looper of the thread running this click listener, which
                // is the main thread for view clicks. The launch therefore runs 100 ms later,
                // after the window swap and the 102 post below have been issued.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        launchMainActivity(0);
                    }
                }, 100);
                FloatWindowManager.removeStorageView(context);
                FloatWindowManager.showSmallFloatWindow(context);

                RxBus.getInstance().post(102);
            }
        });
    }

    /**
     * Accepts the window params and ignores them.
     */
    public void setParams(WindowManager.LayoutParams params) {
    }

}
