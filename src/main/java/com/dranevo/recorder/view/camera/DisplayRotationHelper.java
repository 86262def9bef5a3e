package com.dranevo.recorder.view.camera;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;

/**
 * Reports the display rotation in degrees through onRotationChanged. Sensor events only serve as a
 * trigger to re-read the display.
 */
abstract class DisplayRotationHelper {

    /* package */ static final SparseIntArray ROTATION_DEGREES = new SparseIntArray();

    static {
        ROTATION_DEGREES.put(Surface.ROTATION_0, 0);
        ROTATION_DEGREES.put(Surface.ROTATION_90, 90);
        ROTATION_DEGREES.put(Surface.ROTATION_180, 180);
        ROTATION_DEGREES.put(Surface.ROTATION_270, 270);
    }

    private final OrientationEventListener orientationListener;
    /* package */ Display display;

    /**
     * Constructor
     *
     * @param context {@link Context}
     */
    public DisplayRotationHelper(Context context) {
        orientationListener = new OrientationEventListener(context) {

            // Starts at -1 so the first valid event always reports.
            private int lastRotation = -1;

            @Override
            public void onOrientationChanged(int orientation) {
                // Input: orientation (i.e. how much device is rotated (in degrees)
                // from natural orientation).
                // Range: 0 to 359
                // Edge case: -1 means no orientation raw data.
                if (orientation == -1) {
                    return;
                }
                // Read once so the null check and the use see the same value after stop().
                Display display = DisplayRotationHelper.this.display;
                if (display == null) {
                    return;
                }
                // Input: rotation (i.e. 0 is 0deg, 1 is 90 deg, 2 is 180 deg, 3 is 270 deg)
                // Range: 0 to 3
                int rotation = display.getRotation();
                // Sensor events arrive constantly; only a change of the quarter-turn rotation is
                // reported.
                if (lastRotation != rotation) {
                    lastRotation = rotation;
                    notifyRotation(ROTATION_DEGREES.get(rotation));
                }
            }
        };
    }

    /**
     * When this object is no longer needed
     */
    public void stop() {
        orientationListener.disable();
        display = null;
    }

    /* package */ void notifyRotation(int rotation) {
        onRotationChanged(rotation);
    }

    public abstract void onRotationChanged(int rotation);

    /**
     * Start listening for the display rotation
     *
     * @param display a {@link Display} to listen
     */
    public void start(Display display) {
        this.display = display;
        orientationListener.enable();
        // Reports the current rotation at once instead of waiting for the device to move.
        notifyRotation(ROTATION_DEGREES.get(display.getRotation()));
    }
}
