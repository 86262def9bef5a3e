/*
 * Unchecked superclass of the recorder errors, taking only a detail message.
 */
package com.dranevo.recorder.media.error;

public class RecorderException extends RuntimeException {
    public RecorderException(String detailMessage) {
        super(detailMessage);
    }
}
