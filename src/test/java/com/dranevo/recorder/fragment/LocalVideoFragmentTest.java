/*
 * Saves two recordings with different save times, then opens the main screen on the videos tab's
 * first page. It checks that the rows appear newest first, then selects both through a long press
 * and the select-all button. Deleting through the confirm dialog must then remove the records, the
 * rows and the files. The deletion finishes off the main thread, so the end state is awaited
 * rather than idled to.
 */
package com.dranevo.recorder.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevo.recorder.R;
import com.dranevo.recorder.bean.RecordFileModel;
import com.dranevo.recorder.settings.DeviceMediaStore;
import com.dranevo.recorder.settings.RecordFileUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

/** Job: the recordings list (videos tab, first page) and its multi-select delete. */
@RunWith(RobolectricTestRunner.class)
public class LocalVideoFragmentTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Copies the test clip to the given name in the temporary folder and stubs its duration at one
     * second. It then creates and saves the record with the given save time, which is what orders
     * the rows.
     */
    private RecordFileModel record(String name, String saveTime) throws Exception {
        File file = new File(tmp.getRoot(), name + ".mp4");
        Files.copy(new File("src/test/data/clip.mp4").toPath(), file.toPath());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        RecordFileModel model = RecordFileUtils.createRecord(file.getPath(), false);
        model.setSaveTime(saveTime);
        RecordFileUtils.saveRecord(model);
        return model;
    }

    /**
     * Reads the title of the child at the given row, so it throws if that child has no title view.
     */
    private static String title(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.item_title)).getText().toString();
    }

    @Test
    public void rowsNewestFirstThenLongPressSelectAllAndDeleteRemovesRowsAndFiles() throws Exception {
        // The later save time must come out as row 0, even though it is created second.
        RecordFileModel older = record("older", "2026-03-01 10:00:00");
        RecordFileModel newer = record("newer", "2026-12-01 08:00:00");
        DeviceMediaStore.install();
        MainScreen screen = new MainScreen();
        LocalVideoFragment page = screen.page(LocalVideoFragment.class);
        RecyclerView list = page.getView().findViewById(R.id.rv_rec_view);
        assertEquals(2, list.getChildCount());
        assertEquals("newer", title(list, 0));
        assertEquals("older", title(list, 1));

        // A long press on the second row enters select mode, shows the delete bar and checks that
        // row.
        MainScreen.touch(list, list.getChildAt(1), true);
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.ll_delete).getVisibility());
        assertTrue(((CheckBox) list.getChildAt(1).findViewById(R.id.item_check)).isChecked());
        page.getView().findViewById(R.id.bt_select_all).performClick();
        MainScreen.idle();
        page.getView().findViewById(R.id.bt_delete).performClick();
        MainScreen.idle();
        DialogFragment dialog = (DialogFragment) screen.activity.getSupportFragmentManager().findFragmentByTag("delete");
        // After select all, the dialog's text counts both records.
        assertEquals("确定删除这2个文件吗？", ((TextView) dialog.getDialog().findViewById(R.id.tv_content)).getText().toString());
        assertFalse(dialog.getDialog().findViewById(R.id.btn_confirm).isShown());
        ((CheckBox) dialog.getDialog().findViewById(R.id.checkbox_move_to_trash)).setChecked(true);
        dialog.getDialog().findViewById(R.id.tv_right).performClick();

        // Waits until the saved records are empty and the list holds one adapter item whose row
        // has no title view, meaning no recording row is left.
        MainScreen.waitFor(() -> RecordFileUtils.loadAllRecords().isEmpty() && list.getAdapter().getItemCount() == 1
                && list.getChildCount() == 1 && list.getChildAt(0).findViewById(R.id.item_title) == null);
        assertFalse(new File(older.getFilePath()).exists());
        assertFalse(new File(newer.getFilePath()).exists());
    }
}
