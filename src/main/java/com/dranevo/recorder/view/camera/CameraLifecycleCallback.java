/*
 * Declares three no-argument callbacks, for start, stop and release, that implementers supply.
 */
package com.dranevo.recorder.view.camera;

public interface CameraLifecycleCallback {

    void onStart();

    void onStop();

    void onRelease();
}
