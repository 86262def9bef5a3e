/*
 * Exercises jobs of the edit hub itself: opening it from a share intent that carries a MediaStore
 * content Uri, and choosing, then clearing, background music before saving. hub is the shared
 * launcher, also used by WaterVideoActivityTest, that starts the activity on a given tab through
 * the internal action. chooseMusic walks the music tab's round trip: it captures the list activity
 * the tab starts for a result and feeds back a generated tone as the chosen song. The save tests
 * wait for the activity to finish and then inspect the newest record and the source file.
 */
package com.dranevo.recorder.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import com.dranevo.recorder.R;
import com.dranevo.recorder.bean.RecordFileModel;
import com.dranevo.recorder.ffmpeg.TestMedia;
import com.dranevo.recorder.settings.DeviceMediaStore;
import com.dranevo.recorder.settings.RecordFileUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

/** Jobs of the edit hub itself: a video shared from another app, background music on save. */
@RunWith(RobolectricTestRunner.class)
public class EditVideoHubTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The hub as the videos tab opens it (EditVideoActivity.launch) on the given tab. */
    static EditVideoActivity hub(File video, int func) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditVideoActivity.class)
                .setAction("EditVideoActivity.INTERNAL_ACTION").putExtra("func", func).putExtra("path", video.getPath());
        // setup drives the activity through create, start and resume, so its views exist once this
        // returns.
        EditVideoActivity edit = Robolectric.buildActivity(EditVideoActivity.class, intent).setup().get();
        // 100 ms of main looper time lets startup work posted with a delay run before callers
        // click anything.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return edit;
    }

    @Test
    public void aVideoSharedAsContentUriOpensInTheTools() throws Exception {
        File src = TestMedia.video(tmp.getRoot(), "VID_0001.mp4", 2, false);
        ContentValues row = new ContentValues();
        // The DATA column holds the file path that the hub must resolve the shared Uri back to.
        row.put(MediaStore.Video.Media.DATA, src.getPath());
        // The gallery shares the video by its MediaStore Uri, e.g. content://media/external/video/media/1.
        Uri uri = DeviceMediaStore.install().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
        Intent share = new Intent(Intent.ACTION_SEND).setType("video/mp4").putExtra(Intent.EXTRA_STREAM, uri);
        EditVideoActivity edit = Robolectric.buildActivity(EditVideoActivity.class, share).setup().get();
        // This idle allows 1100 ms of looper time, much more than the internal launch's 100 ms,
        // before the clip option is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));

        edit.findViewById(R.id.video_clip_option).performClick();
        // The clip option starts another activity; its path extra shows the content Uri was
        // resolved to the path stored in the MediaStore row.
        Intent clip = shadowOf(edit).getNextStartedActivity();
        assertEquals(src.getPath(), clip.getStringExtra("path"));
    }

    /** Music tab: choose a song in the music list, as the list returns it (request 920). */
    private void chooseMusic(EditVideoActivity edit) {
        edit.findViewById(R.id.tv_music_option_empty_play).performClick();
        // Only the intent of the recorded request is kept, because receiveResult matches the
        // result to its request code by that same intent.
        Intent list = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(LocalMusicActivity.class.getName(), list.getComponent().getClassName());
        // A 3 s tone file is used as the song; it is longer than the 2 s video.
        File song = TestMedia.tone(tmp.getRoot(), "song.mp3", 3);
        shadowOf(edit).receiveResult(list, Activity.RESULT_OK,
                new Intent().putExtra(LocalMusicActivity.EXTRA_NAME, "Song Title").putExtra(LocalMusicActivity.EXTRA_PATH, song.getPath()));
    }

    @Test
    public void backgroundMusicIsMixedIntoTheSavedRecord() throws Exception {
        // The video's own sound is the low-amplitude 220 Hz sine passed here, so mixing in the
        // song must raise the peak volume.
        File src = TestMedia.video(tmp.getRoot(), "src.mp4", 2, "T*50", "0.02*sin(2*PI*220*t)");
        // Both save tests open the hub with func 4 before using the music controls.
        EditVideoActivity edit = hub(src, 4);
        chooseMusic(edit);
        assertEquals("Song Title", ((TextView) edit.findViewById(R.id.tv_music_option_content_name)).getText().toString());
        edit.findViewById(R.id.video_edit_save).performClick();
        // The assertions below run only once the activity reports that it is finishing.
        TestMedia.waitFor(edit::isFinishing);

        RecordFileModel record = RecordFileUtils.getLatestRecord();
        File out = new File(record.getFilePath());
        // Both streams must be present: the saved record keeps the video track and carries an
        // audio track.
        assertEquals(Arrays.asList("audio", "video"), TestMedia.streams(out));
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals(out.getPath(), shadowOf(edit).getResultIntent().getStringExtra("path"));
        // The output keeps the video's 2 s length rather than the song's 3 s, to within 0.2 s.
        assertEquals(2.0, TestMedia.duration(out), 0.2);
        // The video's sound is quiet; the song is heard over it.
        assertTrue(TestMedia.maxVolume(out, 0, 2) > TestMedia.maxVolume(src, 0, 2) + 10);
        // Saving writes a new record file and leaves the source video in place.
        assertTrue(src.exists());
    }

    @Test
    public void clearingTheMusicThenSavingKeepsTheUsersVideo() throws Exception {
        File src = TestMedia.video(tmp.getRoot(), "camera.mp4", 1, true);
        EditVideoActivity edit = hub(src, 4);
        chooseMusic(edit);
        // The cut control clears the chosen song before the save.
        edit.findViewById(R.id.tv_music_option_content_cut).performClick();
        edit.findViewById(R.id.video_edit_save).performClick();
        TestMedia.waitFor(edit::isFinishing);
        // The user's source video must still exist after a save made with the music cleared.
        assertTrue(src.exists());
    }
}
