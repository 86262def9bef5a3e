/*
 * Listener with two outcomes: delete, flagged for the file, or cancel.
 */
package com.dranevo.recorder.view.callback;

public interface ConfirmCallback {
    public void delete(boolean deleteFile);
    public void cancel();
}
