/*
 * Plays one video file at a time through IjkMediaPlayer and keeps two states. currentState is what
 * the player is doing; targetState is what the caller last asked for, so a start() during
 * preparation is replayed by the prepared listener. The render callback binds the player to the
 * surface whenever both exist, whichever appears first. Progress ticks from the PlayOptionLayout
 * come back through onProgress, which enforces the play range. Completion, range end and errors
 * each put the bar into its paused state, and VideoStateListener hears the playback events.
 */
package com.dranevo.recorder.media;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dranevo.recorder.view.PlayOptionLayout;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

/**
 * Video player view: an IjkMediaPlayer drawing on a RenderView, with a PlayOptionLayout on top
 * (play button, loop mode, progress bar). start() may be called before the video is prepared;
 * playback then begins once it is. A play range set with setPlayRange limits playback to that
 * span: at its end the video loops back to the range start when looping, otherwise it pauses and
 * reports completion. Times are in milliseconds.
 */
public class IjkVideoView extends FrameLayout implements MediaController.MediaPlayerControl {
    private static final String TAG = "IjkVideoView";

    /**
     * setRender handles only these two values, and any non-zero value also gives a texture view.
     */
    public static final int RENDER_NONE = 0;
    public static final int RENDER_TEXTURE_VIEW = 2;

    /**
     * The two states differ while preparing: start() in STATE_PREPARING only sets targetState to
     * STATE_PLAYING, and onPrepared then starts playback.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_COMPLETED = 5;

    private String videoPath;
    private IMediaPlayer mediaPlayer;
    private int currentState = STATE_IDLE;
    private int targetState = STATE_IDLE;

    private RenderView renderView;
    /**
     * Non-null only between surface creation and destruction. openVideo binds a new player to it,
     * and onSurfaceCreated binds a player that is already open.
     */
    private RenderView.SurfaceHolderHandle surfaceHandle;
    private int videoWidth;
    private int videoHeight;

    private PlayOptionLayout playOption;
    /**
     * Stored for callers that pick an engine; every type plays through IjkMediaPlayer, the only
     * engine here.
     */
    private int playerType = 2;
    /**
     * Looping and volume are kept here so openVideo can apply them to each new player, so a change
     * made with no player open takes effect on the next video.
     */
    private boolean looping;
    private float volume = 1.0f;
    /** Play range; an end below 0 means the whole video. */
    private long rangeStart;
    /**
     * Example: with rangeStart 2000 and rangeEnd 5000, start() at position 6000 first seeks to
     * 2000.
     */
    private long rangeEnd = -1;
    /**
     * Only recorded here. This view changes no layout or orientation itself; it reports the switch
     * to the direction listener.
     */
    private boolean fullScreen;

    private VideoStateListener stateListener;
    private DirectionListener directionListener;
    private RotationListener rotationListener;

    public IjkVideoView(@NonNull Context context) {
        this(context, null);
    }

