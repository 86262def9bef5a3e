/*
 * Checks ScreenRecordUtils, which keeps one Realm row per screenshot file. Rows are created from a
 * path, found by title, listed newest first by save time, renamed together with their file, and
 * deleted by id. Screenshots are empty files in a temporary folder, since only their paths and
 * names matter here.
 */
package com.dranevo.recorder.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dranevo.recorder.R;

import com.dranevo.recorder.bean.RecordEntity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** Job: screenshot records (ScreenRecordUtils over the Realm store). */
@RunWith(RobolectricTestRunner.class)
public class ScreenRecordUtilsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Creates the row and reads it back by title, which is the file name up to its first dot:
     * a.png gives a.
     */
    private RecordEntity shot(String name) throws IOException {
        ScreenRecordUtils.createScreenRecord(tmp.newFile(name).getPath());
        return ScreenRecordUtils.findByTitle(name.substring(0, name.indexOf('.')));
    }

    @Test
    public void createdScreenshotsAreListedNewestFirst() throws IOException {
        RecordEntity a = shot("a.png");
        RecordEntity b = shot("b.png");
        assertEquals(tmp.getRoot() + "/a.png", a.getFilePath());
        // The save time is the creation timestamp written as yyyy-MM-dd HH:mm:ss in the default
        // zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(a.getTimestamp())), a.getSaveTime());

        // a was made first but is now one second newer than b, so a at the head of the list shows
        // the sort is by save time and not by creation.
        a.setSaveTime("2026-05-01 12:00:01");
        b.setSaveTime("2026-05-01 12:00:00");
        // The new times reach the store only through saveScreenRecord.
        ScreenRecordUtils.saveScreenRecord(a);
        ScreenRecordUtils.saveScreenRecord(b);

        List<RecordEntity> list = ScreenRecordUtils.loadUncollected();
        assertEquals(2, list.size());
        assertEquals("a", list.get(0).getTitle());
        assertEquals("b", list.get(1).getTitle());
    }

    @Test
    public void renameScreenRecordRenamesFileAndRowAndRefusesAnExistingFile() throws IOException {
        RecordEntity shot = shot("a.png");
        // This file has no row, so the refused rename below comes from the name being taken on
        // disk.
        tmp.newFile("taken.png");

        assertTrue(ScreenRecordUtils.renameScreenRecord(ctx, shot, "b"));
        assertFalse(new File(tmp.getRoot(), "a.png").exists());
        assertTrue(new File(tmp.getRoot(), "b.png").exists());
        List<RecordEntity> list = ScreenRecordUtils.loadUncollected();
        assertEquals(1, list.size());
        assertEquals("b", list.get(0).getTitle());
        // The row's path follows the renamed file into the same folder.
        assertEquals(tmp.getRoot() + "/b.png", list.get(0).getFilePath());

        assertFalse(ScreenRecordUtils.renameScreenRecord(ctx, shot, "taken"));
        assertEquals(ctx.getString(R.string.file_name_inuse_input_other), ShadowToast.getTextOfLatestToast());
        // After the refused rename the row still has title b.
        assertEquals("b", ScreenRecordUtils.loadUncollected().get(0).getTitle());
    }

    @Test
    public void deleteScreenRecordRemovesOnlyThatRow() throws IOException {
        RecordEntity kept = shot("kept.png");
        RecordEntity gone = shot("gone.png");

        // Deletes by id only; the kept row must remain listed.
        ScreenRecordUtils.deleteScreenRecord(gone.getId());

        List<RecordEntity> list = ScreenRecordUtils.loadUncollected();
        assertEquals(1, list.size());
        assertEquals(kept.getId(), list.get(0).getId());
    }
}
