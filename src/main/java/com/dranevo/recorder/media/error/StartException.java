/*
 * Recorder error with a fixed message for a failed audio recorder start.
 */
package com.dranevo.recorder.media.error;

public class StartException extends RecorderException {
    public StartException() {
        super("start Android audioRecorder error");
    }
}
