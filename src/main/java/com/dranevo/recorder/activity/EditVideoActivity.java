/*
 * Plays one video and lets the user trim it, turn a short range into a GIF, add a watermark or mix
 * in background music, then save the result. The video path arrives from a share intent or from
 * the internal launch helper, and handleIntent picks the starting mode. editMode decides which
 * panel shows and which save path runs: modes 1, 3 and 4 go to saveVideo, which either moves the
 * file into the record directory or mixes audio with FFmpeg, while mode 2 goes to convertToGif.
 * Trimming, dubbing and watermarking run in other activities whose results come back through
 * onActivityResult and reload the player via openVideo. The player's state callbacks keep both
 * thumbnail timelines and the music preview in step with playback.
 */
package com.dranevo.recorder.activity;

import ffmpeg.AudioConverter;
import ffmpeg.ConvertCallback;
import ffmpeg.FfmpegCommand;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.os.StatFs;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dranevo.recorder.R;
import com.dranevo.recorder.base.BaseActivity;
import com.dranevo.recorder.bean.RecordFileModel;
import com.dranevo.recorder.dialog.ExitDlg;
import com.dranevo.recorder.dialog.RenameDlg;
import com.dranevo.recorder.ffmpeg.FFmpegManager;
import com.dranevo.recorder.media.IjkVideoView;
import com.dranevo.recorder.settings.RecordFileUtils;
import com.dranevo.recorder.settings.ScreenRecordUtils;
import com.dranevo.recorder.record.FileDeleteTask;
import com.dranevo.recorder.utils.AppConfig;
import com.dranevo.recorder.utils.MarketUtils;
import com.dranevo.recorder.utils.MediaUtils;
import com.dranevo.recorder.utils.MediaUtils2;
import com.dranevo.recorder.utils.RxBus;
import com.dranevo.recorder.utils.StorageUtils;
import com.dranevo.recorder.view.MusicOptionLayout;
import com.dranevo.recorder.view.thumbnail.VideoThumbnailView;
import com.tbruyelle.rxpermissions3.RxPermissions;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.rxjava3.functions.Consumer;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 剪辑\GIF\相册视频
 */
public class EditVideoActivity extends BaseActivity implements View.OnClickListener, IjkVideoView.VideoStateListener {
    /**
     * The video currently shown and edited. openVideo replaces it with each sub-edit's result
     * file, and empty means nothing is loaded, which validateInput and onBackPressed both check.
     */
    private String videoPath;//视频路径
    private IjkVideoView videoView;//视频源
    private ImageView coverImage;//视频封面

    private LinearLayout clipOption;//裁剪一键剪辑

    private LinearLayout clipGifOption; // gif
    /**
     * All four market layouts are handled by one onClick case and open the same app-store page.
     */
    private LinearLayout marketLayout1;
    private LinearLayout marketLayout2;
    private LinearLayout marketLayout3;
    private LinearLayout marketLayout4;

    private LinearLayout hintLayout;
    private TextView storageButton;
    private TextView clipTab;//裁剪菜单
    private TextView gifTab;//gif菜单
    private TextView watermarkTab;//添加水印
    private TextView musicTab;//音乐菜单
    private TextView saveButton;//保存
    private TextView backButton;
    /**
     * Inner timeline whose cut interval is the GIF selection read by validateInput, convertToGif
     * and onVideoStart.
     */
    private VideoThumbnailView trimThumbnail;//裁剪时间轴
    private LinearLayout gifThumbnailLayout;//gif时间轴布局
    private LinearLayout clipLayout;//剪辑布局
    private LinearLayout gifButton;//gif按钮
    private LinearLayout watermarkLayout;//添加水印布局
    private TextView gifTitleText;
    private TextView gifTipText;
    private MusicOptionLayout musicOptionLayout;//音乐剪辑
    private LinearLayout gifThumbnailHolder;
    /**
     * Outer timeline. When its range changes, trimThumbnail is rebuilt over just that span and
     * playback is limited to it.
     */
    private VideoThumbnailView cutThumbnail;

    /**
     * Set by openVideo once any sub-edit result is loaded. Together with bgmPath it decides
     * whether Save writes a file or just closes.
     */
    private boolean edited = false;//是否已编辑
    /**
     * Starts at -1 so the first setMode call always passes its equality guard and builds the
     * panels.
     */
    private int editMode = -1;//当前模式：1 剪辑，2 转GIF，3 水印，4 音乐

    private RxPermissions rxPermissions;//动态权限管理
    /**
     * Chosen music file. Null or empty means saveVideo does a plain move with no mixing.
     */
    private String bgmPath;//音频路径

