package com.dranevo.recorder.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranevo.recorder.R;
import com.dranevo.recorder.ffmpeg.ProbingRetriever;
import com.dranevo.recorder.ffmpeg.TestMedia;
import com.dranevo.recorder.view.thumbnail.VideoThumbnailView;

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

    /** Drags a frame strip's left or right handle by a share of the strip's width and lets it settle. */
    private static void drag(ClipVideoActivity clip, int strip, boolean right, float share) {
        ViewGroup view = clip.findViewById(strip);
        View handle = view.getChildAt(right ? 6 : 5);
        int[] at = new int[2];
        handle.getLocationOnScreen(at);
        float x = at[0] + handle.getWidth() / 2f;
        float y = at[1] + handle.getHeight() / 2f;
        float dx = view.getWidth() * share;
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            long now = SystemClock.uptimeMillis();
            MotionEvent event = MotionEvent.obtain(now, now, action, x + dx * i / 10, y, 0);
            view.getRootView().dispatchTouchEvent(event);
            event.recycle();
            // A frame between touches lays the handle out where it was dragged.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void trimKeepsTheChosenRange() throws Exception {
        File src = TestMedia.video(tmp.getRoot(), "src.mp4", 4, true);
        ClipVideoActivity clip = clipScreen(src, R.id.video_clip_option);
        // The range's end handle to the middle: the first 2 s are kept.
        drag(clip, R.id.end_thumbnail_view, true, -0.5f);
        File out = applyAndSave(clip);
        assertEquals(2.0, TestMedia.duration(out), 0.2);
        // Luma 50 a second: 1.5 s in is the source's 1.5 s.
        assertEquals(75, TestMedia.luma(out, 1.5, null), 12);
        assertEquals(Arrays.asList("video", "audio"), TestMedia.streams(out));
    }

    @Test
    public void disabledStripKeepsItsRangeWhenDragged() throws Exception {
        File src = TestMedia.video(tmp.getRoot(), "src.mp4", 4, true);
        ClipVideoActivity clip = clipScreen(src, R.id.video_clip_option);
        VideoThumbnailView strip = clip.findViewById(R.id.end_thumbnail_view);
        long[] range = strip.getCutInterval();
        strip.setEnabled(false);
        shadowOf(Looper.getMainLooper()).idle();
        drag(clip, R.id.end_thumbnail_view, true, -0.5f);
        assertArrayEquals(range, strip.getCutInterval());
    }

    @Test
    public void twoCutsMergedInTheOrderAdded() throws Exception {
        File src = TestMedia.video(tmp.getRoot(), "src.mp4", 4, true);
        ClipVideoActivity clip = clipScreen(src, R.id.video_clip_option);
        clip.findViewById(R.id.multi_clip_tab).performClick();
        // The last 2 s first, then the first 2 s.
        drag(clip, R.id.start_thumbnail_view, false, 0.5f);
        clip.findViewById(R.id.add).performClick();
        TestMedia.waitFor(() -> ((RecyclerView) clip.findViewById(R.id.clip_list)).getAdapter().getItemCount() == 1);
        // The new clip's row shows the cut's own length, 2 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View row = ((RecyclerView) clip.findViewById(R.id.clip_list)).getChildAt(0);
        assertEquals("00:00:02", ((TextView) row.findViewById(R.id.duration)).getText().toString());
        drag(clip, R.id.start_thumbnail_view, false, -0.5f);
        drag(clip, R.id.start_thumbnail_view, true, -0.5f);
        clip.findViewById(R.id.add).performClick();
        TestMedia.waitFor(() -> ((RecyclerView) clip.findViewById(R.id.clip_list)).getAdapter().getItemCount() == 2);
        File out = applyAndSave(clip);
        assertEquals(4.0, TestMedia.duration(out), 0.3);
        // Luma 50 a second: the merge starts at the source's 2 s and goes on with its start.
        assertEquals(100, TestMedia.luma(out, 0, null), 12);
        assertEquals(25, TestMedia.luma(out, 2.5, null), 12);
    }

    @Test
    public void reverseWithReversedSound() throws Exception {
        File src = TestMedia.video(tmp.getRoot(), "src.mp4", 3, true);
        ClipVideoActivity clip = clipScreen(src, R.id.video_clip_option);
        clip.findViewById(R.id.reverse_tab).performClick();
        clip.findViewById(R.id.reverse_audio_choose).performClick();
        File out = applyAndSave(clip);
        assertEquals(3.0, TestMedia.duration(out), 0.2);
        // The source starts dark and quiet; reversed, it starts bright and loud.
        assertTrue(TestMedia.luma(out, 0, null) > 120);
        assertTrue(TestMedia.maxVolume(out, 0, 0.5) > TestMedia.maxVolume(out, 2.3, 0.5) + 6);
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
