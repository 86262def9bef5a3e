/*
 * Each test writes a real 8x8 PNG into a per-test temporary folder and registers it as a
 * screenshot record. It then opens the main screen on the videos tab's second page and drives the
 * first row: renaming it through its dialog, opening its image, long pressing it, and renaming
 * across a list reload. The shot field is set only by openScreenshots, so each test calls it
 * before reading shot. Assertions check both the files on disk and the row's text.
 */
package com.dranevo.recorder.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevo.recorder.R;
import com.dranevo.recorder.activity.PhotoShowActivity;
import com.dranevo.recorder.settings.ScreenRecordUtils;
import com.dranevo.recorder.utils.RxBus;
import com.google.android.material.tabs.TabLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** Jobs: the screenshots list (videos tab, second page); renaming, opening, selecting a row. */
@RunWith(RobolectricTestRunner.class)
public class LocalAlbumFragmentTest {
    /**
     * A fresh folder per test keeps files from earlier tests out of the list and out of the rename
     * checks.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private File shot;

    /** A screenshot taken before, then the screenshots page (videos tab, second page). */
    private LocalAlbumFragment openScreenshots() throws Exception {
        shot = tmp.newFile("shot.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            // A real PNG is written rather than an empty file, so any image loading on the row or
            // photo screen gets decodable data.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The record is created before the main screen is built, so the page lists it on its first
        // load.
        ScreenRecordUtils.createScreenRecord(shot.getPath());
        MainScreen screen = new MainScreen();
        ((TabLayout) screen.activity.findViewById(R.id.tab_layout)).getTabAt(1).view.performClick();
        MainScreen.idle();
        // The page is looked up among the child fragments of the videos tab.
        return screen.page(LocalAlbumFragment.class);
    }

    @Test
    public void aScreenshotShowsAsARowAndRenamingItThroughTheRowRenamesFileAndRow() throws Exception {
        LocalAlbumFragment page = openScreenshots();
        RecyclerView list = page.getView().findViewById(R.id.rvRecView);
        assertEquals(1, list.getChildCount());
        // The row shows the file name without its extension.
        assertEquals("shot", ((TextView) list.getChildAt(0).findViewById(R.id.timeTxt)).getText().toString());

        // A tap on the row's clickSelect view opens the dialog tagged rename.
        MainScreen.touch(list, list.getChildAt(0).findViewById(R.id.clickSelect), false);
        DialogFragment dialog = (DialogFragment) page.getFragmentManager().findFragmentByTag("rename");
        ((EditText) dialog.getDialog().findViewById(R.id.name_input)).setText("renamed");
        dialog.getDialog().findViewById(R.id.tv_right).performClick();
        MainScreen.idle();

        // The renamed file stays in the same folder and keeps its .png extension, while the old
        // name is gone.
        File renamed = new File(tmp.getRoot(), "renamed.png");
        assertTrue(renamed.exists());
        assertFalse(shot.exists());
        assertEquals(renamed.getPath(), ScreenRecordUtils.findByTitle("renamed").getFilePath());
        assertEquals("renamed", ((TextView) list.getChildAt(0).findViewById(R.id.timeTxt)).getText().toString());
    }

    @Test
    public void tappingARowsImageOpensItAndALongPressOnTheRowEntersSelectMode() throws Exception {
        LocalAlbumFragment page = openScreenshots();
        RecyclerView list = page.getView().findViewById(R.id.rvRecView);
        // Tapping the image starts the photo screen. Its intent is then used to build that
        // activity, which shows the screenshot's title.
        MainScreen.touch(list, list.getChildAt(0).findViewById(R.id.imgScreen), false);
        Intent opened = shadowOf(page.getActivity()).getNextStartedActivity();
        PhotoShowActivity photo = Robolectric.buildActivity(PhotoShowActivity.class, opened).setup().get();
        assertEquals("shot", ((TextView) photo.findViewById(R.id.tv_title)).getText().toString());
        // The extra named screenFileBytes carries the file path.
        assertEquals(shot.getPath(), opened.getStringExtra("screenFileBytes"));

        // A hold longer than the long-press timeout switches the page into select mode and checks
        // this row.
        MainScreen.touch(list, list.getChildAt(0), true);
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.llDelete).getVisibility());
        assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.imgStarred)).isChecked());
    }

    @Test
    public void aReloadWhileRenamingStillRenamesTheScreenshotWhoseDialogIsOpen() throws Exception {
        LocalAlbumFragment page = openScreenshots();
        RecyclerView list = page.getView().findViewById(R.id.rvRecView);
        MainScreen.touch(list, list.getChildAt(0).findViewById(R.id.clickSelect), false);
        // The clock is advanced a second before the newer screenshot is created.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        File newer = tmp.newFile("newer.png");
        ScreenRecordUtils.createScreenRecord(newer.getPath());
        // Posting 106 after adding the newer record reloads the list while the rename dialog is
        // still open.
        RxBus.getInstance().post(106);
        MainScreen.idle();
        DialogFragment dialog = (DialogFragment) page.getFragmentManager().findFragmentByTag("rename");
        ((EditText) dialog.getDialog().findViewById(R.id.name_input)).setText("renamed");
        dialog.getDialog().findViewById(R.id.tv_right).performClick();
        MainScreen.idle();

        assertTrue(new File(tmp.getRoot(), "renamed.png").exists());
        assertFalse(shot.exists());
        // The newer file still exists, so the rename went to the screenshot whose dialog was open
        // and not to whichever row the reload put first.
        assertTrue(newer.exists());
    }
}
