/*
 * Shows either a chosen background-music track with two volume sliders or an empty placeholder,
 * and previews that track through its own MediaPlayer. setMusic resets the player, swaps the two
 * panels, puts both sliders back to 100 and prepares the file asynchronously so playback starts
 * once it is ready. Slider moves, button clicks and track changes are reported to the
 * VolumeListener. Views and listeners are bound in onFinishInflate, which also creates the player.
 * The player is released on detach and re-created on attach, and every method that uses it first
 * checks it for null.
 */
package com.dranevo.recorder.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dranevo.recorder.R;
import com.dranevo.recorder.settings.MediaFileUtils;
import com.dranevo.recorder.utils.StorageUtils;

import java.io.File;

public class MusicOptionLayout extends FrameLayout implements OnClickListener {
    private SeekBar bgmSeekBar;
    private TextView bgmPercentText;
    private SeekBar originSeekBar;
    private TextView originPercentText;
    private TextView nameText;
    private TextView durationText;
    private ImageView playButton;
    private ImageView closeButton;
    private ImageView editButton;
    private ImageView cutButton;

    private LinearLayout contentLayout;
    private LinearLayout emptyLayout;

    /**
     * Preview player for the background track. It is null between onDetachedFromWindow and the
     * next onAttachedToWindow.
     */
    private MediaPlayer player;

    public MusicOptionLayout(Context context) {
        this(context, null);
    }

