/*
 * An overlay of playback controls (play/pause button, position and duration labels, progress
 * slider, loop-mode button) for a player reached through MediaPlayerControl. The host reports
 * state with onPlaybackStarted, onPlaybackPaused and resetProgress, and user actions go out
 * through PlayOptionListener. While playing, a Timer polls every 300 ms and posts label and slider
 * updates to the UI thread, and a five-second countdown hides the controls. Tapping the layout
 * shows or hides the controls. Polling and tap toggling do nothing until setMediaPlayerCallback
 * supplies a control.
 */
package com.dranevo.recorder.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dranevo.recorder.R;
import com.dranevo.recorder.settings.MediaFileUtils;

import java.util.Timer;
import java.util.TimerTask;

public class PlayOptionLayout extends RelativeLayout implements OnClickListener, SeekBar.OnSeekBarChangeListener {

    private ImageView playButton;
    private LinearLayout controlLayout;
    private TextView positionText;
    private TextView durationText;
    private SeekBar progressBar;
    private ImageView modeButton;

    /**
     * True only while the user drags the slider, so programmatic progress updates are not sent out
     * as seeks.
     */
    private boolean tracking = false;
    /**
     * Set by setShowPlayOption. When false, tapping the layout no longer toggles the controls.
     */
    private boolean showOption = true;

