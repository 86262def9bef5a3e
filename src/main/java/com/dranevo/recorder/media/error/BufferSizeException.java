/*
 * Recorder error for a failed buffer size query, carrying the error code.
 */
package com.dranevo.recorder.media.error;

public class BufferSizeException extends RecorderException {
    public BufferSizeException(int error) {
        super("recorder get buffer size error " + error);
    }
}
