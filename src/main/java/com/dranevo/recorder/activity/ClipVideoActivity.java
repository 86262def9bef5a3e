/*
 * Runs a single-video editor. It loads the video named by the launching intent into an
 * IjkVideoView player, lets the user pick a time range on two thumbnail strips, and applies one of
 * four edits chosen by the mode field: 0 keeps a range, 1 cuts segments and merges them, 2 changes
 * speed, 3 reverses. Each edit goes through FunctionWrapper, and ProcessCallback results are
 * posted back with runOnUiThread. Every successful edit ends in loadEditedVideo, which points
 * videoPath at the new file, resets all selections and returns to mode 0. The player's state
 * callbacks drive both strips' indicators, and the strips' seek callbacks drive the player. Saving
 * copies the current videoPath on a background task and hands the copy's path back to the caller.
 */
package com.dranevo.recorder.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevo.recorder.R;
import com.dranevo.recorder.adapter.BaseAdapter;
import com.dranevo.recorder.adapter.ClipItemDecoration;
import com.dranevo.recorder.adapter.ClipVideoAdapter;
import com.dranevo.recorder.base.BaseActivity;
import com.dranevo.recorder.bean.SelectableVideo;
import com.dranevo.recorder.ffmpeg.FunctionWrapper;
import com.dranevo.recorder.ffmpeg.ProcessCallback;
import com.dranevo.recorder.dialog.ExitDlg;
import com.dranevo.recorder.media.IjkVideoView;
import com.dranevo.recorder.utils.ItemDragHelper;
import com.dranevo.recorder.utils.MediaUtils2;
import com.dranevo.recorder.utils.ScreenUtils;
import com.dranevo.recorder.utils.StorageUtils;
import com.dranevo.recorder.view.thumbnail.VideoThumbnailView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Listens for clicks on its own buttons and tabs, and for player state through VideoStateListener.
 * The player, both thumbnail strips and every export read the shared videoPath field, which
 * changes after each successful edit.
 */
public class ClipVideoActivity extends BaseActivity implements View.OnClickListener, IjkVideoView.VideoStateListener {

    //顶部操作区View
    private TextView backButton;
    /**
     * Enabled and disabled only through setSaveEnabled. Each successful edit enables it, and it
     * stays disabled while a save is running.
     */
    private TextView saveButton;
    //视频预览区View
    private IjkVideoView player;
    /**
     * Starts as the "path" intent extra. loadEditedVideo replaces it with each edit's output file,
     * so later edits work on the already edited video.
     */
    private String videoPath;
    //进度条区域View
    private VideoThumbnailView startThumbnailView, endThumbnailView;
    //模式选择区域View
    private LinearLayout clipTab;
    private TextView modeTitle, modeDescription;
    /**
     * The selected state of these four tabs mirrors the mode value set in setMode.
     */
    private TextView keepTab, multiClipTab, speedTab, reverseTab;
    //视频合并区域View
    private LinearLayout multiClipPanel;
    private TextView clipCountText;
    private TextView addButton;
    private RecyclerView clipList;
    //速度、声音选择区View
    private RelativeLayout speedPanel;
    private RadioGroup speedRadioGroup;
    private SwitchCompat audioSwitch;
    private FrameLayout reversePanel;
    private SwitchCompat reverseSwitch;
    //数据适配器
    private ClipVideoAdapter clipAdapter;
    private ItemDragHelper dragHelper;
    /**
     * Segments added by addSegment, at most 10. The adapter and the drag helper receive this same
     * list, so selection toggles and drag reordering change it directly. mergeClips reads its
     * order, and loadEditedVideo clears it.
     */
    private List<SelectableVideo> clips = new ArrayList<>();
    //是否正在合并视频
    private boolean merging = false;
    /**
     * Starts at -1 so the first setMode call from initViews is never skipped by its same-mode
     * check.
     */
    private int mode = -1;
    //视频是否被编辑过
    private boolean edited = false;
    //启动剪辑页面
    public static void start(Activity activity,String videoPath,int mode,int requestCode){
        // Passes the path and mode as the "path" and "type" extras. The caller receives RESULT_OK
        // with a "path" extra in onActivityResult under requestCode once SaveVideoTask copies the
        // file.
        Intent intent = new Intent(activity,ClipVideoActivity.class);
        intent.putExtra("path",videoPath);
        intent.putExtra("type",mode);
        activity.startActivityForResult(intent,requestCode);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_clip_video;
    }

