/*
 * Drives the edit screen's GIF export under Robolectric. sendAsGif opens the screen on a video,
 * taps the GIF send button, types a name into the rename dialog and confirms, idling the main
 * looper between steps so that posted work runs. One test plants a one-byte GIF under the chosen
 * name and checks that the screen stays open, shows a toast and leaves the file untouched. The
 * other waits for the export to finish and checks the GIF header, its duration, the stored record
 * and a bus event. Files made in the shared screen directory are deleted in finally blocks.
 */
package com.dranevo.recorder.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.dranevo.recorder.R;
import com.dranevo.recorder.bean.RecordEntity;
import com.dranevo.recorder.ffmpeg.TestMedia;
import com.dranevo.recorder.settings.ScreenRecordUtils;
import com.dranevo.recorder.utils.RxBus;
import com.dranevo.recorder.utils.StorageUtils;

import io.reactivex.rxjava3.disposables.Disposable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Job: video to GIF on the edit screen, named in the rename dialog; a name already taken is refused. */
@RunWith(RobolectricTestRunner.class)
public class EditVideoGifTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The GIF tab: send the video as a GIF, named in the rename dialog. */
    private static EditVideoActivity sendAsGif(File src, String name) {
        // The activity reads the action and the func and path extras; this helper always passes
        // func 2, the value used for the GIF tab.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditVideoActivity.class)
                .setAction("EditVideoActivity.INTERNAL_ACTION").putExtra("func", 2).putExtra("path", src.getPath());
        EditVideoActivity edit = Robolectric.buildActivity(EditVideoActivity.class, intent).setup().get();
        // Advances the paused main looper by 100 ms, so work posted with a delay during startup
        // runs before the button is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        edit.findViewById(R.id.record_edit_send_gif).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is found by its fragment tag only after the idle, because the fragment
        // transaction commits only when the looper runs.
        DialogFragment rename = (DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("rename");
        ((EditText) rename.getDialog().findViewById(R.id.name_input)).setText(name);
        rename.getDialog().findViewById(R.id.tv_right).performClick();
        // Runs the work posted by the confirm click, so the refusal toast or the start of the
        // export has happened by the time the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return edit;
    }

    @Test
    public void aNameTakenByAGifInTheFolderIsRefused() throws Exception {
        File src = TestMedia.video(tmp.getRoot(), "clip.mp4", 2, false);
        File gif = new File(StorageUtils.getScreenDirectory(), "taken.gif");
        // A one-byte placeholder; the later check that its length is still 1 shows the refused
        // export did not overwrite it.
        Files.write(gif.toPath(), new byte[]{1});
        try {
            EditVideoActivity edit = sendAsGif(src, "taken");
            assertTrue(ShadowToast.showedToast("本地存在相同文件名，请重命名！"));
            assertFalse(edit.isFinishing());
            assertEquals(1, gif.length());
        } finally {
            gif.delete();
        }
    }

    @Test
    public void sendGifNamesItAndMakesAScreenshotRecord() throws Exception {
        File src = TestMedia.video(tmp.getRoot(), "clip.mp4", 2, false);
        List<Object> events = new CopyOnWriteArrayList<>();
        // Collects every object posted on the bus; a copy-on-write list lets posts from any thread
        // be added while the test thread reads it.
        Disposable bus = RxBus.getInstance().toObservable(Object.class).subscribe(events::add);
        File gif = new File(StorageUtils.screenDir, "gif_clip.gif");
        try {
            EditVideoActivity edit = sendAsGif(src, "gif_clip");
            // Polls for at most 2400 × 25 ms = 60 s, idling the looper each round so that
            // callbacks from the export can reach the activity and let it finish.
            for (int i = 0; i < 2400 && !edit.isFinishing(); i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(edit.isFinishing());

            byte[] head = Files.readAllBytes(gif.toPath());
            // GIF files begin with the ASCII bytes GIF8, so the first four bytes show the output
            // really is a GIF and not a renamed video.
            assertEquals("GIF8", new String(head, 0, 4, "US-ASCII"));
            // The source clip is 2 s long, and the GIF must keep that length to within 0.15 s.
            assertEquals(2.0, TestMedia.duration(gif), 0.15);
            RecordEntity record = ScreenRecordUtils.findByTitle("gif_clip");
            assertNotNull(record);
            assertEquals(gif.getPath(), record.getFilePath());
            assertTrue(events.contains(106));
        } finally {
            // Unsubscribing stops this listener from collecting events during later tests.
            bus.dispose();
            gif.delete();
        }
    }
}
