package com.dranevo.recorder.ffmpeg;

import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;

/**
 * The device's decoder behind MediaMetadataRetriever for files the tools write while a screen runs:
 * their length and sound are read with ffprobe (Robolectric's retriever knows only primed files).
 */
@Implements(MediaMetadataRetriever.class)
public class ProbingRetriever extends ShadowMediaMetadataRetriever {
    private File file;

    @Implementation
    @Override
    protected void setDataSource(String path) {
        file = new File(path);
        super.setDataSource(path);
    }

    @Implementation
    @Override
    protected String extractMetadata(int key) {
        if (file != null && file.getName().endsWith(".mp4") && file.isFile()) {
            if (key == MediaMetadataRetriever.METADATA_KEY_DURATION) {
                return String.valueOf(Math.round(TestMedia.duration(file) * 1000));
            }
            if (key == MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO) {
                return TestMedia.streams(file).contains("audio") ? "yes" : null;
            }
        }
        return super.extractMetadata(key);
    }
}
