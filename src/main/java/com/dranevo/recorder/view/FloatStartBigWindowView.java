/*
 * Expanded control panel shown over other apps while idle, opened from the small floating icon
 * with a Margins describing the icon's size and position. On attach it animates the small_window
 * container from the icon's place and scale up to full size. collapseToSmallWindow plays the
 * reverse and, when it ends, swaps this window for the small one through FloatWindowManager.
 * Buttons post integer codes on RxBus and toggle AppConfig.cameraOn. Until the view detaches, an
 * RxBus subscription also switches the start/resume buttons from outside.
 */
package com.dranevo.recorder.view;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import com.dranevo.recorder.R;
import com.dranevo.recorder.activity.MainActivity;
import com.dranevo.recorder.animation.OvershootInterpolator;
import com.dranevo.recorder.bean.Margins;
import com.dranevo.recorder.common.FloatWindowManager;
import com.dranevo.recorder.settings.SettingsPrefs;
import com.dranevo.recorder.utils.AppConfig;
import com.dranevo.recorder.utils.MediaUtils2;
import com.dranevo.recorder.utils.PermissionUtil;
import com.dranevo.recorder.utils.RecordMode;
import com.dranevo.recorder.utils.RxBus;
import com.dranevo.recorder.utils.ScreenUtils;

import java.lang.reflect.Field;

/**
 * 空闲状态下大浮框窗口
 *
 */
public class FloatStartBigWindowView extends LinearLayout implements View.OnClickListener {

    private WindowManager windowManager;

    /**
     * The view that both animations scale and move; it is found inside the small_window container.
     */
    private View targetView;
    /**
     * Icon scale, icon centre and screen centre are computed on attach from bounds and reused by
     * collapseToSmallWindow; with null bounds they stay 0.
     */
    private float scaleXStart;
    private float scaleYStart;
    private int targetCenterX;
    private int targetCenterY;
    /**
     * Layout size of the small_window container, written in the constructor; it is public static,
     * so each new instance overwrites it.
     */
    public static float sIconWidth;
    public static float sIconHeight;
    private float pivotX;
    private float pivotY;
    private Context context;
    private Margins bounds;
    private final TextView tvStatus;
    private final TextView btnHome;
    private final TextView btnStop;
    private final TextView btnStart;
    private final TextView btnResume;
    private final TextView btnRecord;
    private final TextView btnRecordPause;
    private final TextView btnPauseHint;
    private TextView btnSettings;
    private Disposable busDisposable;

    /**
     * 切换开始与恢复按钮的显示
     *
     * @param isRecording true：显示恢复按钮，false：显示开始按钮
     */
    private void setRecordingState(boolean isRecording) {
        if (isRecording) {
            btnStart.setVisibility(View.GONE);
            btnResume.setVisibility(View.VISIBLE);
        } else {
            btnStart.setVisibility(View.VISIBLE);
            btnResume.setVisibility(View.GONE);
        }
    }

    /**
     * 启动主界面
     *
     * @param tabIndex
     */
    private void launchMainActivity(int tabIndex) {
        // AppConfig.currentTab is stored before the intent is sent. Any exception from creating or
        // sending the PendingIntent is printed, and the launch is dropped.
        try {
            Intent mainIntent = new Intent(context, MainActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppConfig.currentTab = tabIndex;
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                    mainIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            pendingIntent.send();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public FloatStartBigWindowView(Context context, final Margins bounds) {
        super(context);
        this.context = context;
        this.bounds = bounds;
        windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        final View contentView = LayoutInflater.from(context).inflate(R.layout.float_start_big_window, this);

        final View smallView = contentView.findViewById(R.id.small_window);
        targetView = smallView.findViewById(R.id.small_icon_container);
        tvStatus = contentView.findViewById(R.id.tv_status);

        btnHome = contentView.findViewById(R.id.btn_home);
        btnStop = contentView.findViewById(R.id.btn_stop);
        btnStart = contentView.findViewById(R.id.btn_start);
        btnResume = contentView.findViewById(R.id.btn_resume);
        // Relies on btnStart and btnResume being found just above; cameraOn true shows resume, and
        // false shows start.
        setRecordingState(AppConfig.cameraOn);//设置默认状态

        btnRecord = contentView.findViewById(R.id.btn_record);
        btnRecordPause = contentView.findViewById(R.id.btn_record_pause);
        btnPauseHint = contentView.findViewById(R.id.btn_pause_hint);
        btnSettings = contentView.findViewById(R.id.btn_settings);
        // All eight buttons route to onClick below.
        btnHome.setOnClickListener(this);
        btnStop.setOnClickListener(this);
        btnStart.setOnClickListener(this);
        btnResume.setOnClickListener(this);
        btnRecord.setOnClickListener(this);
        btnRecordPause.setOnClickListener(this);
        btnPauseHint.setOnClickListener(this);
        btnSettings.setOnClickListener(this);

        sIconWidth = smallView.getLayoutParams().width;
        sIconHeight = smallView.getLayoutParams().height;

        //更新界面状态
        if (RecordMode.isRecording()) {
            btnHome.setVisibility(GONE);
            btnRecord.setVisibility(GONE);
            btnRecordPause.setVisibility(VISIBLE);
        } else {
            btnHome.setVisibility(VISIBLE);
            btnRecord.setVisibility(VISIBLE);
            btnRecordPause.setVisibility(GONE);
        }

        //更新状态文字
        if (2 == SettingsPrefs.getOrientation(getContext())) {
            tvStatus.setText(getResources().getString(R.string.portrait_recording));
        } else {
            tvStatus.setText(getResources().getString(R.string.landscape_recording));
        }

        busDisposable = RxBus.getInstance().toObservable(Integer.class)
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer value) {
                        // 104 clears cameraOn and shows start. 201 sets cameraOn, shows resume and
                        // collapses to the small window, then posts 170 itself, the same code the
                        // start and resume buttons post.
                        if (value == 104) {
                            AppConfig.cameraOn = false;
                            setRecordingState(false);//还原开始按钮
                        } else if (value == 201) {
                            AppConfig.cameraOn = true;
                            setRecordingState(true);
                            collapseToSmallWindow();
                            RxBus.getInstance().post(170);
                        }
                    }
                });
    }

