/*
 * Shows the device's videos in a four-column grid and lets the user tap to select several of them.
 * The chosen list is delivered to a callback registered by start(). The callback and the selection
 * limit are static, so start() must run before the activity opens, and onDestroy clears both.
 * Videos load half a second after initViews. Each model's uploaded flag serves as its selected
 * marker. Confirming passes selectedFiles to the callback and closes the screen.
 */
package com.dranevo.recorder.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dranevo.recorder.R;
import com.dranevo.recorder.adapter.VideoImportAdapter;
import com.dranevo.recorder.base.BaseActivity;
import com.dranevo.recorder.bean.RecordFileModel;
import com.dranevo.recorder.common.VideoLoader;
import com.dranevo.recorder.utils.MediaUtils2;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.SimpleClickListener;

import java.util.ArrayList;
import java.util.List;

public class ImportVideoActivity extends BaseActivity {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.pb_progress)
    ProgressBar pbProgress;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.tv_select)
    TextView tvSelect;

    /**
     * Static so start() can hand the callback to the instance it launches; a second start()
     * overwrites any pending callback.
     */
    private static VideoLoader.LoadCallback pickCallback;
    // 0 means no limit on the number of selected videos
    private static int maxSelectCount;



    /**
     * Holds the selected models in the order they were tapped; it is the list handed to the
     * callback.
     */
    ArrayList<RecordFileModel> selectedFiles;
    private VideoImportAdapter videoAdapter;

    public static void start(Activity activity, VideoLoader.LoadCallback callback) {
        pickCallback = callback;
        maxSelectCount = 0;
        Intent intent = new Intent(activity, ImportVideoActivity.class);
        // Request code 100 is passed, but the selection arrives through pickCallback, since no
        // result is set.
        activity.startActivityForResult(intent, 100);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_import_video;
    }

    @Override
    public void initViews() {
        immersionBar.barColor(R.color.c33333f);
        immersionBar.supportActionBar(false);
        immersionBar.reset();
        selectedFiles = new ArrayList<>();

        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerView.setHasFixedSize(true);
        videoAdapter = new VideoImportAdapter(this, null);
        recyclerView.setAdapter(videoAdapter);

        recyclerView.addOnItemTouchListener(new SimpleClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                RecordFileModel video = videoAdapter.getData().get(position);
                if (video.isUploadedValue() && maxSelectCount > 0 && selectedFiles.size() >= maxSelectCount) {
                    MediaUtils2.showToastOnMain(getString(R.string.max_select) + maxSelectCount + getString(R.string.video_unit));
                    return;
                }
                // The uploaded flag is toggled as the selection marker, and only this item is
                // redrawn.
                video.setUploaded(!video.isUploadedValue());
                videoAdapter.notifyItemChanged(position);
                if (video.isUploadedValue()) {
                    selectedFiles.add(video);
                } else {
                    // Removal goes through equals on RecordFileModel.
                    selectedFiles.remove(video);
                }
                if (selectedFiles.isEmpty()) {
                    tvSelect.setText(R.string.confirm);
                } else {
                    // The denominator is the limit when it is positive and smaller than the list,
                    // otherwise the list size: with 30 videos and a limit of 0 it shows (n/30),
                    // with a limit of 9 it shows (n/9).
                    int maxCount = (maxSelectCount > 0 && maxSelectCount < videoAdapter.getData().size()) ? maxSelectCount : videoAdapter.getData().size();
                    tvSelect.setText(getString(R.string.confirm) + String.format("(%d/%d)", selectedFiles.size(), maxCount));
                }
            }

            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

            }

            @Override
            public void onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {

            }

            @Override
            public void onItemLongClick(BaseQuickAdapter adapter, View view, int position) {

            }
        });

        // A Handler created here posts to the main thread's looper, so loading starts on the UI
        // thread after 500 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                VideoLoader.loadVideos(ImportVideoActivity.this, new VideoLoader.LoadCallback() {
                    @Override
                    public void onVideosLoaded(List<RecordFileModel> videos) {
                        // The progress bar is hidden even when nothing was found; an empty result
                        // only adds a toast.
                        pbProgress.setVisibility(View.GONE);
                        videoAdapter.setNewData(videos);
                        if (videos == null || videos.isEmpty()) {
                            MediaUtils2.showToastOnMain(getString(R.string.No_video_found));
                        }
                        // The loader is released once its single result has been delivered.
                        VideoLoader.releaseLoader(ImportVideoActivity.this);
                    }
                });
            }
        }, 500);

    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Clearing the statics stops a later launch from reaching this screen's callback.
        pickCallback = null;
        maxSelectCount = 0;
        super.onDestroy();
    }

    @OnClick({R.id.iv_back, R.id.tv_select})
    public void onViewClicked(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_select:
                // With nothing selected the screen stays open and shows a toast.
                if (selectedFiles.isEmpty()) {
                    MediaUtils2.showToast(this, getString(R.string.not_found_video));
                    return;
                }
                if(pickCallback!=null){
                    pickCallback.onVideosLoaded(selectedFiles);
                }
                finish();
                break;
        }
    }

}
