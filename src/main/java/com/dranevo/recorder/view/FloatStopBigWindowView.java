/*
 * Expanded control panel variant with start and pause buttons that animates contentView between
 * the small icon's place and full size. When bounds are set, attaching moves and scales
 * contentView from the icon centre to identity over 200 ms. collapseToSmallWindow reverses this,
 * then swaps this window for the small one through FloatWindowManager. Clicks post integer codes
 * on RxBus, toggle AppConfig.cameraOn and end in a collapse unless a case returns early. Unlike
 * the idle panel, it has no RxBus subscription.
 */
package com.dranevo.recorder.view;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranevo.recorder.R;
import com.dranevo.recorder.activity.MainActivity;
import com.dranevo.recorder.bean.Margins;
import com.dranevo.recorder.common.FloatPermissionHelper;
import com.dranevo.recorder.common.FloatWindowManager;
import com.dranevo.recorder.settings.SettingsPrefs;
import com.dranevo.recorder.utils.AppConfig;
import com.dranevo.recorder.utils.MediaUtils2;
import com.dranevo.recorder.utils.PermissionUtil;
import com.dranevo.recorder.utils.RxBus;
import com.dranevo.recorder.utils.ScreenUtils;

import java.lang.reflect.Field;

public class FloatStopBigWindowView extends LinearLayout implements View.OnClickListener {

    private WindowManager windowManager;

    private View contentView;
    private float scaleXStart;
    private float scaleYStart;
    private int targetCenterX;
    private int targetCenterY;
    private float pivotX;
    private float pivotY;
    private Context context;
    private Margins bounds;
    private TextView btnStart;
    private TextView btnPause;

    /**
     * 切换开始与暂停按钮的显示
     *
     * @param isRecording true：显示暂停按钮，false：显示开始按钮
     */
    private void setRecordingState(boolean isRecording) {
        if (isRecording) {
            btnStart.setVisibility(View.GONE);
            btnPause.setVisibility(View.VISIBLE);
        } else {
            btnStart.setVisibility(View.VISIBLE);
            btnPause.setVisibility(View.GONE);
        }
    }

    /**
     * 启动主界面
     *
     * @param tabIndex
     */
    private void launchMainActivity(int tabIndex) {
        // AppConfig.currentTab is written before the intent is sent. A failure while creating or
        // sending the PendingIntent is printed, and the launch is dropped.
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

    protected FloatStopBigWindowView() {
        super(null);
    }

    private static int sStatusBarHeight;

    /**
     * Reflective status bar lookup cached in this class's own static field, separate from the
     * other views' caches; 0 means not found, and the lookup is retried.
     */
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
     * 缩小动画结束后切换回小悬浮窗
     */
    public void collapseToSmallWindow() {
        // Reverses the opening animation in 200 ms, fading to 0.3 alpha; the window swap happens
        // only in the end action, after the shrink finishes.
        contentView
                .animate()
                .setDuration(200)
                .alpha(0.3f)
                .scaleX(scaleXStart)
                .scaleY(scaleYStart)
                .translationX(targetCenterX - pivotX)
                .translationY(targetCenterY - pivotY)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        FloatWindowManager.removeStopBigView(context);
                        FloatWindowManager.showSmallFloatWindow(context);
                    }
                })
                .start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // With null bounds nothing is set here, so a later collapse uses a scale of 0 and a
        // translation of 0.
        if (bounds != null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            int screenWidth = displayMetrics.widthPixels;
            int screenHeight = displayMetrics.heightPixels - getStatusBarHeight();

            pivotX = screenWidth / 2;
            pivotY = screenHeight / 2;

            // Icon centre from bounds: the position in right/bottom plus half the size in
            // left/top. For example, bottom 400 and top 100 give 450.
            targetCenterX = (int) (bounds.getRight() + bounds.getLeft() / 2f);
            targetCenterY = (int) (bounds.getBottom() + bounds.getTop() / 2f);

            int layoutWidth = contentView.getLayoutParams().width;
            int layoutHeight = contentView.getLayoutParams().height;

            // Float division, because left and top are floats; a 100 px icon against a 500 px
            // content view starts at a scale of 0.2.
            scaleXStart = bounds.getLeft() / layoutWidth;
            scaleYStart = bounds.getTop() / layoutHeight;
            contentView.setTranslationX(targetCenterX - pivotX);
            contentView.setTranslationY(targetCenterY - pivotY);
            contentView.setScaleX(scaleXStart);
            contentView.setScaleY(scaleYStart);
            // Starts at 0.4 alpha and uses the default interpolator, with no overshoot.
            contentView.setAlpha(0.4f);
            contentView
                    .animate()
                    .setDuration(200)
                    .alpha(1f)
                    .scaleX(1)
                    .scaleY(1)
                    .translationX(0)
                    .translationY(0)
                    .start();
        }
    }

    @Override
    public void onClick(View v) {


        // Stop while editing and start without camera permission return early, so only those two
        // skip the collapse at the end.
        switch (v.getId()) {
            case R.id.btn_home:
                FloatWindowManager.removeStopBigView(context);
                RxBus.getInstance().post(150);
                break;
            case R.id.btn_record:
                AppConfig.recordRequestedOutside = true;
                RxBus.getInstance().post(100);
                break;
            case R.id.btn_settings:
                RxBus.getInstance().post(160);
                if (!SettingsPrefs.isFloatHideTip(context)) {
                    RxBus.getInstance().post(120);
                }
                break;
            case R.id.btn_stop:
                if (AppConfig.editing) {
                    MediaUtils2.showToastOnMain("正在编辑中");
                    return;
                }
                ScreenUtils.bringAppToFront(context);//移动到栈顶
                launchMainActivity(0);
                RxBus.getInstance().post(180);
                break;
            case R.id.btn_start:
                // Here a missing camera permission shows a toast and the overlay permission tip,
                // instead of posting 200 as the idle panel does.
                if (!PermissionUtil.hasCameraPermission()) {
                    MediaUtils2.showToastOnMain("您已禁止摄像头权限，请前往设置打开");
                    FloatPermissionHelper.showOverlayPermissionTip(context);
                    return;
                }
                AppConfig.cameraOn = true;
                setRecordingState(AppConfig.cameraOn);

                RxBus.getInstance().post(170);
                break;
            // Resume clears cameraOn and posts the same 170 as start.
            case R.id.btn_resume:
                AppConfig.cameraOn = false;
                setRecordingState(AppConfig.cameraOn);

                RxBus.getInstance().post(170);
                break;
            case R.id.btn_pause_hint:
                MediaUtils2.showToastOnMain("您还未开始录制,不能暂停!");
                break;

        }


        // Runs after every case that breaks, including home, which has already removed this
        // window.
        collapseToSmallWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An ACTION_UP on an area no button consumed collapses the panel; returning true keeps the
        // gesture in this view.
        switch (event.getAction()) {
            case MotionEvent.ACTION_OUTSIDE:
                break;
            case MotionEvent.ACTION_UP:
                collapseToSmallWindow();
                break;
        }
        return true;
    }

    /**
     * Accepts the window params and ignores them.
     */
    public void setParams(WindowManager.LayoutParams params) {
    }


}
