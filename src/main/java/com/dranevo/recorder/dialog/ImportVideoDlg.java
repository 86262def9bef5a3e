/*
 * Lets the user pick device videos to import. onCreateView loads the videos and shows an
 * empty-state image when there are none; otherwise it lists them in a RecyclerView whose adapter
 * also receives every saved record. Tapping a row whose checkbox is visible flips it and stores
 * the choice on that video's model through setUploaded. The import button hands the whole loaded
 * list to the listener, chosen or not, so the receiver has to read that flag. Unlike BaseDlg it
 * lays out its own window at a fixed width.
 */
package com.dranevo.recorder.dialog;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dranevo.recorder.R;
import com.dranevo.recorder.adapter.ImportAllVideosAdapter;
import com.dranevo.recorder.bean.RecordFileModel;
import com.dranevo.recorder.settings.MediaFileUtils;
import com.dranevo.recorder.settings.RecordFileUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.SimpleClickListener;

import java.util.List;

public class ImportVideoDlg extends DialogFragment
{
    @BindView(R.id.iv_empty_view)
    ImageView mEmptyView;
    @BindView(R.id.video_list_container)
    RecyclerView mVideoListView;
    @BindView(R.id.btn_cancel)
    TextView mBtnCancel;
    @BindView(R.id.btn_import)
    TextView mBtnImport;

    /**
     * Filled in onCreateView and read by both the row click handler and the import button. The
     * selection flags live on these models.
     */
    private List<RecordFileModel> videos;
    private ImportAllVideosAdapter adapter;
    /**
     * Of the four callbacks, only onItemClick changes state.
     */
    private SimpleClickListener itemClickListener = new SimpleClickListener()
    {

        @Override
        public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int position)
        {

        }

        @Override
        public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position)
        {
            CheckBox checkbox = view.findViewById(R.id.select);
            if (checkbox.getVisibility() == View.VISIBLE) {
                checkbox.setChecked(!checkbox.isChecked());
                // position is used directly as an index into videos, the same list the adapter was
                // built on.
                videos.get(position).setUploaded(checkbox.isChecked());
            }
        }

        @Override
        public void onItemChildLongClick(BaseQuickAdapter baseQuickAdapter, View view, int position)
        {

        }

        @Override
        public void onItemLongClick(BaseQuickAdapter baseQuickAdapter, View view, int position)
        {

        }
    };

    @OnClick({R.id.btn_cancel, R.id.btn_import})
    public void onClick(View view)
    {
        // The dialog closes before the listener runs, whichever button was pressed.
        dismiss();
        switch (view.getId())
        {
            case R.id.btn_cancel:
                break;
            case R.id.btn_import:
                // Passes the same list object the adapter shows, unselected entries included. If
                // no videos were found, the list is empty.
                if (listener != null)
                    listener.onImport(videos);
                break;
        }
    }
    private ImportListener listener;

    private void setupWindow() {
        Window window = getDialog().getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        // The width is a fixed 300dp, whatever the screen width; at density 3 that is 900px.
        params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics());
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
    {
        View contentView = inflater.inflate(R.layout.dlg_import_video, container, false);
        ButterKnife.bind(this, contentView);
        videos = MediaFileUtils.loadVideoFiles(getContext());
        // The list is queried with isEmpty, so loadVideoFiles must not return null.
        if (videos.isEmpty()) {
            mEmptyView.setVisibility(View.VISIBLE);
            mVideoListView.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.GONE);
            mVideoListView.setVisibility(View.VISIBLE);
            adapter = new ImportAllVideosAdapter(getContext(), R.layout.item_video_file_layout, videos);
            adapter.setImportedList(RecordFileUtils.loadAllRecords());
            mVideoListView.setLayoutManager(new LinearLayoutManager(getContext()));
            mVideoListView.setAdapter(adapter);
            // Registered only when there are videos, so an empty dialog has no row handling.
            mVideoListView.addOnItemTouchListener(itemClickListener);
        }
        setupWindow();
        return contentView;
    }

    public void setListener(ImportListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MeetingDialog);
    }

    public interface ImportListener
    {
        void onImport(List<RecordFileModel> videos);
    }
}
