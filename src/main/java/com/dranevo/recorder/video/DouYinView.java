/*
 * Video player view built on IjkMediaPlayer that draws into a texture-backed render view, shows an
 * optional cover image and overlays a DouYinControlView. Calls must come in order: setVideoPath
 * creates a fresh player and sets its source, prepareAsync starts loading, and onPrepared sizes
 * the render view, starts playback and begins a 100 ms progress loop. The Surface is created and
 * released with the texture and is attached to whichever player exists at that moment. Rotation
 * info from the player is kept in rotation and is used both to swap the video's width and height
 * when sizing and to rotate the render view.
 */
package com.dranevo.recorder.video;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dranevo.recorder.media.TextureRenderView;
import com.dranevo.recorder.utils.ScreenUtils;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

public class DouYinView extends FrameLayout implements TextureView.SurfaceTextureListener, IMediaPlayer.OnPreparedListener {

    /**
     * Progress loop on message 100, bound to the looper of the thread that builds the view. Each
     * pass first removes any queued 100, so repeated starts still leave only one loop. The loop
     * stops once mediaPlayer is null, because no further message is posted.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100 && mediaPlayer != null) {
                progressHandler.removeMessages(100);
                long position = mediaPlayer.getCurrentPosition();
                long duration = mediaPlayer.getDuration();
                if (listener != null) {
                    listener.onProgress(position, duration);
                }
                // At the end of the video the player is sent back to pendingSeek, and the control
                // view shows that position instead of the end; the listener has already received
                // the raw position.
                if (duration > 0 && position >= duration) {
                    position = pendingSeek;
                    seekTo(position);
                }
                controlView.updateProgress(position, duration);
                progressHandler.sendEmptyMessageDelayed(100, 100);
            }
        }
    };
    private IjkMediaPlayer mediaPlayer;
    private TextureRenderView renderView;
    private Surface surface;
    private DouYinControlView controlView;
    private ImageView coverView;
    private boolean noVolume = false;
    private boolean adjustVideoSize = true;
    private int rotation;
    private Context context;

    /**
     * Restart position the progress loop uses at the end of the video; reset to 0 on each prepare
     * and set only through setSeekPosition.
     */
    private long pendingSeek;

    private PlaybackListener listener;

    public DouYinView(@NonNull Context context) {
        this(context, null);
    }

    /**
     * Fits the video into the view at its own aspect ratio by comparing height-to-width ratios. If
     * the view is relatively taller, the width fills and the height follows, e.g. view 1080x1920
     * with video 1280x720 at rotation 0 gives 1080x607. Otherwise the height fills, e.g. view
     * 1920x1080 with video 720x1280 gives 607x1080.
     */
    private Pair<Integer, Integer> fitSize(Pair<Integer, Integer> viewSize, Pair<Integer, Integer> videoSize) {
        int viewWidth = viewSize.first;
        int viewHeight = viewSize.second;
        int videoWidth = videoSize.first;
        int videoHeight = videoSize.second;

        //交换width & height
        if (rotation == 90 || rotation == 270) {
            // Rotated video is laid out on its side, so its displayed width is the stored height.
            videoWidth = videoSize.second;
            videoHeight = videoSize.first;
        }

        float viewRatio = (float) viewHeight / viewWidth;
        float videoRatio = (float) videoHeight / videoWidth;
        if (viewWidth < viewHeight) {
            if (viewRatio >= videoRatio) {
                return new Pair<>(viewWidth, (int) (viewWidth * videoRatio));
            } else {
                return new Pair<>((int) (viewHeight / videoRatio), viewHeight);
            }
        } else {
            if (viewRatio >= videoRatio) {
                return new Pair<>(viewWidth, (int) (viewWidth * videoRatio));
            } else {
                return new Pair<>((int) (viewHeight / videoRatio), viewHeight);
            }
        }
    }

