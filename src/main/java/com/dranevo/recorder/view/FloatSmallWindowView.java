/*
 * Draggable floating icon that shows the recording time and, when tapped, opens a bigger control
 * window. The constructor inflates the layout and sets up the chronometer from AppConfig and
 * RecordMode. It may also schedule the window to be recreated after three seconds, and it
 * subscribes to integer messages on RxBus that start, freeze, resume or reset the chronometer.
 * Touches move the window through the LayoutParams given to setParams. A tap passes
 * FloatWindowManager a Margins holding the icon's size and position, and FloatWindowManager then
 * replaces this view with the pause or start big window. On detach, the attached flag is cleared
 * and the subscription is disposed.
 */
package com.dranevo.recorder.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import com.dranevo.recorder.R;
import com.dranevo.recorder.bean.Margins;
import com.dranevo.recorder.common.FloatWindowManager;
import com.dranevo.recorder.service.RecService;
import com.dranevo.recorder.utils.AppConfig;
import com.dranevo.recorder.utils.NetworkUtils;
import com.dranevo.recorder.utils.RecordMode;
import com.dranevo.recorder.utils.RxBus;
import com.dranevo.recorder.utils.ScreenUtils;

import java.lang.reflect.Field;

public class FloatSmallWindowView extends LinearLayout {

    private final ImageView ivIcon;

    private final View contentView;

    private final View iconContainer;

    private final Chronometer timer;

    private final ImageView ivState;

    /**
     * Icon container size in layout pixels, copied from its layout params in the constructor and
     * again on attach; it is public static, so the last instance to set it wins.
     */
    public static float sIconWidth;

    public static float sIconHeight;

    /**
     * Layout size of ivState, read on attach; on a tap, each value minus 15 dp becomes the size
     * part of the bounds.
     */
    private float ivWidth;

    private float ivHeight;

    /**
     * Latest finger position in screen pixels, with Y shifted up by the status bar height so it
     * lines up with window coordinates.
     */
    private float rawX;

    private float rawY;

    /**
     * Finger position at ACTION_DOWN in the same coordinates; ACTION_UP compares it with rawX/rawY
     * to tell a tap from a drag.
     */
    private float downRawX;

    private float downRawY;

    /**
     * Touch point inside this view at ACTION_DOWN; it is subtracted while dragging so the grabbed
     * point stays under the finger.
     */
    private float touchOffsetX;

    private float touchOffsetY;

    private WindowManager windowManager;

    private WindowManager.LayoutParams layoutParams;

    /**
     * Set true in the constructor, before the view is added, and false on detach; the delayed
     * reshow runnable checks it so that a removed view does not recreate the window.
     */
    private boolean attached = false;

    private Context context;

    /**
     * Window position captured by setParams; the delayed reshow runnable compares it with
     * layoutParams to see whether the window has moved since.
     */
    private int lastX;

    private int lastY;

    private Disposable busDisposable;

