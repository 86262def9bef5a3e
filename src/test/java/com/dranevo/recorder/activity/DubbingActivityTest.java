/*
 * Robolectric tests open DubbingActivity from the edit hub, feed the shadow microphone a synthetic
 * 880 Hz tone through recordAndStop, and check the loudness of the saved mix and the preview
 * player's volume. The microphone source is static to ShadowAudioRecord, so it is cleared after
 * each test.
 */
package com.dranevo.recorder.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.dranevo.recorder.R;
import com.dranevo.recorder.ffmpeg.TestMedia;
import com.dranevo.recorder.settings.RecordFileUtils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/** Job: dubbing from the edit hub: a voice recorded over the video is mixed in, and Save keeps the result. */
@RunWith(RobolectricTestRunner.class)
public class DubbingActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void clearMicrophone() {
        // Without this, the tone source would stay set for later tests.
        ShadowAudioRecord.clearSource();
    }

    /** On the stopped video, the user records 1.5 s of a loud 880 Hz tone, then stops. */
    private static void recordAndStop(DubbingActivity dub) throws InterruptedException {
        // Granted first, so the recording permission check passes without a request dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The microphone hears 1.5 s of a loud 880 Hz tone (16 kHz, 16-bit mono); then it waits until
        // the user stops (reads play the device's clock, so the video moves on with them).
        AtomicLong heard = new AtomicLong();
        // Released only after the second tap, holding the recording thread at the end of the tone
        // until the user stops.
        CountDownLatch stopped = new CountDownLatch(1);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                try {
                    // 48000 bytes is 1.5 s of 16000 samples a second at 2 bytes each; once
                    // reached, a read waits up to 10 s for the stop and then returns 0 bytes.
                    if (heard.get() == 48000) {
                        stopped.await(10, TimeUnit.SECONDS);
                        return 0;
                    }
                } catch (InterruptedException e) {
                    // Keeps the interrupt flag; with all 48000 bytes heard, the size below becomes
                    // 0, so the read still returns 0.
                    Thread.currentThread().interrupt();
                }
                // Caps the chunk so the total never passes 48000: a 4096-byte read at 46000 heard
                // gets 2000.
                size = (int) Math.min(size, 48000 - heard.get());
                // The i + 1 < size bound skips a trailing odd byte, which is left unwritten but
                // still counted.
                for (int i = 0; i + 1 < size; i += 2) {
                    // (heard + i) / 2 is the sample index, two bytes a sample; the amplitude 12000
                    // is about 37% of full scale, stored low byte first.
                    short sample = (short) (12000 * Math.sin(2 * Math.PI * 880 * ((heard.get() + i) / 2) / 16000));
                    buffer[offset + i] = (byte) sample;
                    buffer[offset + i + 1] = (byte) (sample >> 8);
                }
                heard.addAndGet(size);
                return size;
            }
        });
        // The first tap starts recording and the second stops it once the whole tone has been
        // read; the countdown then lets the waiting read return.
        dub.findViewById(R.id.btn_start_dubbing).performClick();
        TestMedia.waitFor(() -> heard.get() == 48000);
        dub.findViewById(R.id.btn_start_dubbing).performClick();
        stopped.countDown();
        TestMedia.waitFor(() -> ShadowToast.showedToast("录音完成"));
    }

    @Test
    public void aVoiceRecordedFromTheStoppedVideoIsMixedOverItsOwnSound() throws Exception {
        // A 4 s video whose own sound is a quiet 220 Hz sine, so the recorded tone stands out in
        // the mix.
        File src = TestMedia.video(tmp.getRoot(), "src.mp4", 4, "T*50", "0.02*sin(2*PI*220*t)");
        EditVideoActivity edit = EditVideoHubTest.hub(src, 1);
        edit.findViewById(R.id.dubbing).performClick();
        // Kept so the dubbing result can later be delivered against this request.
        ShadowActivity.IntentForResult started = shadowOf(edit).getNextStartedActivityForResult();
        DubbingActivity dub = Robolectric.buildActivity(DubbingActivity.class, started.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        recordAndStop(dub);
        dub.findViewById(R.id.right_text).performClick();
        TestMedia.waitFor(dub::isFinishing);

        // The hub opens the dubbed video (request 922); Save keeps it as a record.
        shadowOf(edit).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(dub).getResultIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        edit.findViewById(R.id.video_edit_save).performClick();
        TestMedia.waitFor(edit::isFinishing);
        File out = new File(RecordFileUtils.getLatestRecord().getFilePath());
        assertEquals(4.0, TestMedia.duration(out), 0.2);
        // The voice is heard from the start; the video's own sound keeps its level after it.
        assertTrue(TestMedia.maxVolume(out, 0.2, 1) > TestMedia.maxVolume(src, 0.2, 1) + 10);
        // After the recording ends, the video's own sound may drop by no more than 10.
        assertTrue(TestMedia.maxVolume(out, 2.5, 1) > TestMedia.maxVolume(src, 2.5, 1) - 10);
    }

    @Test
    public void previewKeepsTheLoweredVideoVolumeAfterARecording() throws Exception {
        File src = TestMedia.video(tmp.getRoot(), "src.mp4", 4, "T*50", "0.02*sin(2*PI*220*t)");
        EditVideoActivity edit = EditVideoHubTest.hub(src, 1);
        edit.findViewById(R.id.dubbing).performClick();
        DubbingActivity dub = Robolectric.buildActivity(DubbingActivity.class, shadowOf(edit).getNextStartedActivityForResult().intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ((SeekBar) dub.findViewById(R.id.origin_seekbar)).setProgress(30);
        recordAndStop(dub);

        dub.findViewById(R.id.play_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        View preview = dub.findViewById(R.id.video_preview);
        long down = SystemClock.uptimeMillis();
        // A tap near the top centre of the preview, with down and up 50 ms apart, is expected to
        // pause playback.
        preview.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, preview.getWidth() / 2f, 2, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, preview.getWidth() / 2f, 2, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The MediaPlayer is reached through the private field chain videoView, then mediaPlayer,
        // then player.
        MediaPlayer video = ReflectionHelpers.getField(ReflectionHelpers.getField(ReflectionHelpers.getField(dub, "videoView"), "mediaPlayer"), "player");
        assertFalse(video.isPlaying());
        // The lowered volume must survive both the recording and the play and pause.
        assertEquals(0.3f, shadowOf(video).getLeftVolume(), 0.001f);
    }
}