    public IjkVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IjkVideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // setRender inserts the render view at index 0, so the play option bar added below draws
        // over the picture.
        setRender(RENDER_TEXTURE_VIEW);
        playOption = new PlayOptionLayout(context);
        playOption.setMediaPlayerCallback(this);
        playOption.setPlayOptionListener(new PlayOptionLayout.PlayOptionListener() {
            @Override
            public void onPlayToggled(boolean isPlay) {
                if (isPlay) {
                    start();
                } else {
                    pause();
                }
            }

            @Override
            public void onLoopToggled(boolean isLoop) {
                setLooping(isLoop);
            }

            @Override
            public void onSeekPosition(long seekTime) {
                // seekTo ignores the request unless the player is prepared or later.
                seekTo((int) seekTime);
            }

            @Override
            public void onSeekStart() {
                // onSeekEnd below does nothing, so nothing in this class resumes playback after
                // the drag.
                pause();
            }

            @Override
            public void onSeekEnd() {
            }

            @Override
            public void onProgressUpdate(long cur, long dur, int percent) {
                // Each tick goes through onProgress so the play range is checked on every one.
                onProgress(cur, dur, percent);
            }
        });
        addView(playOption, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    // ------------------------------------------------------------------ render

    private final RenderView.RenderCallback renderCallback = new RenderView.RenderCallback() {
        @Override
        public void onSurfaceCreated(@NonNull RenderView.SurfaceHolderHandle handle, int width, int height) {
            // The surface and the player can arrive in either order, and whichever comes second
            // does the binding.
            surfaceHandle = handle;
            if (mediaPlayer != null) {
                handle.bindToPlayer(mediaPlayer);
            }
        }

        @Override
        public void onSurfaceChanged(@NonNull RenderView.SurfaceHolderHandle handle, int format, int width, int height) {
        }

        @Override
        public void onSurfaceDestroyed(@NonNull RenderView.SurfaceHolderHandle handle) {
            // Only the surface is detached; the player stays alive and is bound again in the next
            // onSurfaceCreated.
            surfaceHandle = null;
            if (mediaPlayer != null) {
                mediaPlayer.setSurface(null);
            }
        }
    };

    /**
     * RENDER_TEXTURE_VIEW (2) draws on a new TextureRenderView; RENDER_NONE (0) removes the
     * render view, so only the sound plays.
     */
    public void setRender(int render) {
        // The player is detached from the old surface before the old view is dropped, so it stops
        // drawing there.
        if (renderView != null) {
            if (mediaPlayer != null) {
                mediaPlayer.setSurface(null);
            }
            renderView.removeRenderCallback(renderCallback);
            removeView(renderView.getView());
            renderView = null;
            surfaceHandle = null;
        }
        if (render == RENDER_NONE) {
            return;
        }
        renderView = new TextureRenderView(getContext());
        // Passes on the known size so a render view made after the video opened has it at once.
        // Before preparation the size is 0 by 0.
        renderView.setVideoSize(videoWidth, videoHeight);
        // Index 0 keeps the picture beneath the play option bar, centred in this view.
        addView(renderView.getView(), 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        renderView.addRenderCallback(renderCallback);
    }

    // ------------------------------------------------------------------ opening

    public void setVideoPath(String path) {
        videoPath = path;
        // A new path clears any old range, so setPlayRange must be called after setVideoPath.
        rangeStart = 0;
        rangeEnd = -1;
        openVideo();
        requestLayout();
        invalidate();
    }

    public void setPlayerType(int playerType) {
        this.playerType = playerType;
    }

    private void openVideo() {
        if (videoPath == null) {
            return;
        }
        // release(false) keeps targetState, so a start() asked for on the previous video carries
        // over and the new one starts once prepared.
        release(false);
        videoWidth = 0;
        videoHeight = 0;
        try {
            mediaPlayer = new IjkMediaPlayer();
            // Listeners are attached before prepareAsync so the prepared callback and any error
            // are caught.
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnCompletionListener(completionListener);
            mediaPlayer.setOnErrorListener(errorListener);
            mediaPlayer.setOnInfoListener(infoListener);
            mediaPlayer.setOnVideoSizeChangedListener(sizeChangedListener);
            mediaPlayer.setDataSource(videoPath);
            // If the surface is not made yet, onSurfaceCreated binds it later.
            if (surfaceHandle != null) {
                surfaceHandle.bindToPlayer(mediaPlayer);
            }
            // Volume and looping set while no player existed are applied here.
            mediaPlayer.setVolume(volume, volume);
            mediaPlayer.setLooping(looping);
            mediaPlayer.prepareAsync();
            // The state moves to preparing only when every step above succeeded. A throw leaves
            // both states at STATE_ERROR with an unprepared player, which isInPlaybackState
            // rejects.
            currentState = STATE_PREPARING;
        } catch (Exception e) {
            Log.w(TAG, "Unable to open " + videoPath, e);
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
        }
    }

    private final IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            // The state is set before start() below, because start() acts only once
            // isInPlaybackState is true.
            currentState = STATE_PREPARED;
            updateVideoSize(mp.getVideoWidth(), mp.getVideoHeight());
            playOption.resetProgress();
            if (stateListener != null) {
                stateListener.onVideoPrepared();
            }
            // Replays a start() that arrived while preparing; a pause() in between leaves
            // targetState at paused and nothing starts.
            if (targetState == STATE_PLAYING) {
                start();
            }
        }
    };

