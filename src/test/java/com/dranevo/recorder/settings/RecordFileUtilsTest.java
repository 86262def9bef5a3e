/*
 * Checks RecordFileUtils, which keeps one Realm row per recorded video. It covers creating a
 * record from a file path, finding it by path, id or title, and listing newest first by save time.
 * It also covers renaming the file together with its row, deleting the row with its file,
 * thumbnail and gallery entry, and reading rows back after the store is configured again. Each
 * video is a real clip copied into a temporary folder, with its playback duration registered on
 * Robolectric's media player shadow so the record's duration is known.
 */
package com.dranevo.recorder.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import com.dranevo.recorder.R;
import android.database.Cursor;
import android.provider.MediaStore;

import com.dranevo.recorder.bean.RecordFileModel;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

/** Job: video records (RecordFileUtils over the Realm store). */
@RunWith(RobolectricTestRunner.class)
public class RecordFileUtilsTest {
    /**
     * A fresh folder per test, deleted afterwards, so file names never clash between tests.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final Context ctx = RuntimeEnvironment.getApplication();

    /** A real 1 s, 64x48 mp4; the device's player reports its 1000 ms duration. */
    private String video(String name) throws IOException {
        File file = new File(tmp.getRoot(), name);
        // The source path is relative, so tests must run with the module folder as the working
        // directory.
        Files.copy(new File("src/test/data/clip.mp4").toPath(), file.toPath());
        // Without this entry the shadow player has no duration for the path; the expected 00:00:01
        // rests on these 1000 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        return file.getPath();
    }

    @Test
    public void createRecordStoresTheVideoFoundByPathIdAndTitle() throws IOException {
        String path = video("clip.mp4");
        // The true flag is what isSynced reads back below; the other tests pass false.
        RecordFileModel made = RecordFileUtils.createRecord(path, true);

        RecordFileModel found = RecordFileUtils.findByPath(path);
        assertEquals(made.getId(), found.getId());
        // The title is the file name without its .mp4 extension.
        assertEquals("clip", found.getTitle());
        // The size text comes from the copied clip's byte count, so replacing the test clip
        // changes this value.
        assertEquals("2.73KB", found.getFileSize());
        assertEquals("00:00:01", found.getRecordTime());
        assertTrue(found.isSynced());
        assertEquals(path, RecordFileUtils.findById(made.getId()).getFilePath());
        assertEquals(made.getId(), RecordFileUtils.findByTitle("clip").getId());
        assertTrue(RecordFileUtils.existsByPath(path));
        assertFalse(RecordFileUtils.existsByPath(tmp.getRoot() + "/other.mp4"));
        // An unknown id reads as null rather than throwing.
        assertNull(RecordFileUtils.findById("no-such-id"));
    }

    @Test
    public void loadAllRecordsListsNewestFirstBySaveTime() throws IOException {
        RecordFileModel a = RecordFileUtils.createRecord(video("a.mp4"), false);
        RecordFileModel b = RecordFileUtils.createRecord(video("b.mp4"), false);
        RecordFileModel c = RecordFileUtils.createRecord(video("c.mp4"), false);
        // Saved at other times than made, so the order can't come from insertion.
        a.setSaveTime("2026-03-01 10:00:00");
        // The strings use yyyy-MM-dd HH:mm:ss, whose text order matches time order. b in December
        // is newest, and c is one second before a, so the sort is checked down to the second.
        b.setSaveTime("2026-12-01 08:00:00");
        c.setSaveTime("2026-03-01 09:59:59");
        for (RecordFileModel m : new RecordFileModel[]{a, b, c}) {
            // The setters changed only these model objects; saveRecord writes each one back so the
            // store holds the new times.
            RecordFileUtils.saveRecord(m);
        }

        List<RecordFileModel> all = RecordFileUtils.loadAllRecords();
        assertEquals(3, all.size());
        assertEquals("b", all.get(0).getTitle());
        assertEquals("a", all.get(1).getTitle());
        assertEquals("c", all.get(2).getTitle());
        // The latest record must match the first entry of the sorted list.
        assertEquals("b", RecordFileUtils.getLatestRecord().getTitle());
    }

