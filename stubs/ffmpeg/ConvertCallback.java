// Stand-in for the ffmpeg wrapper library's ConvertCallback (the library is native; no registry serves it).
package ffmpeg;

/**
 * Outcome of one command, called on the wrapper's worker thread.
 */
public interface ConvertCallback {
    void onSuccess();

    void onError();

    /**
     * The fraction of the given duration that ffmpeg has written so far.
     */
    void onProgress(float progress);
}