    private final IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            currentState = STATE_COMPLETED;
            // Setting targetState too means a video opened next will not start by itself until
            // start() is called again.
            targetState = STATE_COMPLETED;
            onPlaybackFinished();
        }
    };

    private final IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            Log.w(TAG, "Error " + what + "," + extra + " playing " + videoPath);
            // Both states go to error, so start(), seekTo and the getters do nothing until a new
            // video is opened.
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            playOption.onPlaybackPaused();
            return true;
        }
    };

    private final IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            // For this info code, extra carries the rotation in degrees. Every other info code is
            // consumed and ignored.
            if (what == IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED) {
                if (renderView != null) {
                    renderView.setVideoRotation(extra);
                }
                if (rotationListener != null) {
                    rotationListener.onRotationChanged(extra);
                }
            }
            return true;
        }
    };

    private final IMediaPlayer.OnVideoSizeChangedListener sizeChangedListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
            updateVideoSize(width, height);
            if (renderView != null) {
                // The render view gets the sample aspect ratio as well as the pixel size, so it
                // can account for non-square pixels.
                renderView.setSampleAspectRatio(sarNum, sarDen);
            }
        }
    };

    private void updateVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        if (renderView != null) {
            renderView.setVideoSize(width, height);
        }
    }

    // ------------------------------------------------------------------ progress and range

    /**
     * Called on every progress tick of the play option bar while playing. Enforces the play range
     * and hands the tick on to the state listener.
     */
    private void onProgress(long position, long duration, int percent) {
        // Example with range 2000..5000. With looping on, a tick at 5040 seeks back to 2000 and
        // the tick is still reported. With looping off, the video pauses, is marked completed, and
        // the tick is not reported. An end of -1 skips the check.
        if (rangeEnd >= 0 && position >= rangeEnd) {
            if (looping) {
                seekTo((int) rangeStart);
            } else {
                // pause() must run while currentState is still STATE_PLAYING; after the assignment
                // below it would do nothing.
                pause();
                currentState = STATE_COMPLETED;
                targetState = STATE_COMPLETED;
                onPlaybackFinished();
                return;
            }
        }
        if (stateListener != null) {
            stateListener.onVideoProgress(position, duration, percent);
        }
    }

    private void onPlaybackFinished() {
        playOption.onPlaybackPaused();
        // The labels are refreshed here because no ticks come once playback is paused.
        playOption.updateTimeLabels(getCurrentPosition(), getDuration());
        if (stateListener != null) {
            stateListener.onVideoComplete();
        }
    }

    /**
     * Limits playback to start..end. The position is not moved; the next start() outside the
     * range begins at its start.
     */
    public void setPlayRange(long start, long end) {
        // A negative start clamps to 0. An end not above the start, such as start 3000 with end
        // 3000, clears the range so the whole video plays.
        rangeStart = Math.max(0, start);
        rangeEnd = end > rangeStart ? end : -1;
    }

    // ------------------------------------------------------------------ control

    private boolean isInPlaybackState() {
        // Idle, preparing and error are the states in which the player must not be started or
        // asked for its position.
        return mediaPlayer != null && currentState != STATE_ERROR
                && currentState != STATE_IDLE && currentState != STATE_PREPARING;
    }

    @Override
    public void start() {
        if (isInPlaybackState()) {
            // A position outside the range, including one exactly at its end, restarts from
            // rangeStart; a position inside the range resumes where it is.
            if (rangeEnd >= 0) {
                long position = mediaPlayer.getCurrentPosition();
                if (position < rangeStart || position >= rangeEnd) {
                    mediaPlayer.seekTo(rangeStart);
                }
            }
            mediaPlayer.start();
            // onVideoStart fires only on a change into playing, so calling start() while already
            // playing does not repeat it.
            boolean started = currentState != STATE_PLAYING;
            currentState = STATE_PLAYING;
            playOption.onPlaybackStarted();
            if (started && stateListener != null) {
                stateListener.onVideoStart();
            }
        }
        // Recorded even when nothing could start yet, so onPrepared starts the video later.
        targetState = STATE_PLAYING;
    }

    @Override
    public void pause() {
        // Pausing while paused, completed or prepared only updates targetState, so the listener
        // hears no extra onVideoPause.
        if (isInPlaybackState() && currentState == STATE_PLAYING) {
            mediaPlayer.pause();
            currentState = STATE_PAUSED;
            playOption.onPlaybackPaused();
            if (stateListener != null) {
                stateListener.onVideoPause();
            }
        }
        // A pause during preparation cancels a pending start, because onPrepared then sees
        // STATE_PAUSED.
        targetState = STATE_PAUSED;
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    @Override
    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(msec);
        }
    }

    @Override
    public int getCurrentPosition() {
        // Before preparation the position is 0 and the duration is -1.
        return isInPlaybackState() ? (int) mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public int getDuration() {
        return isInPlaybackState() ? (int) mediaPlayer.getDuration() : -1;
    }

    @Override
    public int getBufferPercentage() {
        // Buffering is not tracked.
        return 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(looping);
        }
        // Keeps the loop button in step when looping is changed from code rather than from the
        // button.
        playOption.setModeSelected(looping);
    }

    /** Volume of the video's own sound, 0..1. */
    public void setVolume(float volume) {
        this.volume = volume;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    /** The tracks of the prepared video, or null before it is open. */
    public ITrackInfo[] getTrackInfo() {
        return mediaPlayer != null ? mediaPlayer.getTrackInfo() : null;
    }

    /** {width, height} of the video in pixels, 0 until known. */
    public int[] getVideoWidthHeight() {
        return new int[]{videoWidth, videoHeight};
    }

    /** Where the picture is drawn, in screen coordinates. */
    public Rect getSurfaceViewLocation() {
        // With RENDER_NONE there is no render view, so this view's own box is given instead.
        View view = renderView != null ? renderView.getView() : this;
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new Rect(location[0], location[1],
                location[0] + view.getMeasuredWidth(), location[1] + view.getMeasuredHeight());
    }

    public void setShowPlayOption(boolean show) {
        playOption.setShowPlayOption(show);
    }

    // ------------------------------------------------------------------ stop, reset, release

    public void stopPlayback() {
        if (mediaPlayer != null) {
            // Unlike release(), this leaves the play button's state alone but resets progress and
            // clears targetState.
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            currentState = STATE_IDLE;
            targetState = STATE_IDLE;
            playOption.resetProgress();
        }
    }

    /**
     * Drops the current video and its play range, so a new path can be set; the listener hears
     * onVideoReset. With clearTargetState a start() asked for earlier is forgotten.
     */
    public void reset(boolean clearTargetState) {
        // Clears a range set for the old video, so it does not apply to the next one.
        release(clearTargetState);
        rangeStart = 0;
        rangeEnd = -1;
        playOption.resetProgress();
        if (stateListener != null) {
            stateListener.onVideoReset();
        }
    }

    public void release() {
        release(true);
    }

    /**
     * Frees the player. With clearTargetState a start() asked for earlier is forgotten; without
     * it, the next opened video starts when prepared if start() was called.
     */
    public void release(boolean clearTargetState) {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            // With the state idle, the getters return 0 and -1 until a new video is prepared.
            currentState = STATE_IDLE;
            playOption.onPlaybackPaused();
        }
        if (clearTargetState) {
            targetState = STATE_IDLE;
        }
    }

    // ------------------------------------------------------------------ full screen

    public boolean isFullScreen() {
        return fullScreen;
    }

    /** Enters full screen (landscape); the direction listener hears true. */
    public void switchToLandscape() {
        fullScreen = true;
        if (directionListener != null) {
            directionListener.onDirectionChanged(true);
        }
    }

    /** Leaves full screen; the direction listener hears false. */
    public void exitFullScreen() {
        fullScreen = false;
        if (directionListener != null) {
            directionListener.onDirectionChanged(false);
        }
    }

    /** A back press leaves full screen first; returns true if it was used so. */
    public boolean handleBackPressed() {
        // The press is consumed only when there is full screen to leave; otherwise the caller
        // handles back itself.
        if (fullScreen) {
            exitFullScreen();
            return true;
        }
        return false;
    }

    // ------------------------------------------------------------------ listeners

    public void setVideoStateListener(VideoStateListener listener) {
        this.stateListener = listener;
    }

    public void setDirectionListener(DirectionListener listener) {
        this.directionListener = listener;
    }

    public void setRotationListener(RotationListener listener) {
        this.rotationListener = listener;
    }

    /**
     * Playback events. Positions and durations are in milliseconds; progress is a percentage.
     */
    public interface VideoStateListener {
        /**
         * The prepared and reset events are optional; implementers that skip them get these empty
         * defaults.
         */
        default void onVideoPrepared() {
        }

        void onVideoStart();

        void onVideoPause();

        void onVideoComplete();

        void onVideoProgress(long position, long duration, int progress);

        default void onVideoReset() {
        }
    }

    public interface DirectionListener {
        /** @param horizontal true when the player went to landscape (full screen) */
        void onDirectionChanged(boolean horizontal);
    }

    public interface RotationListener {
        /** The video is drawn turned by degree (0, 90, 180, 270). */
        default void onRotationChanged(int degree) {
        }
    }
}