    @Override
    public void initViews() {
        // Finishes at once when there is no intent, when the path is empty, or when the file
        // doesn't exist. Code after this can therefore assume videoPath names an existing file.
        Intent intent = getIntent();
        if (intent == null){ finish();return;}
        videoPath = intent.getStringExtra("path");
        if (TextUtils.isEmpty(videoPath) || !new File(videoPath).exists()) {
            finish();
            return;
        }
        // A missing "type" extra gives mode 0. This local shadows the field, which stays -1 until
        // setMode assigns it.
        int mode = intent.getIntExtra("type",0);
        initViews(mode);
        // Views and listeners must be bound before this point, because preparing the video later
        // calls onVideoPrepared, which sends the duration to both strips.
        player.setVideoPath(videoPath);
    }

    /**
     * Binds every view and wires every listener before calling setMode at the end, since setMode
     * touches the tab views, panels and list.
     */
    private void initViews(int mode) {
        //顶部操作区
        backButton = findViewById(R.id.back);
        saveButton = findViewById(R.id.save);
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        //视频预览区
        player = findViewById(R.id.video_player);
        player.setVideoStateListener(this);
        //进度条区域
        startThumbnailView = findViewById(R.id.start_thumbnail_view);
        startThumbnailView.setOnVideoSeekListener(new VideoThumbnailView.OnVideoSeekListener() {
            @Override
            public void onSeekStart() {
                pausePlayer();
            }

            @Override
            public void onSeekTo(int msec) {
                // Seeks only when the start strip's selection is non-empty, meaning its start is
                // below its end.
                long[] range = startThumbnailView.getCutInterval();
                if (range[0] < range[1])
                    seekPlayer(msec);
            }

            @Override
            public void onRangeFinished() {
                // Declared final so the Runnable posted below can read it.
                final long[] range = startThumbnailView.getCutInterval();
                //视频保留区间模式下需要将结束区域调整为视频开始区间
                if (ClipVideoActivity.this.mode == 0){
                    endThumbnailView.post(new Runnable() {
                        @Override
                        public void run() {
                            endThumbnailView.reset();
                            endThumbnailView.setVideoSource(videoPath, range[0], range[1]);
                        }
                    });
                }
                //裁剪视频播放区间
                player.setPlayRange(range[0],range[1]);
                seekPlayer((int) range[0]);
                startPlayer();
            }
        });
        startThumbnailView.setVideoStatusCallback(new VideoThumbnailView.StatusCallback() {
            @Override
            public void onReachEnd() {
                // Pauses the player when the start strip reports that playback has reached the
                // end.
                pausePlayer();
            }
        });

        endThumbnailView = findViewById(R.id.end_thumbnail_view);
        // The end strip is visible only in mode 0. When its selection finishes, the interval is
        // copied to the start strip and to the player so all three agree.
        endThumbnailView.setOnVideoSeekListener(new VideoThumbnailView.OnVideoSeekListener() {
            @Override
            public void onSeekStart() {
                pausePlayer();
            }

            @Override
            public void onSeekTo(int msec) {
                seekPlayer(msec);
            }

            @Override
            public void onRangeFinished() {
                long[] cutInterval = endThumbnailView.getCutInterval();
                startThumbnailView.setSelectedRange(cutInterval[0],cutInterval[1]);
                player.setPlayRange(cutInterval[0],cutInterval[1]);
                seekPlayer((int) cutInterval[0]);
                startPlayer();
            }
        });

        //模式选择区域
        clipTab = findViewById(R.id.clip_tab);
        modeTitle = findViewById(R.id.mode_title);
        modeDescription = findViewById(R.id.mode_description);
        keepTab = findViewById(R.id.keep_tab);
        multiClipTab = findViewById(R.id.multi_clip_tab);
        speedTab = findViewById(R.id.speed_tab);
        reverseTab = findViewById(R.id.reverse_tab);
        clipTab.setOnClickListener(this);
        keepTab.setOnClickListener(this);
        multiClipTab.setOnClickListener(this);
        speedTab.setOnClickListener(this);
        reverseTab.setOnClickListener(this);
        //视频合并区域
        multiClipPanel = findViewById(R.id.multi_clip_panel);
        // The count text is HTML-formatted through Html.fromHtml. The list is still empty here, so
        // it shows 0.
        clipCountText = findViewById(R.id.clip_count_text);
        //显示片段数量
        clipCountText.setText(Html.fromHtml(
                String.format(
                        getString(R.string.multi_clip_count),
                        clips.size()
                )
        ));
        addButton = findViewById(R.id.add);
        addButton.setOnClickListener(this);
        clipList = findViewById(R.id.clip_list);
        // A null item animator turns off RecyclerView change animations, so notifyItemChanged
        // after a selection toggle redraws the item without animating.
        clipList.setItemAnimator(null);
        clipList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Segment spacing of 20 dp, converted to pixels.
        clipList.addItemDecoration(new ClipItemDecoration(ScreenUtils.dp2px(20.0F)));
        clipAdapter = new ClipVideoAdapter(this, clips);
        clipList.setAdapter(clipAdapter);
        //初始化拖拽列表组件
        dragHelper = new ItemDragHelper(clips, clipList, clipAdapter, 1, R.id.drag_handle);
        clipAdapter.setItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the tapped segment's selection, with its position taken from the clicked
                // child view. The count text is refreshed from the adapter's item count.
                int position = clipList.getChildAdapterPosition(view);
                SelectableVideo sv = clips.get(position);
                sv.setSelected(!sv.isSelected());
                clipCountText.setText(Html.fromHtml(
                        String.format(
                                getString(R.string.multi_clip_count),
                                clipAdapter.getItemCount()
                        )
                ));
                clipAdapter.notifyItemChanged(position);
            }

