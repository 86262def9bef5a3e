/*
 * Expanded floating control panel for a running recording: it animates a bubble out of the small
 * float window's bounds, shows a chronometer matching the recorded time, and turns button taps
 * into RxBus event codes or activity launches. The constructor binds the buttons, sets
 * pause-button visibility and starts or freezes the timer from shared AppConfig and RecordMode
 * state. onAttachedToWindow computes the bubble's start offset and scale from the Margins passed
 * in and plays the expand animation. animateCollapse plays it backwards and, when done, removes
 * this view and shows the small window again; onClick and a touch release both end there unless a
 * branch returns first. The static sizes and status-bar height are shared by all instances.
 */
package com.dranevo.recorder.view;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranevo.recorder.R;
import com.dranevo.recorder.activity.MainActivity;
import com.dranevo.recorder.bean.Margins;
import com.dranevo.recorder.common.FloatPermissionHelper;
import com.dranevo.recorder.common.FloatWindowManager;
import com.dranevo.recorder.service.RecService;
import com.dranevo.recorder.settings.SettingsPrefs;
import com.dranevo.recorder.utils.AppConfig;
import com.dranevo.recorder.utils.MediaUtils2;
import com.dranevo.recorder.utils.NetworkUtils;
import com.dranevo.recorder.utils.PermissionUtil;
import com.dranevo.recorder.utils.RecordMode;
import com.dranevo.recorder.utils.RxBus;
import com.dranevo.recorder.utils.ScreenUtils;

public class FloatPauseBigWindowView extends LinearLayout implements View.OnClickListener {


    /**
     * Overwritten by each constructor from the bubble container's layout params, so both hold the
     * values of the most recently built panel.
     */
    public static float defaultHeight;


    public static float defaultWidth;


    /**
     * Zero means not read yet; getStatusBarHeight fills it once and every instance reuses it.
     */
    private static int cachedStatusBarHeight;


    private Context context;


    private WindowManager windowManager;


    private View bubbleView;


    private final TextView pauseButton;

    private final TextView micOffButton;

    private final TextView micOnButton;

    private final TextView resumeButton;

    private final TextView toggleButton;

    private final TextView stopButton;

    private final TextView editButton;
    private Chronometer timer;

    /**
     * Screen center; the bubble's translation is measured from here, and it is set only in
     * onAttachedToWindow.
     */
    private float centerX;

    private float centerY;

    /**
     * Scale the bubble expands from and collapses back to; with no windowBounds these stay 0, so a
     * collapse shrinks the bubble to nothing in place.
     */
    private float scaleXStart;

    private float scaleYStart;

    /**
     * Point the bubble expands from and collapses back to, derived from windowBounds.
     */
    private int targetX;

    private int targetY;

    private Margins windowBounds;

    private TextView homeButton;


    public FloatPauseBigWindowView(Context context, Margins windowBounds) {
        super(context);
        this.context = context;
        this.windowBounds = windowBounds;
        windowManager = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        View view = LayoutInflater.from(context).inflate(R.layout.float_pause_big_layout, this);

        View bubbleContainer = view.findViewById(R.id.layout_bubble_music);

        bubbleView = bubbleContainer.findViewById(R.id.iv_bubble_music);

        // pauseButton is bound to tv_resume and resumeButton to tv_pause; updatePauseState and
        // onClick use the ids as bound here.
        pauseButton = view.findViewById(R.id.tv_resume);
        resumeButton = view.findViewById(R.id.tv_pause);
        timer = view.findViewById(R.id.record_timer);
        stopButton = view.findViewById(R.id.tv_stop);
        editButton = view.findViewById(R.id.tv_edit);
        micOnButton = view.findViewById(R.id.tv_mic_on);
        micOffButton = view.findViewById(R.id.tv_mic_off);
        toggleButton = view.findViewById(R.id.tv_toggle);
        homeButton = view.findViewById(R.id.tv_edit_home);
        homeButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        micOnButton.setOnClickListener(this);
        micOffButton.setOnClickListener(this);
        toggleButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        resumeButton.setOnClickListener(this);

        // Button visibility reflects the shared state at construction only; onClick never calls
        // updatePauseState.
        updateMicState(AppConfig.cameraOn);
        updatePauseState(RecordMode.isPaused());
        //拿到气泡默认宽高
        defaultWidth = bubbleContainer.getLayoutParams().width;
        defaultHeight = bubbleContainer.getLayoutParams().height;
        final int sdkVersion = Build.VERSION.SDK_INT;
        // The timer is touched only while the recording service runs; otherwise it keeps its
        // inflated default.
        boolean is_running = NetworkUtils.isServiceRunning(this.context, RecService.class.getName());
        if (is_running && RecordMode.isRecording()) {
            // A Chronometer shows elapsedRealtime minus base, so this reads recordedDuration plus
            // time since segmentStartTime plus 200 ms: 5000 ms recorded and a segment begun 3000
            // ms ago gives 8.2 s, still counting.
            timer.setBase(AppConfig.segmentStartTime - AppConfig.recordedDuration - 200);
            timer.start();
        } else if (is_running && RecordMode.isPaused()) {
            // Paused: the base makes the display equal recordedDuration, and stop freezes it
            // there.
            timer.setBase(SystemClock.elapsedRealtime() - AppConfig.recordedDuration);
            timer.stop();
        } else if (is_running) {
            // Service running but neither recording nor paused: the timer shows zero and stays
            // stopped.
            timer.setBase(SystemClock.elapsedRealtime());
            timer.stop();
        }

    }

