// Stand-in for the ffmpeg wrapper library's FfmpegCommand (the library is native; no registry serves it).
package ffmpeg;

import java.util.ArrayList;

/**
 * The tokens of a command line, in order.
 */
public class FfmpegCommand extends ArrayList<String> {
    public FfmpegCommand append(String token) {
        add(token);
        return this;
    }
}