    /**
     * Fails with a toast when no video is loaded, or in GIF mode when the selection is longer than
     * 10499 ms. For example 2000..12400 gives 10400 and passes, while 2000..12600 gives 10600 and
     * fails. Other modes have no length limit.
     */
    private boolean validateInput() {
        if (TextUtils.isEmpty(videoPath)) {
            Toast.makeText(this, "暂未选择任何视频", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (editMode == 2) {
            long[] cutInterval = trimThumbnail.getCutInterval();
            if (cutInterval[1] - cutInterval[0] > 10499L) {
                Toast.makeText(this, "请选择10秒以内的视频片段", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_edit;
    }

    /**
     * 处理启动Intent
     */
    private void handleIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        // Save starts disabled on every launch that has an intent. onBgmChanged or a returning
        // sub-edit turns it back on.
        setSaveEnabled(false);
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        // Another app shared a stream. Only a Uri with a usable path or a content Uri with a DATA
        // column leads to playback.
        if (TextUtils.equals(action, Intent.ACTION_SEND)) {//外部启动
            Parcelable uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            try {
                // A missing extra or one that is not a Uri throws here. The path then falls back
                // to empty and nothing is opened. A content Uri stands for the file in its _data.
                Uri stream = (Uri) uri;
                videoPath = stream.getPath();
                if (ContentResolver.SCHEME_CONTENT.equals(stream.getScheme())) {
                    try (Cursor cursor = getContentResolver().query(stream, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                        videoPath = cursor.moveToFirst() ? cursor.getString(0) : "";
                    }
                }
            } catch (Exception e) {
                videoPath = "";
            }
            if (TextUtils.isEmpty(videoPath)) {
                return;
            }
            // Clip mode, the path and playback are applied one second later on this thread's
            // looper. The internal branch applies mode and path at once and does not call start.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setMode(1);
                    videoView.setVideoPath(videoPath);
                    videoView.start();
                }
            }, 1000);
        } else if (TextUtils.equals(action, INTERNAL_ACTION)) {//内部启动
            // func falls back to 1, clip mode, when the extra is absent; launch always supplies
            // it.
            int func = intent.getIntExtra(EXTRA_FUNC, 1);
            videoPath = intent.getStringExtra(EXTRA_PATH);
            RecordFileModel model = intent.getParcelableExtra(EXTRA_MODEL);
            setMode(func);
            videoView.setVideoPath(videoPath);
        }
    }

    //模式切换
    private void setMode(int mode) {
        // A repeat of the current mode is ignored, so panel visibility and tab selection are only
        // rewritten on a real change.
        if (editMode == mode) {
            return;
        }
        editMode = mode;
        // Only GIF mode shows the send-to-GIF button. A value outside 1 to 4 matches no case and
        // only the shared steps below run.
        switch (mode) {
            case 2:
                gifTitleText.setText(R.string.send_to_gif);
                gifTipText.setText("仅支持10s内视频片段");
                gifButton.setVisibility(View.VISIBLE);
                break;
            case 1:
            case 4:
            case 3:
                gifButton.setVisibility(View.GONE);
                break;
        }

        if (!TextUtils.isEmpty(bgmPath)) {
            // Volumes are reapplied with true for clip and music modes and false for GIF and
            // watermark modes, and only when music has been chosen.
            musicOptionLayout.applyVolumes(mode == 1 || mode == 4);
        }
        // Any mode switch shows the player and hides the cover image and the hint layout.
        videoView.setVisibility(View.VISIBLE);
        coverImage.setVisibility(View.GONE);
        hintLayout.setVisibility(View.GONE);

        clipTab.setEnabled(true);
        gifTab.setEnabled(true);
        watermarkTab.setEnabled(true);
        musicTab.setEnabled(true);

        clipTab.setSelected(mode == 1);
        gifTab.setSelected(mode == 2);
        watermarkTab.setSelected(mode == 3);
        musicTab.setSelected(mode == 4);
        clipLayout.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
        // The GIF timeline views use INVISIBLE, which keeps their layout space, while the other
        // panels use GONE and collapse.
        gifThumbnailHolder.setVisibility(mode == 2 ? View.VISIBLE : View.INVISIBLE);
        gifThumbnailLayout.setVisibility(mode == 2 ? View.VISIBLE : View.INVISIBLE);
        watermarkLayout.setVisibility(mode == 3 ? View.VISIBLE : View.GONE);
        musicOptionLayout.setVisibility(mode == 4 ? View.VISIBLE : View.GONE);
    }

    /**
     * Keys and action shared by launch and handleIntent. The action string is what sends a start
     * into the internal branch.
     */
    private static final String EXTRA_FUNC = "func";
    private static final String EXTRA_PATH = "path";
    private static final String EXTRA_MODEL = "model";
    private static final String INTERNAL_ACTION = "EditVideoActivity.INTERNAL_ACTION";

    /**
     * 启动 EditVideoActivity
     *
     * @param context 上下文
     * @param path    路径
     * @param func    功能
     */
    public static void launch(Activity context, String path, int func, int requestCode) {
        // The caller gets RESULT_OK with a "path" extra when a video save succeeds. A GIF save
        // finishes without setting a result.
        Intent intent = new Intent(context, EditVideoActivity.class);
        intent.setAction(INTERNAL_ACTION);
        intent.putExtra(EXTRA_FUNC, func);
        intent.putExtra(EXTRA_PATH, path);
        context.startActivityForResult(intent, requestCode);
    }

    //初始化音乐剪辑控件
    private void setupMusicListener() {
        // Option types 0 and 1 open the local music picker and type 3 opens the video picker with
        // type 1. All use request 920, so onActivityResult reads "path" from either the same way.
        musicOptionLayout = findViewById(R.id.music_option_layout);
        musicOptionLayout.setListener(new MusicOptionLayout.VolumeListener() {
            @Override
            public void onOptionClick(int type) {
                switch (type) {
                    case 0:
                    case 1:
                        Intent musicIntent = new Intent(EditVideoActivity.this, LocalMusicActivity.class);
                        startActivityForResult(musicIntent, 920);
                        break;
                    case 2:
                        // Clearing the music empties bgmPath. Save then mixes nothing.
                        bgmPath = "";
                        musicOptionLayout.setMusic("", "");
                        break;
                    case 3:
                        Intent audioFromVideo = new Intent(EditVideoActivity.this, VideoSelectedActivity.class);
                        audioFromVideo.putExtra("type", 1);
                        startActivityForResult(audioFromVideo, 920);
                        break;

                }
            }

            @Override
            public void onVolumeChanged(int origin, int bgm) {
                if (videoView != null) {
                    // The original-track level is divided by 100 for the player, so 60 gives 0.6.
                    videoView.setVolume(origin / 100.0F);
                }
            }

            @Override
            public void onBgmChanged(boolean useOrigin) {
                if (videoView != null) {
                    // The player plays at full volume when the original track is kept, and at half
                    // otherwise.
                    videoView.setVolume(useOrigin ? 1.0F : 0.5F);
                }
                // Save turns on when the original track is dropped, or when a sub-edit has already
                // changed the video.
                boolean enable = !useOrigin || edited;
                setSaveEnabled(enable);
            }
        });
    }

    /**
     * Pauses only a playing video, so a call on an already paused player does nothing.
     */
    private void pausePlayback() {
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
    }

    /**
     * Marks the screen edited so Save writes a file, then resets the player, forces a texture-view
     * render, loads the new path and starts it. Once the player reports it is prepared,
     * onVideoPrepared reloads both timelines for the new length.
     */
    private void openVideo(String path) {
        if (videoView != null) {
            edited = true;
            setMode(editMode);

            videoPath = path;
            videoView.reset(true);
            videoView.setRender(IjkVideoView.RENDER_TEXTURE_VIEW);
            videoView.setVideoPath(videoPath);
            videoView.start();
        }
    }

    /**
     * 使用指定名称保存
     *
     * @param name 文件名称
     */
    private void saveWithName(String name) {
        // A name is rejected if it is already used in the stored list or as a file on disk. GIFs
        // are checked against the screen list and a .gif in the screen directory, and videos
        // against the record list and a .mp4 in the record directory.
        if (editMode == 2) {
            if (ScreenRecordUtils.findByTitle(name) != null) {
                MediaUtils2.showToastOnMain("重复文件名，请重命名！");
                return;
            }
            if (new File(StorageUtils.getScreenDirectory(), name + ".gif").exists()) {
                MediaUtils2.showToastOnMain("本地存在相同文件名，请重命名！");
                return;
            }
        } else {
            if (RecordFileUtils.findByTitle(name) != null) {
                MediaUtils2.showToastOnMain("重复文件名，请重命名！");
                return;
            }

            if (new File(StorageUtils.getRecordDirectory(), name + ".mp4").exists()) {
                MediaUtils2.showToastOnMain("本地存在相同文件名，请重命名！");
                return;
            }
        }
        // Both the video and the music preview are paused before the save work starts.
        pausePlayback();
        if (musicOptionLayout != null) {
            musicOptionLayout.pausePlayback();
        }
        // Modes 1, 3 and 4 save a video and mode 2 converts to GIF. Any other value, such as -1,
        // does nothing after the checks.
        switch (editMode) {
            case 1:
            case 4:
            case 3:
                saveVideo(name);
                break;
            case 2:
                MobclickAgent.onEvent(this, "F_GIF");
                convertToGif(name);
                break;
        }
    }

    /**
     * 转gif
     *
     * @param outputName 输出文件名字
     */
    private void convertToGif(String outputName) {
        showProgressDialog("正在转GIF中...");
        // The screen directory is created if it is missing, before FFmpeg writes into it.
        File file = new File(StorageUtils.getScreenDirectory());
        if (!file.exists()) {
            file.mkdirs();
        }
        String source = StorageUtils.copyToTempIfSpaces(videoPath);
        String outputPath = StorageUtils.getScreenDirectory() + outputName + ".gif";
        long[] cutInterval = trimThumbnail.getCutInterval();
        long startTimeMs = cutInterval[0];
        long durationMs = cutInterval[1] - cutInterval[0];
        // Milliseconds become whole seconds by rounding: start 2400 gives 2 and duration 10400
        // gives 10, while start 2600 gives 3. The GIF can therefore differ from the selection by
        // up to half a second at each end.
        FFmpegManager.getInstance().toGif(source, outputPath, Math.round((float) startTimeMs / 1000.0F),
                Math.round((float) durationMs / 1000.0F),
                new ConvertCallback() {
                    @Override
                    public void onSuccess() {
                        // The UI work is posted with runOnUiThread and skipped once the activity
                        // is finishing.
                        if (!EditVideoActivity.this.isFinishing()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissProgressDialog();
                                    MediaUtils2.showToastOnMain("转GIF成功，去本地图片查看");
                                    // The GIF is registered in the screen list and in the gallery,
                                    // event 106 goes out on RxBus, and the screen closes.
                                    ScreenRecordUtils.createScreenRecord(outputPath);
                                    MediaUtils.addImageToGallery(EditVideoActivity
                                            .this, outputPath, System.currentTimeMillis());
                                    RxBus.getInstance().post(106);
                                    dismissProgressDialog();
                                    EditVideoActivity.this.finish();
                                }
                            });
                        }
                    }

                    @Override
                    public void onError() {
                        if (!isFinishing()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissProgressDialog();
                                }
                            });
                        }
                    }

                    @Override
                    public void onProgress(float progress) {
                    }
                });
    }

    /**
     * Copies a finished video into the record directory off the main thread, then deletes the
     * source, so the file is moved. It returns the new absolute path, or null when an input is
     * empty, the source is missing or the copy fails. onPostExecute reads the activity through a
     * WeakReference and drops the result when it is gone, finishing or destroyed.
     */
    private final class SaveVideoTask extends AsyncTask<Void, Void, String> {
        /**
         * Shadows the activity's field of the same name and holds the value passed in when the
         * task was built.
         */
        private String videoPath;
        private String outputName;
        private WeakReference<EditVideoActivity> activityData;

        public SaveVideoTask(EditVideoActivity activity, final String videoPath, final String output) {
            this.videoPath = videoPath;
            this.outputName = output;
            this.activityData = new WeakReference<>(activity);
        }

        @Override
        protected String doInBackground(Void... args) {
            // outputName already carries the .mp4 extension that saveVideo adds.
            if (!TextUtils.isEmpty(videoPath) && !TextUtils.isEmpty(outputName)) {
                File file = new File(videoPath);
                if (!file.exists()) {
                    return null;
                }
                File dir = new File(StorageUtils.getRecordDirectory());
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File output = new File(dir, outputName);
                boolean success = StorageUtils.copyFile(file, output);
                if (!success) {
                    return null;
                }
                // The source is deleted only after a successful copy. After that the file the
                // player was showing no longer exists, and on success the activity finishes right
                // after.
                if (file.exists()) {
                    file.delete();
                }
                return output.getAbsolutePath();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            EditVideoActivity activity = activityData.get();
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                // Both outcomes dismiss the progress dialog. Failure shows a toast and leaves the
                // screen open.
                if (TextUtils.isEmpty(result)) {
                    Toast.makeText(activity, "保存视频失败，请重试", Toast.LENGTH_SHORT).show();
                    activity.dismissProgressDialog();
                } else {
                    // Success registers the new file as a record, posts event 107, and returns
                    // RESULT_OK with "path" to the caller.
                    RecordFileUtils.createRecord(result, false);
                    RxBus.getInstance().post(107);
                    activity.dismissProgressDialog();
                    Intent intent = new Intent();
                    intent.putExtra("path", result);
                    activity.setResult(RESULT_OK, intent);
                    activity.finish();
                }
            }
        }
    }

    /**
     * 保存视频文件
     *
     * @param outputName 要保存的名称
     */
    private void saveVideo(String outputName) {

        // With no music the current file is moved as it is. Clip, dub and watermark results have
        // already replaced videoPath through openVideo.
        if (TextUtils.isEmpty(bgmPath)) {
            showProgressDialog("正在保存视频...");
            SaveVideoTask task = new SaveVideoTask(this, videoPath, outputName + ".mp4");
            task.execute();
        } else {
            showProgressDialog("正在合成中...");
            // With music, FFmpeg writes directly to the record directory under the chosen name
            // plus .mp4.
            String outputPath = StorageUtils.getRecordDirectory() + outputName + ".mp4";

            String videoSource = StorageUtils.copyToTempIfSpaces(videoPath);
            String bgmSource = StorageUtils.copyToTempIfSpaces(bgmPath);

            // 将原声与背景音乐按各自音量混音，视频流直接复制
            FfmpegCommand mp3 = new FfmpegCommand();
            // -y lets FFmpeg overwrite an existing output. Both audio inputs are converted to 44.1
            // kHz stereo float before amix, and duration=first ends the mix with the video's own
            // audio. A video with no audio stream has no [0:a], so the command fails and onError
            // runs.
            mp3.append("-y -i").append(videoSource);
            mp3.append("-i").append(bgmSource)
                    .append("-filter_complex").append("[0:a]aformat=sample_fmts=fltp:sample_rates=44100:channel_layouts=stereo,volume=" + musicOptionLayout.getOriginVolume() +
                            "[a0];[1:a]aformat=sample_fmts=fltp:sample_rates=44100:channel_layouts=stereo,volume=" + musicOptionLayout.getBgmVolume() + "[a1];[a0][a1]amix=inputs=2:duration=first[aout]")
                    .append("-map").append("[aout]")
                    .append("-ac").append("2")
                    .append("-c:v").append("copy")
                    .append("-map").append("0:v:0");
            mp3.append(outputPath);

            // The arguments are joined with single spaces into one string for AudioConverter,
            // along with the source video's duration.
            String[] cmd = mp3.toArray(new String[mp3.size()]);
            StringBuffer cmdHasDesc = new StringBuffer();
            for (String s : cmd) {
                cmdHasDesc.append(s);
                cmdHasDesc.append(" ");
            }

            Log.e("EditVideoActivity", "cmd--->>>>>" + cmdHasDesc.toString());

            AudioConverter.execute(cmdHasDesc.toString(), MediaUtils2
                            .getMediaDuration(videoPath)
                    , new ConvertCallback() {
                        @Override
                        public void onSuccess() {
                            if (!isFinishing()) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(EditVideoActivity.this, "制作成功", Toast.LENGTH_LONG).show();
                                        // Success mirrors SaveVideoTask: the file is registered as
                                        // a record, event 107 is posted, and the screen returns
                                        // RESULT_OK with "path" and finishes.
                                        RecordFileUtils.createRecord(outputPath, false);
                                        RxBus.getInstance().post(107);
                                        dismissProgressDialog();
                                        Intent intent = new Intent();
                                        intent.putExtra("path", outputPath);
                                        setResult(RESULT_OK, intent);
                                        EditVideoActivity.this.finish();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError() {
                            if (!isFinishing()) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A failed mix keeps the screen open and shows an error
                                        // toast.
                                        Toast.makeText(EditVideoActivity.this, R.string
                                                .something_went_wrong_cause_local_video_no_capable, Toast
                                                .LENGTH_SHORT).show();
                                        dismissProgressDialog();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onProgress(final float progress) {
                            if (!isFinishing()) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // progress is a fraction shown as a truncated percent only
                                        // when it is above 0 and at most 100. For example 0.456
                                        // shows "45%", while 1.2 gives 120 and is skipped.
                                        if (((int) (progress * 100)) <= 100 && progress > 0.0f) {
                                            updateProgressMessage(String
                                                    .format("正在合成中 %d%%", (int) (progress * 100)));
                                        }
                                    }
                                });
                            }
                        }
                    });
        }

    }

    /**
     * Seeks only while the player is visible. Before setMode has shown it, seeks are ignored.
     */
    private void seekTo(int progress) {
        if (videoView != null && videoView.getVisibility() == View.VISIBLE) {
            videoView.seekTo(progress);
        }
    }

    private void showExitDialog() {
        // An earlier dialog with the same tag is removed in the same transaction, so only one
        // shows. The back stack entry lets Back dismiss it.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("exit");
        if (prev != null) {
            ft.remove(prev);
        }

        ft.addToBackStack(null);

        ExitDlg dlg = ExitDlg.newInstance(getString(R.string.exit_video_warning));
        dlg.setListener(new ExitDlg.ExitListener() {
            @Override
            public void onExitConfirmed() {
                finish();
            }
        });
        dlg.show(ft, "exit");
    }

    private void showRenameDialog() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("rename");
        if (prev != null) {
            ft.remove(prev);
        }

        ft.addToBackStack(null);

        // Opened only from the send-to-GIF button. The typed name goes to saveWithName, where
        // duplicate names are rejected.
        RenameDlg dlg = RenameDlg.newInstance("");
        dlg.setListener(new RenameDlg.RenameListener() {
            @Override
            public void onConfirm(final String content) {
                saveWithName(content);
            }

            @Override
            public void cancel() {
                dismissProgressDialog();
            }
        });
        dlg.show(ft, "rename");
    }

    /**
     * Starts playback only when the player is visible, and returns true in that case.
     */
    private boolean resumePlayback() {
        if (videoView != null && videoView.getVisibility() == View.VISIBLE) {
            videoView.start();
            return true;
        }

        return false;
    }

    @Override
    public void initViews() {
        // The views must be bound before handleIntent, because it calls setSaveEnabled and
        // setMode, which use them.
        rxPermissions = new RxPermissions(this);
        initViews2();

        handleIntent();
    }

    private void initViews2() {
        // editing is true while this screen is active. onPause and finish() set it back to
        // false.
        AppConfig.editing = true;

        // Binds every view and click listener. All clickable ids go to onClick.
        saveButton = findViewById(R.id.video_edit_save);
        backButton = findViewById(R.id.video_edit_back);
        saveButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        RelativeLayout regionLayout = findViewById(R.id.region_layout);
        coverImage = findViewById(R.id.cover_image);
        videoView = findViewById(R.id.ijk_video_view);
        videoView.setVideoStateListener(this);
        videoView.setLooping(true);

        clipTab = findViewById(R.id.record_edit_cut);
        gifTab = findViewById(R.id.record_edit_gif);
        watermarkTab = findViewById(R.id.record_edit_water);
        musicTab = findViewById(R.id.record_edit_music);
        clipTab.setOnClickListener(this);
        gifTab.setOnClickListener(this);
        watermarkTab.setOnClickListener(this);
        musicTab.setOnClickListener(this);

        gifThumbnailLayout = findViewById(R.id.gif_thumbnail_layout);
        trimThumbnail = findViewById(R.id.trim_thumbnail);
        // Dragging the GIF selection pauses playback and each step seeks the player. When the
        // finished range differs from the outer timeline, the outer one is set to match and
        // playback restarts at its start.
        trimThumbnail.setOnVideoSeekListener(new VideoThumbnailView.OnVideoSeekListener() {
            @Override
            public void onRangeFinished() {
                long[] cutInterval = cutThumbnail.getCutInterval();
                long[] trimInterval = trimThumbnail.getCutInterval();
                if (cutInterval[0] != trimInterval[0] || cutInterval[1] != trimInterval[1]) {
                    cutThumbnail.setSelectedRange(trimInterval[0], trimInterval[1]);
                    seekTo((int) trimInterval[0]);
                    resumePlayback();
                }
            }

            @Override
            public void onSeekTo(int progress) {
                seekTo(progress);
            }

            @Override
            public void onSeekStart() {
                pausePlayback();
            }
        });

        gifThumbnailHolder = findViewById(R.id.thumbnail_holder);
        cutThumbnail = findViewById(R.id.cut_thumbnail);
        // When the clip range changes, the inner timeline is rebuilt for just that span and the
        // player limited to it, so later GIF selections fall inside it.
        cutThumbnail.setOnVideoSeekListener(new VideoThumbnailView.OnVideoSeekListener() {
            @Override
            public void onRangeFinished() {
                long[] cutInterval = cutThumbnail.getCutInterval();
                long[] trimInterval = trimThumbnail.getCutInterval();
                if (cutInterval[0] != trimInterval[0] || cutInterval[1] != trimInterval[1]) {
                    trimThumbnail.reset();
                    trimThumbnail.setVideoSource(videoPath, cutInterval[0], cutInterval[1]);
                    videoView.setPlayRange(cutInterval[0], cutInterval[1]);
                    seekTo((int) cutInterval[0]);
                    resumePlayback();
                }
            }

            @Override
            public void onSeekTo(int progress) {
                seekTo(progress);
            }

            @Override
            public void onSeekStart() {
                pausePlayback();
            }
        });
        // At the end of the range, playback pauses only in clip and GIF modes.
        cutThumbnail.setVideoStatusCallback(new VideoThumbnailView.StatusCallback() {
            @Override
            public void onReachEnd() {
                if (editMode == 1 || editMode == 2) {
                    pausePlayback();
                }
            }
        });

        clipLayout = findViewById(R.id.record_edit_clip_layout);
        clipOption = findViewById(R.id.video_clip_option);
        clipGifOption = findViewById(R.id.video_clip_gif_option);
        marketLayout3 = findViewById(R.id.video_clip_option4);
        marketLayout1 = findViewById(R.id.video_clip_option3);
        marketLayout2 = findViewById(R.id.video_clip_option2);
        marketLayout4 = findViewById(R.id.video_clip_option5);
        clipOption.setOnClickListener(this);
        clipGifOption.setOnClickListener(this);
        findViewById(R.id.dubbing).setOnClickListener(this);
        marketLayout3.setOnClickListener(this);
        marketLayout1.setOnClickListener(this);
        marketLayout2.setOnClickListener(this);
        marketLayout4.setOnClickListener(this);

        hintLayout = findViewById(R.id.edit_hint_layout);
        storageButton = findViewById(R.id.storage_permission);
        storageButton.setOnClickListener(this);

        gifButton = findViewById(R.id.record_edit_send_gif);
        gifTitleText = findViewById(R.id.record_edit_send_gif_title);
        gifTipText = findViewById(R.id.record_edit_send_gif_tip);
        gifButton.setOnClickListener(this);

        watermarkLayout = findViewById(R.id.record_edit_watermark_layout);
        findViewById(R.id.record_edit_wx).setOnClickListener(this);
        findViewById(R.id.record_edit_source).setOnClickListener(this);
        findViewById(R.id.record_edit_pyq).setOnClickListener(this);

        setupMusicListener();
    }

    @Override
    public void onVideoPrepared() {
        long duration = videoView.getDuration();
        cutThumbnail.setVideoSource(videoPath, 0, duration);
        trimThumbnail.setVideoSource(videoPath, 0, duration);
    }

    @Override
    public void finish() {
        // Clears the editing flag and starts background deletion of the temp and thumbnail
        // directories. This runs on every finish, whether the user saved or left.
        AppConfig.editing = false;

        new FileDeleteTask(this, StorageUtils.tempDir).execute();
        new FileDeleteTask(this, StorageUtils.thumbnailDir).execute();

        super.finish();
    }

    /**
     * Switches the colour along with both clickable and enabled, so a disabled button neither
     * looks active nor takes clicks.
     */
    public void setSaveEnabled(boolean enable) {
        if (enable) {
            saveButton.setTextColor(getResources().getColor(R.color.video_edit_save_color_enable));
            saveButton.setClickable(true);
            saveButton.setEnabled(true);
        } else {
            saveButton.setTextColor(getResources().getColor(R.color.video_edit_save_color_disable));
            saveButton.setClickable(false);
            saveButton.setEnabled(false);
        }
    }

    @Override
    public void onVideoProgress(long interval, long startTime, int direction) {
        // Each playback tick goes to both timelines and to the music layout, so their indicators
        // and the music preview move together.
        cutThumbnail.onPlaybackProgress(interval, startTime, direction);
        trimThumbnail.onPlaybackProgress(interval, startTime, direction);
        musicOptionLayout.seekOnLoop(interval, startTime, direction);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("jsmith", "edit video onActivityResult " + " resultCode = " + resultCode + ", requestCode = " +
                requestCode);
        // Anything other than RESULT_OK is ignored. Request 920 is a music pick, 921, 922 and 924
        // are clip, dub and watermark results, and 923 is a picked video. A missing result file
        // only shows a toast.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 920://选择背景音乐
                String path = data.getStringExtra("path");
                Log.d("jsmith", "edit video path = " + path);
                if (!StorageUtils.fileExists(path)) {
                    Toast.makeText(this, R.string.video_not_exist, Toast.LENGTH_LONG).show();
                    return;
                }
                // The chosen path is kept for saveVideo's mix, and the layout shows the returned
                // name alongside it.
                bgmPath = path;
                musicOptionLayout.setMusic(data.getStringExtra(LocalMusicActivity.EXTRA_NAME), bgmPath);
                break;
            case 921://裁剪一键剪辑
            case 922:
            case 924://添加水印
                final String resultPath = data.getStringExtra("path");
                if (!StorageUtils.fileExists(resultPath)) {
                    Toast.makeText(this, R.string.video_not_exist, Toast.LENGTH_LONG).show();
                    return;
                }
                // The edited result is opened 200 ms later, and Save is then turned on.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openVideo(resultPath);
                        setSaveEnabled(true);
                    }
                }, 200L);

                break;
            case 923:
                String pickedPath = data.getStringExtra("path");
                if (!StorageUtils.fileExists(pickedPath)) {
                    Toast.makeText(this, R.string.video_not_exist, Toast.LENGTH_LONG).show();
                    return;
                }

                // A picked video opens at once, and Save is not turned on here directly.
                openVideo(pickedPath);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The player may consume Back first. After that, with no video loaded the screen closes at
        // once; otherwise it asks to confirm.
        if (videoView != null && videoView.handleBackPressed()) {
            return;
        }

        if (TextUtils.isEmpty(videoPath)) {
            finish();
        } else {
            showExitDialog();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.record_edit_cut:
                setMode(1);
                break;
            case R.id.record_edit_gif:
                setMode(2);
                break;
            case R.id.record_edit_music:
                setMode(4);
                break;
            case R.id.record_edit_water:
                setMode(3);
                break;
            case R.id.video_edit_back:
                showExitDialog();
                break;
            case R.id.video_edit_save:
                // With nothing edited and no music, Save just closes with no result. Otherwise the
                // input is checked and saved under the current time in milliseconds as its decimal
                // string.
                if (edited || !TextUtils.isEmpty(bgmPath)) {
                    if (validateInput()) {
                        saveWithName(String.valueOf(System.currentTimeMillis()));
                    }
                } else {
                    finish();
                }
                break;
            case R.id.record_edit_send_gif:
                MobclickAgent.onEvent(this, "Click_To_Gif");
                if (validateInput()) {
                    showRenameDialog();
                }
                break;
            case R.id.storage_permission:
                // After a grant, free space is available blocks times block size. Below 209715200
                // bytes (200 × 1024 × 1024) only a warning toast appears; a denial shows its own
                // toast.
                rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) {
                        if (aBoolean) {
                            StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().toString());
                            long availableBlocks = statFs.getAvailableBlocksLong();
                            long blockSize = statFs.getBlockSizeLong();
                            long amountBytesRemaining = availableBlocks * blockSize;
                            if (amountBytesRemaining < 209715200L) {
                                MediaUtils2.showToastOnMain("存储空间不足!");
                            }
                        } else {
                            Toast.makeText(EditVideoActivity.this, "存储权限已禁止，无法获取视频列表", Toast
                                    .LENGTH_SHORT).show();
                        }
                    }
                });
                break;
            case R.id.video_clip_option:
                // Both clip options open the same screen with different function values and share
                // request 921, so their results are handled alike.
                ClipVideoActivity.start(this, videoPath, 0, 921);//设置请求码
                break;
            case R.id.video_clip_gif_option:
                ClipVideoActivity.start(this, videoPath, 2, 921);
                break;
            case R.id.dubbing:
                // Dubbing gets the current path and returns through request 922, like the other
                // sub-edits.
                startActivityForResult(new Intent(this, DubbingActivity.class).putExtra("path", videoPath), 922);
                break;
            case R.id.video_clip_option2:
            case R.id.video_clip_option3:
            case R.id.video_clip_option4:
            case R.id.video_clip_option5:
                //应用内广告
                String marketPkg = "com.dranevo.videoedit";
                MarketUtils.getInstance().jumpToMarket(this, marketPkg, "https://app.mi" +
                        ".com/details?id=com.dranevo.videoedit");
                break;
            case R.id.record_edit_wx:
                // The three watermark options pass 0, 2 or 1 and share request 924.
                WaterVideoActivity.start(this, videoPath, 0, 924);
                break;
            case R.id.record_edit_pyq:
                WaterVideoActivity.start(this, videoPath, 2, 924);
                break;
            case R.id.record_edit_source:
                WaterVideoActivity.start(this, videoPath, 1, 924);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The player is released after the base teardown.
        super.onDestroy();
        Log.d("EditVideoActivity", "=======>>> onDestroy ");
        releasePlayer();
    }

    @Override
    protected void onPause() {
        // Leaving the screen clears the editing flag and pauses both the video and the music.
        // onResume sets the flag again and restarts the video only when the player is visible.
        AppConfig.editing = false;

        if (videoView != null && videoView.isPlaying()) {
            pausePlayback();
        }
        if (musicOptionLayout != null) {
            musicOptionLayout.pauseAudio();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppConfig.editing = true;
        resumePlayback();
    }

    @Override
    public void onVideoComplete() {
        // At the end, both timeline indicators stop and the music preview is paused.
        cutThumbnail.stopIndicator();
        trimThumbnail.stopIndicator();
        musicOptionLayout.pausePlayback();
    }

    @Override
    public void onVideoPause() {
        // Pausing clears the indicators and pauses the music audio.
        cutThumbnail.clearIndicator();
        trimThumbnail.clearIndicator();
        musicOptionLayout.pauseAudio();
    }

    @Override
    public void onVideoStart() {
        // Looping is switched back on at every start.
        videoView.setLooping(true);
        int currentPosition = videoView.getCurrentPosition();
        // In GIF mode, a start at or past the selection end restarts from the range start. The
        // indicator is then drawn there too.
        if (editMode == 2) {
            long[] cutInterval = trimThumbnail.getCutInterval();
            Log.d("SSS", "onVideoStart: current position=" + currentPosition + ", start=" + cutInterval[0] + "," +
                    " end=" + cutInterval[1]);
            if (currentPosition >= cutInterval[1]) {
                seekTo((int) cutInterval[0]);
                currentPosition = (int) cutInterval[0];
            }
        }
        // Both timelines show the indicator at the possibly adjusted position.
        cutThumbnail.showIndicatorAt(currentPosition);
        trimThumbnail.showIndicatorAt(currentPosition);
        if (!TextUtils.isEmpty(bgmPath)) {
            // The position is read again here because the GIF branch may have just sought to the
            // range start.
            // This keeps the background music in step with the video.
            musicOptionLayout.seekAndPlay(videoView.getCurrentPosition(), MediaUtils2.getMediaDuration(bgmPath));
        }

    }

    /**
     * 释放播放器
     */
    private void releasePlayer() {
        // Releases the player when one was bound. onDestroy calls this.
        if (videoView != null) {
            videoView.release();
        }
    }

}
