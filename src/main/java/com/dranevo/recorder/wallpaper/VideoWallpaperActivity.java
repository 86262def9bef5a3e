/*
 * Previews a video, lets the user trim it, and sets the result as a live video wallpaper.
 * initViews registers a receiver for the wallpaper service's response and starts looping playback.
 * Once the video is prepared, the thumbnail strip and an aspect-ratio tip are set up. The cut
 * action opens ConfirmDialog, which picks whether the wallpaper has sound. The video is then cut
 * with ffmpeg, or the original is used if the range is nearly the whole video, and handed to
 * WallpaperController. Success arrives either by broadcast or through onActivityResult, and in
 * both cases ends in a toast and finish().
 */
package com.dranevo.recorder.wallpaper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import butterknife.BindView;

import com.dranevo.recorder.R;
import com.dranevo.recorder.base.BaseActivity;
import com.dranevo.recorder.dialog.ConfirmDialog;
import com.dranevo.recorder.ffmpeg.FunctionWrapper;
import com.dranevo.recorder.ffmpeg.ProcessCallback;
import com.dranevo.recorder.utils.CustomToast;
import com.dranevo.recorder.utils.ScreenUtils;
import com.dranevo.recorder.utils.StorageUtils;
import com.dranevo.recorder.video.DouYinView;
import com.dranevo.recorder.view.thumbnail.VideoThumbnailView;

public class VideoWallpaperActivity extends BaseActivity {
    @BindView(R.id.iv_video_thumb_view)
    VideoThumbnailView videoThumbnailView;
    @BindView(R.id.video_view)
    DouYinView videoView;
    @BindView(R.id.ll_wallpaper_ratio_tip)
    LinearLayout wallpaperRatioTip;

    private String videoPath;

    /**
     * Set only after registerReceiver succeeds, so onDestroy unregisters only a receiver that was
     * actually registered.
     */
    private boolean receiverRegistered;

    /**
     * Takes the trim range from the thumbnail view as [start, end] in the same units as
     * videoView.getDuration().
     */
    private void cutAndSetWallpaper(final boolean enableVolume) {
        long videoDuration = videoView.getDuration();
        long[] interval = videoThumbnailView.getCutInterval();
        // Selection covers (almost) the whole video: use the original file without cutting
        if (Math.abs(interval[0]) <= 500 && Math.abs(interval[1] - videoDuration) <= 500) {
            setWallpaper(videoPath, enableVolume);
            return;
        }
        showProgressDialog(getString(R.string.home_cutting));
        // The cut file goes into the record directory, named with the current time so repeated
        // cuts do not overwrite each other.
        FunctionWrapper.cutVideo(this, videoView.getTrackInfo(), videoPath, StorageUtils.getRecordDirectory(), "视频壁纸-" + System.currentTimeMillis() + ".mp4", interval[0], interval[1], new ProcessCallback() {
            // The callbacks arrive on the ffmpeg thread; the UI work is posted with runOnUiThread.
            @Override
            public void onProgress(int percent, String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String msg = String.format("%s %d%%", getString(R.string.home_cutting), percent);
                        updateProgressMessage(msg);
                    }
                });
            }

