/*
 * Lets the user pick local videos and join them in the mode given by the launching intent: 1 side
 * by side, 3 one above the other, 2 all clips concatenated. Videos come from a MediaStore query on
 * a background thread, and tapping one appends it to selectedVideos, the list shown in the lower
 * strip. On confirm, mode 2 goes to mergeVideos. Other modes stack two equal-sized clips at once,
 * or first run scaleVideo for stage 0 and then stage 1, whose callbacks swap entries in
 * selectedVideos and finally call stackVideos.
 */
package com.dranevo.recorder.activity;

import ffmpeg.AudioConverter;
import ffmpeg.FfmpegCommand;
import ffmpeg.MediaInput;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import com.dranevo.recorder.R;
import com.dranevo.recorder.adapter.VideoSelectedAdapter;
import com.dranevo.recorder.adapter.VideoSplicingAdapter;
import com.dranevo.recorder.base.BaseActivity;
import com.dranevo.recorder.bean.SplicingItem;
import com.dranevo.recorder.dialog.LoadingDialog;
import com.dranevo.recorder.utils.MediaUtils;
import com.dranevo.recorder.utils.MediaUtils2;
import com.dranevo.recorder.utils.StorageUtils;
import com.dranevo.recorder.utils.VideoSizeUtils;
import com.tbruyelle.rxpermissions3.RxPermissions;
import com.thekhaeng.recyclerviewmargin.LayoutMarginDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoSplicingActivity extends BaseActivity {
    @BindView(R.id.recyclerview)
    RecyclerView recyclerView;
    @BindView(R.id.rv_selected_video)
    RecyclerView rv_selected_video;

    /**
     * Largest width and height seen among the selected clips. mergeVideos resets these before each
     * merge and then raises them per clip.
     */
    private int maxWidth;
    private int maxHeight;
    /**
     * Mode read from the intent extra "type", 0 when absent. VideoSplicingChoiceActivity sends 1,
     * 2 or 3.
     */
    private int splicingType;
    /**
     * Used only by the merge path: mergeVideos assigns it and the merge tasks close it. scaleVideo
     * and stackVideos declare local dialogs of the same name that hide this field.
     */
    protected LoadingDialog loadingDialog;
    /**
     * Every playable clip found by loadLocalVideos, newest modification first; this list backs the
     * grid.
     */
    private List<SplicingItem> localVideos = new ArrayList<SplicingItem>();
    private VideoSelectedAdapter selectedAdapter;
    private VideoSplicingAdapter splicingAdapter;

    /**
     * Clips chosen for splicing, in tap order. It is package-visible so the scale tasks can
     * replace entries 0 and 1. Entries are the same objects as in localVideos until a scale pass
     * replaces them.
     */
    List<SplicingItem> selectedVideos = new ArrayList<>();

    private RxPermissions rxPermissions;

    /**
     * Stores the mode under the "type" extra, which initViews reads back.
     */
    public static void start(Activity context, int splicingType) {
        Intent intent = new Intent(context, VideoSplicingActivity.class);
        intent.putExtra("type", splicingType);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_splicing;
    }

    @Override
    public void initViews() {
        rxPermissions = new RxPermissions(this);
        // The video list is loaded only when read access is granted; on denial the grid stays
        // empty and no message is shown.
        rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) {
                        if (granted) {
                            loadLocalVideos(VideoSplicingActivity.this);
                        }
                    }
                });

        splicingType = getIntent().getIntExtra("type", 0);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        selectedAdapter = new VideoSelectedAdapter(this, localVideos);
        recyclerView.setAdapter(selectedAdapter);
        recyclerView.setLayoutManager(gridLayoutManager);
        // The margin decoration uses the same 4 columns as the grid layout manager, with the dp_20
        // dimension as spacing.
        recyclerView.addItemDecoration(new LayoutMarginDecoration(4, (int) getResources().getDimension(R.dimen.dp_20)));
        selectedAdapter.setListener(new VideoSelectedAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Modes other than 2 allow two clips at most, while mode 2 has no cap. Nothing
                // prevents the same clip from being added twice.
                if (splicingType != 2) {
                    if (selectedVideos.size() >= 2) {
                        MediaUtils2.showToastOnMain("最多只能选择两个视频");
                        return;
                    }
                }

                // Give videos with unusable file names a timestamped name first
                String inputPath = localVideos.get(position).getUrl();
                // Only the base name without its extension is checked. When StorageUtils flags it,
                // the file is renamed to a millisecond timestamp name in videoDir and scanned so
                // MediaStore sees the new path. The grid item's url is then updated before the
                // item is added, so later commands get the new path.
                String name = new File(inputPath).getName();
                String fileName = StorageUtils.stripExtension(name);
                if (StorageUtils.hasInvalidChars(fileName)) {
                    String outName = StorageUtils.videoDir + System.currentTimeMillis() + ".mp4";
                    StorageUtils.renameFile(inputPath, outName);
                    MediaUtils.scanFile(VideoSplicingActivity.this, outName);
                    localVideos.get(position).setUrl(outName);
                }
                // The grid item object itself is shared into selectedVideos, so a later url change
                // on it shows in both lists.
                selectedVideos.add(localVideos.get(position));
                splicingAdapter.notifyDataSetChanged();
            }
        });

        splicingAdapter = new VideoSplicingAdapter(this, selectedVideos);
        rv_selected_video.setAdapter(splicingAdapter);
        rv_selected_video.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        splicingAdapter.setListener(new VideoSplicingAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Tapping a clip in the strip removes it from the selection.
                selectedVideos.remove(position);
                splicingAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Reads all MediaStore videos on the io scheduler, newest modification first, and delivers the
     * list on the main thread, where localVideos is replaced and the grid is refreshed. Rows with
     * zero duration, or whose DATA path no longer exists on disk, are skipped.
     */
    private void loadLocalVideos(Context context) {
        Observable.create(new ObservableOnSubscribe<List<SplicingItem>>() {
                    @Override
                    public void subscribe(ObservableEmitter<List<SplicingItem>> emitter) {
                        ArrayList<SplicingItem> videos = new ArrayList<>();
                        Cursor cursor = null;
                        try {
                            cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Video.Media.DATE_MODIFIED + " desc");
                            if (cursor != null) {
                                while (cursor.moveToNext()) {
                                    SplicingItem item = new SplicingItem();
                                    long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                                    if (duration == 0) {
                                        continue;
                                    }
                                    item.setDuration(cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION)));
                                    item.setUrl(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA)));
                                    if (!new File(item.getUrl()).exists()) {
                                        continue;
                                    }
                                    videos.add(item);
                                }
                                cursor.close();
                            }
                            emitter.onNext(videos);
                        } catch (Throwable e) {
                            // The cursor is closed on both the normal and the failure path. A
                            // failure goes to the error consumer, which only logs it.
                            if (cursor != null) {
                                cursor.close();
                            }
                            emitter.onError(e);
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<SplicingItem>>() {
                    @Override
                    public void accept(List<SplicingItem> videos) {
                        // An empty result leaves any earlier list in place instead of clearing the
                        // grid.
                        if (!videos.isEmpty()) {
                            localVideos.clear();
                            localVideos.addAll(videos);
                            selectedAdapter.notifyDataSetChanged();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        Log.e("VideoSplicingActivity", "load local videos failed", e);
                    }
                });
    }

    @OnClick({R.id.btnBack, R.id.btn_confirm})
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnBack) {
            finish();
            return;
        }
        if (id == R.id.btn_confirm) {
            // At least two entries are required. The prompt text differs between mode 2 and the
            // two-clip modes.
            if (splicingAdapter.getItemCount() > 1) {
                if (splicingType == 2) {
                    mergeVideos();
                } else {
                    // Both clips' dimensions are read from the files to decide whether they can be
                    // stacked directly. Only indexes 0 and 1 are compared.
                    int videoWidth1 = VideoSizeUtils.getVideoWidth(selectedVideos.get(0).getUrl());
                    int videoWidth2 = VideoSizeUtils.getVideoWidth(selectedVideos.get(1).getUrl());
                    int videoHeight1 = VideoSizeUtils.getVideoHeight(selectedVideos.get(0).getUrl());
                    int videoHeight2 = VideoSizeUtils.getVideoHeight(selectedVideos.get(1).getUrl());
                    Log.d("VideoSplicingActivity", "merge videos videoWidth1 = " + videoWidth1 + ", videoWidth2 = " + videoWidth2 + ", videoHeight1 = " + videoHeight1 + ", videoHeight2 = " + videoHeight2);
                    if (videoWidth1 == videoWidth2 && videoHeight1 == videoHeight2) {
                        stackVideos(splicingType);
                    } else {
                        // Sizes differ: scale both videos to the smaller size first
                        int outWidth = videoWidth1 > videoWidth2 ? videoWidth2 : videoWidth1;
                        int outHeight = videoHeight1 > videoHeight2 ? videoHeight2 : videoHeight1;
                        scaleVideo(selectedVideos.get(0).getUrl(), outWidth, outHeight, splicingType, 0);
                    }
                }
            } else {
                if (splicingType == 2) {
                    MediaUtils2.showToastOnMain("请至少选择两个视频进行拼接");
                } else {
                    MediaUtils2.showToastOnMain("请选择两个视频进行拼接");
                }
            }
        }
    }

    /**
     * 合并视频
     */
    private void mergeVideos() {
        // Returns early while the activity is finishing, so no dialog is shown on a closing
        // window.
        if (isFinishing()) return;
        loadingDialog = new LoadingDialog(this, "正在拼接");
        loadingDialog.show();
        // The output file is named by the current millisecond in StorageUtils.videoDir, as are the
        // outputs of scaleVideo and stackVideos.
        String outPath = StorageUtils.videoDir + System.currentTimeMillis() + ".mp4";
        List<MediaInput> inputs = new ArrayList<>();
        // Width and height maxima are taken separately. For example, clips of 1280x720 and
        // 720x1280 yield a 1280x1280 target.
        maxWidth = 0;
        maxHeight = 0;
        // Inputs are added in selection order, and every selected clip is included, not just the
        // first two.
        for (int i = 0; i < selectedVideos.size(); i++) {
            inputs.add(new MediaInput(selectedVideos.get(i).getUrl()));
            int videoWidth = VideoSizeUtils.getVideoWidth(selectedVideos.get(i).getUrl());
            int videoHeight = VideoSizeUtils.getVideoHeight(selectedVideos.get(i).getUrl());
            if (videoWidth > maxWidth) {
                maxWidth = videoWidth;
            }
            if (videoHeight > maxHeight) {
                maxHeight = videoHeight;
            }
        }
        AudioConverter.Options options = new AudioConverter.Options(outPath);
        options.setWidth(maxWidth);
        options.setHeight(maxHeight);
        // A fixed 30 fps and quality 10 are used for every merge, whatever the source clips use.
        options.frameRate = 30;
        options.quality = 10;
        AudioConverter.convert(inputs, options, new MergeCallback(this, outPath));
    }

    /**
     * Converts one clip to width x height in a new file and reports to a ScaleCallback tagged with
     * the stage, so ScaleSuccessTask knows whether to scale the second clip next or to stack. Each
     * call opens its own dialog, which the callback tasks close.
     */
    final void scaleVideo(String inputPath, int width, int height, int splicingType, int stage) {
        if (isFinishing()) return;
        LoadingDialog loadingDialog = new LoadingDialog(this, "预加载");
        loadingDialog.show();
        // The starting label follows splicingType (0 or any other value), while the progress
        // labels from ScaleProgressTask follow the stage.
        if (splicingType == 0) {
            loadingDialog.setMessageText("预加载");
        } else {
            loadingDialog.setMessageText("预处理");
        }
        String outPath = StorageUtils.videoDir + System.currentTimeMillis() + ".mp4";
        MediaInput input = new MediaInput(inputPath);
        AudioConverter.Options options = new AudioConverter.Options(outPath);
        options.setWidth(width);
        options.setHeight(height);
        AudioConverter.scale(input, options, new ScaleCallback(this, loadingDialog, stage, outPath, width, height, splicingType));
    }

    /**
     * 拼接视频
     *
     * @param splicingType 拼接类型
     */
    final void stackVideos(int splicingType) {
        // Expects selectedVideos to hold two clips of equal size, either as chosen or after both
        // scale passes. Only indexes 0 and 1 are used, and any further entries are ignored.
        if (isFinishing()) return;
        LoadingDialog loadingDialog = new LoadingDialog(this, "正在拼接");
        loadingDialog.show();
        String outPath = StorageUtils.videoDir + System.currentTimeMillis() + ".mp4";
        FfmpegCommand cmd = new FfmpegCommand();
        cmd.append("-y -i").append(selectedVideos.get(0).getUrl()); //输入第一个视频路径
        cmd.append("-i").append(selectedVideos.get(1).getUrl()); //输入第二个视频路径
        cmd.append("-filter_complex");

        // Mode 1 appends hstack and mode 3 vstack. These filters take their inputs in order, so
        // the first selected clip lands on the left or on top.
        if (splicingType == 1) {
            cmd.append("hstack");
        } else if (splicingType == 3) {
            cmd.append("vstack");
        }
        cmd.append(outPath);
        String[] cmds = cmd.toArray(new String[cmd.size()]);

        // The arguments are joined with single spaces, leaving a trailing one, because
        // AudioConverter.execute takes one command string. Example: -y -i a.mp4 -i b.mp4
        // -filter_complex hstack out.mp4.
        StringBuffer sb = new StringBuffer();
        for (String s : cmds) {
            sb.append(s);
            sb.append(" ");
        }
        Log.e("VideoSplicingActivity", "cmd--->>>>>" + sb.toString());
        // Only the first clip's duration is passed to execute along with the command.
        long mediaDuration = MediaUtils2.getMediaDuration(selectedVideos.get(0).getUrl());
        AudioConverter.execute(sb.toString(), mediaDuration, new StackCallback(this, loadingDialog, outPath));
    }
}
