/*
 * Lets the user record voice-over clips against a video. An IjkVideoView plays the file, a
 * VideoPreviewView timeline holds the dubbing segments, a Recorder captures microphone audio, and
 * a DubbingAudioPlayer plays saved dubbings along with the video. Starting a take mutes the video,
 * suspends dubbing playback and opens a segment on the timeline. Stopping the take, or any pause
 * or end of the video, stops the recorder, and its callback closes the segment and refreshes the
 * saved list. The record button's tag holds its state: 0 idle, 1 recording, 3 a dubbing selected
 * for deletion. Saving sends the video, the video volume and all dubbings to
 * FunctionWrapper.dubbing and returns the output path as the result.
 */
package com.dranevo.recorder.activity;

import android.Manifest;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import io.reactivex.rxjava3.functions.Consumer;

import com.dranevo.recorder.base.BaseActivity;
import com.dranevo.recorder.bean.TimedTask;
import com.dranevo.recorder.dialog.DeleteAudioDlg;
import com.dranevo.recorder.dialog.ExitDlg;
import com.dranevo.recorder.ffmpeg.FunctionWrapper;
import com.dranevo.recorder.ffmpeg.ProcessCallback;
import com.dranevo.recorder.media.IjkVideoView;
import com.dranevo.recorder.media.audio.Recorder;
import com.dranevo.recorder.settings.MediaFileUtils;
import com.dranevo.recorder.utils.MediaUtils2;
import com.dranevo.recorder.utils.StorageUtils;
import com.dranevo.recorder.view.DubbingAudioPlayer;
import com.dranevo.recorder.view.VideoPreviewHelper;
import com.dranevo.recorder.view.VideoPreviewView;

