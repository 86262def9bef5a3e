package com.dranevo.recorder.media.audio;

import androidx.annotation.NonNull;

/**
 * Pull-style PCM source: start, read into caller buffers, report duration, release.
 */
public interface AudioSource {
    AudioConfig getConfig();
    int getBufferSize();
    void start();
    long getDuration();
    int read(@NonNull byte[] buffer, int size);
    void release();
}
