/*
 * Runs the compress screen end to end on a noisy one-second clip: pick the low level, start, wait
 * for the hand-off to the local video import screen, then confirm the import there. The first
 * phase checks that the output lands in the video directory, is non-empty and smaller than the
 * source, and that the compress screen closes. The second builds the import screen from the very
 * intent it was handed and checks that a record now exists for the output path, titled after the
 * file name. The output is deleted in finally because it is written to the shared video directory
 * rather than the temporary folder.
 */
package com.dranevo.recorder.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dranevo.recorder.R;
import com.dranevo.recorder.bean.RecordFileModel;
import com.dranevo.recorder.ffmpeg.TestMedia;
import com.dranevo.recorder.settings.RecordFileUtils;
import com.dranevo.recorder.utils.StorageUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Job: compress a picked video at a chosen level, then import the result as a record. */
@RunWith(RobolectricTestRunner.class)
public class VideoCompressActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void lowLevelMakesASmallerFileThatConfirmImportsAsARecord() throws Exception {
        // A grainy clip, as a phone's camera records it at a high bit rate.
        File src = TestMedia.video(tmp.getRoot(), "picked.mp4", 1, "random(1)*255", null);
        // The url extra carries the picked video's path.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoCompressActivity.class)
                .putExtra("url", src.getPath());
        VideoCompressActivity compress = Robolectric.buildActivity(VideoCompressActivity.class, intent).setup().get();

        compress.findViewById(R.id.tv_low).performClick();
        // Lets any work posted by the level click run before compression is started.
        shadowOf(Looper.getMainLooper()).idle();
        compress.findViewById(R.id.start_record).performClick();
        // Polls for up to 60 s (2400 × 25 ms); peeking leaves the started intent queued for
        // getNextStartedActivity below.
        for (int i = 0; i < 2400 && shadowOf(compress).peekNextStartedActivity() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent next = shadowOf(compress).getNextStartedActivity();
        assertEquals(GetLocalVideoActivity.class.getName(), next.getComponent().getClassName());
        File out = new File(next.getStringExtra("url"));
        try {
            assertEquals(new File(StorageUtils.videoDir).getPath(), out.getParent());
            // Both bounds matter: an empty output would also be smaller than the source.
            assertTrue(out.length() > 0 && out.length() < src.length());
            assertTrue(compress.isFinishing());

            // The import screen is built from the exact intent the compress screen started, as the
            // system would launch it.
            GetLocalVideoActivity local = Robolectric.buildActivity(GetLocalVideoActivity.class, next).setup().get();
            local.findViewById(R.id.btn_confirm).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            RecordFileModel record = RecordFileUtils.findByPath(out.getPath());
            assertNotNull(record);
            // The record's title is the output file name with its .mp4 suffix removed.
            assertEquals(out.getName().replace(".mp4", ""), record.getTitle());
            assertTrue(local.isFinishing());
        } finally {
            out.delete();
        }
    }
}
