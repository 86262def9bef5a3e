/*
 * Overlay of playback controls for a video view: a seek bar, a remaining-time label, an
 * orientation toggle, pause and loading indicators, and a shadow behind the controls. The owner
 * pushes state in through updateProgress and the setters, and user actions flow out through the
 * ControlListener. While the user drags the seek bar, progress updates are ignored so the thumb is
 * not pulled away. The chosen position is reported once, on release.
 */
package com.dranevo.recorder.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dranevo.recorder.R;

public class DouYinControlView extends FrameLayout {
    ImageView directionButton;
    ImageView pauseIcon;
    ProgressBar loadingView;
    SeekBar seekBar;
    TextView timeText;
    LinearLayout controlLayout;
    ShadowView shadowView;

    private ControlListener listener;
    /**
     * True between the start and end of a seek-bar drag; read by updateProgress.
     */
    private boolean seeking = false;

    public DouYinControlView(@NonNull Context context) {
        this(context, null);
    }

    /**
     * Formats whole seconds as mm:ss and pads each part below 10 with a zero, e.g. 75 gives 01:15
     * and 605 gives 10:05; minutes above 99 print with three digits.
     */
    public static String formatTime(int seconds) {
        int minute = seconds / 60;
        int second = seconds % 60;
        String minuteStr = minute > 9 ? "" : "0";
        String secondStr = second > 9 ? "" : "0";
        return minuteStr + minute + ":" + secondStr + second;
    }

    private void initView(Context context) {
        // Inflated without a parent, so the layout's own root params are dropped; full-size params
        // are supplied when the root is added below.
        View root = LayoutInflater.from(context).inflate(R.layout.view_dou_yin_control, null);
        controlLayout = root.findViewById(R.id.controlLayout);
        shadowView = root.findViewById(R.id.shadowView);

        directionButton = root.findViewById(R.id.directionButton);
        directionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the selected state first and then reports the new value, so selected means
                // landscape.
                directionButton.setSelected(!directionButton.isSelected());
                if (listener != null) {
                    listener.onDirectionChanged(directionButton.isSelected());
                }
            }
        });
        seekBar = root.findViewById(R.id.seekBar);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seeking = false;
                if (listener != null) {
                    // Reports the released position together with the bar's max, which
                    // updateProgress sets to the duration.
                    listener.onSeek(seekBar.getProgress(), seekBar.getMax());
                }
            }
        });
        pauseIcon = root.findViewById(R.id.pauseIcon);
        loadingView = root.findViewById(R.id.loadingView);
        timeText = root.findViewById(R.id.timeText);
        addView(root, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void updateProgress(long position, long duration) {
        if (!seeking) {
            seekBar.setMax((int) duration);
            seekBar.setProgress((int) position);
            // Remaining whole seconds: duration 65000 and position 5000 give 60, shown as 01:00; a
            // negative result, from a position past the duration, is shown as 00:00.
            int time = (int) (duration - position) / 1000;
            if (time < 0) {
                time = 0;
            }
            timeText.setText(formatTime(time));
        }
    }

    public void setControlShow(boolean show) {
        controlLayout.setVisibility(show ? VISIBLE : GONE);
        shadowView.setVisibility(show ? VISIBLE : GONE);
    }

    public void setDirection(boolean landscape) {
        directionButton.setSelected(landscape);
    }

    public void setListener(ControlListener listener) {
        this.listener = listener;
    }

    public void setLoading(boolean b) {
        loadingView.setVisibility(b ? VISIBLE : GONE);
    }

    public void setPause(boolean b) {
        pauseIcon.setVisibility(b ? VISIBLE : GONE);
    }

    public DouYinControlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DouYinControlView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public interface ControlListener {
        void onDirectionChanged(boolean landscape);

        void onSeek(int progress, int max);
    }
}
