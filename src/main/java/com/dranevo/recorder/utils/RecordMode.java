/*
 * Holds one process-wide recording state that every caller shares through static methods: 0 is
 * stopped, 1 is recording and 2 is paused.
 */
package com.dranevo.recorder.utils;

/**
 * Modes are 0 stopped, 1 recording, 2 paused.
 */
public class RecordMode {

    private static int mode = 0;

    public static boolean isPaused() {
        return mode == 2;
    }

    public static boolean isRecording() {
        return mode == 1;
    }

    public static boolean isStopped() {
        return mode == 0;
    }

    public static void setMode(int mode) {
        // Out-of-range values are ignored and keep the previous mode.
        if (mode < 0 || mode > 2) {
            return;
        } else {
            RecordMode.mode = mode;
        }
    }
}
