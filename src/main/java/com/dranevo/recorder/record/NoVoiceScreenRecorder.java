/*
 * Records the screen into an MP4 with a single video track and no audio, on its own thread. run
 * configures an AVC encoder with a surface for input, opens a MediaMuxer at outputPath, and
 * creates a virtual display from the projection that draws into that surface. encodeLoop then
 * moves encoded frames into the muxer until stopRecording sets the stopped flag. After that,
 * release frees the codec, display, surface and muxer. updateCover then saves a thumbnail for the
 * matching stored record. The same cleanup and cover update also run after any failure; the
 * stopped flag is the only state set from another thread.
 */
package com.dranevo.recorder.record;

import android.graphics.Bitmap;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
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
import java.util.concurrent.atomic.AtomicBoolean;

public class NoVoiceScreenRecorder extends Thread {
    private int width;
    private int height;
    private int bitRate;
    private int dpi;
    private MediaProjection projection;
    private MediaCodec videoEncoder;
    private MediaFormat videoFormat;
    private MediaMuxer muxer;
    private VirtualDisplay virtualDisplay;
    private Surface inputSurface;
    private int videoTrack = -1;// muxer 中的位置
    private boolean muxerStarted = false;
    private ByteBuffer[] videoOutputBuffers;
    private String outputPath;
    private AtomicBoolean stopped = new AtomicBoolean(false);//录制状态

    /**
     * Only stores the parameters; all codec and display work happens in run, so start() must be
     * called to record.
     */
    public NoVoiceScreenRecorder(int width, int height, int bitrate, int dpi,
                                 MediaProjection projection, String outputPath) {
        super("Demo-ScrRecordNoVoice");
        this.width = width;
        this.height = height;
        this.bitRate = bitrate;
        this.dpi = dpi;
        this.projection = projection;
        this.outputPath = outputPath;
    }

