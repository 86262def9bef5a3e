/*
 * Drives the recorder's main control panel. It mirrors recording state, orientation, video
 * quality, audio, camera and float-window settings onto the bound views, and turns taps into
 * stored settings or RxBus posts. Integer codes from the bus subscription made in initViews call
 * the refresh, timer and reset helpers. The lifecycle callbacks re-read SettingsPrefs, AppConfig
 * and RecordMode so the views catch up with changes made elsewhere. While recording, a
 * java.util.Timer ticks every 100 ms, hops to the main thread and redraws the elapsed time beside
 * the active orientation button. A stored orientation of 2 selects the shuping views and any other
 * value selects the hengping views.
 */
package com.dranevo.recorder.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import com.dranevo.recorder.R;
import com.dranevo.recorder.ad.AdLoadListener;
import com.dranevo.recorder.ad.AdLoader;
import com.dranevo.recorder.ad.AdSdkManager;
import com.dranevo.recorder.base.BaseFragment;
import com.dranevo.recorder.common.FloatPermissionHelper;
import com.dranevo.recorder.common.FloatWindowManager;
import com.dranevo.recorder.settings.SettingsPrefs;
import com.dranevo.recorder.utils.AppConfig;
import com.dranevo.recorder.utils.MarketUtils;
import com.dranevo.recorder.utils.MediaUtils2;
import com.dranevo.recorder.utils.RecordMode;
import com.dranevo.recorder.utils.RxBus;
import com.dranevo.recorder.settings.MediaFileUtils;
import com.tbruyelle.rxpermissions3.RxPermissions;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

public class MainFragment extends BaseFragment {

    @BindView(R.id.ad_click)
    ImageView adClick;

    /**
     * Cached from getActivity() in initViews and passed to SettingsPrefs and the ad SDK; it stays
     * null until initViews runs.
     */
    private Activity activity; // 主屏幕
    @BindView(R.id.cb_voice)
    ImageView cbVoice;
    @BindView(R.id.cb_zhubo)
    ImageView cbZhuBo;
    /**
     * Unlike the other bound views, this one is public. Selected means the float switch shows as
     * on; initViews and onResume recompute it from overlay permission and
     * AppConfig.floatWindowEnabled.
     */
    @BindView(R.id.cb_float)
    public ImageView floatSwitch;
    @BindView(R.id.text_high_definition)
    TextView highDefinitionText;
    /**
     * During recording, this button and ivShuping also act as the lock. The inactive side is
     * disabled and greyed, and refreshButtonStates reads isEnabled to tell which side the views
     * currently show.
     */
    @BindView(R.id.iv_hengping)
    ImageView ivHengping;
    @BindView(R.id.iv_shuping)
    ImageView ivShuping;
    /**
     * Fade length in milliseconds for the recording dot in updateTimeDisplay; at 0 the alpha
     * change takes effect at once.
     */
    long blinkDuration = 0;
    /**
     * Picks a fade-out (true) or a fade-in (false) for the next dot animation; updateTimeDisplay
     * sets it back to false after each use.
     */
    boolean blinkFlag = false;
    /**
     * Created in initViews. It is preloaded there only when SettingsPrefs.isAdHidden is true, the
     * same condition under which onResume shows scratchText, whose click calls showRewardAd.
     */
    private AdLoader shareHelper;// 广告帮助类
    @BindView(R.id.scratch_text)
    TextView scratchText;
    @BindView(R.id.text_standard_definition)
    TextView standardDefinitionText;
    @BindView(R.id.text_super_definition)
    TextView superDefinitionText;
    /**
     * Holds the RxBus subscription made in initViews; onDetach disposes it so bus events stop
     * reaching the views of a detached fragment.
     */
    private Disposable timerSubscription;
    @BindView(R.id.tv_hengping)
    TextView tvHengping;
    @BindView(R.id.tv_hengping_dot)
    TextView tvHengpingDot;
    @BindView(R.id.tv_hengping_stop)
    ImageView tvHengpingStop;
    @BindView(R.id.tv_shuping)
    TextView tvShuping;
    @BindView(R.id.tv_shuping_dot)
    TextView tvShupingDot;
    @BindView(R.id.tv_shuping_stop)
    ImageView tvShupingStop;
    /**
     * Null until startTimer first runs. A cancelled java.util.Timer cannot schedule again, so
     * after a cancel only startTimer's fresh instance can tick. Only the idle branch of
     * refreshButtonStates sets this field back to null.
     */
    private Timer recordTimer;// 声明计时器
    /**
     * Milliseconds shown by updateTimeDisplay. Each recording tick recomputes it from AppConfig
     * times, and resetRecordingUi sets it to 0.
     */
    private long elapsedTime;// 已经记录的时间

