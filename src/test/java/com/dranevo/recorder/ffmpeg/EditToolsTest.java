/*
 * Runs cut, speed change, compression and reversal through FunctionWrapper on a 4 s video. The
 * source has a brightness ramp (luma 50 per second) and sound that grows louder over time.
 * TestMedia's ffprobe and ffmpeg helpers read the results back. Each call gets a TestMedia.Result
 * as callback: file() waits up to 60 s and asserts success, while await() only waits so a test can
 * inspect the error. Because the ramp and the rising sound tell the source's start from its end, a
 * test can see which part of the source ended up first.
 */
package com.dranevo.recorder.ffmpeg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

import tv.danmaku.ijk.media.player.misc.ITrackInfo;

/**
 * Cut, speed, compress and reverse through FunctionWrapper, as the clip and compress screens call them.
 */
@RunWith(RobolectricTestRunner.class)
public class EditToolsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Built anew before each test, in that test's own temporary folder.
     */
    private File src;

    @Before
    public void setUp() {
        TestMedia.makeAppDirs();
        src = TestMedia.video(tmp.getRoot(), "src.mp4", 4, true);
    }

    /** The player's track list of a video whose sound is reported as "none". */
    private static ITrackInfo[] noSound() {
        return new ITrackInfo[]{new ITrackInfo() {
            @Override
            public int getTrackType() {
                return ITrackInfo.MEDIA_TRACK_TYPE_AUDIO;
            }

            @Override
            public String getInfoInline() {
                return "AUDIO, none";
            }
        }};
    }

    @Test
    public void cutKeepsTheRangeWithAndWithoutSound() throws Exception {
        String dir = tmp.getRoot() + "/cut/";
        TestMedia.Result withSound = new TestMedia.Result();
        // With no track list, the sound is kept; the range 1000–3000 ms should give 2 s.
        FunctionWrapper.cutVideo(null, null, src.getPath(), dir, "a.mp4", 1000, 3000, withSound);
        File a = withSound.file();
        assertEquals(2.0, TestMedia.duration(a), 0.15);
        assertEquals(Arrays.asList("video", "audio"), TestMedia.streams(a));
        // The first frame is the one at 1 s of the source (luma 50).
        assertEquals(50, TestMedia.luma(a, 0, null), 12);
        // The cut's progress reaches the dialog.
        assertFalse(withSound.progress.isEmpty());

        // The range 2000–3000 ms with the "none" track list is expected as 1 s of video only.
        File b = new TestMedia.Result() {{
            FunctionWrapper.cutVideo(null, noSound(), src.getPath(), dir, "b.mp4", 2000, 3000, this);
        }}.file();
        assertEquals(1.0, TestMedia.duration(b), 0.15);
        assertEquals(Arrays.asList("video"), TestMedia.streams(b));
    }

    @Test
    public void aCutShorterThanASecondReportsAnError() throws Exception {
        TestMedia.Result r = new TestMedia.Result();
        // 1000–1500 ms is 500 ms long; onError must fire instead of a file being written.
        FunctionWrapper.cutVideo(null, null, src.getPath(), tmp.getRoot() + "/cut/", "short.mp4", 1000, 1500, r);
        assertTrue(r.await().error != null);
    }

    @Test
    public void speedScalesTheDuration() throws Exception {
        File slow = new TestMedia.Result() {{
            // Speed 0.5 doubles 4 s to 8 s; true keeps the audio stream.
            FunctionWrapper.changeSpeed(src.getPath(), tmp.getRoot() + "/slow.mp4", 0.5f, true, this);
        }}.file();
        assertEquals(8.0, TestMedia.duration(slow), 0.3);
        assertEquals(Arrays.asList("video", "audio"), TestMedia.streams(slow));

        File fast = new TestMedia.Result() {{
            // Speed 2 halves 4 s to 2 s; false leaves the output with video only.
            FunctionWrapper.changeSpeed(src.getPath(), tmp.getRoot() + "/fast.mp4", 2f, false, this);
        }}.file();
        assertEquals(2.0, TestMedia.duration(fast), 0.3);
        assertEquals(Arrays.asList("video"), TestMedia.streams(fast));
    }

    @Test
    public void compressGivesSmallerPlayableFiles() throws Exception {
        long last = 0;
        // The compress screen's low, middle and high quality.
        for (int crf : new int[]{40, 35, 30}) {
            // A higher crf compresses harder, so going 40, 35, 30 each file must grow over the
            // last while staying smaller than the source.
            File out = new TestMedia.Result() {{
                FunctionWrapper.compressVideo(src.getPath(), tmp.getRoot() + "/crf" + crf + ".mp4", crf, this);
            }}.file();
            // Decodes the whole output and requires ffmpeg to print no errors.
            assertTrue(TestMedia.playable(out));
            assertEquals(4.0, TestMedia.duration(out), 0.15);
            assertTrue(out.length() < src.length());
            assertTrue(out.length() > last);
            last = out.length();
        }
    }

    @Test
    public void reverseWithAndWithoutReversedSound() throws Exception {
        // true reverses the sound along with the picture.
        File reversed = new TestMedia.Result() {{
            FunctionWrapper.reverseVideo(src.getPath(), tmp.getRoot() + "/r.mp4", true, this);
        }}.file();
        assertEquals(4.0, TestMedia.duration(reversed), 0.15);
        // The source starts dark and quiet; reversed, it starts bright and loud.
        assertTrue(TestMedia.luma(reversed, 0, null) > 150);
        // Reversed, the loud end comes first: the first half-second must peak at least 6 dB above
        // 3.3–3.8 s.
        assertTrue(TestMedia.maxVolume(reversed, 0, 0.5) > TestMedia.maxVolume(reversed, 3.3, 0.5) + 6);

        File forwardSound = new TestMedia.Result() {{
            // false reverses only the picture, so the sound should still start quiet and end loud.
            FunctionWrapper.reverseVideo(src.getPath(), tmp.getRoot() + "/r2.mp4", false, this);
        }}.file();
        assertTrue(TestMedia.luma(forwardSound, 0, null) > 150);
        assertTrue(TestMedia.maxVolume(forwardSound, 0, 0.5) < TestMedia.maxVolume(forwardSound, 3.3, 0.5) - 6);
    }
}
