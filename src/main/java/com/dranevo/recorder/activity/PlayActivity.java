/*
 * Plays one video in a loop from the "url" extra and can extract its audio track to an MP3 file.
 * start launches the screen for a result with request code 920. A successful extraction finishes
 * it with result code 920 and the new file's path under LocalMusicActivity.EXTRA_PATH.
 * AudioConverter does the conversion, and its callbacks are posted to the UI thread to drive a
 * LoadingDialog. Playback follows the lifecycle: paused in onPause, started in onResume, released
 * in onDestroy.
 */
package com.dranevo.recorder.activity;

import ffmpeg.AudioConverter;
import ffmpeg.ConvertCallback;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dranevo.recorder.R;
import com.dranevo.recorder.base.BaseActivity;
import com.dranevo.recorder.dialog.LoadingDialog;
import com.dranevo.recorder.media.IjkVideoView;
import com.dranevo.recorder.utils.StorageUtils;
import com.dranevo.recorder.utils.MediaUtils2;

import java.io.File;

public class PlayActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.video_view)
    IjkVideoView mVideoView;
    @BindView(R.id.save_txt)
    TextView saveText;
    private String videoUrl;


    @Override
    public int getLayoutId() {
        return R.layout.activity_play;
    }

    /**
     * Callers must check for result code 920 rather than RESULT_OK, since 920 is what the success
     * path sets.
     */
    public static void start(Activity context, String url){
        Intent intent = new Intent(context,PlayActivity.class);
        intent.putExtra("url",url);
        context.startActivityForResult(intent,920);
    }


    private void saveMusicFromVideo() {
        final LoadingDialog loadingDialog = new LoadingDialog(PlayActivity.this, "正在处理");
        loadingDialog.show();
        // Named by the current time in milliseconds, e.g. 1234 gives MUSIC_DIR + "1234.mp3", so
        // each extraction writes a new file.
        final String outputPath = StorageUtils.MUSIC_DIR + System.currentTimeMillis() + ".mp3";
        AudioConverter.convert(videoUrl, outputPath, AudioConverter.AudioFormat.MP3, new ConvertCallback() {
            @Override
            public void onSuccess() {
                // Each callback skips UI work once the activity is finishing, and posts the rest
                // to the UI thread, because the dialog and the result must be touched there.
                if (!PlayActivity.this.isFinishing()) {
                    PlayActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.cancel();
                            // A failed size lookup is logged and leaves fileSize at 0, which the
                            // check below treats as no output.
                            long fileSize = 0;
                            try {
                                File file = new File(outputPath);
                                fileSize = StorageUtils.getFileSize(file);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Only an existing, non-empty file is handed back; otherwise the
                            // dialog closes and the screen stays open.
                            if (StorageUtils.fileExists(outputPath) && fileSize > 0) {
                                Intent intent = new Intent();
                                // The name is left empty, so the receiver gets only the path.
                                intent.putExtra(LocalMusicActivity.EXTRA_NAME, "");
                                intent.putExtra(LocalMusicActivity.EXTRA_PATH, outputPath);
                                PlayActivity.this.setResult(920, intent);
                                finish();
                            }
                        }
                    });
                }
            }

            @Override
            public void onError() {
                if (!PlayActivity.this.isFinishing()) {
                    PlayActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.cancel();
                            MediaUtils2.showToastOnMain("视频异常，换一个视频试试");
                        }
                    });
                }
            }

            @Override
            public void onProgress(final float progress) {
                if (!PlayActivity.this.isFinishing()) {
                    PlayActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Progress is a fraction scaled to percent: 0.375 shows 37. Values at
                            // or below 0, or ones that scale past 100 (1.02 gives 102), are
                            // dropped.
                            if ((int) (progress * 100) <= 100 && progress > 0) {
                                loadingDialog.setProgress((int) (progress * 100));
                            }
                        }
                    });
                }
            }
        });
    }


    @Override
    public void initViews() {
        videoUrl = getIntent().getStringExtra("url");
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        Log.e("PlayActivity","url--->>>>"+videoUrl);
        // The listener only turns on looping once the video is prepared; its other callbacks are
        // empty.
        mVideoView.setVideoPath(videoUrl);
        mVideoView.setVideoStateListener(new IjkVideoView.VideoStateListener() {
            @Override
            public void onVideoPrepared() {
                mVideoView.setLooping(true);
            }

            @Override
            public void onVideoStart() {

            }

            @Override
            public void onVideoPause() {

            }

            @Override
            public void onVideoComplete() {

            }

            @Override
            public void onVideoProgress(long currentPosition, long duration, int progress) {

            }
        });
        saveText.setText("提取音乐");
    }

    @OnClick({R.id.back_img, R.id.save_txt})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                finish();
                break;
            case R.id.save_txt:
                saveMusicFromVideo();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mVideoView!=null){
            mVideoView.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing here and starting again in onResume keeps the video from playing while the
        // screen is in the background.
        if(mVideoView!=null){
            mVideoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(mVideoView!=null){
            mVideoView.start();
        }
    }
}