    @Override
    public int getLayoutId() {
        return R.layout.fragment_main;
    }


    /**
     * 更新时间
     */
    private void updateRecordTime() {

        // Stops the ticking and shows AppConfig.recordedDuration as a fixed duration in
        // milliseconds. For example, 65,000 shows as 00:01:05. The dot is hidden so only
        // the frozen time remains.
        if (recordTimer != null) {
            // Cancelling stops later ticks from overwriting the frozen text. The field keeps the
            // dead instance until startTimer replaces it.
            recordTimer.cancel();
        }
        String time = MediaFileUtils.formatDuration(AppConfig.recordedDuration);
        // Only the label and dot of the stored orientation are touched; the other side keeps
        // whatever refreshButtonStates or onRecordingStarted gave it.
        if (SettingsPrefs.getOrientation(activity) == 2) { // 2 竖屏
            tvShupingDot.setVisibility(View.GONE);
            tvShuping.setText(time);
        } else { // 横屏
            tvHengpingDot.setVisibility(View.GONE);
            tvHengping.setText(time);
        }
    }

    /**
     * 改变横竖屏按钮的状态
     */
    private void refreshButtonStates() {
        // A pause counts as recording here, so the stop icon and the lock on the other orientation
        // button stay in place while paused.
        boolean isRecording = RecordMode.isRecording() || RecordMode.isPaused(); // 录制中 或者 暂停
        // 录制中，区分是横屏或者是竖屏，给出正确的交互状态
        if (isRecording) {
            // The inner block runs only when ivShuping is the disabled button. That means the
            // views still show a hengping recording while the stored orientation is now 2, so the
            // block swaps both sides into the layout onRecordingStarted builds for 2. If the views
            // already match, nothing changes.
            if (SettingsPrefs.getOrientation(activity) == 2) { // 2 竖屏
                // 按钮从横屏变成竖屏状态
                if (!ivShuping.isEnabled()) {
                    ivShuping.setVisibility(View.GONE);
                    tvShupingStop.setVisibility(View.VISIBLE);
                    tvShuping.setTextColor(getResources().getColor(R.color.normal_text));
                    ivShuping.setImageResource(R.drawable.ic_rec_vertical);
                    tvShupingDot.setVisibility(View.VISIBLE);
                    // 要点亮另外一个按钮，阻断他的点击事件，并且置灰按钮
                    ivHengping.setVisibility(View.VISIBLE);
                    ivHengping.setEnabled(false);
                    tvHengpingStop.setVisibility(View.GONE);
                    tvHengping.setTextColor(getResources().getColor(R.color.split_line));
                    ivHengping.setImageResource(R.drawable.ic_rec_horizontal_disable);
                    tvHengpingDot.setVisibility(View.GONE);
                }
            } else {
                // Mirror case: the block runs only when ivHengping is disabled, that is, when the
                // views show a shuping recording while the stored orientation is not 2.
                if (!ivHengping.isEnabled()) {
                    ivHengping.setVisibility(View.GONE);
                    tvHengpingStop.setVisibility(View.VISIBLE);
                    tvHengping.setTextColor(getResources().getColor(R.color.normal_text));
                    ivHengping.setImageResource(R.drawable.ic_rec_horizontal);
                    tvHengpingDot.setVisibility(View.VISIBLE);

                    // 要点亮另外一个按钮，阻断他的点击事件，并且置灰按钮
                    ivShuping.setVisibility(View.VISIBLE);
                    ivShuping.setEnabled(false);
                    tvShupingStop.setVisibility(View.GONE);
                    tvShuping.setTextColor(getResources().getColor(R.color.split_line));
                    ivShuping.setImageResource(R.drawable.ic_rec_vertical_disable);
                    tvShupingDot.setVisibility(View.GONE);
                }
            }
        } else {
            // 没有录制，全部复位
            if (!ivHengping.isEnabled()) {
                // Not recording. A disabled horizontal button gets its normal image, text colour
                // and label back. An enabled one only has its label rewritten when the text
                // differs, which saves a setText on each resume.
                ivHengping.setImageResource(R.drawable.ic_rec_horizontal);
                tvHengping.setTextColor(getResources().getColor(R.color.normal_text));
                tvHengping.setText(getResources().getString(R.string.horizontal));
            } else {
                if (!TextUtils.equals(tvHengping.getText(), (getResources().getString(R.string.horizontal)))) {
                    tvHengping.setText(getResources().getString(R.string.horizontal));
                }
            }

            if (!ivShuping.isEnabled()) {
                ivShuping.setImageResource(R.drawable.ic_rec_vertical);
                tvShuping.setTextColor(getResources().getColor(R.color.normal_text));
                tvShuping.setText(getResources().getString(R.string.vertical));
            } else {
                if (!TextUtils.equals(tvShuping.getText(), ((getResources().getString(R.string.vertical))))) {
                    tvShuping.setText(getResources().getString(R.string.vertical));
                }
            }

            // This is the last step, so a null timer only skips the cleanup. Otherwise ticking
            // stops and the field is cleared for the next startTimer.
            if (recordTimer == null) {
                return;
            }
            recordTimer.cancel();
            recordTimer = null;
        }

    }

