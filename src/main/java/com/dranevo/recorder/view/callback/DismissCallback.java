/*
 * Single-method listener; close() is whatever the implementer runs on dismissal.
 */
package com.dranevo.recorder.view.callback;

public interface DismissCallback {
    public void close();
}
