/*
 * Recorder error with a fixed message for a failed audio recorder initialization.
 */
package com.dranevo.recorder.media.error;

public class InitException extends RecorderException {
    public InitException() {
        super("init Android audioRecorder error");
    }
}
