// Stand-in for ijkplayer-java's tv.danmaku.ijk.media.player.IjkMediaPlayer (native library, no registry serves it).
package tv.danmaku.ijk.media.player;

import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.view.Surface;

import java.io.IOException;

import tv.danmaku.ijk.media.player.misc.ITrackInfo;

/**
 * IjkMediaPlayer without its native code: every call is handed on to android.media.MediaPlayer.
 * As with ijkplayer, start() may be called while the player is still preparing; playback then
 * begins once it is prepared. android.media.MediaPlayer turns rotated videos itself and reports
 * the turned size, so no MEDIA_INFO_VIDEO_ROTATION_CHANGED event is ever sent.
 */
public class IjkMediaPlayer implements IMediaPlayer {
    private final MediaPlayer player = new MediaPlayer();
    private boolean prepared;
    private boolean startWhenPrepared;

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;

    public IjkMediaPlayer() {
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(IjkMediaPlayer.this);
                }
                if (startWhenPrepared) {
                    startWhenPrepared = false;
                    player.start();
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(IjkMediaPlayer.this);
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                prepared = false;
                startWhenPrepared = false;
                return onErrorListener != null && onErrorListener.onError(IjkMediaPlayer.this, what, extra);
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return onInfoListener != null && onInfoListener.onInfo(IjkMediaPlayer.this, what, extra);
            }
        });
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                if (onVideoSizeChangedListener != null) {
                    // A fixed 1:1 sample aspect ratio is passed because MediaPlayer reports none,
                    // whereas ijkplayer passes the stream's own sarNum and sarDen, so non-square
                    // pixels are reported as square here.
                    onVideoSizeChangedListener.onVideoSizeChanged(IjkMediaPlayer.this, width, height, 1, 1);
                }
            }
        });
    }

    /** ijkplayer's native profiler is not there: nothing to end, so this does nothing. */
    public static void native_profileEnd() {
    }

    @Override
    public void setSurface(Surface surface) {
        player.setSurface(surface);
    }

    @Override
    public void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        player.setDataSource(path);
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        player.prepareAsync();
    }

    @Override
    public void start() throws IllegalStateException {
        if (prepared) {
            player.start();
        } else {
            startWhenPrepared = true;
        }
    }

    @Override
    public void stop() throws IllegalStateException {
        startWhenPrepared = false;
        if (prepared) {
            player.stop();
            prepared = false;
        }
    }

    @Override
    public void pause() throws IllegalStateException {
        startWhenPrepared = false;
        if (prepared) {
            player.pause();
        }
    }

    @Override
    public void reset() {
        prepared = false;
        startWhenPrepared = false;
        player.reset();
    }

    @Override
    public void release() {
        prepared = false;
        startWhenPrepared = false;
        player.release();
    }

    @Override
    public void seekTo(long msec) throws IllegalStateException {
        if (prepared) {
            // MediaPlayer.seekTo takes an int, so a position above Integer.MAX_VALUE milliseconds
            // wraps in this cast, where ijkplayer's own seekTo keeps the long.
            player.seekTo((int) msec);
        }
    }

    @Override
    public long getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    @Override
    public long getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    @Override
    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    @Override
    public int getVideoWidth() {
        return prepared ? player.getVideoWidth() : 0;
    }

    @Override
    public int getVideoHeight() {
        return prepared ? player.getVideoHeight() : 0;
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        player.setVolume(leftVolume, rightVolume);
    }

    @Override
    public void setLooping(boolean looping) {
        player.setLooping(looping);
    }

    @Override
    public void setAudioStreamType(int streamType) {
        player.setAudioStreamType(streamType);
    }

    /**
     * The tracks of the prepared media; an empty array before that or when the platform can't
     * list them.
     */
    @Override
    public ITrackInfo[] getTrackInfo() {
        if (!prepared) {
            return new ITrackInfo[0];
        }
        MediaPlayer.TrackInfo[] tracks;
        try {
            tracks = player.getTrackInfo();
        } catch (RuntimeException e) {
            return new ITrackInfo[0];
        }
        if (tracks == null) {
            return new ITrackInfo[0];
        }
        ITrackInfo[] infos = new ITrackInfo[tracks.length];
        for (int i = 0; i < tracks.length; i++) {
            infos[i] = new TrackInfo(tracks[i]);
        }
        return infos;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    /** One platform track seen as an ijkplayer track. */
    private static class TrackInfo implements ITrackInfo {
        private final MediaPlayer.TrackInfo track;

        TrackInfo(MediaPlayer.TrackInfo track) {
            this.track = track;
        }

        @Override
        public int getTrackType() {
            // The platform uses the same numbers (1 video, 2 audio, 3 timed text).
            return track.getTrackType();
        }

        @Override
        public String getInfoInline() {
            StringBuilder out = new StringBuilder();
            switch (track.getTrackType()) {
                case MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO:
                    out.append("VIDEO");
                    break;
                case MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO:
                    out.append("AUDIO");
                    break;
                case MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT:
                    out.append("TIMEDTEXT");
                    break;
                default:
                    out.append("UNKNOWN");
            }
            // The description carries only the type, MIME type and language, as
            // MediaPlayer.TrackInfo gives no codec name or bitrate, unlike ijkplayer, which builds
            // it from its native stream metadata.
            MediaFormat format = track.getFormat();
            String mime = format != null ? format.getString(MediaFormat.KEY_MIME) : null;
            if (mime != null) {
                out.append(", ").append(mime);
            }
            out.append(", ").append(track.getLanguage());
            return out.toString();
        }
    }
}