    private void updatePauseState(boolean paused) {
        // Exactly one of the two buttons is visible: when paused, pauseButton is hidden and
        // resumeButton shown, and the reverse otherwise.
        if (paused) {
            pauseButton.setVisibility(View.GONE);
            resumeButton.setVisibility(View.VISIBLE);
        } else {
            pauseButton.setVisibility(View.VISIBLE);
            resumeButton.setVisibility(View.GONE);
        }
    }

    private void updateMicState(boolean open) {
    }


    public void setParams(WindowManager.LayoutParams params) {

    }

    /**
     * The tab index travels through AppConfig.currentTab, not as an intent extra; launch failures
     * are only logged.
     */
    private void startMainActivity(int tabIndex) {
        Intent intent = new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppConfig.currentTab = tabIndex;
        try {
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            pendingIntent.send();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the framework's internal status_bar_height dimension id by reflection and converts
     * it to pixels; if reflection fails the cache stays 0, so 0 is returned and the lookup is
     * retried on the next call.
     */
    private int getStatusBarHeight() {
        if (cachedStatusBarHeight == 0) {
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                java.lang.reflect.Field field = c.getField("status_bar_height");
                int x = (Integer) field.get(o);
                cachedStatusBarHeight = getResources().getDimensionPixelSize(x);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cachedStatusBarHeight;
    }


    public void animateCollapse() {
        // Runs the expand animation backwards to the start scale and offset, fading to 0.3 over
        // 200 ms; the window is removed and the small float window shown only in the end action.
        bubbleView.animate().setDuration(200).alpha(0.3f).scaleX(scaleXStart).scaleY(scaleYStart).translationX(targetX - centerX).translationY(targetY - centerY).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        FloatWindowManager.removePauseBigView(context);
                        FloatWindowManager.showSmallFloatWindow(context);
                    }
                }
        ).start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Without windowBounds no expand animation plays and the collapse fields keep their
        // defaults of 0.
        if (windowBounds != null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);

            // Integer division: a 1080-pixel-wide screen gives centerX 540; a 2340-pixel height
            // with an 80-pixel status bar gives centerY 1130.
            centerX = displayMetrics.widthPixels / 2;
            centerY = (displayMetrics.heightPixels - getStatusBarHeight()) / 2;

            //动画停留坐标
            targetX = (int) (windowBounds.getRight() + windowBounds.getLeft() / 2f);
            // Example: with right 900 and left 120, targetX = 960, so the bubble starts 960 - 540
            // = 420 px to the right of its resting place.
            targetY = (int) (windowBounds.getBottom() + windowBounds.getTop() / 2f);

            //动画缩放参数
            int bubbleWidth = bubbleView.getLayoutParams().width;
            int bubbleHeight = bubbleView.getLayoutParams().height;

            scaleXStart = windowBounds.getLeft() / bubbleWidth;
            scaleYStart = windowBounds.getTop() / bubbleHeight;

            //首先把图标移动到停留的位置，然后变大，最后到屏幕中间
            bubbleView.setTranslationX(targetX - centerX);
            bubbleView.setTranslationY(targetY - centerY);
            bubbleView.setScaleX(scaleXStart);
            bubbleView.setScaleY(scaleYStart);
            bubbleView.setAlpha(0.4f);

            // Expands to full size, full opacity and zero offset in 200 ms.
            bubbleView.animate().setDuration(200).alpha(1f).scaleX(1f).scaleY(1f).translationX(0).translationY(0).start();
        }
    }


    @Override
    public void onClick(View v) {

        // Branches that break fall through to animateCollapse below; those that return leave the
        // panel open.
        switch (v.getId()) {
            case R.id.tv_edit_home:
                // Event 160 is posted on every tap, but 120 and the collapse follow only while
                // isFloatHideTip is false; otherwise the method returns with the panel open.
                RxBus.getInstance().post(160);
                if (!SettingsPrefs.isFloatHideTip(context)) {
                    RxBus.getInstance().post(120);
                    break;
                }
                return;
            case R.id.tv_stop:
                // The view is removed here and animateCollapse still runs afterwards, whose end
                // action removes it again and shows the small window.
                FloatWindowManager.removePauseBigView(context);
                RxBus.getInstance().post(150);
                break;
            case R.id.tv_edit:
                // While editing is set, a toast shows and the panel stays open.
                if (AppConfig.editing) {
                    MediaUtils2.showToastOnMain("正在编辑中");
                    return;
                }
                // Brings the app forward and opens MainActivity on tab 0 before posting 180; the
                // panel then collapses.
                ScreenUtils.bringAppToFront(context);
                startMainActivity(0);
                RxBus.getInstance().post(180);
                break;
            case R.id.tv_resume:
                RxBus.getInstance().post(133);
                break;

            case R.id.tv_toggle:
                RxBus.getInstance().post(102);
                break;
            case R.id.tv_pause:
                RxBus.getInstance().post(132);
                break;
            case R.id.tv_mic_on:
                // With camera permission, cameraOn is set, 170 posted and the panel collapses;
                // without it a toast and the overlay-permission tip appear and the panel stays
                // open.
                if (PermissionUtil.hasCameraPermission()) {
                    AppConfig.cameraOn = true;
                    updateMicState(true);
                    RxBus.getInstance().post(170);
                    break;
                } else {
                    MediaUtils2.showToast(getContext(), "您已禁止摄像头权限，请前往设置打开");
                    FloatPermissionHelper.showOverlayPermissionTip(context);
                }
                return;
            case R.id.tv_mic_off:
                // Turning the camera off needs no permission check and always collapses the panel.
                AppConfig.cameraOn = false;
                updateMicState(false);
                RxBus.getInstance().post(170);
                break;

        }
        animateCollapse();
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A release that reaches the panel itself rather than a button collapses it; returning
        // true for every action claims the down event, which is what lets the up event arrive.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                animateCollapse();
                break;
            default:
                break;
        }
        return true;
    }

}