    /**
     * 用户开启录制视频响应
     */
    private void onRecordingStarted() {
        // 刷新计时器
        startTimer();

        // The active side hides its image button and shows its stop icon and dot, while the other
        // side is disabled and greyed. startTimer ran just above, so ticks begin without delay,
        // but they write text only while RecordMode.isRecording() holds.
        if (SettingsPrefs.getOrientation(activity) == 2) { // 2 竖屏
            // 如果是竖屏状态下  需要变成 从横屏变成竖屏状态
            ivShuping.setVisibility(View.GONE);
            tvShupingStop.setVisibility(View.VISIBLE);
            tvShuping.setTextColor(getResources().getColor(R.color.normal_text));
            ivShuping.setImageResource(R.drawable.ic_rec_vertical);
            tvShupingDot.setVisibility(View.VISIBLE);
            // 要点亮另外一个按钮，阻断他的点击事件，并且置灰按钮
            ivHengping.setVisibility(View.VISIBLE);
            ivHengping.setEnabled(false);
            tvHengpingStop.setVisibility(View.GONE);
            tvHengping.setTextColor(getResources().getColor(R.color.split_line));
            ivHengping.setImageResource(R.drawable.ic_rec_horizontal_disable);
            tvHengpingDot.setVisibility(View.GONE);

        } else { // 为横屏状态
            ivHengping.setVisibility(View.GONE);
            tvHengpingStop.setVisibility(View.VISIBLE);
            tvHengping.setTextColor(getResources().getColor(R.color.normal_text));
            ivHengping.setImageResource(R.drawable.ic_rec_horizontal);
            tvHengpingDot.setVisibility(View.VISIBLE);

            // 要点亮另外一个按钮，阻断他的点击事件，并且置灰按钮
            ivShuping.setVisibility(View.VISIBLE);
            ivShuping.setEnabled(false);
            tvShupingStop.setVisibility(View.GONE);
            tvShuping.setTextColor(getResources().getColor(R.color.split_line));
            ivShuping.setImageResource(R.drawable.ic_rec_vertical_disable);
            tvShupingDot.setVisibility(View.GONE);
        }

        // When the float window is on and AppConfig.floatWindowEnabled is set, all three float
        // views are removed once recording starts.
        if (SettingsPrefs.isFloatWindowOn(getContext()) && AppConfig.floatWindowEnabled) {
            FloatWindowManager.removeStartBigView(getActivity());
            FloatWindowManager.removePauseBigView(getActivity());
            FloatWindowManager.removeSmallFloatView(getActivity());
        }
    }


    /**
     * 设置默认选择按钮
     */
    private void refreshDefinitionSelection() { // 选择高清标准按钮
        // Values other than 1, 2 or 3 match no case and leave the current highlight unchanged.
        // Each highlight method restyles all three labels, so after a match exactly one looks
        // selected.
        int quality = SettingsPrefs.getQuality(getActivity());
        switch (quality) {
            case 1: // 标清
                highlightStandardDefinition();
                break;
            case 2: // 高清
                highlightHighDefinition();
                break;
            case 3: // 超清
                highlightSuperDefinition();
                break;
        }
    }