            @Override
            public void onError(String errorMsg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(VideoWallpaperActivity.this, "剪辑失败，请重试", Toast.LENGTH_SHORT).show();
                        dismissProgressDialog();
                    }
                });
            }

            @Override
            public void onSuccess(String path) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        setWallpaper(path, enableVolume);
                    }
                });
            }
        });
    }

    public static void start(Activity activity, String videoPath) {
        final Intent intent = new Intent(activity, VideoWallpaperActivity.class);
        intent.putExtra("path", videoPath);
        activity.startActivity(intent);
    }

    /**
     * The dialog's result is the chosen volume setting, and it drives the cut-and-set flow.
     */
    private void showRatioTipDialog() {
        ConfirmDialog dialog = new ConfirmDialog(this, new ConfirmDialog.OnConfirmListener() {
            @Override
            public void onResult(boolean enableVolume) {
                cutAndSetWallpaper(enableVolume);
            }
        });
        dialog.show();
    }

    private void setWallpaper(String videoPath, boolean enableVolume) {
        WallpaperController.setVideoWallpaper(this, videoPath, enableVolume);
    }

    /**
     * A failed result does nothing, so the screen stays open for another try.
     */
    private void onWallpaperResult(boolean success) {
        if (success) {
            WallpaperController.notifyTemporaryVolume(this);
            new CustomToast(this, 2131624013, "设置壁纸成功");
            finish();
        }
    }

    private BroadcastReceiver responseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            final String action = intent.getAction();
            // Only code 100 counts as success. A missing extra defaults to 101, which counts as
            // failure.
            if ("com.dranevo.recorder.video.response".equals(action)) {
                int responseCode = intent.getIntExtra("extra_response_code", 101);
                onWallpaperResult(responseCode == 100);
            }
        }
    };

    /**
     * Slides the tip up by 64 dp from wherever it is, and removes it from layout once the
     * animation ends.
     */
    private void hideRatioTip() {
        if (isDestroyed() || isFinishing()) return;
        int height = ScreenUtils.dp2px(64.0f);
        wallpaperRatioTip.clearAnimation();
        wallpaperRatioTip.animate().setDuration(200).setInterpolator(new FastOutSlowInInterpolator())
                .translationYBy(-height)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        wallpaperRatioTip.setVisibility(View.GONE);
                    }
                })
                .start();
    }

    /**
     * The tip is moved 64 dp above its place first and then slid down by the same amount, so it
     * ends at translation 0. It becomes visible only when the animation starts.
     */
    private void showRatioTip() {
        if (isDestroyed() || isFinishing()) return;
        int height = ScreenUtils.dp2px(64.0f);
        wallpaperRatioTip.clearAnimation();
        wallpaperRatioTip.setTranslationY(-height);
        wallpaperRatioTip.animate().setDuration(200).setInterpolator(new FastOutSlowInInterpolator())
                .translationYBy(height)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        wallpaperRatioTip.setVisibility(View.VISIBLE);
                    }
                }).start();
    }

    @Override
    public void initViews() {
        final Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        videoPath = intent.getStringExtra("path");
        // With no path the screen stays open but the receiver and player are never set up.
        if (TextUtils.isEmpty(videoPath)) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dranevo.recorder.video.response");
        // From Android 13, dynamically registered receivers must declare whether they are
        // exported. This one only accepts broadcasts from this app.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) registerReceiver(responseReceiver, filter, android.content.Context.RECEIVER_NOT_EXPORTED); else registerReceiver(responseReceiver, filter);
        receiverRegistered = true;
        findViewById(R.id.iv_close_wallpaper_ratio_tip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideRatioTip();
            }
        });
        videoView.setVideoPath(videoPath);
        // setAdjustVideoSize, setControlShow and setLooping are all configured before prepareAsync
        // starts loading.
        videoView.setAdjustVideoSize(false);
        videoView.setControlShow(false);
        videoView.setLooping(true);
        videoView.setDouYinViewListener(new DouYinView.PlaybackListener() {
            @Override
            public void prepare() {
                if (videoThumbnailView != null) {
                    // The thumbnail strip needs the duration, which is only known once the player
                    // is prepared.
                    videoThumbnailView.setVideoSource(videoPath, 0, videoView.getDuration());
                }
                postMainDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Portrait videos fit the screen, so the ratio tip is only shown for other videos
                        if (videoView.getVideoWidth() > 0
                                && (float) videoView.getVideoHeight() / videoView.getVideoWidth() > 1.0f) {
                            wallpaperRatioTip.setVisibility(View.GONE);
                        } else {
                            showRatioTip();
                        }
                    }
                }, 500);
            }

            @Override
            public void onProgress(long progress, long total) {

            }
        });
        videoView.prepareAsync();
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoView.togglePlayback();
            }
        });
        videoThumbnailView.setOnVideoSeekListener(new VideoThumbnailView.OnVideoSeekListener() {
            @Override
            public void onRangeFinished() {
                if (videoView != null) {
                    long[] interval = videoThumbnailView.getCutInterval();
                    // Playback is limited to the new range and restarts from its start.
                    videoView.setSeekPosition(interval[0], interval[1]);
                    videoView.seekTo(interval[0]);
                    videoView.startPlayback();
                }
            }

            @Override
            public void onSeekTo(int position) {
                long[] interval = videoThumbnailView.getCutInterval();
                // Seeking is skipped while the range is empty or inverted.
                if (interval[0] < interval[1]) {
                    if (videoView != null) {
                        videoView.seekTo(position);
                    }
                }
            }

            @Override
            public void onSeekStart() {
                if (videoView != null) {
                    videoView.pausePlayback();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 919 is the request code this result is matched against. Success is judged by whether the
        // live wallpaper is now active, not by resultCode.
        if (requestCode == 919) {
            onWallpaperResult(WallpaperController.isLiveWallpaperActive(this));
        }
    }

    @Override
    protected void onDestroy() {
        if (videoView != null) {
            videoView.releasePlayer();
            // Set to null after release so the null checks in the seek listeners skip the released
            // player.
            videoView = null;
        }
        if (receiverRegistered) {
            unregisterReceiver(responseReceiver);
            receiverRegistered = false;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        videoView.pausePlayback();
        super.onPause();
    }

    @Override
    public void onResume() {
        videoView.startPlayback();
        super.onResume();
    }

    @Override
    public Toolbar createToolbar() {
        setToolbarHidden(false);
        setTitleText(getString(R.string.home_video_wallpaper));
        setRightIcon(R.drawable.pic_close, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The left text action starts the cut flow through the volume dialog.
        setLeftTextRes(R.string.cut, 0, R.color.color_237AF2, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRatioTipDialog();
            }
        });
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_wallpaper;
    }
}