    private static int sStatusBarHeight;

    private int getStatusBarHeight() {
        // Same reflective lookup as in the small window, cached in this class's own static field;
        // here it only takes the status bar out of the screen height used for the pivot.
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

        // Reverses the opening animation over 300 ms: the container shrinks to the icon scale,
        // moves to the icon centre and fades to 0.2. Only at the end is this window removed and
        // the small window shown, so the swap waits for the animation.
        targetView
                .animate()
                .setDuration(300)
                .alpha(0.2f)
                .scaleX(scaleXStart)
                .scaleY(scaleYStart)
                .translationX(targetCenterX - pivotX)
                .translationY(targetCenterY - pivotY)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("StartBigWV", "===>>> start to createSmallFloatWindow !!!!");
                        FloatWindowManager.removeStartBigView(context);
                        FloatWindowManager.showSmallFloatWindow(context);
                    }
                }).start();

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Without bounds no start transform is set, and the panel appears at full size with no
        // animation.
        if (bounds != null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            int screenWidth = displayMetrics.widthPixels;
            int screenHeight = displayMetrics.heightPixels - getStatusBarHeight();

            // Screen centre, used as the container's centre before translation; the int division
            // drops any half pixel, so a width of 1081 gives 540.
            pivotX = screenWidth / 2;
            pivotY = screenHeight / 2;

            // right/bottom hold the icon's position and left/top its size, so this is the icon
            // centre. For example, right 900 and left 120 give 960, which is a translation of 420
            // from a pivot of 540.
            targetCenterX = (int) (bounds.getRight() + bounds.getLeft() / 2f);
            targetCenterY = (int) (bounds.getBottom() + bounds.getTop() / 2f);

            int layoutWidth = targetView.getLayoutParams().width;
            int layoutHeight = targetView.getLayoutParams().height;

            // left is a float, so this is float division; a 120 px icon against a 600 px container
            // starts at a scale of 0.2.
            scaleXStart = bounds.getLeft() / layoutWidth;
            scaleYStart = bounds.getTop() / layoutHeight;

            // Starts at the icon's place and scale with 0.4 alpha, then animates to identity over
            // 300 ms using the app's OvershootInterpolator.
            targetView.setTranslationX(targetCenterX - pivotX);
            targetView.setTranslationY(targetCenterY - pivotY);
            targetView.setScaleX(scaleXStart);
            targetView.setScaleY(scaleYStart);
            targetView.setAlpha(0.4f);
            targetView
                    .animate()
                    .setDuration(300)
                    .alpha(1f)
                    .scaleX(1)
                    .scaleY(1)
                    .translationX(0)
                    .translationY(0)
                    .setInterpolator(new OvershootInterpolator())
                    .start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Disposing and clearing the subscription stops bus messages from reaching a detached
        // view; a second detach skips this block.
        if (busDisposable != null) {
            busDisposable.dispose();
            busDisposable = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View v) {
        // Each case posts its code on RxBus. Stop while editing and start without camera
        // permission return early and skip the collapse at the end.
        int viewId = v.getId();
        switch (viewId) {
            case R.id.btn_home:
                // Home removes this window at once; the collapse below can still run and remove it
                // again when it ends.
                FloatWindowManager.removeStartBigView(context);
                RxBus.getInstance().post(150);
                break;
            case R.id.btn_record:
                Log.d("StartBigWV", "===>>> start to record !!!!");
                AppConfig.recordRequestedOutside = true;
                RxBus.getInstance().post(100);
                break;

            case R.id.btn_settings:
                RxBus.getInstance().post(160);
                // 120 is posted only while the hide-tip preference is off, the same flag the tip
                // window's checkbox sets.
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
                // Without camera permission it posts 200 and returns, leaving cameraOn and the
                // buttons unchanged.
                if (!PermissionUtil.hasCameraPermission()) {
                    RxBus.getInstance().post(200);
                    return;
                }
                // Start and resume both post 170; the only difference between them is the cameraOn
                // value set just before.
                AppConfig.cameraOn = true;
                setRecordingState(AppConfig.cameraOn);//切换按钮

                RxBus.getInstance().post(170);
                break;
            case R.id.btn_resume:
                AppConfig.cameraOn = false;
                setRecordingState(AppConfig.cameraOn);

                RxBus.getInstance().post(170);
                break;
            case R.id.btn_pause_hint:
                MediaUtils2.showToastOnMain("您还未开始录制,不能暂停!");
                break;
        }

        // If SettingsPrefs.isFloatWindowOn returns true, the panel stays open after a click;
        // otherwise it collapses to the small window.
        if (SettingsPrefs.isFloatWindowOn(this.context))
            return;

        collapseToSmallWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no button consumes end up here. An ACTION_UP on the panel collapses it,
        // ACTION_OUTSIDE is ignored, and returning true keeps the gesture so the UP arrives.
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
