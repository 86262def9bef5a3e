// Stand-in for ijkplayer-java's tv.danmaku.ijk.media.player.misc.ITrackInfo (native library, no registry serves it).
package tv.danmaku.ijk.media.player.misc;

/**
 * One stream (track) of the media a player has opened.
 */
public interface ITrackInfo {
    int MEDIA_TRACK_TYPE_AUDIO = 2;

    int getTrackType();

    /** A one-line description of the track, e.g. "AUDIO, audio/mp4a-latm, und". */
    String getInfoInline();
}