    public MusicOptionLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MusicOptionLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.item_music_option, this);
    }

    /**
     * Wraps a position into one track length, used by seekAndPlay.
     */
    private long remainder(long a, long b) {
        return a % b;
    }

    private void initViews() {
        contentLayout = findViewById(R.id.layout_music_option_content);
        emptyLayout = findViewById(R.id.layout_music_option_empty);

        originPercentText = findViewById(R.id.tv_music_option_content_origin_percent);
        bgmPercentText = findViewById(R.id.tv_music_option_content_bgm_percent);
        nameText = findViewById(R.id.tv_music_option_content_name);
        durationText = findViewById(R.id.tv_music_option_content_length);
        editButton = findViewById(R.id.tv_music_option_content_edit);
        cutButton = findViewById(R.id.tv_music_option_content_cut);

        originSeekBar = findViewById(R.id.sb_music_option_content_origin);
        bgmSeekBar = findViewById(R.id.sb_music_option_content_bgm);

        playButton = findViewById(R.id.tv_music_option_empty_play);
        closeButton = findViewById(R.id.tv_music_option_close);

        playButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        cutButton.setOnClickListener(this);

        // The original-sound slider changes no playback here. It only updates its label and
        // reports both slider values, so the host applies the volume itself.
        originSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                originPercentText.setText(progress + "%");
                if (listener != null) {
                    listener.onVolumeChanged(progress, bgmSeekBar.getProgress());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        bgmSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                bgmPercentText.setText(progress + "%");

                // The track volume is applied to the preview player directly: progress 40 becomes
                // 0.4f on both channels. The listener is not told about this change.
                if (player != null) {
                    float vol = progress / 100.0f;
                    player.setVolume(vol, vol);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        createPlayer();
    }

    private void createPlayer() {
        player = new MediaPlayer();
        // After the first natural end the track is restarted and switched to looping, so later
        // ends no longer reach this callback.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mediaPlayer.start();
                mediaPlayer.setLooping(true);
            }
        });
    }

    /**
     * bgm循环处理：bgm 进度超过 duration 时跳回 currentPosition
     *
     * @param currentPosition 跳转到的位置
     * @param duration        bgm 进度的上限
     * @param startTime       未使用
     */
    public void seekOnLoop(long currentPosition, long duration, int startTime) {
        // Position and duration are in milliseconds. The seek target is narrowed to int because
        // MediaPlayer.seekTo takes an int.
        if (player != null) {
            if (player.getCurrentPosition() > duration) {
                player.seekTo((int) currentPosition);
            }
        }
    }

    /**
     * Maps the 0–100 percent slider to a 0–1 gain, so 75 gives 0.75f.
     */
    public float getBgmVolume() {
        return bgmSeekBar.getProgress() * 1.0f / 100;
    }


    public float getOriginVolume() {
        return (float) originSeekBar.getProgress() / 100;
    }

    /**
     * When the flag is true, the current slider values are pushed to the player and to the
     * listener again.
     */
    public void applyVolumes(boolean isVolumeSilent) {
        if (isVolumeSilent) {
            int bgmProgress = bgmSeekBar.getProgress();
            int originProgress = originSeekBar.getProgress();

            if (player != null) {
                float vol = bgmProgress / 100.0f;
                player.setVolume(vol, vol);
            }
            if (listener != null) {
                listener.onVolumeChanged(originProgress, bgmProgress);
            }
        } else {
            // Otherwise the preview is muted and the listener gets original 100 and track 0, while
            // the sliders keep their positions.
            if (player != null) {
                player.setVolume(0, 0);
            }
            if (listener != null) {
                listener.onVolumeChanged(100, 0);
            }
        }
    }

    public void pausePlayback() {
        if (player != null) {
            player.pause();
        }
    }

    public void pauseAudio() {
        if (player != null) {
            player.pause();
        }
    }

    public void seekAndPlay(long seekTime, long overallDuration) {
        // A non-positive overallDuration is skipped because the modulo would throw. Example:
        // seekTime 25000 and overallDuration 10000 give position 5000.
        if (overallDuration > 0 && player != null) {
            long newPos = remainder(seekTime, overallDuration);
            player.seekTo((int) newPos);
            player.start();
        }
    }

    public void setMusic(String name, String filePath) {
        // reset returns the player to its idle state, so setDataSource can be called again for a
        // new file.
        if (player != null) {
            player.reset();
        }
        boolean isEmpty = TextUtils.isEmpty(filePath);
        if (isEmpty) {
            contentLayout.setVisibility(GONE);
            emptyLayout.setVisibility(VISIBLE);
        } else {
            contentLayout.setVisibility(VISIBLE);
            emptyLayout.setVisibility(GONE);

            // The labels are set here because setProgress fires onProgressChanged only when the
            // value changes, so sliders already at 100 would not refresh them.
            originPercentText.setText("100%");
            bgmPercentText.setText("100%");

            File file = new File(filePath);

            if (TextUtils.isEmpty(name)) {
                // With no display name, the file name without its extension is shown instead.
                nameText.setText(StorageUtils.stripExtension(file.getName()));
            } else {
                nameText.setText(name);
            }

            originSeekBar.setProgress(100);
            bgmSeekBar.setProgress(100);

            // If setDataSource throws, for example on an unreadable path, the error is printed.
            // The content panel stays visible with no duration and no playback.
            try {
                player.setDataSource(filePath);

                player.setVolume(1, 1);

                player.prepareAsync();
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        player.start();
                        durationText.setText(MediaFileUtils.formatDuration(player.getDuration()));
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Sent for both outcomes: true means no track is selected and the empty panel is showing.
        if (listener != null) {
            listener.onBgmChanged(isEmpty);
        }
    }

    @Override
    public void onClick(View view) {
        // An id not in the switch leaves type at -1, and the listener is still notified.
        int type = -1;
        switch (view.getId()) {
            case R.id.tv_music_option_content_edit:
                type = 1;
                break;
            case R.id.tv_music_option_content_cut:
                type = 2;
                break;
            case R.id.tv_music_option_close:
                type = 3;
                break;
            case R.id.tv_music_option_empty_play:
                type = 0;
                break;
        }
        if (listener != null) {
            listener.onOptionClick(type);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child views exist only after inflation, so binding has to wait until here.
        initViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-creates the player released by a previous detach, so the view works when it is
        // attached again.
        if (player == null) {
            createPlayer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (player != null) {
            // Releasing frees the native player. Setting the field to null makes every other
            // method skip player work until the next attach.
            player.release();
            player = null;
        }
    }

    private VolumeListener listener;

    public void setListener(VolumeListener listener) {
        this.listener = listener;
    }


    public interface VolumeListener {
        /**
         * 音量变化
         * @param originVolume 视频原声音量
         * @param bgmVolume    背景音乐音量
         */
        void onVolumeChanged(int originVolume, int bgmVolume);

        /**
         * @param type := {
         *             <p>
         *             0 : 点击播放按钮
         *             1 : 点击编辑
         *             2 : 点击剪切
         *             3 : 点击关闭
         *             -1 : 其他
         *             }
         */
        void onOptionClick(int type);

        /**
         * 选中背景音乐还是未选中背景音乐
         * @param unBgm 背景音乐是否被选，true：未选中；false：选中
         */
        void onBgmChanged(boolean unBgm);
    }
}