    @Test
    public void renameRecordRenamesFileAndRowOnceAndRefusesATakenName() throws IOException {
        String path = video("a.mp4");
        // This file has no record, so the refusal further down comes from the name being taken on
        // disk.
        video("taken.mp4");
        RecordFileModel model = RecordFileUtils.createRecord(path, false);

        // The new name keeps the old extension and stays in the same folder, so the file becomes
        // b.mp4 beside the original.
        assertTrue(RecordFileUtils.renameRecord(ctx, model, "b"));
        String renamed = tmp.getRoot() + "/b.mp4";
        assertFalse(new File(path).exists());
        assertTrue(new File(renamed).exists());
        // The rename updates the existing row in place; a count of 2 here would mean a second row
        // had been added.
        assertEquals(1, RecordFileUtils.loadAllRecords().size());
        assertEquals(renamed, RecordFileUtils.findById(model.getId()).getFilePath());
        assertEquals("b", RecordFileUtils.findByPath(renamed).getTitle());

        // The model passed here was already renamed to b. The refusal leaves both the file and the
        // row as they were and reports the clash in a toast.
        assertFalse(RecordFileUtils.renameRecord(ctx, model, "taken"));
        assertEquals(ctx.getString(R.string.file_name_inuse_input_other), ShadowToast.getTextOfLatestToast());
        assertEquals("b", RecordFileUtils.findById(model.getId()).getTitle());
    }

    @Test
    public void deleteRecordRemovesRowVideoAndThumbnail() throws IOException {
        RecordFileModel kept = RecordFileUtils.createRecord(video("kept.mp4"), false);
        RecordFileModel model = RecordFileUtils.createRecord(video("gone.mp4"), false);
        File thumb = tmp.newFile("gone.jpg");
        // Set only on the model in memory and not saved, so deleteRecord has to take the thumbnail
        // path from the model it is given.
        model.setThumbnailPath(thumb.getPath());
        // The gallery holds the video, as after a recording.
        DeviceMediaStore.install();
        // The row holds nothing but the file path, so only a path match can find it again.
        // DeviceMediaStore answers deletes by selection, which Robolectric's own media provider
        // does not.
        ContentValues row = new ContentValues();
        row.put(MediaStore.Video.Media.DATA, model.getFilePath());
        ctx.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);

        // With the flag true, the file, the thumbnail and the gallery row all go along with the
        // Realm row.
        RecordFileUtils.deleteRecord(ctx.getContentResolver(), model, true);

        assertNull(RecordFileUtils.findById(model.getId()));
        assertFalse(new File(model.getFilePath()).exists());
        assertFalse(thumb.exists());
        try (Cursor gallery = ctx.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(0, gallery.getCount());
        }
        // The other record survives, so the delete is by id and does not empty the store.
        assertEquals(kept.getId(), RecordFileUtils.loadAllRecords().get(0).getId());
        assertEquals(1, RecordFileUtils.loadAllRecords().size());
    }

    @Test
    public void rowsOutliveAReopenOfTheStore() throws IOException {
        RecordFileModel made = RecordFileUtils.createRecord(video("kept.mp4"), false);

        // What the next app start does (RecordApplication): init and configure the store again.
        Realm.init(ctx);
        // Same name and schema version as the app start uses. If either changes in the app, this
        // line must change with it, or the check below would read a different store.
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder().name("record.realm").schemaVersion(100).build());

        // Realm keeps its file in the context's files directory, so this shows the rows are on
        // disk and not only in memory.
        assertTrue(new File(ctx.getFilesDir(), "record.realm").exists());
        assertEquals(made.getId(), RecordFileUtils.findByPath(made.getFilePath()).getId());
    }
}