    /**
     * Uses the same encoder settings as ScreenRecorder; a creation failure propagates to run.
     */
    private void configureEncoder() throws IOException {
        videoFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        // Surface color format means frames arrive through the input surface, not through queued
        // input buffers.
        videoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        videoFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        videoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 25);
        // At 25 fps with an interval of 1 second, a keyframe comes about every 25 frames.
        videoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        videoEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        videoEncoder.configure(videoFormat, null, null,
                MediaCodec.CONFIGURE_FLAG_ENCODE);
        // The input surface must be created after configure and before start, which is the order
        // MediaCodec requires.
        inputSurface = videoEncoder.createInputSurface();
        videoEncoder.start();
        // Asks the running encoder to produce a sync frame soon, so the file can open on a
        // keyframe.
        Bundle params = new Bundle();
        params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
        videoEncoder.setParameters(params);
    }


    /**
     * Polls with a zero timeout, so the loop spins without blocking while no output is ready. The
     * flag is only checked after each pass.
     */
    private void encodeLoop() {
        videoEncoder.getInputBuffers();
        videoOutputBuffers = videoEncoder.getOutputBuffers();

        MediaCodec.BufferInfo videoInfo = new MediaCodec.BufferInfo();
        do {
            int index = videoEncoder.dequeueOutputBuffer(videoInfo, 0);
            // The format-changed signal comes before the first encoded frame. Adding the track at
            // that point starts the muxer, so the frames that follow can be written.
            if (index != MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    videoOutputBuffers = videoEncoder.getOutputBuffers();
                } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    addTrack(videoEncoder.getOutputFormat());
                } else if (index >= 0) {
                    ByteBuffer buffer;
                    // Older platforms index the cached array, which is refreshed whenever the
                    // buffers-changed signal arrives.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        buffer = videoEncoder.getOutputBuffer(index);
                    } else {
                        buffer = videoOutputBuffers[index];
                    }
                    // Limits the buffer to the bytes this frame occupies inside the codec buffer.
                    buffer.position(videoInfo.offset);
                    buffer.limit(videoInfo.offset + videoInfo.size);
                    writeSample(buffer, videoInfo);
                    // Returns the buffer to the codec. Without this the encoder runs out of output
                    // slots and stalls.
                    videoEncoder.releaseOutputBuffer(index, false);
                }
            }

        } while (!stopped.get());
    }

    /**
     * Has no catch of its own, so an exception here reaches run's catch, which calls release
     * again. The encoder, surface and muxer fields are nulled once freed, so that second pass
     * skips them.
     */
    private void release() {
        if (videoEncoder != null) {
            videoEncoder.stop();
            videoEncoder.release();
            videoEncoder = null;
        }
        if (virtualDisplay != null) {
            virtualDisplay.release();
        }
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
        if (muxer != null) {
            // The muxer is only stopped if it was started, because stopping an unstarted
            // MediaMuxer throws.
            if (muxerStarted) {
                muxerStarted = false;
                muxer.stop();
            }
            muxer.release();
            muxer = null;
        }
    }


    /**
     * Only one video track is expected, so the muxer starts right after it is added. A second
     * format change throws.
     */
    private void addTrack(MediaFormat format) {
        if (videoTrack != -1) {
            throw new RuntimeException("already add all tracks");
        }
        videoTrack = muxer.addTrack(format);
        videoFormat = format;
        muxer.start();
        muxerStarted = true;
    }


    /**
     * A thumbnail is only saved when the output file exists and RecordFileUtils already holds a
     * record for that path. A negative time lets the retriever pick a representative frame.
     */
    private void updateCover() {
        if (outputPath == null) {
            Log.e("Demo-ScrRecordNoVoice", "录制路径为空");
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
            Log.d("Demo-ScrRecordNoVoice", "Record end-updateRecordCover:" + System.currentTimeMillis() + ".jpeg");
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
     * Writes nothing until the track has been added. Codec-config buffers are skipped because the
     * track format already carries them, and zero-size buffers are skipped too. End of stream is
     * only logged.
     */
    private void writeSample(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo) {
        if (videoTrack == -1) {
            Log.d("Demo-ScrRecordNoVoice", "pumpStream video but muxer is not start.ignore..");
            return;
        }

        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
            if (bufferInfo.size != 0) {
                if (!muxerStarted) {
                    Log.d("Demo-ScrRecordNoVoice", "muxer hasn't started");
                    return;
                }
                buffer.position(bufferInfo.offset);
                buffer.limit(bufferInfo.offset + bufferInfo.size);

                muxer.writeSampleData(videoTrack, buffer, bufferInfo);
                // The timestamp is divided by 1000 so the log shows milliseconds.
                Log.d("Demo-ScrRecordNoVoice", String.format("sent video [" + bufferInfo.size + "] with timestamp:[%d] to muxer", bufferInfo.presentationTimeUs / 1000));
            }
        }
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            Log.d("Demo-ScrRecordNoVoice", "BUFFER_FLAG_END_OF_STREAM received");
        }
    }

    /**
     * Only sets the flag, which encodeLoop sees after its current pass. A caller that needs the
     * finished file can join this thread.
     */
    public final void stopRecording() {
        stopped.set(true);
    }

    @Override
    public void run() {
        // Raises this thread's scheduling priority so draining keeps up with the encoder.
        Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);
        try {
            configureEncoder();
            // The muxer is created after the encoder. If configureEncoder throws, the muxer stays
            // null and release skips it.
            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // The display is created last. Frames start flowing into the surface as soon as it
            // exists, and by then the encoder and muxer are ready.
            virtualDisplay = projection.createVirtualDisplay(
                    "Demo-ScrRecordNoVoice-display", width, height, dpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, inputSurface, null,
                    null);
            encodeLoop();
            release();
            updateCover();
        } catch (Throwable e) {
            Log.e("Demo-ScrRecordNoVoice", "recording failed", e);
            release();
            updateCover();
        }
    }
}