            @Override
            public void onLongClick(View view) {
                // A long press starts dragging the pressed item.
                dragHelper.startDrag(ClipVideoActivity.this, view);
            }
        });

        //速度、声音选择区
        speedPanel = findViewById(R.id.speed_panel);
        speedRadioGroup = findViewById(R.id.speed_radio_group);
        audioSwitch = findViewById(R.id.audio_choose);

        //视频倒放区域
        reversePanel = findViewById(R.id.reverse_panel);
        reverseSwitch = findViewById(R.id.reverse_audio_choose);

        //初始化显示
        setMode(mode);
    }

    //状态回调
    @Override
    public void onVideoPrepared() {
        // Runs each time a video is prepared, including after loadEditedVideo loads an edit. Both
        // strips get the full span from 0 to the new duration.
        long duration = player.getDuration();
        startThumbnailView.setVideoSource(videoPath,0,duration);
        endThumbnailView.setVideoSource(videoPath,0,duration);
    }

    @Override
    public void onVideoStart() {
        // Places both strips' playback indicators at the position where playback starts.
        long position = player.getCurrentPosition();
        startThumbnailView.showIndicatorAt(position);
        endThumbnailView.showIndicatorAt(position);
    }

    @Override
    public void onVideoProgress(long position, long duration, int progress) {
        // Forwards every progress tick to both strips so their indicators stay in step.
        startThumbnailView.onPlaybackProgress(position,duration,progress);
        endThumbnailView.onPlaybackProgress(position,duration,progress);
    }

    @Override
    public void onVideoComplete() {
        // On completion the indicators stop, while onVideoPause below clears them.
        startThumbnailView.stopIndicator();
        endThumbnailView.stopIndicator();
    }

    @Override
    public void onVideoPause() {
        startThumbnailView.clearIndicator();
        endThumbnailView.clearIndicator();
    }

    //设置保存按钮是否可用
    public void setSaveEnabled(boolean enabled){
        // Changes the text color together with the clickable and enabled flags, so the button
        // looks disabled exactly when it cannot be tapped.
        if (enabled){
            saveButton.setTextColor(getResources().getColor(R.color.yellow_FFBE11));
            saveButton.setClickable(true);
            saveButton.setEnabled(true);
        }else {
            saveButton.setTextColor(getResources().getColor(R.color.gray_666666));
            saveButton.setClickable(false);
            saveButton.setEnabled(false);
        }
    }

    @Override
    public void onBackPressed(){
        // Back leaves full screen first. Otherwise it asks for confirmation when the video was
        // edited or any segment exists, and only then falls through to the default behavior.
        if (player != null && player.isFullScreen()){
            player.exitFullScreen();
        }else if (edited || clips.size() > 0){
            confirmExit();
        }else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                if (!edited && clips.size() <= 0){
                    finish();
                }else {
                    confirmExit();
                }
                break;
            case R.id.save:
                // Save stays disabled until SaveVideoTask finishes. On failure the task re-enables
                // it, and on success it finishes the activity.
                showProgressDialog("正在保存中...");
                setSaveEnabled(false);
                new SaveVideoTask(ClipVideoActivity.this, videoPath).execute();
                break;
            case R.id.clip_tab:
                // The confirm tab applies the edit for whichever mode is current.
                confirmEdit();
                break;
            case R.id.add:
                addSegment();
                break;
            case R.id.keep_tab:
                setMode(0);
                break;
            case R.id.multi_clip_tab:
                setMode(1);
                break;
            case R.id.speed_tab:
                setMode(2);
                break;
            case R.id.reverse_tab:
                setMode(3);
                break;
        }
    }

    private void setMode(int mode) {
        // Returns early when the mode doesn't change, so tapping the current tab again does
        // nothing. Outside mode 0 the end strip is INVISIBLE rather than GONE, so it keeps its
        // layout space.
        if (this.mode == mode) return;
        endThumbnailView.setVisibility((mode == 0) ? View.VISIBLE :View.INVISIBLE);
        keepTab.setSelected((mode == 0));
        multiClipTab.setSelected((mode == 1));
        speedTab.setSelected((mode == 2));
        reverseTab.setSelected((mode == 3));
        multiClipPanel.setVisibility((mode == 1) ? View.VISIBLE : View.GONE);
        clipList.setVisibility((mode == 1) ? View.VISIBLE : View.GONE);
        speedPanel.setVisibility((mode==2) ? View.VISIBLE : View.GONE);
        reversePanel.setVisibility((mode==3) ? View.VISIBLE : View.GONE);
        // The title is the same for every mode, and only the description text changes.
        modeTitle.setText(R.string.clip_edit);
        switch (mode){
            case 0:
                modeDescription.setText("保留阴影部分视频");
                break;
            case 1:
                modeDescription.setText("长按视频片段，可拖动排序");
                break;
            case 2:
                modeDescription.setText("变速阴影部分视频");
                break;
            case 3:
                modeDescription.setText("倒放阴影部分视频");
                break;
        }
        this.mode = mode;
    }

    private void confirmExit(){
        // Removes any dialog already tagged "exit" before showing a new one, so only one exit
        // prompt is open. The transaction also goes on the back stack.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("exit");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        ExitDlg dialog = ExitDlg.newInstance(getString(R.string.cancel_clip_msg));
        dialog.setListener(new ExitDlg.ExitListener() {
            @Override
            public void onExitConfirmed() {
                finish();
            }
        });
        dialog.show(ft, "exit");
    }

    private void confirmEdit(){
        // Pauses playback, records an analytics event named for the mode, then runs that mode's
        // export. A mode outside 0..3, which can arrive through the "type" extra, matches no case
        // and exports nothing.
        pausePlayer();
        switch (mode){
            case 0:
                MobclickAgent.onEvent(this, "F_CLIP");
                exportCut();
                break;
            case 1:
                MobclickAgent.onEvent(this, "F_MULTI_CLIP");
                mergeClips();
                break;
            case 2:
                MobclickAgent.onEvent(this, "F_SPEED");
                exportSpeed();
                break;
            case 3:
                MobclickAgent.onEvent(this, "F_REVERSE");
                exportReverse();
                break;
        }
    }

    private void loadEditedVideo(String videoPath){
        // Runs on the UI thread with the edited file's path. It stops the old playback, switches
        // to the texture render, marks the video as edited, enables saving and loads the new file,
        // which triggers onVideoPrepared. It then clears the segments, turns the audio switch on,
        // clears the speed choice, turns reverse audio off and returns to mode 0.
        Toast.makeText(ClipVideoActivity.this, R.string.edit_video_success, Toast.LENGTH_SHORT).show();
        player.stopPlayback();
        player.setRender(IjkVideoView.RENDER_TEXTURE_VIEW);
        edited = true;
        setSaveEnabled(true);
        dismissProgressDialog();
        this.videoPath = videoPath;
        player.setVideoPath(videoPath);
        player.start();
        //重置状态
        startThumbnailView.reset();
        endThumbnailView.reset();
        clips.clear();
        clipAdapter.notifyDataSetChanged();
        clipCountText.setText(Html.fromHtml(String.format(getString(R.string.multi_clip_count), 0)));
        audioSwitch.setChecked(true);
        speedRadioGroup.clearCheck();
        reverseSwitch.setChecked(false);
        setMode(0);
    }
    //==================================视频编辑操作开始===================================
    private void exportCut(){
        //cutVideo 需要选中区间不能为整个视频时长
        long duration = player.getDuration();
        // Keep mode reads the end strip's interval. With a duration of 10000 ms, a range of
        // 0..10000 gives 10000, which is not below the duration, so a toast is shown and nothing
        // runs. A range of 2000..6000 gives 4000 and proceeds. The output is named after the
        // current time in milliseconds inside TEMP_DIR.
        long[] range = endThumbnailView.getCutInterval();
        if (range[1] - range[0] >= duration) {
            Toast.makeText(this, "未选择视频剪辑区间", Toast.LENGTH_SHORT).show();
            return;
        }
        showProgressDialog(getString(R.string.edit_ing));
        FunctionWrapper.cutVideo(this, 
                player.getTrackInfo(), 
                videoPath, 
                StorageUtils.TEMP_DIR,
                System.currentTimeMillis() + ".mp4",
                range[0], 
                range[1], 
                new ProcessCallback() {
            @Override
            public void onProgress(int progress, String message) {
                // Callbacks may arrive off the UI thread, so each one hops through runOnUiThread
                // and is dropped once the activity is finishing.
                if (!isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showProgress(progress, getString(R.string.edit_ing));
                        }
                    });
                }
            }

            @Override
            public void onError(final String err) {
                if (!isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showEditError(err);
                        }
                    });
                }
            }

            @Override
            public void onSuccess(final String cutPath) {
                if (!isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadEditedVideo(cutPath);
                        }
                    });
                }
            }
        });

    }

    private void exportReverse(){
        // Works in two stages. The start strip's range is cut to a temp file, then that file is
        // reversed into "reverse-<millis>.mp4". The audio choice is read here on the UI thread and
        // made final for the callbacks.
        final long[] range = startThumbnailView.getCutInterval();
        showProgressDialog(getString(R.string.edit_ing));
        final boolean withAudio = reverseSwitch.isChecked();
        FunctionWrapper.cutVideo(this, 
                player.getTrackInfo(),
                videoPath, 
                StorageUtils.TEMP_DIR,
                System.currentTimeMillis() + ".mp4", 
                range[0],
                range[1], 
                new ProcessCallback() {
            @Override
            public void onProgress(int progress, final String message) {
                if (!isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showProgress(progress, getString(R.string.edit_ing));
                        }
                    });
                }
            }

            @Override
            public void onError(String err) {
                if (!isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showEditError(err);
                        }
                    });
                }
            }

            @Override
            public void onSuccess(String cutPath) {
                // The reverse stage starts inside the cut stage's success callback and takes the
                // cut file as its input.
                FunctionWrapper.reverseVideo(cutPath,
                        StorageUtils.TEMP_DIR + "reverse-" + System.currentTimeMillis() + ".mp4",
                        withAudio,
                        new ProcessCallback() {
                            @Override
                            public void onProgress(int progress, final String message) {
                                if (!isFinishing()) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showProgress(progress, getString(R.string.edit_ing));
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onError(final String err) {
                                if (!isFinishing()) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showEditError(err);
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onSuccess(final String reversePath) {
                                if (!isFinishing()) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            loadEditedVideo(reversePath);
                                        }
                                    });
                                }
                            }
                        });
            }
        });
    }

    private void exportSpeed(){
        //需要先选择播放速度
        if (speedRadioGroup.getCheckedRadioButtonId() == -1) {
            Toast.makeText(this, "暂未选择播放速度", Toast.LENGTH_SHORT).show();
            return;
        }
        //播放时长不能过少
        long[] range = startThumbnailView.getCutInterval();
        // Ranges shorter than one second are refused. For example, 0..800 gives 800 and is
        // refused, while 0..1000 gives 1000 and proceeds.
        if (range[1] - range[0] < 1000) {
            Toast.makeText(this, "不支持变速时长小于1s的视频", Toast.LENGTH_SHORT).show();
            return;
        }
        showProgressDialog(getString(R.string.edit_ing));
        FunctionWrapper.cutVideo(this,
                player.getTrackInfo(),
                videoPath,
                StorageUtils.TEMP_DIR,
                System.currentTimeMillis() + ".mp4",
                range[0],
                range[1],
                new ProcessCallback() {
                    @Override
                    public void onProgress(final int progress, String message) {
                        if (!isFinishing()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The cut stage shows its progress divided by 5, so 50 appears
                                    // as 10%. The speed stage below reports its own progress
                                    // without scaling.
                                    showProgress(progress / 5, getString(R.string.edit_ing));
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(String err) {
                        if (!isFinishing()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showEditError(err);
                                }
                            });
                        }
                    }

                    //视频截取操作成功后，进行变速执行
                    @Override
                    public void onSuccess(final String cutPath) {
                        if (!isFinishing()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //转换播放速度
                                    float speed = 1f;
                                    int id = speedRadioGroup.getCheckedRadioButtonId();
                                    switch (id) {
                                        case R.id.speed_quarter:
                                            speed = 0.25f;
                                            break;
                                        case R.id.speed_half:
                                            speed = 0.5f;
                                            break;
                                        case R.id.speed_1_5x:
                                            speed = 1.5f;
                                            break;
                                        case R.id.speed_2x:
                                            speed = 2f;
                                            break;
                                    }
                                    //保留声音
                                    boolean isVideo = audioSwitch.isChecked();
                                    // The speed stage writes "speed-<millis>.mp4" in TEMP_DIR and
                                    // takes the cut file as its input.
                                    final String outPath = StorageUtils.TEMP_DIR + "speed-" + System.currentTimeMillis() + ".mp4";
                                    FunctionWrapper.changeSpeed(cutPath,
                                            outPath,
                                            speed,
                                            isVideo,
                                            new ProcessCallback() {
                                                @Override
                                                public void onProgress(final int progress, String message) {
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            showProgress(progress, getString(R.string.edit_ing));
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onError(final String err) {
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            showEditError(err);
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onSuccess(final String path) {
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            loadEditedVideo(path);
                                                        }
                                                    });
                                                }
                                            });

                                }
                            });
                        }
                    }
                });
    }

    private void mergeClips() {
        // Collects the selected segments in the list's current order, which dragging can change.
        // Zero or one selected segment is refused with a toast, because a merge needs at least
        // two.
        List<SelectableVideo> selectedClips = new ArrayList<>();
        for (SelectableVideo clip : clips) {
            if (clip.isSelected()) {
                selectedClips.add(clip);
            }
        }
        if (selectedClips.isEmpty()) {
            Toast.makeText(this, "暂未选择视频片段", Toast.LENGTH_SHORT).show();
            return;
        } else if (selectedClips.size() == 1) {
            Toast.makeText(this, "请选择两个及两个以上视频片段", Toast.LENGTH_SHORT).show();
            return;
        }
        //状态标记，不能重复编辑
        if (!merging) {
            // The flag is set before the merge starts and is cleared in both terminal callbacks
            // below.
            merging = true;
            showProgressDialog(getString(R.string.edit_ing));
            final String outPath = StorageUtils.TEMP_DIR + "merge-" + System.currentTimeMillis() + ".mp4";
            // Merges the selected files, in list order, into "merge-<millis>.mp4" in TEMP_DIR.
            FunctionWrapper.mergeVideos(selectedClips, outPath, new ProcessCallback() {
                @Override
                public void onProgress(final int progress, String message) {
                    if (!isFinishing()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showProgress(progress, getString(R.string.edit_ing));
                            }
                        });
                    }
                }

                @Override
                public void onError(final String err) {
                    if (!isFinishing()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                merging = false;
                                showEditError(err);
                            }
                        });
                    }
                }

                @Override
                public void onSuccess(final String path) {
                    if (!isFinishing()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                merging = false;
                                loadEditedVideo(path);
                            }
                        });
                    }
                }
            });
        }
    }

    private void addSegment() {
        // Refuses with a long toast once 10 segments exist, so the list never goes past 10.
        if (clips.size() >= 10){
            Toast.makeText(ClipVideoActivity.this,R.string.clip_count_limit,Toast.LENGTH_LONG).show();
            return;
        }
        showProgressDialog(getString(R.string.edit_ing));
        // Each segment is cut from the start strip's current selection.
        final long[] range = startThumbnailView.getCutInterval();
        String videoName = new File(videoPath).getName();
        // Builds the clip file name from the source name without its extension, with spaces
        // removed, then the range in ms. For example, "my clip.mp4" with range 1000..5000 gives
        // "myclip1000-5000.mp4"; a name without a dot is used whole. Cutting the same range twice
        // yields the same name.
        final String outName = StorageUtils.stripExtension(videoName).replaceAll(" ","") + range[0] + "-" + range[1] + ".mp4";
        // Progress from the cut is ignored. On success, a thumbnail is extracted, and then the
        // segment is appended.
        FunctionWrapper.cutVideo(this, 
                player.getTrackInfo(), 
                videoPath, 
                StorageUtils.TEMP_DIR, 
                outName, 
                range[0], 
                range[1], 
                new ProcessCallback() {
            @Override
            public void onProgress(int progress, String message) {

            }

            @Override
            public void onError(String err) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showEditError(err);
                    }
                });
            }

            @Override
            public void onSuccess(final String path) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The thumbnail shares the clip's base name. "myclip1000-5000.mp4" gives
                        // "myclip1000-5000.jpg", taken at time 0 as a 100 dp square converted to
                        // pixels.
                        final String outPath = StorageUtils.TEMP_DIR + outName.substring(0,outName.lastIndexOf(".")) + ".jpg";
                        int px = ScreenUtils.dp2px(100.0F);
                        FunctionWrapper.extractThumb(path, outPath, 0L, px, px, new ProcessCallback() {
                            @Override
                            public void onProgress(int progress, String message) {

                            }

                            @Override
                            public void onError(String err) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showEditError(err);
                                    }
                                });
                            }

                            @Override
                            public void onSuccess(String thumbPath) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Reads the duration from the cut file, adds the segment
                                        // already selected, announces the insert at the last
                                        // position and scrolls there.
                                        long duration = MediaUtils2.getMediaDuration(path);
                                        dismissProgressDialog();
                                        clips.add(new SelectableVideo(path,thumbPath,true,duration));
                                        clipAdapter.notifyItemInserted(clips.size() - 1);
                                        clipList.smoothScrollToPosition(Math.max(0,clips.size()-1));
                                        clipCountText.setText(Html.fromHtml(String.format(getString(R.string.multi_clip_count),clipAdapter.getItemCount())));
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
    }

    private void showProgress(int progress,String message){
        // Formats the message followed by the percentage, where %% is a literal percent sign. The
        // message "X" with 42 shows "X 42%".
        updateProgressMessage(String.format("%s %d%%",message,progress));
    }

    private void showEditError(String err){
        // Logs the error, shows a failure toast and dismisses the progress dialog. The merging
        // flag and the save button are left as they are.
        Log.e("ClipVideoActivity","onEditFail: " + err);
        Toast.makeText(this,R.string.edit_video_failure,Toast.LENGTH_SHORT).show();
        dismissProgressDialog();
    }

    /**
     * A static class holding only a weak reference, so a pending copy doesn't keep the activity
     * reachable. onPostExecute skips all UI work when the activity is gone, finishing or
     * destroyed.
     */
    private static class SaveVideoTask extends AsyncTask<Void, Void, String> {

        private WeakReference<ClipVideoActivity> activityRef;
        private String filePath;

        public SaveVideoTask(ClipVideoActivity dialog, String filePath) {
            activityRef = new WeakReference<>(dialog);
            this.filePath = filePath;
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Copies the current file into the temp directory under the same file name. It returns
            // the copy's absolute path, or null when copyFile reports failure.
            File source = new File(filePath);
            File dest = new File(StorageUtils.getTempDirectory(), source.getName());
            return StorageUtils.copyFile(source, dest) ? dest.getAbsolutePath() : null;
        }

        @Override
        protected void onPostExecute(String dest) {
            ClipVideoActivity editActivity = activityRef.get();
            if (editActivity == null || editActivity.isFinishing() || editActivity.isDestroyed()) {
                return;
            }
            // A null or empty result means the copy failed, so the dialog closes, a toast is shown
            // and saving is allowed again.
            if (TextUtils.isEmpty(dest)){
                editActivity.dismissProgressDialog();
                Toast.makeText(editActivity, "保存失败", Toast.LENGTH_SHORT).show();
                editActivity.setSaveEnabled(true);
            }else {
                editActivity.dismissProgressDialog();
                Intent intent = new Intent();
                intent.putExtra("path",dest);
                // Returns the copy's path to the caller under the same "path" key used to launch
                // the activity.
                editActivity.setResult(RESULT_OK,intent);
                editActivity.finish();
            }
        }
    }

    /**
     * Starts playback and returns true.
     */
    private boolean startPlayer(){
        player.start();
        return true;
    }

    /**
     * Calls IjkMediaPlayer.native_profileEnd before each pause. Seek starts, strip end events,
     * confirm edits and onStop all pause through this method.
     */
    private void pausePlayer(){
        IjkMediaPlayer.native_profileEnd();
        player.pause();
    }

    private void seekPlayer(int mesc) {
        player.seekTo(mesc);
    }

    @Override
    public void onResume(){
        // Playback resumes whenever the activity returns to the foreground, and onStop below
        // pauses it.
        super.onResume();
        startPlayer();
    }

    @Override
    protected void onStop() {
        super.onStop();
        pausePlayer();
    }
}
