/*
 * Plays a chosen video on a loop and lets the user pick low, middle or high quality, then
 * compresses it with FunctionWrapper into a new mp4 under StorageUtils.videoDir. The source path
 * arrives as the "url" extra set by start. A LoadingDialog shows progress while compression runs.
 * On success the smaller of the original and the output goes to GetLocalVideoActivity with code 13
 * and this page finishes. On error a toast is shown and the dialog closes. Playback pauses in
 * onPause, restarts in onResume and is released in onDestroy.
 */
package com.dranevo.recorder.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dranevo.recorder.R;
import com.dranevo.recorder.base.BaseActivity;
import com.dranevo.recorder.bean.VideoQuality;
import com.dranevo.recorder.dialog.LoadingDialog;
import com.dranevo.recorder.ffmpeg.FunctionWrapper;
import com.dranevo.recorder.ffmpeg.ProcessCallback;
import com.dranevo.recorder.media.IjkVideoView;
import com.dranevo.recorder.utils.StorageUtils;
import com.dranevo.recorder.utils.MediaUtils2;

import java.io.File;

/**
 * 视频压缩页
 */
public class VideoCompressActivity extends BaseActivity {

    @BindView(R.id.videoview)
    IjkVideoView mVideoView;
    @BindView(R.id.tv_high)
    TextView tv_high;
    @BindView(R.id.tv_low)
    TextView tv_low;
    @BindView(R.id.tv_middle)
    TextView tv_middle;
    private String videoPath;
    /**
     * Starts at the high value and changes only through the three quality buttons in onClick.
     */
    private int quality = VideoQuality.high.getQualityValue();

    /**
     * 压缩视频，压缩后文件比原视频大时沿用原视频
     */
    private void compress() {
        // Skipped once the activity is finishing, so no dialog is shown on a closing window.
        if (!isFinishing()) {
            final LoadingDialog dialog = new LoadingDialog(VideoCompressActivity.this, "正在处理");
            dialog.show();
            // Named by the current time in milliseconds, so each run writes a new file instead of
            // overwriting an earlier output.
            final String outputPath = StorageUtils.videoDir + System.currentTimeMillis() + ".mp4";
            FunctionWrapper.compressVideo(videoPath, outputPath, quality, new ProcessCallback() {
                @Override
                public void onProgress(final int progress, final String msg) {
                    // Callbacks can arrive off the main thread, so dialog updates are posted with
                    // runOnUiThread.
                    if (!isFinishing()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.setProgress(progress);
                            }
                        });
                    }
                }

                @Override
                public void onError(String msg) {
                    if (!isFinishing()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MediaUtils2.showToastOnMain("视频异常，换一个视频试试");
                                dialog.cancel();
                            }
                        });
                    }
                }

                @Override
                public void onSuccess(String msg) {
                    if (!isFinishing()) {
                        dialog.cancel();
                        File file1 = new File(videoPath);
                        File file2 = new File(outputPath);
                        try {
                            // len1 is the output size and len2 the original. Example: output 12 MB
                            // and original 10 MB passes the original on; output 8 MB passes the
                            // output. Equal sizes keep the output.
                            long len1 = StorageUtils.getFileSize(file2);
                            long len2 = StorageUtils.getFileSize(file1);
                            if (len1 > len2) {
                                GetLocalVideoActivity.start(VideoCompressActivity.this, videoPath, 13);
                            } else {
                                GetLocalVideoActivity.start(VideoCompressActivity.this, outputPath, 13);
                            }
                            // Reached only if both size reads succeed. On an exception the trace
                            // is printed and the page stays open with its dialog already
                            // cancelled.
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }


    /**
     * The path is passed as the "url" extra that initViews reads back.
     */
    public static void start(Activity cxt, String mUrl) {
        Intent i = new Intent(cxt, VideoCompressActivity.class);
        i.putExtra("url", mUrl);
        cxt.startActivity(i);
    }

    @Override
    public void initViews() {
        // The same path is both previewed here and used as the compression input.
        videoPath = getIntent().getStringExtra("url");
        mVideoView.setVideoPath(videoPath);
        mVideoView.setVideoStateListener(new IjkVideoView.VideoStateListener() {
            @Override
            public void onVideoStart() {

            }

            @Override
            public void onVideoProgress(long currentPosition, long duration, int playProgress) {
            }

            @Override
            public void onVideoComplete() {
            }

            @Override
            public void onVideoPause() {
            }

            @Override
            public void onVideoPrepared() {
                // Looping is set once the player is prepared, so the preview repeats until the
                // page pauses.
                mVideoView.setLooping(true);
            }

        });
    }

    @OnClick({R.id.iv_back, R.id.start_record, R.id.tv_low, R.id.tv_middle, R.id.tv_high})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.start_record:
                compress();
                break;
            case R.id.tv_low:
                // Each quality case highlights its own button, resets the other two to normal, and
                // stores that quality for the next compress call.
                tv_low.setBackgroundResource(R.drawable.round_selected);
                tv_middle.setBackgroundResource(R.drawable.round_normal);
                tv_high.setBackgroundResource(R.drawable.round_normal);
                quality = VideoQuality.low.getQualityValue();
                break;
            case R.id.tv_middle:
                tv_low.setBackgroundResource(R.drawable.round_normal);
                tv_middle.setBackgroundResource(R.drawable.round_selected);
                tv_high.setBackgroundResource(R.drawable.round_normal);
                quality = VideoQuality.middle.getQualityValue();
                break;
            case R.id.tv_high:
                tv_low.setBackgroundResource(R.drawable.round_normal);
                tv_middle.setBackgroundResource(R.drawable.round_normal);
                tv_high.setBackgroundResource(R.drawable.round_selected);
                quality = VideoQuality.high.getQualityValue();
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The binding clears mVideoView on unbind, so the player is released only while the field
        // is set.
        if (mVideoView != null) {
            mVideoView.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mVideoView != null && mVideoView.isPlaying()) {
            mVideoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts preview playback when returning to the page after onPause stopped it.
        if (mVideoView != null && !mVideoView.isPlaying()) {
            mVideoView.start();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_compress;
    }
}
