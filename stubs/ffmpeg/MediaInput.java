// Stand-in for the ffmpeg wrapper library's MediaInput (the library is native; no registry serves it).
package ffmpeg;

/**
 * One input file of AudioConverter.convert or scale.
 */
public class MediaInput {
    final String path;

    public MediaInput(String path) {
        this.path = path;
    }
}
