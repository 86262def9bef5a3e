/*
 * Shows the recordings picked by id in a list, lets the user reorder them by dragging and enter a
 * name, then passes a destination .mp4 path and the list in its current order to a listener.
 * setupContent reads the '/'-separated "ids" argument and builds the list through loadVideos. It
 * then attaches both the click listener and the drag helper to one RecyclerView. Drags start from
 * the long-click handler, because the helper's own long-press drag is switched off. The adapter
 * and onMove work on the same videos list, so a drag changes the order later handed to onMerge.
 * The right button checks the name and that no file exists at the path before it dismisses and
 * calls the listener.
 */
package com.dranevo.recorder.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevo.recorder.R;
import com.dranevo.recorder.adapter.MergeVideoAdapter;
import com.dranevo.recorder.bean.RecordFileModel;
import com.dranevo.recorder.settings.RecordFileUtils;
import com.dranevo.recorder.utils.NetworkUtils;
import com.dranevo.recorder.utils.StorageUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.SimpleClickListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MergeVideoDlg extends BaseDlg {
    /**
     * Backing list shared by the adapter and onMove. Its order when the right button is pressed is
     * the order passed to onMerge.
     */
    private List<RecordFileModel> videos;
    private MergeVideoAdapter adapter;
    private EditText nameInput;
    private RecyclerView recyclerView;
    /**
     * May be null. In that case the right button only closes the dialog and skips all name checks.
     */
    private MergeListener listener;

    public interface MergeListener {
        void onMerge(String destPath, List<RecordFileModel> videos);
    }

    public void setListener(MergeListener listener) {
        this.listener = listener;
    }

    /**
     * Only long clicks do anything; the other three callbacks are left empty.
     */
    private SimpleClickListener clickListener = new SimpleClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {

        }

        @Override
        public void onItemChildLongClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {

        }

        @Override
        public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {

        }

        @Override
        public void onItemLongClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
            // Drags begin here rather than through ItemTouchHelper's long-press detection, which
            // isLongPressDragEnabled turns off. dragHelper must already be attached, as
            // setupContent does. A 70 ms vibration confirms the pickup.
            dragHelper.startDrag(recyclerView.getChildViewHolder(view));
            ((Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(70);
        }
    };

    /**
     * Rows can be dragged up or down only. The swipe flags are 0, so no swipe direction is allowed
     * and onSwiped has nothing to handle.
     */
    private ItemTouchHelper dragHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            // Removes the grey highlight that onSelectedChanged applied when the drag began;
            // colour 0 is fully transparent.
            viewHolder.itemView.setBackgroundColor(0);
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
            int from = viewHolder.getAdapterPosition();
            int to = target.getAdapterPosition();
            // Moves the item one slot at a time, so the rows in between each shift by one instead
            // of trading places with the dragged row. For example, from 1 to 3 swaps (1,2) and
            // then (2,3), turning [A,B,C,D] into [A,C,D,B].
            if (from < to) {
                for (int i = from; i < to; i++) {
                    Collections.swap(videos, i, i + 1);
                }
            } else {
                for (int i = from; i > to; i--) {
                    Collections.swap(videos, i, i - 1);
                }
            }
            // The adapter is told about the move only after the list has changed, so the displayed
            // rows and the data stay in step. Returning true accepts each step of the drag.
            adapter.notifyItemMoved(from, to);
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // On release the helper reports the idle state, which can come with a null holder, so
            // only non-idle states touch the view.
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                viewHolder.itemView.setBackgroundColor(Color.LTGRAY);
            }
            super.onSelectedChanged(viewHolder, actionState);
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return false;
        }
    });

    @Override
    protected int getLayoutResId() {
        return R.layout.dlg_merge_video_layout;
    }

    @Override
    protected void setupContent(View contentView) {
        setTitleText(getString(R.string.dlg_merge_video_title));
        setContentVisibility(View.GONE);
        setLeftButtonText(getString(R.string.cancel));
        setRightButtonText(getString(R.string.choice_video));
        Bundle args = getArguments();
        // getArguments() must not be null. A missing "ids" key gives null, which loadVideos treats
        // like an empty string.
        String ids = args.getString("ids");
        // Must run before the adapter is created, because loadVideos replaces the videos reference
        // that the adapter receives.
        loadVideos(ids);
        nameInput = contentView.findViewById(R.id.name_input);
        adapter = new MergeVideoAdapter(getContext(), R.layout.list_item_merge_video, videos);
        recyclerView = contentView.findViewById(R.id.video_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(clickListener);
        dragHelper.attachToRecyclerView(recyclerView);
        NetworkUtils.showKeyboard(nameInput);
    }

    // ids are separated by '/'; loading stops at the first empty id
    private void loadVideos(String ids) {
        videos = new ArrayList<>();
        if (TextUtils.isEmpty(ids)) {
            return;
        }
        Log.d("XFan-MergeVideoDlg", "ids=" + ids);
        // split drops trailing empty strings, so "a/b/" gives two ids. "a//b" has an empty middle
        // element, so only "a" is loaded, and a leading '/' loads nothing.
        String[] idArr = ids.split("/");
        for (int i = 0; i < idArr.length; i++) {
            Log.d("XFan-MergeVideoDlg", "index=" + i + ", id=" + idArr[i]);
            if (TextUtils.isEmpty(idArr[i])) {
                return;
            }
            // Ids that findById cannot resolve are skipped, so the list can be shorter than the
            // number of ids.
            RecordFileModel video = RecordFileUtils.findById(idArr[i]);
            if (video != null) {
                Log.d("XFan-MergeVideoDlg", "select video:" + video.toString());
                videos.add(video);
            }
        }
    }

    private boolean isValidName(String str) {
        return str.matches("[\u4e00-\u9fa5\\w]+");
    }

    @Override
    protected void onLeftClick() {

    }

    @Override
    public void dismiss() {
        // Hides the keyboard that setupContent opened. nameInput must already be set, so this
        // relies on setupContent having run.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
        super.dismiss();
    }

    @Override
    protected void onRightClick() {
        if (listener == null) {
            dismiss();
            return;
        }

        String name = nameInput.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            // A blank name becomes the button label, an underscore and a 14-digit local timestamp.
            // This branch does not apply the 14-character limit that typed names must meet.
            name = getString(R.string.choice_video) + "_" + new SimpleDateFormat("yyyyMMddHHmmss").format(System.currentTimeMillis());
        } else if (name.length() > 14) {
            // Typed names are trimmed before counting, so 14 characters passes and 15 is rejected.
            Toast.makeText(getContext(), getResources().getString(R.string.video_name_is_too_long), Toast.LENGTH_SHORT).show();
            return;
        }
        // Also applies to a generated default name, so the label text has to fit the pattern for a
        // default to get through.
        if (!isValidName(name)) {
            String tip = "注意文件名不能包含特殊字符！";
            Toast.makeText(getContext(), tip, Toast.LENGTH_SHORT).show();
            return;
        }
        // The name and ".mp4" are appended straight to the directory string. If a file already
        // exists at that path the dialog stays open, so the listener only gets a path that was
        // free when checked.
        String dest = StorageUtils.getRecordDirectory() + name + ".mp4";
        Log.d("XFan-MergeVideoDlg", "Merge Video path=" + dest);
        File file = new File(dest);
        if (file.exists()) {
            String tip = getResources().getString(R.string.video_file_exist_tip);
            Toast.makeText(getContext(), tip, Toast.LENGTH_SHORT).show();
            return;
        }
        // Dismisses first, which hides the keyboard, and then starts the merge through the
        // listener.
        dismiss();
        if (listener != null) {
            listener.onMerge(dest, videos);
        }
    }
}
