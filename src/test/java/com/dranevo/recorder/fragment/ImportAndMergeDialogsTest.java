/*
 * Opens the import and merge dialogs over a freshly built main screen and checks what each dialog
 * hands to its listener. The import test seeds the device media store with one video row that
 * points at the test clip. The merge test saves one record whose duration comes from
 * ShadowMediaPlayer. Both listeners collect into plain lists that the assertions read.
 */
package com.dranevo.recorder.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.dranevo.recorder.R;
import com.dranevo.recorder.bean.RecordFileModel;
import com.dranevo.recorder.dialog.ImportVideoDlg;
import com.dranevo.recorder.dialog.MergeVideoDlg;
import com.dranevo.recorder.settings.DeviceMediaStore;
import com.dranevo.recorder.settings.RecordFileUtils;
import com.dranevo.recorder.utils.StorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The recordings' import dialog (the device's videos) and merge dialog, shown over the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ImportAndMergeDialogsTest {
    /**
     * The path is resolved against the working directory. The same string serves as the media
     * store's DATA column and as the media player's data source, so the two must match.
     */
    private static final String CLIP = new File("src/test/data/clip.mp4").getAbsolutePath();

    @Test
    public void aTapOnAVideoOfTheImportDialogChecksItAndImportHandsItOverSelected() {
        DeviceMediaStore.install();
        ContentValues video = new ContentValues();
        video.put(MediaStore.Video.Media.DATA, CLIP);
        video.put(MediaStore.Video.Media.TITLE, "clip");
        // The inserted row points at the clip, and the dialog shows it as the list's first child.
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video);
        MainScreen screen = new MainScreen();
        ImportVideoDlg dlg = new ImportVideoDlg();
        List<RecordFileModel> imported = new ArrayList<>();
        // Collects every model that the import button hands over.
        dlg.setListener(imported::addAll);
        dlg.show(screen.activity.getSupportFragmentManager(), "import");
        MainScreen.idle();

        RecyclerView list = dlg.getView().findViewById(R.id.video_list_container);
        // A short tap, not a hold, on the first row checks its box.
        MainScreen.touch(list, list.getChildAt(0), false);
        assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.select)).isChecked());
        dlg.getView().findViewById(R.id.btn_import).performClick();
        MainScreen.idle();
        // The handed-over model carries the selected flag that the row's check set.
        assertTrue(imported.get(0).isUploadedValue());
    }

    @Test
    public void confirmingTheMergeDialogHandsTheNamedFileAndTheRecordsToItsListener() {
        // MediaInfo gives a 1000 ms duration and no preparation delay, so createRecord reads a
        // duration without decoding the clip.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(CLIP), new ShadowMediaPlayer.MediaInfo(1000, 0));
        RecordFileModel record = RecordFileUtils.createRecord(CLIP, false);
        RecordFileUtils.saveRecord(record);
        MainScreen screen = new MainScreen();
        MergeVideoDlg dlg = new MergeVideoDlg();
        Bundle args = new Bundle();
        // The dialog receives the record to merge as its ids argument, here a single id.
        args.putString("ids", record.getId());
        dlg.setArguments(args);
        List<Object> merge = new ArrayList<>();
        // The listener's arguments are flattened into one list: the destination first, then each
        // record.
        dlg.setListener((dest, videos) -> {
            merge.add(dest);
            merge.addAll(videos);
        });
        dlg.show(screen.activity.getSupportFragmentManager(), "merge");
        MainScreen.idle();

        ((EditText) dlg.getView().findViewById(R.id.name_input)).setText("joined");
        dlg.getView().findViewById(R.id.tv_right).performClick();
        MainScreen.idle();
        // The destination is the record directory, plus the typed name, plus the .mp4 extension.
        assertEquals(StorageUtils.getRecordDirectory() + "joined.mp4", merge.get(0));
        assertEquals(record.getId(), ((RecordFileModel) merge.get(1)).getId());
    }
}
