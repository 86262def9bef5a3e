// Stand-in for ijkplayer-java's tv.danmaku.ijk.media.player.misc.IMediaDataSource (native library, no registry serves it).
package tv.danmaku.ijk.media.player.misc;

import java.io.IOException;

/**
 * Random-access bytes that a player reads instead of a path.
 */
public interface IMediaDataSource {
    int readAt(long position, byte[] buffer, int offset, int size) throws IOException;

    long getSize() throws IOException;

    void close() throws IOException;
}