import java.io.File;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class DubbingActivity extends BaseActivity implements View.OnClickListener, IjkVideoView.VideoStateListener {

    private VideoPreviewView videoPreviewView;
    private ImageView recordButton;
    private SeekBar dubbingSeekBar;
    private SeekBar volumeSeekBar;
    private TextView confirmView;
    private TextView dubbingPercentText;
    private TextView currentTimeText;
    private TextView durationText;
    private TextView volumeText;
    private TextView backButton;
    private ImageView playButton;

    private IjkVideoView videoView;
    private DubbingAudioPlayer dubbingController;
    private String videoPath;
    /**
     * Mirrors whether the timeline holds any dubbing. Only updateDubbingState sets it, and
     * onBackPressed uses it to decide whether to ask before leaving.
     */
    private boolean dubbed = false;
    private Recorder audioRecorder;

    @Override
    public int getLayoutId() {
        return 2131492898;
    }

    @Override
    public void initViews() {
        // A missing intent, an empty path or a nonexistent file finishes the screen before any
        // view is bound. onStop and onDestroy check videoView for null because of this.
        Intent data = getIntent();
        if (data == null) {
            finish();
            return;
        }
        videoPath = data.getStringExtra("path");
        if (TextUtils.isEmpty(videoPath)) {
            finish();
            return;
        }
        File videoFile = new File(videoPath);
        if (!videoFile.exists()) {
            finish();
            return;
        }
        initPlayerViews();
        videoView.setVideoPath(videoPath);
        dubbingController = new DubbingAudioPlayer(videoView);
        audioRecorder = new Recorder();
        // A non-null Throwable always takes the error path; otherwise the result carries the
        // recorded file and its duration.
        audioRecorder.setCallback(new Recorder.RecordCallback() {
            @Override
            public void onComplete(Throwable t, Recorder.RecordCallback.RecordResult result) {
                if (t != null) {
                    onRecordError(t);
                } else {
                    onRecordSuccess(result);
                }
            }
        });
    }

    private void initPlayerViews() {
        backButton = findViewById(2131296784);
        confirmView = findViewById(2131296958);
        backButton.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        videoView = findViewById(2131296456);
        if (!TextUtils.isEmpty(videoPath)) {
            // The suffix is everything after the last dot. With no dot, lastIndexOf gives -1 and
            // the whole path is used: "clip.MP4" gives "mp4", while "/a/b" gives "/a/b".
            String suffix = videoPath.substring(videoPath.lastIndexOf(".") + 1);
            if (!TextUtils.isEmpty(suffix)) {
                suffix = suffix.toLowerCase();
                if (TextUtils.equals(suffix, "mp4") || TextUtils.equals(suffix, "mkv")) {
                    // Only mp4 and mkv switch the player type to 3; other formats keep the view's
                    // default.
                    videoView.setPlayerType(3);
                }
            }
        }
        videoView.setVideoStateListener(this);
        videoView.setShowPlayOption(false);
        playButton = findViewById(2131296900);
        playButton.setOnClickListener(this);
        playButton.setVisibility(View.VISIBLE);
        recordButton = findViewById(2131296411);
        // Tag 0 is the idle state. Other code casts the tag to int, so it must always hold an
        // Integer.
        recordButton.setTag(0);
        recordButton.setImageResource(2131230972);
        recordButton.setOnClickListener(this);
        videoPreviewView = findViewById(2131297306);
        // Loads the shared preview helper before durationText below reads its duration.
        VideoPreviewHelper.getInstance().loadVideo(videoPath);
        videoPreviewView.setVideoPreviewListener(new VideoPreviewView.VideoPreviewListener() {
            @Override
            public void onTouchDown() {
                pauseVideo();
            }

            @Override
            public void onLocationChanged(long position) {
                seekVideo((int) position);
                currentTimeText.setText(MediaFileUtils.formatDuration(position));
                // Dragging the timeline back to position 0 also pauses playback.
                if (position == 0L) {
                    pauseVideo();
                }
            }

            @Override
            public void onDubbingCleared() {
                // Clearing a selection resets the button to idle only if it is not already idle.
                if ((int) recordButton.getTag() != 0) {
                    recordButton.setImageResource(2131230972);
                    recordButton.setTag(0);
                }
            }

            @Override
            public void onDubbingSelected(TimedTask dubbing) {
                // Selecting a dubbing switches the button to delete mode, tag 3, so the next tap
                // opens the delete dialog.
                if ((int) recordButton.getTag() != 3) {
                    recordButton.setImageResource(2131230973);
                    recordButton.setTag(3);
                }
            }
        });
        currentTimeText = findViewById(2131296483);
        currentTimeText.setText(MediaFileUtils.formatDuration(0));
        durationText = findViewById(2131297300);
        durationText.setText(MediaFileUtils.formatDuration(VideoPreviewHelper.getInstance().getDuration()));
        volumeText = findViewById(2131296876);
        dubbingPercentText = findViewById(2131296567);
        dubbingSeekBar = findViewById(2131296566);
        dubbingSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                dubbingPercentText.setText(progress + "%");
                TimedTask timedTask = videoPreviewView.getCurrentDubbing();
                if (timedTask != null) {
                    // Progress is divided by 100 to give a factor on the selected dubbing, so 80
                    // gives 0.8. With no selection only the label changes.
                    timedTask.setSpeed(progress * 1.0f / 100);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        volumeSeekBar = findViewById(2131296875);
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                volumeText.setText(progress + "%");
                // The same fraction sets both the live video volume and the video volume the
                // dubbing player uses, so 50 gives 0.5.
                videoView.setVolume(progress * 1.0f / 100);
                dubbingController.setVideoVolume(progress * 1.0f / 100);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Runs after each take ends and after a deletion. It syncs the dubbed flag, the save button
     * and the list the dubbing player plays.
     */
    private void updateDubbingState() {
        dubbed = videoPreviewView.hasDubbings();
        setConfirmEnabled(dubbed);
        dubbingController.setDubbings(videoPreviewView.getDubbings());
    }

    public void setConfirmEnabled(boolean enable) {
        if (enable) {
            // Enabling and disabling both set clickable and enabled together and swap the text
            // color, so a disabled save view ignores taps.
            confirmView.setTextColor(getResources().getColor(2131100071));
            confirmView.setClickable(true);
            confirmView.setEnabled(true);
        } else {
            confirmView.setTextColor(getResources().getColor(2131100070));
            confirmView.setClickable(false);
            confirmView.setEnabled(false);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is blocked while recording. With dubbings present the exit dialog asks first, and
        // only with none does the default back run.
        if (audioRecorder.isRecording()) {
            MediaUtils2.showToastOnMain("正在配音，请先停止录音！");
            return;
        }
        if (dubbed) {
            showExitDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case 2131296958: { // 保存
                if (audioRecorder.isRecording()) {
                    MediaUtils2.showToastOnMain("正在配音，请先停止录音！");
                    return;
                }
                // A null list and an empty list both mean nothing to save.
                if (videoPreviewView.getDubbings() == null || videoPreviewView.getDubbings().isEmpty()) {
                    MediaUtils2.showToastOnMain("请先为视频配音");
                    return;
                } else {
                    showProgressDialog("正在生成配音视频中...");
                    // The millisecond timestamp keeps output names distinct between saves.
                    String outputFilePath = StorageUtils.getVideoDir() + "dub-" + System.currentTimeMillis() + ".mp4";
                    // The volume slider is passed as a 0–1 factor. Both results switch to the UI
                    // thread before they touch the progress dialog or finish the screen.
                    FunctionWrapper.dubbing(videoPath, outputFilePath, volumeSeekBar.getProgress() * 1.0f / 100, videoPreviewView.getDubbings(), new ProcessCallback() {
                        @Override
                        public void onError(String errorMessage) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MediaUtils2.showToast(DubbingActivity.this, "生成配音视频失败");
                                    dismissProgressDialog();
                                }
                            });
                        }

                        @Override
                        public void onProgress(int progress, String time) {

                        }

                        @Override
                        public void onSuccess(final String outputPath) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MediaUtils2.showToast(DubbingActivity.this, "生成配音视频成功");
                                    dismissProgressDialog();
                                    Intent data = new Intent();
                                    data.putExtra("path", outputPath);
                                    // Returns the new file under the same "path" key this screen
                                    // reads on entry.
                                    setResult(RESULT_OK, data);
                                    finish();
                                }
                            });
                        }
                    });
                }
                break;
            }
            case 2131296900: { // 播放
                // Pressing play while recording or with a dubbing selected clears the selection
                // and resets the button to idle first.
                if (Integer.parseInt(recordButton.getTag().toString()) != 0) {
                    videoPreviewView.clearSelection();
                    recordButton.setImageResource(2131230972);
                    recordButton.setTag(0);
                }
                playVideo();
                break;
            }
            case 2131296411: { // 开始/停止录音
                // The current tag picks the action, so the same button starts, stops or deletes.
                handleRecordAction((int) recordButton.getTag());
                break;
            }
            case 2131296784: { //返回
                if (audioRecorder.isRecording()) {
                    MediaUtils2.showToastOnMain("正在配音，请先停止录音！");
                } else if (videoPreviewView.hasDubbings()) {
                    showExitDialog();
                } else {
                    finish();
                }
                break;
            }
        }
    }

    private void handleRecordAction(final int recordState) {
        switch (recordState) {
            case 0: { // 开始录音
                // A start is ignored while the user is touching the thumbnail strip.
                if (videoPreviewView.isTouchingThumbnails()) {
                    return;
                }
                // RxPermissions requests microphone access, and the result arrives in accept; a
                // refusal shows a message and records nothing.
                com.tbruyelle.rxpermissions3.RxPermissions rxPermissions = new com.tbruyelle.rxpermissions3.RxPermissions(this);
                rxPermissions
                        .request(Manifest.permission.RECORD_AUDIO)
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean granted) {
                                if (!granted) {
                                    MediaUtils2.showToast(DubbingActivity.this, "您已禁止录音权限，无法为您录音！");
                                    return;
                                }
                                // If already playing, recording starts with shouldSeek true;
                                // otherwise recording starts first with shouldSeek false, and
                                // starting playback then places the pending dubbing.
                                if (isVideoPlaying()) {
                                    startRecording(true);
                                } else {
                                    startRecording(false);
                                    playVideo();
                                }
                            }
                        });
                break;
            }
            case 1: { // 停止录音
                stopRecording();
                break;
            }
            case 3: { // 删除配音
                showDeleteDialog();
                break;
            }
        }
    }

    private void stopRecording() {
        // Acts only while the recorder is running, so later calls from pause, completion or the
        // button do nothing. The stop call comes last, after the UI, dubbing playback and volume
        // are restored.
        if (audioRecorder.isRecording()) {
            recordButton.setImageResource(2131230972);
            recordButton.setTag(0);
            dubbingController.resume();
            videoView.setVolume(volumeSeekBar.getProgress() * 1.0f / 100);
            pauseVideo();
            audioRecorder.stop();
        }
    }

    private void startRecording(boolean shouldSeek) {
        // The timeline location and the playback position are both captured before the recorder
        // starts, so the segment is anchored where the user pressed record.
        float position = videoPreviewView.getCurrentLocation();
        long timeLength = videoView.getCurrentPosition();
        // Named by playback time in ms plus the current time in ms, so two recordings started at
        // the same position get different file names.
        String audioPath = StorageUtils.AUDIO_DIR + "dubbing-" + timeLength + "-" + System.currentTimeMillis() + ".mp3";
        boolean startResult = audioRecorder.start(audioPath);
        // Only a successful start changes state: the timeline is enabled, the button becomes stop
        // (tag 1), saved dubbings are suspended and the video is muted during the take.
        if (startResult) {
            videoPreviewView.setTimelineDisabled(false);
            MediaUtils2.showToast(this, "开始录音");
            recordButton.setImageResource(2131230974);
            recordButton.setTag(1);
            dubbingController.suspend();
            videoView.setVolume(0.0f);
            videoPreviewView.beginDubbing(shouldSeek, position, timeLength);
        } else {
            MediaUtils2.showToast(this, "录音失败");
        }
    }

    private void onRecordSuccess(Recorder.RecordCallback.RecordResult result) {
        // The result's duration and file path close the open timeline segment.
        videoPreviewView.finishDubbing(true, result.getDuration(), result.getFilePath());
        updateDubbingState();
    }

    private void onRecordError(Throwable t) {
        MediaUtils2.showToast(this, "无法为您录音，请重试");
        // A failed take closes the segment with success false and no file, then restores the idle
        // state the way stopRecording does.
        videoPreviewView.finishDubbing(false, 0L, null);
        updateDubbingState();
        recordButton.setImageResource(2131230972);
        recordButton.setTag(0);
        dubbingController.resume();
        videoView.setVolume(volumeSeekBar.getProgress() * 1.0f / 100);
        pauseVideo();
    }

    private void showDeleteDialog() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        // Any earlier dialog under the same tag is removed in the same transaction before the new
        // one is shown.
        Fragment fragment = fm.findFragmentByTag("delete");
        if (fragment != null) {
            fragmentTransaction.remove(fragment);
        }
        fragmentTransaction.addToBackStack(null);
        DeleteAudioDlg dlg = DeleteAudioDlg.newInstance("确定要删除该段录音吗？");
        dlg.setListener(new DeleteAudioDlg.DeleteAudioListener() {
            @Override
            public void delete() {
                recordButton.setImageResource(2131230972);
                recordButton.setTag(0);
                // The removed dubbing's label is used as its audio file path. The file is deleted
                // and state refreshed only when a dubbing with a non-empty label was removed.
                TimedTask target = videoPreviewView.removeDubbing();
                if (target != null && !TextUtils.isEmpty(target.getLabel())) {
                    File file = new File(target.getLabel());
                    if (file.exists()) {
                        file.delete();
                    }
                    updateDubbingState();
                }
            }
        });
        dlg.show(fragmentTransaction, "delete");
    }

    /**
     * 退出配音确认框
     */
    private void showExitDialog() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        // Uses the same replace-then-show pattern as the delete dialog, under the "exit" tag;
        // confirming simply finishes the screen.
        Fragment fragment = fm.findFragmentByTag("exit");
        if (fragment != null) {
            fragmentTransaction.remove(fragment);
        }
        fragmentTransaction.addToBackStack(null);
        ExitDlg dlg = ExitDlg.newInstance(getString(2131755274));
        dlg.setListener(new ExitDlg.ExitListener() {
            @Override
            public void onExitConfirmed() {
                finish();
            }
        });
        dlg.show(fragmentTransaction, "exit");
    }

    private boolean isVideoPlaying() {
        // Returns false before the video view is bound.
        return videoView != null && videoView.isPlaying();
    }

    private void seekVideo(int position) {
        videoView.seekTo(position);
    }

    private boolean playVideo() {
        long duration = videoView.getDuration();

        // Restart from the beginning when playback is at the end
        if (duration  > 0 && Math.abs(duration - videoView.getCurrentPosition()) < 20) {
            videoView.seekTo(0);
            videoPreviewView.scrollToStart();
        }
        videoView.start();
        return true;
    }

    private void pauseVideo() {
        IjkMediaPlayer.native_profileEnd();
        videoView.pause();
    }

    @Override
    protected void onDestroy() {
        if (videoView != null) {
            // Both calls are skipped when initViews finished early and left the video view
            // unbound.
            videoView.release(true);
            dubbingController.onActivityStop();
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (videoView != null) {
            // Leaving the screen pauses playback, which in turn ends any active take through
            // onVideoPause.
            pauseVideo();
        }
    }

    @Override
    public void onVideoStart() {
        // On start the timeline jumps to the real playback position, the play button hides and the
        // dubbing player is ticked to follow.
        videoPreviewView.seekTo(videoView.getCurrentPosition());
        playButton.setVisibility(View.GONE);
        dubbingController.onPlaybackTick();
    }

    @Override
    public void onVideoPause() {
        long position = videoView.getCurrentPosition();
        Log.i("XFan-DubbingActivity", "onVideoPause: position=" + position);
        // Any pause stops an active take, so recording never runs on while the video is paused.
        stopRecording();
        videoPreviewView.stopAnimation(position);
        playButton.setVisibility(View.VISIBLE);
        dubbingController.onActivityPause();
    }

    @Override
    public void onVideoProgress(long current, long duration, int percent) {

    }

    @Override
    public void onVideoComplete() {
        // The end of the video likewise stops recording, parks the timeline at the full duration
        // and shows the total time.
        stopRecording();
        videoPreviewView.stopAnimation(videoView.getDuration());
        playButton.setVisibility(View.VISIBLE);
        dubbingController.onActivityStop();
        currentTimeText.setText(MediaFileUtils.formatDuration(videoView.getDuration()));
    }

    @Override
    public void onVideoReset() {

    }
}
