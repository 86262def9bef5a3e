/*
 * Runs one recording at a time on a worker thread that writes microphone PCM to a WAV file, then
 * reports back on the main looper. start builds an AudioRecorder and a RecordThread, which stores
 * its state in Recorder's fields and starts the worker. stop only clears the running flag, and the
 * worker leaves its loop after the read in progress. The worker then closes the writer, releases
 * the source and posts two messages. Message 1 gives duration, path and error to the
 * RecordCallback, and message 2 clears started so a new start is accepted.
 */
package com.dranevo.recorder.media.audio;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class Recorder {
    /**
     * Set by start and cleared only by message 2. Because of it, start returns false after stop
     * until the worker has reported.
     */
    private boolean started = false;

    private Recorder.RecordCallback callback;
    private Recorder.FailureCallback failureCallback;

    /**
     * Non-null from start until stop or message 1; isRecording reads it.
     */
    private RecordThread recordThread;
    private String filePath;

    private boolean finished;

    private Collection values;

    private Handler handler;

    private AudioConfig config;

    private AudioSource source;

    private Map pendingValues = new HashMap();

    private Thread worker;

    /**
     * Written by the calling thread in stopThread and read by the worker before each read, hence
     * volatile.
     */
    private volatile boolean running;

    /**
     * Set by the worker on any failure and sent to the main thread as obj in both messages.
     */
    private volatile Throwable error;

    public Recorder() {
        config = new AudioConfig();
    }


    public boolean isRecording() {
        return recordThread != null;
    }

    public void setCallback(RecordCallback callback) {
        this.callback = callback;
    }


    public boolean start(String filePath) {
        if (recordThread == null && !started) {
            AudioSource source = new AudioRecorder(config);
            // The pending entries are copied, skipping null values, so later changes to
            // pendingValues don't reach a running recording.
            Map values = new HashMap(pendingValues.size());
            for (Object key : pendingValues.keySet()) {
                Object value = pendingValues.get(key);
                if (value == null) continue;
                values.put(key, value);
            }
            recordThread = new RecordThread(source, filePath, values.values(), new Recorder.EventHandler(values));
            started = true;
            recordThread.startThread();
            return true;
        }
        return false;
    }


    public void stop() {
        // Returns at once, without waiting for the worker. isRecording turns false here while the
        // file may still be finishing; the result arrives later through the callback.
        if (recordThread != null) {
            recordThread.stopThread();
            recordThread = null;
        }
    }

    public interface RecordCallback {
        void onComplete(Throwable error, Recorder.RecordCallback.RecordResult result);

        public class RecordResult {
            private String filePath;

            private long duration;

            public long getDuration() {
                return duration;
            }

            public String getFilePath() {
                return filePath;
            }

            public void setDuration(long duration) {
                this.duration = duration;
            }

            public void setFilePath(String filePath) {
                this.filePath = filePath;
            }
        }
    }

    public interface FailureCallback {
        void onError(Throwable error, Map processors);
    }

    class EventHandler extends Handler {
        private Map values;

        EventHandler(Map values) {
            // The main looper makes both callbacks run on the main thread, whichever thread
            // started the recording.
            super(Looper.getMainLooper());
            this.values = values;
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Recorder.this.recordThread = null;
                    // The duration falls back to -1 if the bundle lacks it.
                    long duration = msg.getData().getLong("duration", -1);
                    String filePath = msg.getData().getString("filePath");
                    if (Recorder.this.callback != null) {
                        Recorder.RecordCallback.RecordResult result = new Recorder.RecordCallback.RecordResult();
                        result.setDuration(duration);
                        result.setFilePath(filePath);
                        // The error is null when the recording ended without a failure.
                        Recorder.this.callback.onComplete((Throwable) msg.obj, result);
                    }
                    break;
                case 2:
                    // Runs after case 1, because the worker sends both messages in order to this
                    // same handler.
                    Recorder.this.finished = true;
                    Recorder.this.started = false;
                    if (Recorder.this.failureCallback != null) {
                        Recorder.this.failureCallback.onError((Throwable) msg.obj, values);
                    }
                default:
                    break;
            }
        }
    }

    class RecordThread implements Runnable {
        /**
         * The constructor stores its state in Recorder's fields, not its own, and run reads them
         * back through Recorder.this. A later RecordThread overwrites them.
         */
        RecordThread(AudioSource source, String filePath, Collection values, Handler handler) {
            Recorder.this.handler = handler;
            Recorder.this.worker = new Thread(this);
            Recorder.this.values = values;
            Recorder.this.source = source;
            Recorder.this.filePath = filePath;
        }

        void startThread() {
            // The error from any previous recording is cleared before the worker starts.
            Recorder.this.error = null;
            Recorder.this.running = true;
            Recorder.this.worker.start();
        }

        void stopThread() {
            Recorder.this.running = false;
        }

        @Override
        public void run() {
            WavWriter writer = null;
            try {
                int size = Recorder.this.source.getBufferSize();
                byte[] buffer = new byte[size];

                // The source starts before the file opens, so a failed start creates no file.
                Recorder.this.source.start();
                // writer  wavformat
                // 若filePath为null 则不创建writer
                if (Recorder.this.filePath != null) {
                    writer = new WavWriter(Recorder.this.filePath, Recorder.this.source.getConfig());
                    writer.open();
                }

                // running is checked before each blocking read, so a stop takes effect after at
                // most one more buffer.
                do {
                    if (!Recorder.this.running) {
                        break;
                    }
                    // record
                    int read = Recorder.this.source.read(buffer, size);

                    Log.i("SAM", "====>>> record read = " + read);

                    if (read < 0) {
                        break;
                    }

                    if (read > 0 && writer != null) {
                        writer.write(buffer, read);
                    }
                }
                while (true);
                // finishWrite runs only on a normal exit. After an exception, the header's size
                // fields stay zero.
                if (writer != null) {
                    writer.finishWrite();
                }
            } catch (Throwable e) {
                e.printStackTrace();
                Recorder.this.error = e;
            }
            Recorder.this.running = false;
            if (writer != null) {
                // wav close
                writer.close();
            }
            // close input
            Recorder.this.source.release();

            // send
            Message msg = Message.obtain();
            msg.what = 1;

            Bundle bundle = new Bundle();
            // The duration comes from bytes read, so it is known even when filePath was null and
            // nothing was written.
            bundle.putLong("duration", Recorder.this.source.getDuration());
            bundle.putString("filePath", Recorder.this.filePath);
            msg.setData(bundle);
            msg.obj = Recorder.this.error;

            // Both messages go to the same handler in this order, so completion is always seen
            // before started is cleared.
            Recorder.this.handler.sendMessage(msg);
            Message endMessage = Message.obtain();
            endMessage.what = 2;
            endMessage.obj = Recorder.this.error;
            Recorder.this.handler.sendMessage(endMessage);
        }
    }
}