    private CountDownTimer hideTimer;
    private void cancelHideTimer() {
        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer = null;
        }
    }

    private Timer progressTimer;
    private ProgressTask progressTask;
    private void cancelTimers() {
        // A cancelled Timer cannot be scheduled again, so startProgressTimer always builds a new
        // Timer and a new task.
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        if (progressTask != null) {
            progressTask.cancel();
        }
    }
    /**
     * The selected state means playing, which shows the pause icon. The state is only written when
     * it actually changes.
     */
    private void updatePlayButton(boolean isPlay) {
        if (playButton.isSelected() != isPlay) {
            playButton.setSelected(isPlay);
        }
    }

    public PlayOptionLayout(Context context) {
        this(context, null);
    }

    public PlayOptionLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayOptionLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.item_play_option, this);
        initViews();
    }

    private void initViews() {
        playButton = findViewById(R.id.tv_play_option_play);
        playButton.setSelected(false);
        controlLayout = findViewById(R.id.layout_play_option_control);
        positionText = findViewById(R.id.tv_palying_time);
        durationText = findViewById(R.id.tv_total_duration);
        progressBar = findViewById(R.id.sb_playing_progress);

        modeButton = findViewById(R.id.tv_play_option_control_mode);
        modeButton.setSelected(false);

        playButton.setOnClickListener(this);
        modeButton.setOnClickListener(this);
        progressBar.setOnSeekBarChangeListener(this);

        this.setOnClickListener(this);
    }

    /**
     * 添加了隐藏UI操作
     * 5s后隐藏播放按钮和控制栏
     */
    private void startHideTimer() {
        // cancelHideTimer sets the field to null, so a fresh five-second countdown is built on
        // every call. Its tick interval equals its length, and only onFinish does any work.
        cancelHideTimer();
        if (hideTimer == null) {
            hideTimer = new CountDownTimer(5000, 5000) {
                @Override
                public void onTick(long l) {
                }

                @Override
                public void onFinish() {
                    playButton.setVisibility(GONE);
                    controlLayout.setVisibility(GONE);
                }
            };
        }
        hideTimer.start();
    }

    private void startProgressTimer() {
        cancelTimers();
        progressTimer = new Timer();
        progressTask = new ProgressTask();
        // Runs at once and then every 300 ms on the Timer's own thread.
        progressTimer.schedule(progressTask, 0, 300);
    }

    private class ProgressTask extends TimerTask {

        @Override
        public void run() {
            try {
                // isPlaying is checked on the Timer thread. The view updates are posted because
                // views may only be touched on the UI thread.
                if (mediaControl != null && mediaControl.isPlaying()) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            long cur = mediaControl.getCurrentPosition();
                            long dur = mediaControl.getDuration();
                            // Example: cur 30000 and dur 120000 give 25. A duration of 0 is
                            // treated as 1 to avoid dividing by zero.
                            int percent = (int) (cur * 100 / (dur == 0 ? 1 : dur));
                            positionText.setText(MediaFileUtils.formatDuration(cur));
                            durationText.setText(MediaFileUtils.formatDuration(dur));
                            progressBar.setProgress(percent);
                            if (listener != null) {
                                listener.onProgressUpdate(cur, dur, percent);
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops polling and the hide countdown, then shows position 0, the player's duration (or 0
     * with no control) and the play icon.
     */
    public void resetProgress() {
        cancelTimers();
        cancelHideTimer();

        //显示：播放按钮
        positionText.setText(MediaFileUtils.formatDuration(0));
        long dur = mediaControl != null ? mediaControl.getDuration() : 0;
        durationText.setText(MediaFileUtils.formatDuration(dur));
        progressBar.setProgress(0);
        updatePlayButton(false);
    }

    public void onPlaybackPaused() {
        cancelTimers();
        cancelHideTimer();

        //显示：播放按钮
        updatePlayButton(false);
    }

    public void onPlaybackStarted() {
        startProgressTimer();
        startHideTimer();

        //显示：暂停按钮
        updatePlayButton(true);
    }

    /**
     * Also switches the button to the play icon, meaning not playing.
     */
    public void updateTimeLabels(long position, long duration) {
        positionText.setText(MediaFileUtils.formatDuration(position));
        durationText.setText(MediaFileUtils.formatDuration(duration));
        updatePlayButton(false);
    }

    @Override
    public void onClick(View v) {
        if (v == this) {
            // Taps are ignored while options are disabled or no player control is set.
            if (!showOption || mediaControl == null) {
                return;
            }
            // Visibility of the control bar decides the toggle. The hide countdown restarts only
            // when the controls appear during playback.
            boolean show = controlLayout.getVisibility() != VISIBLE;
            playButton.setVisibility(show ? VISIBLE : GONE);
            controlLayout.setVisibility(show ? VISIBLE : GONE);
            if (show) {
                if (mediaControl.isPlaying()) {
                    this.startHideTimer();
                }
            } else {
                this.cancelHideTimer();
            }
            return;
        }

        switch (v.getId()) {
            case R.id.tv_play_option_play:
                if (listener != null) {
                    // A selected button means playing, so this tap asks for a pause. The icon is
                    // flipped right away, without waiting for onPlaybackPaused. Nothing happens
                    // when no listener is set.
                    if (playButton.isSelected()) {
                        listener.onPlayToggled(false);
                        updatePlayButton(false);
                    } else {
                        listener.onPlayToggled(true);
                        updatePlayButton(true);
                    }
                }
                break;

            case R.id.tv_play_option_control_mode:
                if (listener != null) {
                    // Requests the opposite of the current mode without changing the button. The
                    // host confirms the change through setModeSelected.
                    listener.onLoopToggled(!modeButton.isSelected());
                }
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        if (tracking && listener != null) {
            long duration = mediaControl != null ? mediaControl.getDuration() : 0;
            // Example: progress 25 with a duration of 120000 ms gives 30000 ms. Each change during
            // a drag is sent to the listener as a seek.
            long nextMS = Math.round(i * duration / 100f);//根据seekBar拖动的进度计算得到对应的时间
            positionText.setText(MediaFileUtils.formatDuration(nextMS));
            listener.onSeekPosition(nextMS);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        tracking = true;
        // The play icon is shown while dragging, and the listener decides whether to pause.
        updatePlayButton(false);
        if (listener != null) {
            listener.onSeekStart();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        tracking = false;
        if (listener != null) {
            listener.onSeekEnd();
        }
    }

    public void setModeSelected(boolean isSelected) {
        modeButton.setSelected(isSelected);
    }

    private MediaController.MediaPlayerControl mediaControl;
    public void setMediaPlayerCallback(MediaController.MediaPlayerControl callback) {
        mediaControl = callback;
    }

    private PlayOptionListener listener;

    public void setPlayOptionListener(PlayOptionListener listener) {
        this.listener = listener;
    }

    public interface PlayOptionListener {
        void onPlayToggled(boolean isPlay);

        void onLoopToggled(boolean isLoop);

        void onSeekPosition(long seekTime);

        void onSeekStart();

        void onSeekEnd();

        void onProgressUpdate(long cur, long dur, int percent);
    }

    /**
     * Applies at once to both the button and the control bar. It also turns tap toggling in
     * onClick on or off.
     */
    public void setShowPlayOption(boolean show) {
        showOption = show;

        if (playButton != null) {
            playButton.setVisibility(show ? VISIBLE : GONE);
        }

        if (controlLayout != null) {
            controlLayout.setVisibility(show ? VISIBLE : GONE);
        }
    }
}
