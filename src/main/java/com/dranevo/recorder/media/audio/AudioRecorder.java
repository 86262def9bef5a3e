/*
 * Pulls PCM from the microphone through AudioRecord, in the format set by an AudioConfig. The
 * constructor maps bits and channel count to Android constants and throws RecorderException for
 * anything else, so a bad config fails before recording. Callers use getBufferSize, then start,
 * then read repeatedly, then getDuration and release. Every successful read adds to a byte count,
 * and the duration is derived from that count.
 */
package com.dranevo.recorder.media.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import androidx.annotation.NonNull;

import com.dranevo.recorder.media.error.BufferSizeException;
import com.dranevo.recorder.media.error.InitException;
import com.dranevo.recorder.media.error.ReadException;
import com.dranevo.recorder.media.error.RecorderException;
import com.dranevo.recorder.media.error.StartException;

public class AudioRecorder implements AudioSource {
    private AudioConfig config;
    private int encoding;
    private int channelConfig;
    private AudioRecord recorder;
    /**
     * Bytes returned by read since the last start; start resets it to zero.
     */
    private long totalBytes;

    public AudioRecorder(AudioConfig config) {
        this.config = config;
        if (this.config.getBitsPerSample() == 16) {
            encoding = AudioFormat.ENCODING_PCM_16BIT;
        } else if (this.config.getBitsPerSample() == 8) {
            encoding = AudioFormat.ENCODING_PCM_8BIT;
        } else {
            throw new RecorderException("unsupported bitsPerSample: " + this.config.getBitsPerSample());
        }
        if (this.config.getChannels() == 1) {
            channelConfig = AudioFormat.CHANNEL_IN_MONO;
        } else if (this.config.getChannels() == 2) {
            channelConfig = AudioFormat.CHANNEL_IN_STEREO;
        } else {
            throw new RecorderException("unsupported channel: " + this.config.getChannels());
        }
    }


    @Override
    public AudioConfig getConfig() {
        return config;
    }

    @Override
    public int getBufferSize() {
        // getMinBufferSize returns zero or a negative error code when the rate or format is
        // refused, and that case throws.
        int resultBufferSize = AudioRecord.getMinBufferSize(config.getSampleRate(), channelConfig, encoding);
        if (resultBufferSize <= 0) {
            throw new BufferSizeException(resultBufferSize);
        }

        // 调整下buffer大小
        resultBufferSize *= 2;

        return resultBufferSize;
    }

    @Override
    public void start() {
        //音频源 麦克
        recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, config.getSampleRate(), channelConfig, encoding, getBufferSize());
        // A new AudioRecord is made on every start. One that failed to initialise throws before
        // recording begins.
        if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
            throw new InitException();
        }
        totalBytes = 0;
        recorder.startRecording();
        if (recorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            throw new StartException();
        }
    }

    @Override
    public long getDuration() {
        //设置bit位，*1000 换算成毫秒
        long totalBits = totalBytes * 8 * 1000;
        return totalBits / config.getBitsPerSample() / config.getSampleRate() / config.getChannels();
    }

    @Override
    public int read(@NonNull byte[] buffer, int size) {
        // read blocks until data arrives. Negative error codes throw ReadException, so only counts
        // of zero or more are added to totalBytes.
        int read = recorder.read(buffer, 0, size);
        if (read < 0) {
            throw new ReadException(read);
        }
        totalBytes += read;
        return read;
    }

    @Override
    public void release() {
        // Guards the case where start was never called or failed before recorder was set.
        if (null != recorder) {
            recorder.release();
        }
    }
}
