/*
 * Shows the locally stored recordings in a RecyclerView and lets the user play, edit, rename,
 * share, export, import and delete them, or open them in VideoWallpaperActivity. The adapter is
 * built over the shared data list, so each change is a mutation of data followed by an adapter
 * notify. reloadData refills that list from RecordFileUtils, and it also runs when certain
 * integers arrive on RxBus. A select mode, entered through bt_cancel or a long press and left
 * through back, cancel or a reload, uses each model's uploaded flag as its selection mark. Batch
 * deletion passes through BatchDeleteListener, DeleteTask and RefreshTask and ends in
 * onFilesDeleted.
 */
package com.dranevo.recorder.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import com.dranevo.recorder.R;
import com.dranevo.recorder.activity.EditVideoActivity;
import com.dranevo.recorder.activity.ImportVideoActivity;
import com.dranevo.recorder.activity.VideoPlayActivity;
import com.dranevo.recorder.adapter.VideoAllAdapter;
import com.dranevo.recorder.base.BaseFragment;
import com.dranevo.recorder.bean.RecordFileModel;
import com.dranevo.recorder.common.FileCopyManager;
import com.dranevo.recorder.common.VideoLoader;
import com.dranevo.recorder.dialog.DeleteDlg;
import com.dranevo.recorder.dialog.IconListPopup;
import com.dranevo.recorder.dialog.RenameDlg;
import com.dranevo.recorder.dialog.RewardDlg;
import com.dranevo.recorder.settings.RecordFileUtils;
import com.dranevo.recorder.utils.AppConfig;
import com.dranevo.recorder.utils.MediaUtils2;
import com.dranevo.recorder.utils.NetworkUtils;
import com.dranevo.recorder.utils.RxBus;
import com.dranevo.recorder.utils.StorageUtils;
import com.dranevo.recorder.wallpaper.VideoWallpaperActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.chad.library.adapter.base.listener.SimpleClickListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalVideoFragment extends BaseFragment implements VideoLoader.LoadCallback {
    @BindView(R.id.ll_delete)
    LinearLayout llDelete;
    @BindView(R.id.rv_rec_view)
    RecyclerView rvRecView;
    @BindView(R.id.bt_select_all)
    TextView btSelectAll;
    @BindView(R.id.bt_delete)
    TextView btDelete;
    @BindView(R.id.bt_cancel)
    TextView btCancel;
    @BindView(R.id.rl_import_video)
    RelativeLayout rlImportVideo;
    /**
     * Assigned in initViews. The dialogs, tasks and click handlers all read it, so none of them
     * may run before initViews.
     */
    FragmentActivity activity;
    /**
     * The same list instance is handed to the adapter and is mutated directly by DeleteTask. It
     * must only be cleared and refilled, never reassigned, or the adapter would keep showing the
     * old list.
     */
    List<MultiItemEntity> data = new ArrayList<>();
    private VideoAllAdapter adapter;
    private boolean editMode = false;
    /**
     * True only when every RecordFileModel in data is marked. It decides whether btSelectAll reads
     * as select all or unselect all.
     */
    private boolean allSelected = false;
    private Disposable disposable;
    /**
     * Bound to the main looper, so reloadData replaces the list on the main thread whichever
     * thread called it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    SimpleClickListener clickListener = new SimpleClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            // In select mode, only the checkbox and the thumbnail react (both toggle the row).
            // Every other child view is ignored.
            if (editMode) {
                int id = view.getId();
                if (id == R.id.item_check || id == R.id.item_img) {
                    toggleItemSelected(position);
                }
                return;
            }
            // These are stored before the existence check and read later by the popup and dialog
            // callbacks. Those callbacks therefore act on the row whose button was clicked last.
            // The cast assumes the entry at position is a RecordFileModel.
            selectedPosition = position;
            selectedModel = (RecordFileModel) data.get(position);
            File file = new File(selectedModel.getFilePath());
            // A missing file blocks every child action on the row, including the menu.
            if (!file.exists()) {
                Toast.makeText(activity, getResources().getString(R.string.file_deleted), Toast.LENGTH_SHORT).show();
                return;
            }
            switch (view.getId()) {
                case R.id.item_edit: {
                    MobclickAgent.onEvent(getActivity(), "local_record_to_edit");
                    Intent intent = new Intent(activity, EditVideoActivity.class);
                    intent.setAction("EditVideoActivity.INTERNAL_ACTION");
                    intent.putExtra("func", 1);
                    intent.putExtra("path", selectedModel.getFilePath());
                    intent.putExtra("model", selectedModel);
                    // Request code 123 makes onActivityResult reload the list when the edit screen
                    // returns RESULT_OK.
                    startActivityForResult(intent, 123);
                    break;
                }
                case R.id.item_more: {
                    // The popup is built once and reused for every row. Its listener does not
                    // capture a model; it reads selectedPosition and selectedModel when an item is
                    // picked.
                    if (menuDialog == null) {
                        menuDialog = new IconListPopup(activity, menuItems, new IconListPopup.OnPositionSelectListener() {
                            @Override
                            public void onPositionSelected(int index) {
                                // Actions are chosen by icon resource, not by index, so reordering
                                // menuItems in initViews does not change what each entry does.
                                int icon = menuItems.get(index).getIcon();
                                if (icon == R.drawable.ic_my_delete) {
                                    FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();

                                    // The count is 1 for a single file. Unlike showDeleteDialog,
                                    // no earlier "delete" fragment is removed and nothing is added
                                    // to the back stack.
                                    DeleteDlg deleteDlg = DeleteDlg.newInstance(1, true);
                                    deleteDlg.setListener(new DeleteDlg.DeleteListener() {
                                        @Override
                                        public void delete(boolean deleteFromStorage) {
                                            MediaUtils2.showToastOnMain(getString(R.string.file_deleting));
                                            // The record is deleted and removed by index on
                                            // whatever thread the dialog calls back on.
                                            // onFilesDeleted touches views, so it is posted to the
                                            // main thread.
                                            RecordFileUtils.deleteRecord(activity.getContentResolver(), (RecordFileModel) data.get(selectedPosition), deleteFromStorage);
                                            data.remove(selectedPosition);
                                            postMain(new Runnable() {
                                                @Override
                                                public void run() {
                                                    onFilesDeleted(deleteFromStorage);
                                                }
                                            });
                                        }
                                    });
                                    deleteDlg.show(ft, "delete");
                                } else if (icon == R.drawable.ic_my_rename) {
                                    FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                                    // Removing a rename dialog already on screen keeps only one
                                    // instance. addToBackStack lets back dismiss the new one.
                                    Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("rename");
                                    if (prev != null) {
                                        ft.remove(prev);
                                    }
                                    ft.addToBackStack(null);

                                    // Create and show the dialog.
                                    RenameDlg renameDlg = RenameDlg.newInstance(((RecordFileModel) data.get(selectedPosition)).getTitleValue());
                                    renameDlg.setListener(new RenameDlg.RenameListener() {
                                        @Override
                                        public void onConfirm(String newTitle) {
                                            // The initial title came from data at
                                            // selectedPosition, while the rename uses
                                            // selectedModel. Both refer to the same row unless the
                                            // list changed in between.
                                            RecordFileModel dataModel = selectedModel;
                                            // An unchanged title only shows a toast; renameRecord
                                            // is not called.
                                            if (TextUtils.equals(newTitle, dataModel.getTitleValue())) {
                                                Toast.makeText(activity, activity.getResources().getString(R.string.record_file_rename_input_no_changed), Toast.LENGTH_SHORT).show();
                                                return;
                                            }
                                            // The model's title changes and its row is rebound
                                            // only after renameRecord reports success. A failure
                                            // shows nothing.
                                            boolean renamed = RecordFileUtils.renameRecord(activity, dataModel, newTitle);
                                            if (renamed) {
                                                Toast.makeText(activity, activity.getResources().getString(R.string.record_file_rename_success), Toast.LENGTH_SHORT).show();
                                                dataModel.setTitle(newTitle);
                                                LocalVideoFragment.this.adapter.notifyItemChanged(selectedPosition);
                                            }
                                        }

                                        @Override
                                        public void cancel() {
                                        }
                                    });
                                    renameDlg.show(ft, "rename");
                                } else if (icon == R.drawable.ic_my_share) {
                                    MobclickAgent.onEvent(getActivity(), "Share_Video_In_List");
                                    // Sharing requires a network connection; without one, a toast
                                    // is shown and nothing is shared.
                                    if (!NetworkUtils.isNetworkAvailable(activity)) {
                                        MediaUtils2.showToastOnMain("当前网络不可用");
                                        return;
                                    }
                                    MediaUtils2.shareFile(context, new File(selectedModel.getFilePath()), true);
                                }
                            }
                        });
                    }
                    if (!menuDialog.isShowing()) {
                        menuDialog.showBelow(view);
                    } else {
                        menuDialog.dismiss();
                    }
                    break;
                }
                case R.id.item_img:
                    onItemClicked(view, position);
                    break;
                case R.id.item_wallpaper:
                    VideoWallpaperActivity.start(activity, selectedModel.getFilePath());
                    break;
                case R.id.item_export: {
                    MobclickAgent.onEvent(getActivity(), "Export_Video_In_List");
                    // The export runs only if the file still exists. The copy is named after the
                    // model's title plus ".mp4".
                    if (StorageUtils.fileExists(selectedModel.getFilePath())) {
                        FileCopyManager.getInstance().copyToCamera(new File(selectedModel.getFilePath()), selectedModel.getTitle() + ".mp4", new FileCopyManager.FileCopyListener() {
                            @Override
                            public void onStart(File srcFile, File dstFile) {
                            }

                            @Override
                            public void onProgress(long total, long copied) {
                                // Example: total 200 and copied 50 gives round(25.0) = 25. With
                                // total 0, the float division yields NaN (rounds to 0) or Infinity
                                // (rounds to Integer.MAX_VALUE), which the cap below turns into
                                // 100.
                                int nPercent = Math.round(copied * 100.0f / total);
                                Log.d(SimpleClickListener.TAG, "===>>> export progress: " + nPercent);
                                showProgress(nPercent >= 100 ? 100 : nPercent, activity.getString(R.string.export_progress));
                            }

                            @Override
                            public void onComplete(File srcFile, File dstFile, boolean success) {
                                // The completion callback may arrive off the main thread, so the
                                // UI work is posted to the main looper. It is skipped entirely if
                                // the activity is finishing.
                                if (!activity.isFinishing()) {
                                    Handler mainHandler = new Handler(Looper.getMainLooper());
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissProgressDialog();
                                            // The progress dialog is dismissed even on failure or
                                            // after detach. The result dialog needs both success
                                            // and an attached fragment, because getString and
                                            // getActivity require it.
                                            if (!success || !isAdded()) {
                                                return;
                                            }
                                            RewardDlg dlg = new RewardDlg(getActivity());
                                            dlg.setTitleText(getString(R.string.export_video));
                                            dlg.setCancelable(false);
                                            dlg.setCanceledOnTouchOutside(false);
                                            // show export path
                                            String path = dstFile.getAbsolutePath();
                                            // Example: "/storage/emulated/0/DCIM/Camera/a.mp4" is
                                            // shortened to "/DCIM/Camera/a.mp4". The -1 keeps the
                                            // slash before DCIM. Paths without DCIM are shown
                                            // whole.
                                            if (path.indexOf(Environment.DIRECTORY_DCIM) != -1) {
                                                path = path.substring(path.indexOf(Environment.DIRECTORY_DCIM) - 1, path.length());
                                            }
                                            dlg.setMessage(getString(R.string.export_to) + "\n" + path);
                                            dlg.show();
                                        }
                                    });
                                }
                            }
                        });
                    } else {
                        MediaUtils2.showToastOnMain(context.getString(R.string.file_not_exists));
                    }
                    break;
                }
            }
        }

        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            onItemClicked(view, position);
        }

        @Override
        public void onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
            if (editMode) {
                return;
            }
            enterSelectModeAt(position);
        }

        @Override
        public void onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
        }
    };
    private int selectedPosition;
    private RecordFileModel selectedModel;
    private IconListPopup menuDialog;
    private ArrayList<IconListPopup.IconItem> menuItems;

    /**
     * Runs on the main thread after a single or batch delete. The success toast appears only when
     * files were removed from storage. Posting 197 reaches this fragment's own bus subscriber,
     * which calls reloadData, so the list is then re-read from storage.
     */
    final void onFilesDeleted(boolean deleteFromStorage) {
        if (deleteFromStorage) {
            Toast.makeText(activity, activity.getString(R.string.delete_file_success), Toast.LENGTH_SHORT).show();
        }
        adapter.notifyDataSetChanged();
        exitSelectMode();
        RxBus.getInstance().post(197);
    }

    /**
     * In select mode, this flips the row's checkbox view directly and copies its state into the
     * model without notifying the adapter. Outside select mode, it plays the video if the file
     * still exists.
     */
    private void onItemClicked(View view, int position) {
        if (editMode) {
            RecordFileModel dataModel = (RecordFileModel) data.get(position);
            CheckBox itemCheckBox = view.findViewById(R.id.item_check);
            itemCheckBox.setChecked(!itemCheckBox.isChecked());
            dataModel.setUploaded(itemCheckBox.isChecked());
            // The scan stops at the first unmarked record. A list with no records at all therefore
            // counts as all selected.
            boolean selectedAll = true;
            for (MultiItemEntity item : data) {
                if (item instanceof RecordFileModel) {
                    RecordFileModel rfm = (RecordFileModel) item;
                    if (!rfm.isUploadedValue()) {
                        selectedAll = false;
                        break;
                    }
                }
            }
            if (selectedAll) {
                allSelected = true;
                btSelectAll.setText(getString(R.string.unselect_all));
            } else {
                allSelected = false;
                btSelectAll.setText(getString(R.string.select_all));
            }
            return;
        }
        // play video
        RecordFileModel dataModel = (RecordFileModel) data.get(position);
        File file = new File(dataModel.getFilePath());
        if (file.exists()) {
            VideoPlayActivity.start(getActivity(), dataModel);
        } else {
            Toast.makeText(activity, getResources().getString(R.string.file_deleted), Toast.LENGTH_SHORT).show();
        }
    }

    private void toggleItemSelected(int position) {
        RecordFileModel dataModel = (RecordFileModel) data.get(position);
        // data.set writes the same instance back; the adapter sees the change only through
        // notifyItemChanged.
        dataModel.applyUploaded(!dataModel.isUploadedValue());
        data.set(position, dataModel);
        adapter.notifyItemChanged(position);

        boolean selectedAll = true;
        for (MultiItemEntity item : data) {
            if (item instanceof RecordFileModel) {
                RecordFileModel rfm = (RecordFileModel) item;
                if (!rfm.isUploadedValue()) {
                    selectedAll = false;
                    break;
                }
            }
        }
        if (selectedAll) {
            allSelected = true;
            btSelectAll.setText(getString(R.string.unselect_all));
        } else {
            allSelected = false;
            btSelectAll.setText(getString(R.string.select_all));
        }
    }

    /**
     * Replaces the list contents from storage. The list is replaced and the adapter notified
     * together, later, by the posted exitSelectMode.
     */
    private void reloadData() {
        // Loading runs on the calling thread; only the list swap is deferred to the handler.
        final List<? extends MultiItemEntity> recordFiles = RecordFileUtils.loadAllRecords();
        long timeoutMillis = 0;
        // RecyclerView throws if its adapter is notified while it computes a layout, so the swap
        // waits 200 ms in that case. With a delay of 0 the swap is still posted and runs after the
        // current main-thread message.
        if (rvRecView.isComputingLayout()) {
            timeoutMillis = 200;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                data.clear();
                data.addAll(recordFiles);
                // Every reload ends select mode; exitSelectMode also calls notifyDataSetChanged
                // for the new contents.
                exitSelectMode();
            }
        }, timeoutMillis);
    }

    private void showDeleteDialog(int count) {
        // A "delete" dialog already present is replaced. The count shown is the number of marked
        // records.
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("delete");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        DeleteDlg deleteDlg = DeleteDlg.newInstance(count, true);
        // The listener holds the fragment, and DeleteTask and RefreshTask reach data and
        // onFilesDeleted through it.
        deleteDlg.setListener(new BatchDeleteListener(LocalVideoFragment.this));
        deleteDlg.show(ft, "delete");
    }

    private void showProgress(int progress, String msg) {
        // Example: progress 42 appends " 42%" to msg.
        updateProgressMessage(String.format("%s %d%%", msg, progress));
    }

    /**
     * Clears the starred flag on every record but leaves the selection marks; entering select mode
     * resets those. Setting AppConfig.recordFileIndex to -1 makes the next enterSelectMode
     * preselect nothing.
     */
    public void exitSelectMode() {
        editMode = false;
        rlImportVideo.setVisibility(View.VISIBLE);
        llDelete.setVisibility(View.GONE);
        if (data != null && data.size() > 0) {
            for (MultiItemEntity p : data) {
                if (p instanceof RecordFileModel) {
                    RecordFileModel model = (RecordFileModel) p;
                    model.setStarred(false);
                }
            }
        }
        allSelected = false;
        adapter.notifyDataSetChanged();
        AppConfig.recordFileIndex = -1;
    }

    public void enterSelectMode() {
        editMode = true;
        rlImportVideo.setVisibility(View.GONE);
        llDelete.setVisibility(View.VISIBLE);
        allSelected = false;
        btSelectAll.setText(getString(R.string.select_all));
        if (data != null && data.size() > 0) {
            // Unlike enterSelectModeAt, this casts the whole list to RecordFileModel with no
            // instanceof check.
            for (RecordFileModel p : (List<RecordFileModel>) (List) data) {
                p.setStarred(true);
                p.setUploaded(false);
            }
        }
        // The row at AppConfig.recordFileIndex is preselected unless that index is -1.
        int clickedIndex = AppConfig.recordFileIndex;
        if (clickedIndex != -1) {
            RecordFileModel model = (RecordFileModel) data.get(clickedIndex);
            model.setUploaded(true);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Same as enterSelectMode, but the preselected row comes from the argument. A position of -1
     * preselects nothing.
     */
    public void enterSelectModeAt(int position) {
        editMode = true;
        rlImportVideo.setVisibility(View.GONE);
        llDelete.setVisibility(View.VISIBLE);
        allSelected = false;
        btSelectAll.setText(getString(R.string.select_all));
        if (data != null && data.size() > 0) {
            for (MultiItemEntity p : data) {
                if (p instanceof RecordFileModel) {
                    RecordFileModel model = (RecordFileModel) p;
                    model.setStarred(true);
                    model.setUploaded(false);
                }
            }
        }
        if (position != -1) {
            RecordFileModel model = (RecordFileModel) data.get(position);
            model.setUploaded(true);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns true when back was used to leave select mode, and false when the caller should
     * handle it.
     */
    public boolean handleBackPressed() {
        if (editMode) {
            exitSelectMode();
            return true;
        }
        return false;
    }

    @Override
    public void onVideosLoaded(List<RecordFileModel> videos) {
        // A null or empty result only shows a toast; no reload happens.
        if (null == videos || videos.isEmpty()) {
            MediaUtils2.showToastOnMain(activity.getString(R.string.no_video_import));
            return;
        }
        for (RecordFileModel video : videos) {
            // The selection mark is cleared before saving, so imported records do not start out
            // selected.
            video.setUploaded(false);
            RecordFileUtils.saveRecord(video);
        }
        reloadData();
        // The toast's count is passed into the format resource, so it reports how many videos were
        // imported.
        MediaUtils2.showToastOnMain(String.format(activity.getString(R.string.video_import_finished), videos.size()));
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        activity = getActivity();
        getContext();
        // The adapter wraps the data list itself; see the data field.
        adapter = new VideoAllAdapter(activity, R.layout.rec_item_list, data);
        rvRecView.setLayoutManager(new LinearLayoutManager(activity));
        rvRecView.setAdapter(adapter);
        // SimpleClickListener receives the row and child clicks as an item touch listener on the
        // RecyclerView.
        rvRecView.addOnItemTouchListener(clickListener);
        adapter.setEmptyView(R.layout.layout_no_data, rvRecView);
        // The menu shows rename, share and delete in this order. The popup dispatches on the icon,
        // not on this order.
        menuItems = new ArrayList<>();
        menuItems.add(new IconListPopup.IconItem(R.drawable.ic_my_rename, getString(R.string.rename)));
        menuItems.add(new IconListPopup.IconItem(R.drawable.ic_my_share, getString(R.string.share)));
        menuItems.add(new IconListPopup.IconItem(R.drawable.ic_my_delete, getString(R.string.delete)));
        reloadData();
        // Integers 118, 190, 191, 192 and 197 trigger a reload, and every other value is ignored.
        // The subscription lives until onDestroy disposes it.
        disposable = RxBus.getInstance().toObservable(Integer.class).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) {
                switch (integer.intValue()) {
                    case 118:
                    case 190:
                    case 191:
                    case 192:
                    case 197:
                        reloadData();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A 234 result flags the row at selectedPosition and rebinds it. A 123 result, which comes
        // from the edit screen opened by item_edit, reloads everything.
        if (requestCode == 234 && resultCode == Activity.RESULT_OK) {
            RecordFileModel recordFileModel = (RecordFileModel) adapter.getData().get(selectedPosition);
            recordFileModel.setSelectedFlag(true);
            adapter.notifyItemChanged(selectedPosition);
        } else if (requestCode == 123 && resultCode == Activity.RESULT_OK) {
            reloadData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        if (disposable != null) {
            disposable.dispose();
        }
        super.onDestroy();
    }

    @OnClick({R.id.bt_delete, R.id.bt_cancel, R.id.rl_import_video, R.id.bt_select_all})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.bt_select_all:
                // Sets every record's mark to the new allSelected value, so the button works both
                // as select all and as unselect all.
                allSelected = !allSelected;
                for (MultiItemEntity item : data) {
                    if (item instanceof RecordFileModel) {
                        RecordFileModel rfm = (RecordFileModel) item;
                        rfm.setUploaded(allSelected);
                    }
                }
                int msgId = allSelected ? R.string.unselect_all : R.string.select_all;
                btSelectAll.setText(activity.getString(msgId));
                adapter.notifyDataSetChanged();
                break;
            case R.id.bt_cancel:
                // bt_cancel toggles select mode. Entering it requires a non-empty list; otherwise
                // a hint toast is shown.
                if (editMode) {
                    exitSelectMode();
                    break;
                }
                if (data == null || data.isEmpty()) {
                    MediaUtils2.showToast(getActivity(), getString(R.string.hint_no_video_to_edit));
                    break;
                }
                enterSelectMode();
                break;
            case R.id.bt_delete:
                // Counts the marked records. With none, a toast is shown; otherwise the
                // confirmation dialog opens with that count.
                int countUploaded = 0;
                for (MultiItemEntity item : data) {
                    if (item instanceof RecordFileModel) {
                        RecordFileModel rfm = (RecordFileModel) item;
                        if (rfm.isUploadedValue()) {
                            countUploaded++;
                        }
                    }
                }
                if (countUploaded <= 0) {
                    Toast.makeText(activity, getResources().getString(R.string.no_video_to_delete), Toast.LENGTH_SHORT).show();
                } else {
                    showDeleteDialog(countUploaded);
                }
                break;
            case R.id.rl_import_video: {
                ImportVideoActivity.start(activity, this);
                break;
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // When the fragment stops being visible while in select mode, select mode is left first.
        if (!isVisibleToUser && editMode) {
            exitSelectMode();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public int getLayoutId() {
        return R.layout.rec_fragment_local_video;
    }
}