    /**
     * Runs for bus event 103. Both orientation buttons are enabled again, elapsedTime goes to 0,
     * and the timer is cancelled but not nulled. Visibility and label are reset only for the
     * stored orientation's side, plus the image and colour of the other side, so this relies on
     * the stored orientation still being the one the recording used.
     */
    private void resetRecordingUi() {
        // 停止计时器
        if (recordTimer != null) {
            recordTimer.cancel();
        }
        elapsedTime = 0;

        // 恢复ui的样式
        ivShuping.setEnabled(true);
        ivHengping.setEnabled(true);
        if (SettingsPrefs.getOrientation(activity) == 2) { // 2 竖屏

            ivShuping.setVisibility(View.VISIBLE);
            tvShupingStop.setVisibility(View.GONE);
            tvShupingDot.setVisibility(View.GONE);
            tvShuping.setText(getResources().getString(R.string.vertical));
            ivHengping.setImageResource(R.drawable.ic_rec_horizontal);
            tvHengping.setTextColor(getResources().getColor(R.color.normal_text));

        } else { // 横屏

            ivHengping.setVisibility(View.VISIBLE);
            tvHengpingStop.setVisibility(View.GONE);
            tvHengpingDot.setVisibility(View.GONE);
            tvHengping.setText(getResources().getString(R.string.horizontal));
            ivShuping.setImageResource(R.drawable.ic_rec_vertical);
            tvShuping.setTextColor(getResources().getColor(R.color.normal_text));

        }

    }

