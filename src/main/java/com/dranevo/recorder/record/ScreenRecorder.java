/*
 * Records the screen together with microphone audio into an MP4. run configures an AVC video
 * encoder that takes frames through a surface, a 44100 Hz mono 16-bit AudioRecord, and an AAC
 * encoder. It then opens the muxer and creates a virtual display. encodeLoop runs on this thread:
 * it drains video output and feeds microphone PCM into the audio encoder. Meanwhile
 * AudioDrainThread drains the audio encoder's output. Both threads call addTrack and writeSample,
 * and the muxer starts only after both tracks exist. stopRecording sets the flag that ends both
 * loops, after which run joins the audio thread, releases everything, and updates the cover.
 */
package com.dranevo.recorder.record;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;
import android.view.Surface;

import com.dranevo.recorder.bean.RecordFileModel;
import com.dranevo.recorder.settings.RecordFileUtils;
import com.dranevo.recorder.utils.ImageSaver;
import com.dranevo.recorder.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class ScreenRecorder extends Thread {
    /**
     * 64 kbps for the AAC track. The field is static, so it is shared by every instance.
     */
    private static int audioBitrate = 64000;
    private int width;
    private int height;
    private int bitRate;
    private int dpi;
    private MediaProjection projection;
    private MediaCodec audioEncoder;
    private MediaCodec videoEncoder;
    private AudioDrainThread audioThread;
    private MediaFormat videoFormat;
    private MediaFormat audioFormat;

    private MediaMuxer muxer;

    private VirtualDisplay virtualDisplay;
    private Surface inputSurface;
    private AudioRecord audioRecord;

    private int videoTrack = -1;// muxer 中的位置
    private int audioTrack = -1;// muxer 中的位置
    private boolean muxerStarted = false;

    private ByteBuffer[] videoOutputBuffers;
    private ByteBuffer[] audioInputBuffers;
    private ByteBuffer[] audioOutputBuffers;
    private String outputPath;

    /**
     * The last presentation time written per track. They are reset in run before any sample can be
     * written, and used by isTimestampOrdered.
     */
    private long lastVideoPts = 0;
    private long lastAudioPts = 0;


    /**
     * The only field written from outside, through stopRecording; both loops read it.
     */
    private AtomicBoolean stopped = new AtomicBoolean(false);//录制状态

    public ScreenRecorder(int width, int height, int bitrate, int dpi,
                          MediaProjection projection, String outputPath) {
        super("Demo-ScreenRecorder");
        this.width = width;
        this.height = height;
        this.bitRate = bitrate;
        this.dpi = dpi;
        this.projection = projection;
        this.outputPath = outputPath;
    }

    private void configureEncoders() throws IOException {
        videoFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        videoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        videoFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        videoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 25);
        videoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        // A failure to create or configure the video encoder is logged and rethrown, so run's
        // catch frees anything already made.
        try {
            videoEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            videoEncoder.configure(videoFormat, null, null,
                    MediaCodec.CONFIGURE_FLAG_ENCODE);
            inputSurface = videoEncoder.createInputSurface();
            videoEncoder.start();
        } catch (IOException e) {
            Log.i("Demo-ScreenRecorder", "init videocode error "
                    + Arrays.toString(e.getStackTrace()));
            e.printStackTrace();
            throw e;
        }


        Bundle params = new Bundle();
        params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
        videoEncoder.setParameters(params);

        // getMinBufferSize may return a negative error code. Such a value is below 25600, so the
        // fixed size is used in that case.
        int minBufferSize = AudioRecord.getMinBufferSize(44100,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // Example: a minimum of 30000 gives ((29 + 1) * 1024) * 2 = 61440 bytes. Any minimum of
        // 25600 or less becomes exactly 25600.
        if (minBufferSize > 25600)
            minBufferSize = ((minBufferSize / 1024) + 1) * 1024 * 2;
        else
            minBufferSize = 25600;
        // Capturing from the MIC source needs the RECORD_AUDIO permission at runtime.
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize);


        audioEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        // The AAC LC format is built by hand to match the AudioRecord: 44100 Hz, one channel, 64
        // kbps.
        audioFormat = new MediaFormat();
        audioFormat.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);
        audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, audioBitrate);
        audioFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, 44100);
        audioFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);//单声道
        audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE,
                MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        audioEncoder.configure(audioFormat, null, null,
                MediaCodec.CONFIGURE_FLAG_ENCODE);
        // The encoder starts here, but the microphone only starts in encodeLoop, just before the
        // first read.
        audioEncoder.start();
    }


    private void encodeLoop() {
        videoEncoder.getInputBuffers();
        videoOutputBuffers = videoEncoder.getOutputBuffers();

        MediaCodec.BufferInfo videoInfo = new MediaCodec.BufferInfo();

        // The drain thread is started before any audio is queued, so the audio format-changed
        // signal is picked up.
        audioThread = new AudioDrainThread();
        audioThread.start();

        audioRecord.startRecording();
        // This input array is fetched once and used on every SDK level.
        audioInputBuffers = audioEncoder.getInputBuffers();
        long lastReadTime = 0;
        do {
            int index = videoEncoder.dequeueOutputBuffer(videoInfo, 0);
            if (index != MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    videoOutputBuffers = videoEncoder.getOutputBuffers();
                } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    addTrack(videoEncoder.getOutputFormat(), true);
                } else if (index >= 0) {
                    ByteBuffer buffer;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        buffer = videoEncoder.getOutputBuffer(index);
                    } else {
                        buffer = videoOutputBuffers[index];
                    }
                    buffer.position(videoInfo.offset);
                    buffer.limit(videoInfo.offset + videoInfo.size);
                    writeSample(buffer, videoInfo, true);
                    videoEncoder.releaseOutputBuffer(index, false);
                }
            }

            // write audio buffer
            int audioInputBufferIndex = audioEncoder.dequeueInputBuffer(1000);
            // Waits up to 1000 microseconds for a free input slot, which also paces the video
            // polling in the same loop.
            if (audioInputBufferIndex >= 0) {
                ByteBuffer inputBuffer = audioInputBuffers[audioInputBufferIndex];
                inputBuffer.clear();
                // Reads up to 1024 bytes, which is 512 mono 16-bit samples, or about 11.6 ms of
                // audio at 44100 Hz.
                int len = audioRecord.read(audioInputBuffers[audioInputBufferIndex], 1024);
                // The presentation time is the moment the read returned, in microseconds. It is
                // not computed from the number of samples read.
                long nanoTime = System.nanoTime() / 1000;
                Log.i("Demo-ScreenRecorder", String.format("audio: %d [%d] ", nanoTime, nanoTime - lastReadTime));
                // For these two error codes an empty buffer is queued, so the input slot still
                // goes back to the codec.
                if (len == AudioRecord.ERROR_BAD_VALUE || len == AudioRecord.ERROR_INVALID_OPERATION) {
                    audioEncoder.queueInputBuffer(audioInputBufferIndex, 0, 0, nanoTime, 0);
                } else {
                    audioEncoder.queueInputBuffer(audioInputBufferIndex, 0, len, nanoTime, 0);
                }
                // Used only to log the gap between reads.
                lastReadTime = nanoTime;
            }
        } while (!stopped.get());
    }

    /**
     * Releases in order: encoders, AudioRecord, virtual display, input surface, muxer. Everything
     * sits under one catch, so an exception stops the remaining steps.
     */
    private void release() {
        try {
            if (videoEncoder != null) {
                videoEncoder.stop();
                videoEncoder.release();
                videoEncoder = null;
            }
            if (audioEncoder != null) {
                audioEncoder.stop();
                audioEncoder.release();
                audioEncoder = null;
            }
            if (audioRecord != null) {
                audioRecord.stop();
                audioRecord.release();
                audioRecord = null;
            }

            if (virtualDisplay != null) {
                virtualDisplay.release();
            }
            if (inputSurface != null) {
                inputSurface.release();
            }
            // The muxer is released in the finally block even when stop throws, for example when
            // no sample was written.
            if (muxer != null) {
                try {
                    if (muxerStarted) {
                        muxer.stop();
                    }
                } finally {
                    muxer.release();
                    muxer = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Equal timestamps are accepted. A sample is rejected only when its time is below the last
     * accepted one for its own track. Example: with a last video time of 1000, 900 returns false
     * and the stored value stays 1000, while 1000 returns true.
     */
    private boolean isTimestampOrdered(long timestamp, boolean isVideo) {
        if (isVideo) {
            if (timestamp < lastVideoPts) {
                return false;
            } else {
                lastVideoPts = timestamp;
                return true;
            }

        } else {
            if (timestamp < lastAudioPts) {
                return false;
            } else {
                lastAudioPts = timestamp;
                return true;
            }
        }
    }

    /**
     * Synchronized because video calls this from the recording thread and audio from the drain
     * thread. Whichever track arrives second starts the muxer. A third call, after both tracks are
     * set, throws.
     */
    private synchronized void addTrack(MediaFormat format, boolean isVideo) {
        if (audioTrack != -1 && videoTrack != -1) {
            throw new RuntimeException("already add all tracks");
        }
        int track = muxer.addTrack(format);
        if (isVideo) {
            videoFormat = format;
            videoTrack = track;
            if (audioTrack != -1) {
                muxer.start();
                muxerStarted = true;
            }

        } else {
            audioFormat = format;
            audioTrack = track;
            if (videoTrack != -1) {
                muxer.start();
                muxerStarted = true;
            }
        }

    }


    /**
     * A thumbnail is only saved when the output file exists and RecordFileUtils already holds a
     * record for that path. A negative time lets the retriever pick a representative frame.
     */
    private void updateCover() {
        if (outputPath == null) {
            Log.e("Demo-ScreenRecorder", "录制路径为空");
            return;
        }
        // 更新封面
        File recordFile = new File(outputPath);
        if (!recordFile.exists()) {
            return;
        }
        RecordFileModel record = RecordFileUtils.findByPath(outputPath);
        if (record == null)
            return;

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(outputPath);// 视频路径
            Bitmap frameAtTime = retriever.getFrameAtTime(-1, MediaMetadataRetriever.OPTION_CLOSEST);
            record.setThumbImg(ImageSaver.saveBitmap(frameAtTime, StorageUtils.getCoverCacheDir(), System.currentTimeMillis() + ".jpeg"));
            Log.d("Demo-ScreenRecorder", "Record end-updateRecordCover:" + System.currentTimeMillis() + ".jpeg");
            RecordFileUtils.saveRecord(record);
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Until both tracks exist, samples from either stream are dropped. This includes video frames
     * encoded before the audio format arrives.
     */
    private void writeSample(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo, boolean isVideo) {
        boolean started = audioTrack != -1 && videoTrack != -1;
        if (!started) {
            Log.d("Demo-ScreenRecorder", String.format("pumpStream [%s] but muxer is not start.ignore..", isVideo ? "video" : "audio"));
            return;
        }
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
            if (bufferInfo.size != 0) {
                if (!muxerStarted) {
                    Log.d("Demo-ScreenRecorder", "muxer hasn't started");
                    return;
                }
                // Runs only after the started check, so the stored last times only advance for
                // samples that are actually written.
                if (!isTimestampOrdered(bufferInfo.presentationTimeUs, isVideo)) {
                    Log.d("Demo-ScreenRecorder", "presentationTimeUs not in order: isVideo" + isVideo);
                    return;
                }
                buffer.position(bufferInfo.offset);
                buffer.limit(bufferInfo.offset + bufferInfo.size);

                muxer.writeSampleData(isVideo ? videoTrack : audioTrack, buffer, bufferInfo);
                Log.d("Demo-ScreenRecorder", String.format("sent %s [" + bufferInfo.size + "] with timestamp:[%d] to muxer", isVideo ? "video" : "audio", bufferInfo.presentationTimeUs / 1000));
            }
        }
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            Log.d("Demo-ScreenRecorder", "BUFFER_FLAG_END_OF_STREAM received");
        }


    }

    /**
     * Only sets the flag. Both the recording loop and the drain thread see it after their current
     * pass.
     */
    public final void stopRecording() {
        stopped.set(true);
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);
        try {
            configureEncoders();
            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

            lastAudioPts = 0;
            lastVideoPts = 0;
            virtualDisplay = projection.createVirtualDisplay(
                    "Demo-ScreenRecorder-display", width, height, dpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, inputSurface, null,
                    null);
            encodeLoop();
            // Waits for the drain thread to leave its loop before release stops the audio encoder
            // that thread is still reading.
            audioThread.join();
            release();
            updateCover();
        } catch (Exception e) {
            Log.e("Demo-ScreenRecorder", "record failed", e);
            release();
            updateCover();
        }
    }

    /**
     * Polls the audio encoder with a zero timeout until the shared flag is set, and logs every
     * empty poll.
     */
    private class AudioDrainThread extends Thread {
        @Override
        public void run() {
            MediaCodec.BufferInfo aEncoderInfo = new MediaCodec.BufferInfo();

            // Only older platforms need the output array. Newer ones fetch each buffer by index.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                audioOutputBuffers = audioEncoder.getOutputBuffers();
            }
            ByteBuffer buffer = ByteBuffer.allocate(20 * 1024);

            do {
                int outputBufferIndex = audioEncoder.dequeueOutputBuffer(aEncoderInfo, 0);

                if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    audioOutputBuffers = audioEncoder.getOutputBuffers();
                } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    addTrack(audioEncoder.getOutputFormat(), false);
                } else if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    Log.d("Demo-ScreenRecorder", "No buffer available...");
                } else if (outputBufferIndex >= 0) {
                    // This equality test lets through a config buffer that carries other flags as
                    // well. writeSample's bitmask check still drops such a buffer.
                    if (aEncoderInfo.flags != MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {
                        buffer.clear();
                        ByteBuffer outBuffer;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            outBuffer = audioEncoder.getOutputBuffer(outputBufferIndex);
                        } else {
                            outBuffer = audioOutputBuffers[outputBufferIndex];
                        }
                        writeSample(outBuffer, aEncoderInfo, false);
                    }
                    // Every dequeued buffer is returned, including skipped config buffers, so the
                    // encoder keeps having free output slots.
                    audioEncoder.releaseOutputBuffer(outputBufferIndex, false);
                }
            } while (!stopped.get());
        }
    }

}
