/*
 * Lists saved screen records in a RecyclerView and lets the user open, share, rename or delete
 * them. refreshData loads the records and, in a task posted to the main thread, refills the items
 * list that backs the adapter and then leaves edit mode. A long press enters edit mode, where each
 * record's synced flag serves as its selection and a bottom bar offers select-all, delete and
 * cancel. Rename and delete go through dialogs whose callbacks update storage through
 * ScreenRecordUtils and then refresh one row or the whole list. An RxBus code of 106 also triggers
 * a reload, and that subscription is disposed in onDestroy.
 */
package com.dranevo.recorder.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import com.dranevo.recorder.R;
import com.dranevo.recorder.activity.PhotoShowActivity;
import com.dranevo.recorder.adapter.ScreenAllAdapter;
import com.dranevo.recorder.settings.ScreenRecordUtils;
import com.dranevo.recorder.base.BaseFragment;
import com.dranevo.recorder.bean.FileItem;
import com.dranevo.recorder.bean.RecordEntity;
import com.dranevo.recorder.dialog.DeleteDlg;
import com.dranevo.recorder.dialog.RenameDlg;
import com.dranevo.recorder.utils.MediaUtils;
import com.dranevo.recorder.utils.MediaUtils2;
import com.dranevo.recorder.utils.AppConfig;
import com.dranevo.recorder.utils.RxBus;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.chad.library.adapter.base.listener.SimpleClickListener;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalAlbumFragment extends BaseFragment {

    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.rvRecView)
    RecyclerView rvRecView;
    @BindView(R.id.llDelete)
    LinearLayout llDelete;
    @BindView(R.id.btDelete)
    TextView btDelete;
    @BindView(R.id.btCancel)
    TextView btCancel;
    @BindView(R.id.btSelectAll)
    TextView btSelectAll;

    private Activity activity;
    /**
     * True between enterEditMode and exitEditMode; while set, item taps toggle selection instead
     * of opening the file.
     */
    private boolean editMode;
    /**
     * Toggled by the select-all button and set by onItemClick once every record is selected; reset
     * to false on entering and leaving edit mode.
     */
    private boolean selectAll;
    private ScreenAllAdapter adapter;
    private Disposable disposable;
    /**
     * The same list object is given to the adapter in initViews; refreshData replaces its contents
     * in place rather than the reference.
     */
    private List<MultiItemEntity> items = new ArrayList<>();
    /**
     * Main-looper handler, so the list swap in refreshData runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Attached as an item touch listener on the RecyclerView; position is used as a direct index
     * into items throughout.
     */
    SimpleClickListener itemClickListener = new SimpleClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            if(editMode){
                CheckBox checkBox = view.findViewById(R.id.imgStarred);
                // The checkbox is flipped on the row view, and its new state is copied into the
                // record so delete and later rebinding see it.
                checkBox.setChecked(!checkBox.isChecked());
                RecordEntity recordItem = (RecordEntity) items.get(position);
                recordItem.setSynced(checkBox.isChecked());
                // Selection counts as complete only if every RecordEntity in items is selected;
                // the first unselected one ends the scan.
                boolean all = true;
                for(MultiItemEntity item : items){
                    if(item instanceof RecordEntity){
                        if(!((RecordEntity)item).isSynced()){
                            all = false;
                            break;
                        }
                    }
                }
                // Example: three records with two selected; tapping the third makes all true and
                // sets selectAll, so the next select-all press clears every record.
                if(all){
                    selectAll = true;
                    btSelectAll.setText(getString(R.string.select_all));
                } else if(view != null){
                    selectAll = false;
                    btSelectAll.setText(getString(R.string.select_none));
                }
            } else {
                RecordEntity recordItem = (RecordEntity) items.get(position);
                String filePath = recordItem.getFilePathValue();
                File imgFile = new File(filePath);
                // A missing file shows a toast instead of opening the viewer.
                if (imgFile.exists()) {
                    Intent intent = new Intent(activity, PhotoShowActivity.class);
                    // The extra named screenFileBytes carries the file path string.
                    intent.putExtra("screenFileBytes", recordItem.getFilePathValue());
                    intent.putExtra("cutToAnimation", true);
                    intent.putExtra("showPhotoTitle", recordItem.getTitle());
                    startActivity(intent);
                } else {
                    Toast.makeText(activity, getResources().getString(R.string.file_none_toast), Toast.LENGTH_SHORT).show();
                }
            }
        }


        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            // Child buttons do nothing in edit mode.
            if(!editMode) {
                RecordEntity recordItem = (RecordEntity) items.get(position);
                switch (view.getId()) {
                    case R.id.selectStarred:
                        if (new File(recordItem.getFilePathValue()).exists()) {
                            // openFile picks its branch from these two globals: currentRecordFile
                            // null with recordConfig set selects the saved-record share.
                            AppConfig.currentRecordFile = null;
                            AppConfig.recordConfig = recordItem;
                            openFile();
                        } else {
                            Toast.makeText(activity, getResources().getString(R.string.file_none_toast), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case R.id.clickSelect:
                        if (new File(recordItem.getFilePathValue()).exists()) {
                            showRenameDialog(position);
                        } else {
                            Toast.makeText(activity, getResources().getString(R.string.file_none_toast), Toast.LENGTH_SHORT).show();
                        }
                        break;

                }
            }
        }

        @Override
        public void onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
        }

        @Override
        public void onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
            if(!editMode){
                // Stored so enterEditMode pre-selects the pressed row; exitEditMode resets it to
                // -1.
                AppConfig.recordFileIndex = position;
                enterEditMode();
            }
        }
    };

    private void showRenameDialog(final int position) {
        // Any dialog already tagged rename is removed in the same transaction, so only one is
        // shown; the transaction goes on the back stack before show commits it.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("rename");
        if (prev != null) {
            transaction.remove(prev);
        }
        transaction.addToBackStack(null);

        RecordEntity recordItem = (RecordEntity) items.get(position);
        RenameDlg dlg = RenameDlg.newInstance(recordItem.getTitle());
        dlg.setListener(new RenameDlg.RenameListener() {
            @Override
            public void onConfirm(String newName) {
                // Uses the record captured when the dialog opened.
                int index = items.indexOf(recordItem);
                String title = newName;
                // An unchanged name is rejected before storage is touched.
                if (TextUtils.equals(title, recordItem.getTitle())) {
                    Toast.makeText(activity, getResources().getString(R.string.rename_nofile), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The in-memory title and the row are updated only if the rename succeeded. On
                // failure renameScreenRecord shows a toast.
                if (ScreenRecordUtils.renameScreenRecord(activity, recordItem, title)) {
                    recordItem.setTitle(title);
                    Toast.makeText(activity, getResources().getString(R.string.rename_success), Toast.LENGTH_SHORT).show();
                    // index is looked up at confirm time because refreshData may have replaced the
                    // list meanwhile; -1 means the record is no longer in items, so the whole list
                    // is reloaded instead of one row.
                    if (index >= 0) {
                        adapter.notifyItemChanged(index);
                    } else {
                        refreshData();
                    }
                }
            }

            @Override
            public void cancel() {
            }
        });
        dlg.show(transaction, "rename");
    }


    @Override
    public void initViews(Bundle savedInstanceState) {
        activity = getActivity();

        // R.layout.rec_item is the row layout used by the adapter.
        adapter = new ScreenAllAdapter(activity, R.layout.rec_item, items);
        rvRecView.setLayoutManager(new LinearLayoutManager(activity));
        rvRecView.setAdapter(adapter);
        rvRecView.addOnItemTouchListener(itemClickListener);
        // layout shown while the list is empty
        adapter.setEmptyView(R.layout.empty_view, rvRecView);
        // The first load fills the list in a posted task, so items is still empty when initViews
        // returns.
        refreshData();

        disposable = RxBus.getInstance().toObservable(Integer.class).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer code) {
                // Any other integer posted on the bus is ignored.
                if (code.intValue() == 106) {
                    refreshData();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Disposing first stops the bus subscription from calling refreshData once the fragment is
        // destroyed.
        if (disposable != null) {
            disposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_local_album;
    }

    @OnClick({R.id.btSelectAll, R.id.btDelete, R.id.btCancel})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btSelectAll:
                // Flips between selecting and clearing every record; the label follows the state
                // just set, and notifyDataSetChanged redraws all the checkboxes.
                selectAll = !selectAll;
                for (MultiItemEntity item : items) {
                    if (item instanceof RecordEntity) {
                        ((RecordEntity) item).setSynced(selectAll);
                    }
                }
                btSelectAll.setText(getString(selectAll ? R.string.select_all : R.string.select_none));
                adapter.notifyDataSetChanged();
                break;
            case R.id.btDelete:
                // Counts the selected records to size the dialog message and to block delete when
                // nothing is selected.
                int count = 0;
                for (MultiItemEntity item : items) {
                    if (item instanceof RecordEntity) {
                        if (((RecordEntity) item).getSyncedValue()) {
                            ++count;
                        }
                    }
                }
                if (count > 0 ) {
                    showDeleteDialog(count);
                } else {
                    Toast.makeText(activity, getResources().getString(R.string.please_to_delete), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btCancel:
                if (editMode) {
                    exitEditMode();
                }
                break;
        }
    }

    /**
     * Hides the bottom bar, sets starred false on every record and drops the stored long-press
     * index. Selection flags are left as they are; the next enterEditMode resets them.
     */
    public void exitEditMode() {
        editMode = false;
        selectAll = false;
        llDelete.setVisibility(View.GONE);
        if(items != null && items.size() > 0){
            for(MultiItemEntity item : items){
                if(item instanceof  RecordEntity){
                    ((RecordEntity) item).setStarred(false);
                }
            }
        }
        adapter.notifyDataSetChanged();
        AppConfig.recordFileIndex = -1;
    }

    /**
     * Sets starred true and selection false on every record, then selects the long-pressed row if
     * its index was stored. That index is used directly on items, so it must still point at a
     * RecordEntity there.
     */
    public void enterEditMode() {
        editMode = true;
        selectAll = false;
        llDelete.setVisibility(View.VISIBLE);
        btSelectAll.setText(getString(selectAll ? R.string.select_all : R.string.select_none));
        if(items != null && items.size() > 0){
            for(MultiItemEntity item : items){
                if(item instanceof RecordEntity){
                    RecordEntity recordItem = (RecordEntity) item;
                    recordItem.setStarred(true);
                    recordItem.setSynced(false);
                }
            }
        }
        if(AppConfig.recordFileIndex != -1){
            ((RecordEntity)(items.get(AppConfig.recordFileIndex))).setSynced(true);
        }
        adapter.notifyDataSetChanged();
    }

    private void showDeleteDialog(int count) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("delete");
        if (prev != null) {
            transaction.remove(prev);
        }
        transaction.addToBackStack(null);
        // The callback ignores its onlyFile flag and runs deleteSelected.
        DeleteDlg dlg = DeleteDlg.newInstance(count, false);
        dlg.setListener(new DeleteDlg.DeleteListener() {
            @Override
            public void delete(boolean onlyFile) {
                MediaUtils2.showToastOnMain(getString(R.string.deleting_tip));
                deleteSelected();
            }
        });
        dlg.show(transaction, "delete");
    }

    /**
     * For each selected row: removes its record, then deletes its file if present. Only files that
     * were deleted are reported to the media store. A row whose file is already gone still has its
     * record removed.
     */
    private void deleteSelected() {
        List<FileItem> locals = new ArrayList<>();
        // Example: three selected rows, one file already missing and one whose delete fails. All
        // three records are removed, locals gets one path, failed is true and the success toast is
        // skipped.
        boolean failed = false;
        for (MultiItemEntity item : items) {
            if (item instanceof RecordEntity) {
                RecordEntity recordItem = (RecordEntity) item;
                if (recordItem.getSyncedValue()) {
                    ScreenRecordUtils.deleteScreenRecord(recordItem.getIdValue());
                    File file = new File(recordItem.getFilePathValue());
                    if (file.exists()) {
                        // A failed delete skips adding the path, so the media store is told only
                        // about files that are gone.
                        if (!file.delete()) {
                            failed = true;
                            continue;
                        }
                        FileItem fileItem = new FileItem();
                        fileItem.setType(1);
                        fileItem.setPath(file.getAbsolutePath());
                        locals.add(fileItem);
                    }
                }
            }
        }
        // Paths are reported in one call for the whole batch rather than per file.
        if(!locals.isEmpty()){
            MediaUtils.notifyFilesRemoved(activity, locals);
        }
        if (!failed) {
            Toast.makeText(activity, getString(R.string.delete_ok), Toast.LENGTH_SHORT).show();
        }
        // The reload runs even after failures, and it also leaves edit mode.
        refreshData();
    }

    private void refreshData() {
        // Records are read on the calling thread; only the list swap is posted.
        final List<RecordEntity> allItems = ScreenRecordUtils.loadUncollected();

        // Adapter updates while RecyclerView is computing a layout throw IllegalStateException. In
        // that case the list swap and exitEditMode, which calls notifyDataSetChanged, are put off
        // by 200 ms. Otherwise they are posted for the next main-loop pass.
        long delay = 0;
        if (rvRecView.isComputingLayout()) {
            delay = 200;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                items.clear();
                items.addAll(allItems);
                // exitEditMode calls notifyDataSetChanged, which is what displays the new items.
                exitEditMode();
            }
        }, delay);

    }

    /**
     * Shares exactly one source: the current record file when only it is set (passing true), or
     * the saved record when only recordConfig is set (passing false). When both or neither are
     * set, nothing happens.
     */
    public void openFile(){
        if(AppConfig.currentRecordFile != null && AppConfig.recordConfig == null) {
            MediaUtils2.shareFile(activity, new File(AppConfig.currentRecordFile.getFilePath()), true);
        } else if(AppConfig.recordConfig != null && AppConfig.currentRecordFile == null){
            MediaUtils2.shareFile(activity, new File(AppConfig.recordConfig.getFilePathValue()), false);
        }
    }

    /**
     * Returns true when the press was used to leave edit mode, so the caller should not handle it
     * further.
     */
    public boolean handleBackPress() {
        if (editMode) {
            exitEditMode();
            return true;
        }
        return false;
    }
}
