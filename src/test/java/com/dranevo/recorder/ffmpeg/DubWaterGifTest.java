/*
 * Runs the app's dubbing, watermark and GIF tools on small videos made by TestMedia with ffmpeg,
 * then reads the results back with ffprobe and ffmpeg to check streams, length, size, brightness
 * and loudness. Each test writes its inputs to a fresh temporary folder. The FunctionWrapper calls
 * report to a TestMedia.Result, whose file() waits up to 60 s and fails on onError. toGif instead
 * reports to a ConvertCallback that counts down a latch. setUp creates the app folders before each
 * test, and tearDown restores the default locale that the first dubbing test changes.
 */
package com.dranevo.recorder.ffmpeg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dranevo.recorder.bean.TimedTask;
import com.dranevo.recorder.utils.StorageUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import ffmpeg.ConvertCallback;

/**
 * Dubbing, watermark and GIF, as the dubbing, watermark and edit screens call them.
 */
@RunWith(RobolectricTestRunner.class)
public class DubWaterGifTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Captured when the test instance is built, before any test changes it; the default locale is
     * JVM-wide, so without the restore in tearDown the German setting would carry over into later
     * tests.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() {
        // Creates the temp and thumbnail folders before each test, so every tool call finds them
        // present.
        TestMedia.makeAppDirs();
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    /** A voice clip as the dubbing timeline holds it: path in label, volume in speed. */
    private static TimedTask voice(String path, long start, float volume) {
        TimedTask task = new TimedTask();
        task.setLabel(path);
        task.setStartTime(start);
        task.setSortKey(start);
        // The volume rides in the speed field: 0f should mute the clip and 1.5f raise it.
        task.setSpeed(volume);
        return task;
    }

    @Test
    public void dubbingMixesVoicesAtTheirOffsetsAndVolumes() throws Exception {
        // A phone set to German writes 1,5 for 1.5.
        Locale.setDefault(Locale.GERMANY);
        // A 4 s source with the brightness ramp and a faint 220 Hz sine of amplitude 0.02, so any
        // voice clip stands far above it.
        File src = TestMedia.video(tmp.getRoot(), "src.mp4", 4, "T*50", "0.02*sin(2*PI*220*t)");
        // A 0.5 s 880 Hz tone boosted by volume=4, shared by both surviving voice clips.
        String tone = TestMedia.tone(tmp.getRoot(), "voice.mp3", 0.5).getPath();
        // The second clip's file is gone (deleted after it was recorded).
        List<TimedTask> voices = new ArrayList<>(Arrays.asList(voice(tone, 2500, 0f),
                voice(tmp.getRoot() + "/gone.mp3", 1500, 1f), voice(tone, 500, 1.5f)));
        // The anonymous Result starts dubbing in its initializer, passing itself as callback;
        // file() then blocks until a callback arrives and asserts there was no error.
        File out = new TestMedia.Result() {{
            FunctionWrapper.dubbing(src.getPath(), tmp.getRoot() + "/dub.mp4", 1f, voices, this);
        }}.file();
        // The dubbed file is expected with its audio stream listed first.
        assertEquals(Arrays.asList("audio", "video"), TestMedia.streams(out));
        // Length stays the source's 4 s within 0.15 s; each 0.5 s voice ends inside it.
        assertEquals(4.0, TestMedia.duration(out), 0.15);
        // The source's sound is quiet; the voice at 0.5 s stands out, the one at 2.5 s has volume 0.
        double plain = TestMedia.maxVolume(out, 1.5, 0.5);
        // The window 0.5–1.0 s holds the voice at volume 1.5, expected at least 20 dB above
        // 1.5–2.0 s, where only the missing clip would have played.
        assertTrue(TestMedia.maxVolume(out, 0.5, 0.5) > plain + 20);
        // The voice at 2.5 s has volume 0, so its window must peak within 3 dB of the plain one.
        assertEquals(plain, TestMedia.maxVolume(out, 2.5, 0.5), 3);
    }

    @Test
    public void dubbingAVideoWithoutSound() throws Exception {
        // The source has no audio stream, so any sound in the output comes from the voice.
        File src = TestMedia.video(tmp.getRoot(), "mute.mp4", 3, false);
        String tone = TestMedia.tone(tmp.getRoot(), "voice.mp3", 0.5).getPath();
        List<TimedTask> voices = new ArrayList<>(Arrays.asList(voice(tone, 1000, 1f)));
        File out = new TestMedia.Result() {{
            FunctionWrapper.dubbing(src.getPath(), tmp.getRoot() + "/dub.mp4", 1f, voices, this);
        }}.file();
        assertEquals(Arrays.asList("audio", "video"), TestMedia.streams(out));
        assertTrue(TestMedia.maxVolume(out, 1.0, 0.5) > -30);
        // Before the voice the track is silent; maxVolume maps -inf to -200, which clears this -80
        // bound.
        assertTrue(TestMedia.maxVolume(out, 0.1, 0.5) < -80);
    }

    @Test
    public void watermarkIsOverlaidTopLeft() throws Exception {
        File src = TestMedia.video(tmp.getRoot(), "src.mp4", 2, true);
        File png = new File(tmp.getRoot(), "mark.png");
        // A single white 40x30 PNG to use as the mark.
        TestMedia.run(Arrays.asList("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "color=white:s=40x30", "-frames:v", "1", png.getPath()));
        File out = new TestMedia.Result() {{
            FunctionWrapper.addWaterMark(src.getPath(), png.getPath(), tmp.getRoot() + "/marked", this);
        }}.file();
        assertEquals(2.0, TestMedia.duration(out), 0.15);
        assertEquals("160x120", TestMedia.size(out));
        // The top-left 40x30 crop reads near 235, the top of the video luma range, so the white
        // mark sits there.
        assertEquals(235, TestMedia.luma(out, 0.5, "40:30:0:0"), 12);
        // The bottom-right 40x30 crop still shows the source ramp: 0.5 s × 50 = luma 25.
        assertEquals(25, TestMedia.luma(out, 0.5, "40:30:100:80"), 12);
    }

    @Test
    public void toGifMakesAGifOfTheRange() throws Exception {
        StorageUtils.ensureDirectory(StorageUtils.getScreenDirectory());
        File src = TestMedia.video(tmp.getRoot(), "src.mp4", 4, false);
        File gif = new File(tmp.getRoot(), "out.gif");
        CountDownLatch done = new CountDownLatch(1);
        // An array so the anonymous callback can set it; counting down the latch after the write
        // makes it visible once await returns.
        boolean[] ok = new boolean[1];
        FFmpegManager.getInstance().toGif(src.getPath(), gif.getPath(), 1, 2, new ConvertCallback() {
            @Override
            public void onSuccess() {
                ok[0] = true;
                done.countDown();
            }

            @Override
            public void onError() {
                // Counting down on error lets the test fail at the ok check instead of waiting out
                // the timeout.
                done.countDown();
            }

            @Override
            public void onProgress(float progress) {
            }
        });
        assertTrue(done.await(60, TimeUnit.SECONDS));
        assertTrue(ok[0]);
        assertTrue(new File(StorageUtils.appDir, "palette.png").exists());
        // Twice the source's 160x120.
        assertEquals("320x240", TestMedia.size(gif));
        assertEquals(2.0, TestMedia.duration(gif), 0.15);
        // The first frame reads luma 50, which puts the GIF's start at 1 s of the source, and its
        // 2 s length means the range runs from 1 s to 3 s.
        assertEquals(50, TestMedia.luma(gif, 0, null), 15);
    }
}
