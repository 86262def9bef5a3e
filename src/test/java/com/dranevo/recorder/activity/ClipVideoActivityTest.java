package com.dranevo.recorder.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dranevo.recorder.R;
import com.dranevo.recorder.ffmpeg.ProbingRetriever;
import com.dranevo.recorder.ffmpeg.TestMedia;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

/** Jobs of the clip screen, opened from the edit hub: each edit, then Save returns the edited file. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ProbingRetriever.class)
public class ClipVideoActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Taps an option of the hub's clip tab and opens the clip screen it starts. */
    private ClipVideoActivity clipScreen(File src, int option) {
        EditVideoActivity edit = EditVideoHubTest.hub(src, 1);
        edit.findViewById(option).performClick();
        Intent intent = shadowOf(edit).getNextStartedActivityForResult().intent;
        ClipVideoActivity clip = Robolectric.buildActivity(ClipVideoActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return clip;
    }

    /** Applies the edit (clip_tab), waits for it, saves and returns the file the screen hands back. */
    private static File applyAndSave(ClipVideoActivity clip) throws InterruptedException {
        clip.findViewById(R.id.clip_tab).performClick();
        TestMedia.waitFor(() -> ShadowToast.showedToast(clip.getString(R.string.edit_video_success)));
        clip.findViewById(R.id.save).performClick();
        TestMedia.waitFor(clip::isFinishing);
        return new File(shadowOf(clip).getResultIntent().getStringExtra("path"));
    }

    @Test
    public void doubleSpeedWithSoundKept() throws Exception {
        File src = TestMedia.video(tmp.getRoot(), "src.mp4", 4, true);
        ClipVideoActivity clip = clipScreen(src, R.id.video_clip_gif_option);
        clip.findViewById(R.id.speed_2x).performClick();
        // "保留声音" is on.
        File out = applyAndSave(clip);
        assertEquals(2.0, TestMedia.duration(out), 0.3);
        assertEquals(Arrays.asList("video", "audio"), TestMedia.streams(out));
    }
}