    /**
     * Small floating window View.
     *
     * @param context Used to load layout XML, get WindowManager and check service status.
     */
    public FloatSmallWindowView(Context context) {
        super(context);
        this.context = context;
        attached = true;
        windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        contentView = LayoutInflater.from(context).inflate(R.layout.float_small_window, this);
        ivIcon = contentView.findViewById(R.id.iv_icon);
        iconContainer = contentView.findViewById(R.id.icon_container);
        ivState = contentView.findViewById(R.id.float_icon_state);
        sIconWidth = iconContainer.getLayoutParams().width;
        sIconHeight = iconContainer.getLayoutParams().height;
        timer = contentView.findViewById(R.id.timer);

        timer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {

            @Override
            public void onChronometerTick(Chronometer chronometer) {
                if (chronometer.getText().toString().split(":").length > 2) {//出现两个冒号表示时间超过一小时
                    timer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 7);
                }
            }
        });

        // All three chronometer setups below depend on this check; while the service is not
        // running, the chronometer keeps its layout defaults.
        boolean isRecServiceRunning = NetworkUtils.isServiceRunning(this.context, RecService.class.getName());
        // The reshow branch runs once per request, because it clears AppConfig.reshowBubble right
        // away; later instances skip it until the flag is set again.
        if (AppConfig.reshowBubble && isRecServiceRunning && !RecordMode.isRecording()) {
            ivIcon.setVisibility(VISIBLE);
            AppConfig.reshowBubble = false;
            // 延时 3 秒后重新显示小悬浮窗
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // This runnable reads layoutParams, so setParams must run within the 3 s
                    // delay. If the window has not moved since setParams, it is recreated
                    // while still attached.
                    if (lastX == layoutParams.x && lastY == layoutParams.y) {
                        if (attached) {
                            FloatWindowManager.removeSmallFloatView(context);
                            FloatWindowManager.showSmallFloatWindow(context);
                        }
                    } else {
                        // Only x is taken from the last touch; y keeps whatever layoutParams
                        // holds. The window is removed, then shown again only if neither the small
                        // nor the start big window is showing afterwards.
                        layoutParams.x = (int) (rawX);
                        if (attached) {
                            FloatWindowManager.removeSmallFloatView(context);
                            if (!FloatWindowManager.isSmallFloatViewShowing()
                                    && !FloatWindowManager.isStartBigViewShowing()) {
                                FloatWindowManager.showSmallFloatWindow(context);
                            }
                        }
                    }
                }
            }, 3000);
            //显示图标更新动画
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.ad_alpha_out_fast);
            // The fade plays on the state icon while the delayed reshow is pending.
            this.ivState.startAnimation(animation);
        }

        if (isRecServiceRunning && RecordMode.isRecording()) {
            ivState.setImageResource(R.drawable.selector_tool_setting);
            timer.setVisibility(View.VISIBLE);
            // Chronometer shows elapsedRealtime minus base, so with segmentStartTime read as an
            // elapsedRealtime value the text starts at recordedDuration plus 200 ms. For example,
            // 10000 ms into a segment with 5000 ms already recorded, it reads 00:15.
            timer.setBase(AppConfig.segmentStartTime - AppConfig.recordedDuration - 200);
            timer.start();
        } else if (isRecServiceRunning && RecordMode.isPaused()) {
            ivState.setImageResource(R.drawable.selector_tool_setting);
            timer.setVisibility(View.VISIBLE);
            // The displayed time equals recordedDuration as a duration, e.g. 65000 gives 01:05.
            // setBase refreshes the text, so the hour check below sees the frozen value even
            // though no tick fires after stop().
            timer.setBase(SystemClock.elapsedRealtime() - AppConfig.recordedDuration);
            timer.stop();
            if (timer.getText().toString().split(":").length > 2) {//出现两个冒号表示时间超过一小时
                timer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 7);
            }
        } else if (isRecServiceRunning) {
            // The service is running but idle: the chronometer is hidden and zeroed, so a later
            // start counts from 00:00.
            timer.setVisibility(INVISIBLE);
            timer.setBase(SystemClock.elapsedRealtime());
            timer.stop();
        }

        //监听服务状态对view进行刷新
        busDisposable = RxBus.getInstance().toObservable(Integer.class)
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer value) {
                        // 101 restores 9sp, in case a run over an hour left 7sp, then counts from
                        // zero. 103 hides and resets. 130 resumes with 200 ms added to
                        // recordedDuration. 131 freezes at recordedDuration.
                        switch (value) {
                            case 101:
                                timer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
                                ivState.setImageResource(R.drawable.selector_tool_setting);
                                timer.setVisibility(View.VISIBLE);
                                timer.setBase(SystemClock.elapsedRealtime());
                                timer.start();
                                break;
                            case 103:
                                ivState.setImageResource(R.drawable.selector_tool_float);
                                timer.setVisibility(View.GONE);
                                timer.setBase(SystemClock.elapsedRealtime());
                                timer.stop();
                                break;
                            case 130:
                                timer.setBase(SystemClock.elapsedRealtime() - AppConfig.recordedDuration - 200);
                                timer.start();
                                break;
                            case 131:
                                timer.setBase(SystemClock.elapsedRealtime() - AppConfig.recordedDuration);
                                timer.stop();
                                if (timer.getText().toString().split(":").length > 2) {//出现两个冒号表示时间超过一小时
                                    timer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 7);
                                }
                                break;
                        }
                    }
                });
    }

    private static int sStatusBarHeight;

    /**
     * Reads the framework status bar dimen id by reflection and converts it to pixels once,
     * caching the result in a static field that all instances share. Zero means not yet found, so
     * a failed lookup leaves 0, is retried on the next call, and touch Y values are not shifted
     * meanwhile.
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
     * Places the window so the point grabbed at ACTION_DOWN follows the finger. For example, a
     * touch 20 px into the view at raw x 300 puts the window's x at 280. setParams must have run
     * first.
     */
    private void updateWindowPosition() {
        layoutParams.x = (int) (rawX - touchOffsetX);
        layoutParams.y = (int) (rawY - touchOffsetY);
        windowManager.updateViewLayout(this, layoutParams);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // ivWidth and ivHeight are set only here, and ACTION_UP uses them as the size in the
        // bounds.
        sIconWidth = iconContainer.getLayoutParams().width;
        sIconHeight = iconContainer.getLayoutParams().height;
        ivWidth = ivState.getLayoutParams().width;
        ivHeight = ivState.getLayoutParams().height;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        // Disposing keeps later RxBus messages from changing the chronometer and icons of a view
        // that is no longer shown.
        if (busDisposable != null) {
            busDisposable.dispose();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true for every action, so the whole gesture, including ACTION_UP, is delivered
        // to this view.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchOffsetX = event.getX();
                touchOffsetY = event.getY();
                downRawX = event.getRawX();
                // The status bar height is taken off raw Y so the values match layoutParams.y.
                // Both the down and the current positions are set, so a tap with no move compares
                // as equal.
                downRawY = event.getRawY() - getStatusBarHeight();
                rawX = event.getRawX();
                rawY = event.getRawY() - getStatusBarHeight();
                break;
            case MotionEvent.ACTION_MOVE:
                rawX = event.getRawX();
                rawY = event.getRawY() - getStatusBarHeight();
                updateWindowPosition();
                break;
            case MotionEvent.ACTION_UP:
                // Margins carries a size in left/top and a position in right/bottom; the big
                // windows read it that way to animate out of this icon.
                Margins bounds = new Margins();
                bounds.setLeft(ivWidth - ScreenUtils.dp2px(15));
                bounds.setTop(ivHeight - ScreenUtils.dp2px(15));
                // With ivIcon visible, x becomes the down raw x; otherwise the state icon's offset
                // inside this view is added. These writes change layoutParams only, and they
                // happen on drags as well as taps.
                if (ivIcon.getVisibility() == VISIBLE) {
                    layoutParams.x = (int) downRawX; //消除图片icon的影响
                } else {
                    layoutParams.x += ivState.getX();
                }
                bounds.setRight(layoutParams.x);
                layoutParams.y += ivState.getY();
                bounds.setBottom(layoutParams.y);
                // Tap test: movement of at most 20 px either way on both axes. Down at (100, 200)
                // and up at (115, 190) counts as a tap; up at (125, 200) does not. A drag falls
                // through with nothing more done.
                if (downRawX - rawX <= 20 && downRawX - rawX >= -20
                        && (downRawY - rawY <= 20 && downRawY - rawY >= -20)) {
                    // 隐藏小悬浮窗，创建大悬浮框
                    if (!RecordMode.isStopped()) {
                        // Any mode other than stopped opens the pause big window, and stopped
                        // opens the start big window; both receive the bounds built above.
                        FloatWindowManager.removeSmallFloatView(context);
                        FloatWindowManager.showPauseBigWindow(context, bounds);
                    } else {
                        FloatWindowManager.removeSmallFloatView(context);
                        FloatWindowManager.showStartBigWindow(context, bounds);
                    }
                }
                break;


        }
        return true;
    }

    /**
     * Must be called before any touch, because the touch path and updateWindowPosition use
     * layoutParams; the captured x/y serve as the unmoved position for the delayed reshow.
     */
    public void setParams(WindowManager.LayoutParams params) {
        layoutParams = params;
        lastX = layoutParams.x;
        lastY = layoutParams.y;
    }

}
