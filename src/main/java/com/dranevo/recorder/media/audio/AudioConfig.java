/*
 * Mutable PCM format: sample rate in Hz, channel count and bits per sample. The defaults are 16000
 * Hz, mono and 16 bits. Setters return this, so calls chain. AudioRecorder accepts only 8 or 16
 * bits and 1 or 2 channels, and WavWriter builds its header from these values.
 */
package com.dranevo.recorder.media.audio;

public class AudioConfig {
    /**
     * 采样率（默认 16000）
     */
    private int sampleRate;

    /**
     * 声道数（默认 单声道）
     */
    private int channels;

    /**
     * 采样位宽（默认 16bit）
     */
    private int bitsPerSample;

    public AudioConfig() {
        setSampleRate(16000);     // 16000Hz
        setChannels(1);           // 单声道
        setBitsPerSample(16);     // 16bit
    }


    public int getBitsPerSample() {
        return bitsPerSample;
    }

    public int getChannels() {
        return channels;
    }

    public int getSampleRate() {
        return sampleRate;
    }


    public AudioConfig setBitsPerSample(int bitsPerSample) {
        this.bitsPerSample = bitsPerSample;
        return this;
    }


    public AudioConfig setChannels(int channels) {
        this.channels = channels;
        return this;
    }


    public AudioConfig setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
        return this;
    }
}
