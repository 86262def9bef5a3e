package com.dranevo.recorder.utils;

import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Checks that need no Context: they try the device itself, so they also fail when the permission is
 * granted but the camera or microphone is held by another app.
 */
public class PermissionUtil {

    /** Opens and releases the back camera. */
    public static boolean hasCameraPermission() {
        Camera camera = null;
        try {
            camera = Camera.open();
            return camera != null;
        } catch (RuntimeException e) {
            return false;
        } finally {
            if (camera != null) {
                camera.release();
            }
        }
    }

    /** Starts and stops a short microphone recording; false if the microphone can't be captured. */
    public static boolean isRecordAvailable() {
        int bufferSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord recorder = null;
        try {
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(bufferSize, 4096));
            if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
                return false;
            }
            recorder.startRecording();
            boolean recording = recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
            recorder.stop();
            return recording;
        } catch (RuntimeException e) {
            return false;
        } finally {
            if (recorder != null) {
                recorder.release();
            }
        }
    }
}
