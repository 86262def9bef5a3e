/*
 * Recorder error for a failed read, with the error code appended to its message.
 */
package com.dranevo.recorder.media.error;

public class ReadException extends RecorderException {
    public ReadException(int error) {
        super("recorder read error " + error);
    }
}
