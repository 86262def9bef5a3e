/*
 * Reports percentage progress with a message, then an output path or error text.
 */
package com.dranevo.recorder.ffmpeg;

public interface ProcessCallback {
    void onProgress(int progress, String message);

    void onError(String destPath);

    void onSuccess(String destPath);
}