    /**
     * Child order sets drawing order: video at the bottom, cover above it, controls on top.
     */
    private void initViews() {
        renderView = new TextureRenderView(context);
        renderView.setSurfaceTextureListener(this);
        addView(renderView);

        coverView = new ImageView(context);
        coverView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(coverView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        controlView = new DouYinControlView(getContext());
        controlView.setListener(new DouYinControlView.ControlListener() {
            @Override
            public void onDirectionChanged(boolean landscape) {
                // Requires this view's context to be an Activity, since it is cast to one.
                if (landscape) {
                    ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }

            @Override
            public void onSeek(int progress, int max) {
                if (mediaPlayer != null) {
                    // The seek bar's max is the duration in milliseconds, so its progress is used
                    // directly as the target time.
                    mediaPlayer.seekTo(progress);
                }
            }
        });
        addView(controlView);
    }

    /**
     * Replaces any current player with a new one. Rotation info is recorded and applied to the
     * render view, and a surface that already exists is attached right away.
     */
    private void initPlayer() {
        controlView.setPause(false);
        releasePlayer();
        mediaPlayer = new IjkMediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                if (what == IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED) {
                    rotation = extra;
                    if (renderView != null && extra != 0) {
                        renderView.setVideoRotation(extra);
                    }
                }
                return true;
            }
        });
        if (surface != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    /**
     * Sizes the render view inside this view. With adjustVideoSize off, this view's width becomes
     * its measured height times the ScreenUtils screenWidth-to-screenHeight ratio, and the render
     * view fills that box, centred. Otherwise fitSize is applied, but this is skipped while any of
     * the sizes is still zero.
     */
    private void adjustLayout(View changedView, int videoWidth, int videoHeight) {
        if (!adjustVideoSize) {
            ViewGroup.LayoutParams params = getLayoutParams();
            params.width = Math.round((float) getMeasuredHeight() * ScreenUtils.screenWidth / ScreenUtils.screenHeight);
            setLayoutParams(params);

            FrameLayout.LayoutParams vvParams = (LayoutParams) changedView.getLayoutParams();
            vvParams.gravity = Gravity.CENTER;
            vvParams.width = params.width;
            vvParams.height = getMeasuredHeight();
            changedView.setLayoutParams(vvParams);

            Log.d("DSPARKE", "WallpaperPreview: pWidth=" + params.width + ", pHeight=" + getMeasuredHeight() + ", rotation=" + rotation +
                    ", vWidth=" + getVideoWidth() + ", vHeight=" + getVideoHeight() + ", vvWidth=" + vvParams.width + ", vvHeight=" + vvParams.height +
                    ", screen width=" + ScreenUtils.screenWidth + ", screen height=" + ScreenUtils.screenHeight);
        } else {
            LayoutParams vvParams = (LayoutParams) changedView.getLayoutParams();
            if (getMeasuredWidth() > 0 && getMeasuredHeight() > 0 && videoWidth > 0 && videoHeight > 0) {
                Pair<Integer, Integer> newSize = fitSize(new Pair<>(getMeasuredWidth(), getMeasuredHeight()), new Pair<>(videoWidth, videoHeight));
                vvParams.gravity = Gravity.CENTER;
                vvParams.width = newSize.first;
                vvParams.height = newSize.second;
                changedView.setLayoutParams(vvParams);
            }
        }
    }

    public Bitmap getBitmap() {
        return renderView != null ? renderView.getBitmap() : null;
    }

    public long getDuration() {
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }

    public IjkMediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public ImageView getSdvCover() {
        return coverView;
    }

    public ITrackInfo[] getTrackInfo() {
        if (mediaPlayer == null) {
            return null;
        }
        return mediaPlayer.getTrackInfo();
    }

    /**
     * The size is reported after rotation, so with 90 or 270 degrees the player's width and height
     * are swapped.
     */
    public int getVideoHeight() {
        if (mediaPlayer == null) {
            return 0;
        }
        return rotation == 90 || rotation == 270 ? mediaPlayer.getVideoWidth() : mediaPlayer.getVideoHeight();
    }

    public int getVideoWidth() {
        if (mediaPlayer == null) {
            return 0;
        }
        return rotation == 90 || rotation == 270 ? mediaPlayer.getVideoHeight() : mediaPlayer.getVideoWidth();
    }

    /**
     * Accepts a restart position only if it lies before the given duration and that duration does
     * not exceed the player's; for a 60000 ms video, (5000, 60000) is kept and (5000, 70000) is
     * ignored.
     */
    public void setSeekPosition(long position, long duration) {
        long trueDuration = getDuration();
        if (position < duration && duration <= trueDuration) {
            pendingSeek = position;
        }
    }

    /**
     * Needs a player from setVideoPath. The surface is attached again in case it arrived after the
     * player was built, and the loading indicator stays up until onPrepared.
     */
    public void prepareAsync() {
        if (surface != null) {
            mediaPlayer.setSurface(surface);
        }
        controlView.setLoading(true);
        if (noVolume) {
            mediaPlayer.setVolume(0, 0);
        }
        mediaPlayer.prepareAsync();
    }

    public void pausePlayback() {
        Log.d("DSPARKE", "DouYinView: pause");
        if (mediaPlayer != null) {
            controlView.setPause(true);
            mediaPlayer.pause();
        }
    }

    public void releasePlayer() {
        if (mediaPlayer != null) {
            // Stop then release frees the native player; clearing the field also ends the progress
            // loop at its next pass.
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void seekTo(long position) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(position);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        Log.i("HAHA", "===========>>>> onPrepared  !!!!");
        if (mediaPlayer != null) {

            if (listener != null) {
                Log.i("HAHA", "===========>>>> onPrepared  callback perpare!!");
                listener.prepare();
            }

            // Cleared before playback, so without a later setSeekPosition the video restarts from
            // 0 at its end.
            pendingSeek = 0;
            long duration = getDuration();

            Log.d("DSPARKE", "2-onPrepared");
            // Raw player dimensions are passed; fitSize applies the rotation swap.
            adjustLayout(renderView, mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
            if (noVolume) {
                // Muted playback is routed to the alarm stream and set to volume 0.
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                mediaPlayer.setVolume(0, 0);
            }
            mediaPlayer.start();
            controlView.setLoading(false);
            // Starts the progress loop; a second start from a later prepare is absorbed by the
            // removeMessages in the handler.
            progressHandler.sendEmptyMessage(100);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Skips the first layout, where the old size is 0; initial sizing happens in onPrepared or
        // when the surface becomes available.
        if (w > 0 && h > 0 && oldw > 0 && oldh > 0) {
            if (mediaPlayer != null && renderView != null) {
                Log.d("DSPARKE", "1-onSizeChanged");
                adjustLayout(renderView, mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
            }
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // The Surface wraps the texture and is kept, so players created later can be attached to
        // it.
        surface = new Surface(surfaceTexture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
            Log.d("DSPARKE", "0-onSurfaceTextureAvailable");
            adjustLayout(renderView, getMediaPlayer().getVideoWidth(), getMediaPlayer().getVideoHeight());
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(null);
        }
        if (surface != null) {
            surface.release();
        }
        surface = null;
        // Returning true tells the texture view to release the SurfaceTexture, since nothing
        // renders into it any more.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    public void startPlayback() {
        Log.d("DSPARKE", "DouYinView: start");
        if (mediaPlayer != null) {
            controlView.setPause(false);
            if (noVolume) {
                mediaPlayer.setVolume(0, 0);
            }
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }
        }
    }

    public void togglePlayback() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                pausePlayback();
            } else {
                startPlayback();
            }
        }
    }

    public void setAdjustVideoSize(boolean adjustVideoSize) {
        this.adjustVideoSize = adjustVideoSize;
    }

    public void setControlShow(boolean show) {
        controlView.setControlShow(show);
    }

    public void setDirection(boolean landscape) {
        controlView.setDirection(landscape);
    }

    public void setDouYinViewListener(PlaybackListener listener) {
        this.listener = listener;
    }

    /**
     * Applies only to the current player, so it must come after setVideoPath; a later setVideoPath
     * builds a new player without this setting.
     */
    public void setLooping(boolean b) {
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(b);
        }
    }

    /**
     * Takes effect at the next prepareAsync, onPrepared or startPlayback.
     */
    public void setNoVolume(boolean noVolume) {
        this.noVolume = noVolume;
    }

    public void setSdvCoverVisibility(boolean visible) {
        if (coverView != null) {
            coverView.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    /**
     * Always rebuilds the player. Paths containing "http" get a player with no data source, and
     * any failure is only printed.
     */
    public void setVideoPath(String localPath) {
        try {
            initPlayer();
            if (!localPath.contains("http")) {
                mediaPlayer.setDataSource(localPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The single-argument constructor chains here; views are built in the constructor, the player
     * only in setVideoPath.
     */
    public DouYinView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public void setShowVideoWatermark(boolean show) {
    }

    /**
     * prepare fires from onPrepared before playback starts; onProgress fires every 100 ms with
     * position and duration in milliseconds.
     */
    public interface PlaybackListener {
        void prepare();

        void onProgress(long current, long max);
    }

}
