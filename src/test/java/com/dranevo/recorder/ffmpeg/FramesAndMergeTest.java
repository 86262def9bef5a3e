/*
 * Checks frame grabs and joins. FunctionWrapper.extractThumb and mergeVideos report to a
 * TestMedia.Result, while VideoMerger.merge uses its own callback that counts down a latch. Inputs
 * come from TestMedia with known brightness, so the luma read at a given time shows which clip, or
 * which moment of the source, a frame came from. The last test joins a missing file with a real
 * one and expects onError with the output path and no success.
 */
package com.dranevo.recorder.ffmpeg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dranevo.recorder.bean.RecordFileModel;
import com.dranevo.recorder.bean.SelectableVideo;
import com.dranevo.recorder.utils.VideoMerger;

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
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * One frame as an image, merging clips and recorder segments, and a merge that fails.
 */
@RunWith(RobolectricTestRunner.class)
public class FramesAndMergeTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        TestMedia.makeAppDirs();
    }

    @Test
    public void extractThumbGrabsTheFrameAtTheTimeAndSize() throws Exception {
        File src = TestMedia.video(tmp.getRoot(), "src.mp4", 3, false);
        File jpg = new TestMedia.Result() {{
            // Asks for the frame at 2 s, scaled to 80x60, written into a subfolder of the temp
            // root.
            FunctionWrapper.extractThumb(src.getPath(), tmp.getRoot() + "/thumb/t.jpg", 2, 80, 60, this);
        }}.file();
        assertEquals("80x60", TestMedia.size(jpg));
        // At 2 s the T*50 ramp gives luma 100.
        assertEquals(100, TestMedia.luma(jpg, 0, null), 12);
    }

    @Test
    public void mergeVideosJoinsClipsInOrder() throws Exception {
        // One second at steady luma 200 with a 440 Hz tone.
        File bright = TestMedia.video(tmp.getRoot(), "bright.mp4", 1, "200", "0.1*sin(2*PI*440*t)");
        File ramp = TestMedia.video(tmp.getRoot(), "ramp.mp4", 2, true);
        // Each clip carries its length in ms: 1000 and 2000.
        List<SelectableVideo> clips = Arrays.asList(new SelectableVideo(bright.getPath(), "", true, 1000),
                new SelectableVideo(ramp.getPath(), "", true, 2000));
        File out = new TestMedia.Result() {{
            FunctionWrapper.mergeVideos(clips, tmp.getRoot() + "/merged.mp4", this);
        }}.file();
        // 1 s + 2 s = 3 s in total.
        assertEquals(3.0, TestMedia.duration(out), 0.15);
        assertEquals(Arrays.asList("video", "audio"), TestMedia.streams(out));
        // 0.5 s falls in the bright first clip.
        assertEquals(200, TestMedia.luma(out, 0.5, null), 12);
        // 1.1 s is 0.1 s into the ramp clip: 0.1 × 50 = luma 5.
        assertEquals(5, TestMedia.luma(out, 1.1, null), 12);
    }

    @Test
    public void videoMergerJoinsRecorderSegments() throws Exception {
        List<RecordFileModel> records = new ArrayList<>();
        // Three silent 1 s segments at steady lumas 40, 120 and 200, which makes their order
        // readable.
        for (String luma : new String[]{"40", "120", "200"}) {
            RecordFileModel record = new RecordFileModel();
            record.setFilePath(TestMedia.video(tmp.getRoot(), "seg" + luma + ".mp4", 1, luma, null).getPath());
            records.add(record);
        }
        CountDownLatch done = new CountDownLatch(1);
        String[] merged = new String[1];
        VideoMerger.merge(records, tmp.getRoot() + "/record.mp4", new VideoMerger.MergeCallback() {
            @Override
            public void onFailure(int errorCode) {
                done.countDown();
            }

            @Override
            public void onSuccess(String originFilePath) {
                // The merged path comes only from this callback; onFailure leaves it unset.
                merged[0] = originFilePath;
                done.countDown();
            }
        });
        // Waits up to 60 s for either callback.
        assertTrue(done.await(60, TimeUnit.SECONDS));
        File out = new File(merged[0]);
        assertEquals(3.0, TestMedia.duration(out), 0.15);
        // The middle of each second shows one segment's luma, which checks that they were joined
        // in list order.
        assertEquals(40, TestMedia.luma(out, 0.5, null), 12);
        assertEquals(120, TestMedia.luma(out, 1.5, null), 12);
        assertEquals(200, TestMedia.luma(out, 2.5, null), 12);
    }

    @Test
    public void aMissingInputReachesOnError() throws Exception {
        File clip = TestMedia.video(tmp.getRoot(), "clip.mp4", 1, false);
        // The first clip's file was never made.
        List<SelectableVideo> clips = Arrays.asList(new SelectableVideo(tmp.getRoot() + "/gone.mp4", "", true, 1000),
                new SelectableVideo(clip.getPath(), "", true, 1000));
        String out = tmp.getRoot() + "/merged.mp4";
        // await() rather than file(), because an error is the expected outcome.
        TestMedia.Result result = new TestMedia.Result() {{
            FunctionWrapper.mergeVideos(clips, out, this);
        }}.await();
        assertNull(result.success);
        // onError receives the destination path.
        assertEquals(out, result.error);
    }
}
