/*
 * Runs Recorder against Robolectric's audio-record shadow with a fake microphone, then checks the
 * WAV it writes byte by byte. The source fills each read with a counting byte sequence and keeps a
 * copy of every byte it hands out. That copy lets the file's data chunk be compared with exactly
 * what was heard. The test starts recording, waits for three reads and stops. It then idles the
 * main looper until the callback delivers the path and the duration.
 */
package com.dranevo.recorder.media.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Job: microphone to WAV (media/audio Recorder) for dubbing. */
@RunWith(RobolectricTestRunner.class)
public class RecorderTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void clearMicrophone() {
        // The source is held statically by the shadow; clearing it keeps this fake from reaching
        // other tests.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void startThenStopWritesAWavOfTheSamplesAndReportsPathAndDuration() throws Exception {
        // Grants RECORD_AUDIO before start is called.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The microphone: each read yields the next bytes of a counting sequence, a few ms apart.
        ByteArrayOutputStream heard = new ByteArrayOutputStream();
        CountDownLatch someRead = new CountDownLatch(3);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                // Locked because reads come from the recording thread, while the test reads heard
                // at the end.
                synchronized (heard) {
                    for (int i = 0; i < size; i++) {
                        // Bytes continue from the total handed out so far and wrap at 256, e.g.
                        // after 300 bytes the next byte is (byte) 300 = 44.
                        buffer[offset + i] = (byte) (heard.size() + i);
                    }
                    heard.write(buffer, offset, size);
                }
                someRead.countDown();
                return size;
            }
        });
        Recorder.RecordCallback.RecordResult[] result = new Recorder.RecordCallback.RecordResult[1];
        // Starts non-null, so assertNull fails if the callback never ran.
        Throwable[] error = {new Throwable("no callback")};
        Recorder recorder = new Recorder();
        recorder.setCallback((e, r) -> {
            error[0] = e;
            result[0] = r;
        });
        // The test never creates the voice folder, so the recorder must create it to write the
        // file.
        String path = new File(tmp.getRoot(), "voice/dub.wav").getPath();

        assertTrue(recorder.start(path));
        assertTrue(recorder.isRecording());
        // A second start while recording is refused.
        assertFalse(recorder.start(path));
        assertTrue(someRead.await(5, TimeUnit.SECONDS));
        recorder.stop();
        assertFalse(recorder.isRecording());
        for (long end = System.currentTimeMillis() + 5000; result[0] == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        byte[] samples = heard.toByteArray();
        byte[] wav = Files.readAllBytes(new File(path).toPath());
        ByteBuffer header = ByteBuffer.wrap(wav, 0, 44).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
        // The RIFF size counts the 36 header bytes after this field plus the data, e.g. 6400 data
        // bytes give 6436.
        assertEquals(36 + samples.length, header.getInt(4));
        assertEquals("WAVEfmt ", new String(wav, 8, 8, "US-ASCII"));
        assertEquals(16, header.getInt(16));
        assertEquals(1, header.getShort(20)); // PCM
        assertEquals(1, header.getShort(22)); // mono
        assertEquals(16000, header.getInt(24));
        // 16000 samples/s × 2 bytes × 1 channel.
        assertEquals(32000, header.getInt(28)); // bytes per second
        assertEquals(2, header.getShort(32)); // block align
        assertEquals(16, header.getShort(34)); // bits per sample
        assertEquals("data", new String(wav, 36, 4, "US-ASCII"));
        assertEquals(samples.length, header.getInt(40));
        assertArrayEquals(samples, Arrays.copyOfRange(wav, 44, wav.length));

        assertNull(error[0]);
        assertEquals(path, result[0].getFilePath());
        // Duration in ms from the data size at 32000 bytes/s: 6400 bytes give 200 ms.
        assertEquals(samples.length * 1000L / 32000, result[0].getDuration());
    }
}