    /**
     * 开始刷新计时器
     */
    private void startTimer() {
        // 如果启动定时器前，定时器已经存在，先取消它
        if (recordTimer != null) {
            // Replacing any existing timer means repeated calls, from onRecordingStarted, onStart
            // or event 130, do not leave two timers ticking side by side.
            recordTimer.cancel();
        }
        // 重新创建定时器
        recordTimer = new Timer();
        // 设置定时任务
        recordTimer.schedule(new TimerTask() {
            // Scheduled with no initial delay and a 100 ms period on the Timer's own background
            // thread. That is why the body posts to the main looper before reading state or
            // touching views.
            @Override
            public void run() {
                // Each tick builds a new main-looper Handler. The posted code recomputes
                // elapsedTime only while RecordMode.isRecording() is true, so during a pause the
                // displayed time stays where it stopped.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Updates only while RecordMode reports paused; otherwise the tick does
                        // nothing. Example: AppConfig.segmentStartTime 10,000, now 13,500 and
                        // AppConfig.recordedDuration 5,000 give elapsedTime 8,500 ms.
                        if (RecordMode.isRecording()) {
                            // 必须传递开始和当前的时间值，这样才能换算出当前的录制的时长
                            elapsedTime = SystemClock.elapsedRealtime() - AppConfig.segmentStartTime + AppConfig.recordedDuration;
                            // 更新计时器的显示效果
                            updateTimeDisplay();

                        }
                    }
                });
            }
        }, 0, 100);

    }

    /**
     * 选择高清效果
     */
    private void highlightHighDefinition() {
        // The selected label gets the middle rounded background with main_bg text, and the other
        // two get a transparent background with circlebg text. The standard and super variants
        // below differ only in which label gets the left or right rounded background.
        standardDefinitionText.setBackgroundResource(R.color.transparent);
        standardDefinitionText.setTextColor(getResources().getColor(R.color.circlebg));
        highDefinitionText.setBackgroundResource(R.drawable.rect_round_solid_corner_middle);
        highDefinitionText.setTextColor(getResources().getColor(R.color.main_bg));
        superDefinitionText.setBackgroundResource(R.color.transparent);
        superDefinitionText.setTextColor(getResources().getColor(R.color.circlebg));
    }

    /**
     * 选择标清效果
     */
    private void highlightStandardDefinition() {
        standardDefinitionText.setBackgroundResource(R.drawable.rect_round_solid_corner_left);
        standardDefinitionText.setTextColor(getResources().getColor(R.color.main_bg));
        highDefinitionText.setBackgroundResource(R.color.transparent);
        highDefinitionText.setTextColor(getResources().getColor(R.color.circlebg));
        superDefinitionText.setBackgroundResource(R.color.transparent);
        superDefinitionText.setTextColor(getResources().getColor(R.color.circlebg));
    }

    /**
     * 超清效果
     */
    private void highlightSuperDefinition() {
        standardDefinitionText.setBackgroundResource(R.color.transparent);
        standardDefinitionText.setTextColor(getResources().getColor(R.color.circlebg));

        highDefinitionText.setBackgroundResource(R.color.transparent);
        highDefinitionText.setTextColor(getResources().getColor(R.color.circlebg));

        superDefinitionText.setBackgroundResource(R.drawable.rect_round_solid_corner_right);
        superDefinitionText.setTextColor(getResources().getColor(R.color.main_bg));
    }


    /**
     * 更新计时器的显示
     */
    private void updateTimeDisplay() {
        // 根据 elapsedTime期间已经录制的时间
        String time = MediaFileUtils.formatDuration(elapsedTime);

        // Writes to the label of the stored orientation, the same side onRecordingStarted made
        // active. formatDuration truncates, so 8,999 ms shows as 00:00:08.
        if (SettingsPrefs.getOrientation(activity) == 2) { // 竖屏
            tvShuping.setText(time);
            // Each call sets blinkFlag back to false, so unless something sets it to true between
            // ticks the dot is animated to full alpha. With blinkDuration at 0, that change is
            // immediate.
            if (blinkFlag) {
                tvShupingDot.animate().alpha(0).setDuration(blinkDuration).start();
            } else {
                tvShupingDot.animate().alpha(1).setDuration(blinkDuration).start();
            }
            blinkFlag = false;

        } else {
            // Same update for the hengping label and dot when the stored orientation is not 2.
            tvHengping.setText(time);
            if (blinkFlag) {
                tvHengpingDot.animate().alpha(0).setDuration(blinkDuration).start();
            } else {
                tvHengpingDot.animate().alpha(1).setDuration(blinkDuration).start();
            }
            blinkFlag = false;
        }
    }

    /**
     * 一些初始化操作：
     */
    @Override
    public void initViews(Bundle bundle) {
        // Stored before the bus subscription, because several handlers and click cases pass it to
        // SettingsPrefs.
        activity = getActivity();
        shareHelper = new AdLoader(getActivity());
        new RxPermissions(getActivity());
        refreshDefinitionSelection();

        // Only Integer events are taken, and codes not listed fall to default and are ignored. The
        // handlers touch views directly, with no thread switch of their own.
        timerSubscription = RxBus.getInstance().toObservable(Integer.class).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer event) {
                switch (event) {
                    case 120: // 隐形悬浮窗
                        floatSwitch.setSelected(false);
                        break;
                    case 121: // 显示悬浮窗
                        floatSwitch.setSelected(true);
                        break;
                    case 193: // 刷新清晰度选择
                        refreshDefinitionSelection();
                        break;
                    // Reapplies the quality highlight before resetting the recording views, so
                    // both parts of the panel return to their idle look together.
                    case 103: // 重新设置顶部状态
                        refreshDefinitionSelection();
                        resetRecordingUi();
                        break;
                    // Freezes the time display at AppConfig.recordedDuration and stops the
                    // ticking.
                    case 131: // 更新时间显示
                        updateRecordTime();
                        break;
                    // Restarts ticking alone, without rebuilding the button layout that
                    // onRecordingStarted sets up.
                    case 130: // 启动定时器
                        startTimer();
                        break;
                    case 101: // 开始录制
                        onRecordingStarted();
                        break;
                    case 104: // 关闭美颜相机入口，会发送这个通知过来
                        cbZhuBo.setSelected(false); // 同步主控制面板的按钮状态
                        break;
                    // Reads AppConfig.cameraOn, so a sender must set that flag before posting
                    // 170, as the cb_zhubo click does.
                    case 170: // 同步相机开关状态
                        if (AppConfig.cameraOn) {
                            cbZhuBo.setSelected(true);
                        } else {
                            cbZhuBo.setSelected(false);
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        // The switch shows as on only when overlay permission and AppConfig.floatWindowEnabled are
        // both true. onResume repeats this check so a permission granted elsewhere shows up on
        // return.
        if (FloatPermissionHelper.hasOverlayPermission(getActivity()) && AppConfig.floatWindowEnabled) {
            floatSwitch.setSelected(true);
        } else {
            floatSwitch.setSelected(false);
        }


        // Shows the persisted audio preference; the cb_voice click changes it only while recording
        // is fully stopped.
        cbVoice.setSelected(SettingsPrefs.isWithAudio(getContext()));
        // The reward ad is preloaded, and the ad SDK asks for any permissions it needs, only when
        // isAdHidden is true.
        if (SettingsPrefs.isAdHidden(getActivity()))// 需要显示打赏入口时，预加载广告
        {
            shareHelper.prepare();
            AdSdkManager.getInstance().requestPermissionIfNecessary(activity);// 如果需要，请求权限
        }
    }

    /**
     * All twelve listed ids reach this method through the generated binding. Disabled views get no
     * clicks, so the greyed orientation button never reaches its case during a recording.
     */
    @OnClick({R.id.tv_shuping_stop, R.id.iv_shuping, R.id.tv_hengping_stop, R.id.iv_hengping,
            R.id.extra_video, R.id.text_standard_definition, R.id.text_high_definition,
            R.id.text_super_definition, R.id.cb_zhubo, R.id.cb_float, R.id.cb_voice, R.id.scratch_text})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.scratch_text: // 打赏
                // The thank-you toast is shown before the ad is requested.
                MediaUtils2.showToastOnMain("感谢您的打赏！我们一定会努力做出更好的功能的，要支持我们哦~！");
                // The listener ignores its arguments, so setRewardTime runs for whatever result
                // the loader reports.
                shareHelper.showRewardAd(AppConfig.adSlotIdH, AppConfig.adSlotIdI, new AdLoadListener() {
                    @Override
                    public void onResult(boolean isVideoAd, int reason, String message) {
                        SettingsPrefs.setRewardTime(activity);
                    }
                });

                break;
            case R.id.cb_float: // 是否开启浮窗
                //这里先要检查一下是否有权限了
                if (!FloatPermissionHelper.hasOverlayPermission(getActivity())) {
                    // Without overlay permission only the dialog is shown; the switch and
                    // AppConfig.floatWindowEnabled keep their values.
                    FloatPermissionHelper.showPermissionDialog(getActivity(), null, null);
                    return;
                }
                // Turning the switch off removes all three float views before clearing the flag;
                // turning it on shows only the small window.
                if (floatSwitch.isSelected()) {
                    floatSwitch.setSelected(false);
                    FloatWindowManager.removeStartBigView(getActivity());
                    FloatWindowManager.removePauseBigView(getActivity());
                    FloatWindowManager.removeSmallFloatView(getActivity());
                    // AppConfig.floatWindowEnabled mirrors the switch; initViews, onResume and
                    // onRecordingStarted read it back.
                    AppConfig.floatWindowEnabled = false;
                    MobclickAgent.onEvent(getActivity(), "Click_Hide");

                } else {
                    floatSwitch.setSelected(true);
                    AppConfig.floatWindowEnabled = true;
                    FloatWindowManager.showSmallFloatWindow(getActivity());
                }

                break;
            case R.id.cb_zhubo: // 开启相机
                // Both branches set AppConfig.cameraOn before posting 170, the code the initViews
                // handler answers by copying that flag into cbZhuBo. Only turning the camera on is
                // logged.
                if (cbZhuBo.isSelected()) {
                    cbZhuBo.setSelected(false);
                    AppConfig.cameraOn = false;
                    RxBus.getInstance().post(170);
                } else {
                    cbZhuBo.setSelected(true);
                    AppConfig.cameraOn = true;
                    RxBus.getInstance().post(170);
                    MobclickAgent.onEvent(getActivity(), "Open_Camera");


                }
                break;
            case R.id.cb_voice: // 开启麦克风录音
                // Any state other than fully stopped, including a pause, refuses the toggle and
                // only shows a toast.
                if (!RecordMode.isStopped()) {
                    MediaUtils2.showToastOnMain(getResources().getString(R.string.voice_stop_and_retry));
                    return;
                }

                if (cbVoice.isSelected()) {
                    SettingsPrefs.setWithAudio(getContext(), false);
                    cbVoice.setSelected(false);
                } else {

                    SettingsPrefs.setWithAudio(getContext(), true);
                    cbVoice.setSelected(true);
                }
                break;
            // Logs the event first, then opens the store listing through MarketUtils.
            case R.id.extra_video: // 跳转应用市场
                MobclickAgent.onEvent(getContext(), "Main_To_ExtraVideo");
                MarketUtils.getInstance().jumpToMarket(getActivity(), "com.saima.erasemark", "https://app.mi.com/details?id=com.saima.erasemark");
                break;
            case R.id.tv_hengping_stop:
            // Neither stop view changes anything here. They only post 102, which the initViews
            // handler does not list, so the views change when other events come back.
            case R.id.tv_shuping_stop: // 停止
                RxBus.getInstance().post(102);
                break;
            case R.id.iv_hengping: // 横屏(水平)
                // The orientation is written before 100 is posted, so anything reacting to the
                // post reads the new value. AppConfig.orientationFlag is cleared on both
                // orientation paths.
                SettingsPrefs.setOrientation(activity, 1);
                AppConfig.orientationFlag = false;
                RxBus.getInstance().post(100);
                MobclickAgent.onEvent(getActivity(), "rec_horizontal");
                break;
            case R.id.iv_shuping: // 竖屏(垂直)
                SettingsPrefs.setOrientation(activity, 2);
                AppConfig.orientationFlag = false;
                RxBus.getInstance().post(100);
                MobclickAgent.onEvent(getActivity(), "rec_vertical");
                break;
            case R.id.text_standard_definition:
                // Quality changes are refused unless recording is fully stopped. Each accepted
                // change stores the new value, and refreshDefinitionSelection then reads it back
                // from SettingsPrefs to restyle the labels.
                if (!RecordMode.isStopped()) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.please_stop_and_retry), Toast.LENGTH_SHORT).show();
                    return;
                }
                SettingsPrefs.setQuality(getActivity(), 1);
                refreshDefinitionSelection();
                MobclickAgent.onEvent(getActivity(),"Click_Low");
                break;
            case R.id.text_high_definition:
                if (!RecordMode.isStopped()) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.please_stop_and_retry), Toast.LENGTH_SHORT).show();
                    return;
                }
                SettingsPrefs.setQuality(getActivity(), 2);
                refreshDefinitionSelection();
                MobclickAgent.onEvent(getActivity(),"Click_High");
                break;
            case R.id.text_super_definition:
                if (!RecordMode.isStopped()) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.please_stop_and_retry), Toast.LENGTH_SHORT).show();
                    return;
                }
                SettingsPrefs.setQuality(getActivity(), 3);
                refreshDefinitionSelection();
                MobclickAgent.onEvent(getActivity(),"Click_Super");
                break;

        }


    }


    /**
     * Only defers to the superclass; the timer and bus cleanup happen in onDetach.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * 当片段从其父活动分离时调用。
     */
    @Override
    public void onDetach() {
        // Stops ticking and disposes the bus subscription. recordTimer keeps its cancelled
        // instance.
        super.onDetach();
        if (recordTimer != null) {
            recordTimer.cancel(); // 取消定时器
        }

        if (timerSubscription != null) { // 防止内存泄漏
            timerSubscription.dispose();
        }

    }

    /**
     * Only defers to the superclass; onStop handles the timer.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 回到页面时，刷新悬浮窗开关、清晰度选择和横竖屏按钮状态
     */
    @Override
    public void onResume() {
        // Repeats the float-switch check from initViews, then reapplies the quality highlight and
        // rebuilds the orientation buttons from RecordMode and the stored orientation.
        super.onResume();

        if (FloatPermissionHelper.hasOverlayPermission(getActivity()) && AppConfig.floatWindowEnabled) {
            floatSwitch.setSelected(true);
        } else {
            floatSwitch.setSelected(false);
        }

        refreshDefinitionSelection(); // 更新

        refreshButtonStates();


        // scratchText is shown and shaking only when isAdHidden is true, the same condition that
        // preloads the ad in initViews. Otherwise the animation is cleared before the view is
        // hidden.
        if (SettingsPrefs.isAdHidden(getActivity())) {
            scratchText.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.shake_animation);
            scratchText.startAnimation(animation);
        } else {
            scratchText.clearAnimation();
            scratchText.setVisibility(View.GONE);
        }
    }


    /**
     * 界面可见时，按需重新启动计时器
     */
    @Override
    public void onStart() {
        // Only an active recording restarts ticking. A pause leaves the timer cancelled, since
        // ticks would not update the text anyway.
        super.onStart();
        if (RecordMode.isRecording()) {
            startTimer();
        }
    }

    /**
     * 当Activity不在屏幕上时，将调用这回调
     */
    @Override
    public void onStop() {
        // Ticking stops while the fragment is not visible, and onStart restarts it if recording.
        // The cancelled instance stays in recordTimer.
        super.onStop();
        // 录制过程，如果不在前台，就取消掉计时器
        if (recordTimer != null) {
            recordTimer.cancel();
        }
    }

}
