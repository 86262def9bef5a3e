/*
 * Plays a recorded dubbing clip in step with an IjkVideoView and lowers the video's own sound
 * while the clip plays. The owner passes the dubbing list to setDubbings and calls onPlaybackTick
 * as playback advances. On each tick the code reads the video position, pauses any clip that is
 * playing and restores the video volume. If a dubbing spans that position, it prepares that
 * dubbing's file and starts it from the matching offset. suspend and resume gate the ticks, and
 * onActivityStop releases the shared MediaPlayer, which the next matching tick creates again.
 */
package com.dranevo.recorder.view;

import android.media.MediaPlayer;
import android.util.Log;

import com.dranevo.recorder.bean.TimedTask;
import com.dranevo.recorder.media.IjkVideoView;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：播放与视频当前位置重叠的配音，并相应调低视频原声的音量
 */
public class DubbingAudioPlayer implements MediaPlayer.OnCompletionListener {
    private IjkVideoView videoView;
    private MediaPlayer player;
    /**
     * Holds this player's own copy of the tasks, filled by setDubbings; when ranges overlap, the
     * first matching entry in list order wins.
     */
    private List<TimedTask> dubbings = new ArrayList<TimedTask>();
    /**
     * Kept in step with dubbings so a tick can return before reading the video position.
     */
    private boolean hasDubbings = false;
    private boolean suspended  =false;
    private float videoVolume = 1f;

    public DubbingAudioPlayer(IjkVideoView videoView) {
        this.videoView = videoView;
        player = new MediaPlayer();
        player.setOnCompletionListener(this);
    }

    /**
     * Runs on every tick. It first pauses the player and restores the video volume, then picks
     * the first dubbing whose range strictly contains the position, so an exact start or end plays
     * nothing.
     */
    private synchronized void playDubbingAt(long currentPosition) {
        pausePlayer();

        TimedTask task = null;
        for (TimedTask dubbing : dubbings) {
            if (currentPosition > dubbing.getStartTime()
                    && currentPosition < dubbing.getEndTime()) {
                task = dubbing;
                break;
            }
        }
        if (task == null) {
            return;
        }
        final int seekPosition;
        try {
            // The player is null after onActivityStop has released it, so a new one is built with
            // this class as its completion listener.
            if (player == null) {
                player = new MediaPlayer();
                player.setOnCompletionListener(this);
            }
            // MediaPlayer accepts setDataSource only after reset, even when it already held this
            // clip, so every matching tick prepares the file again.
            player.reset();
            player.setDataSource(task.getLabel());
            // The clip gets half of getSpeed as its volume and the video gets the rest; for
            // example, 1.2 gives 0.6 for the clip and 0.4 for the video.
            float audioVolume = task.getSpeed() / 2.0F;
            player.setVolume(audioVolume, audioVolume);
            float bgmVolume = 1f - audioVolume;
            videoView.setVolume(bgmVolume);
            player.prepareAsync();

            // This is the offset into the clip: position 5300 in a dubbing that starts at 5000
            // seeks to 300. The seek is applied in onPrepared, since seeking needs a prepared
            // player.
            seekPosition = (int) (currentPosition - task.getStartTime());
            Log.d("DANNY", "Find Suitable Dubbing: " + task.getStartTime()
                    + ", Flag Position=" + currentPosition
                    + ", seek position=" + seekPosition
                    + ", Audio Volume=" + audioVolume
                    + ", BGM Volume=" + bgmVolume
            );
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    player.seekTo(seekPosition);
                    player.start();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void pausePlayer() {
        videoView.setVolume(videoVolume);
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    public void onActivityPause() {
        pausePlayer();
    }

    /**
     * Holds the same lock as playDubbingAt, so the player is not released while a tick is
     * preparing it.
     */
    public void onActivityStop() {
        synchronized (this) {
            pausePlayer();
            if (player != null) {
                player.release();
                player = null;
            }
        }
    }

    /**
     * While suspended or without dubbings, this returns early and leaves the current clip and
     * volumes as they are.
     */
    public void onPlaybackTick() {
        if (suspended || !hasDubbings) {
            return;
        }
        long position = videoView.getCurrentPosition();
        playDubbingAt(position);
    }

    public void setDubbings(List<TimedTask> tasks) {
        dubbings.clear();
        if (null == tasks || tasks.isEmpty()) {
            hasDubbings = false;
            return;
        }
        hasDubbings = true;
        dubbings.addAll(tasks);
    }

    public void suspend() {
        this.suspended = true;
    }

    public void resume() {
        this.suspended = false;
    }

    /**
     * Restores the video volume once a dubbing finishes playing.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        videoView.setVolume(videoVolume);
    }

    /** The video volume set on the volume bar, 0..1, restored whenever no dubbing plays. */
    public void setVideoVolume(float videoVolume) {
        this.videoVolume = videoVolume;
    }
}
