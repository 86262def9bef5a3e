/*
 * Plays a video chosen by the caller, lets the user draw on a canvas laid over the video surface,
 * and burns that drawing into the video as a watermark. start() launches it, and readIntentArgs()
 * loads the path and edit mode. onVideoPrepared and onVideoStart then size and place the canvas. A
 * tap on the bottom bar pauses playback, saves the canvas as a PNG and passes it with the video to
 * FunctionWrapper.addWaterMark, and onSuccess reloads the player with the returned file. The saved
 * flag is set only after a successful export and decides whether confirm returns the new path and
 * whether leaving asks first through ExitDlg.
 */
package com.dranevo.recorder.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.dranevo.recorder.R;
import com.dranevo.recorder.base.BaseActivity;
import com.dranevo.recorder.ffmpeg.FunctionWrapper;
import com.dranevo.recorder.ffmpeg.ProcessCallback;
import com.dranevo.recorder.dialog.ExitDlg;
import com.dranevo.recorder.media.IjkVideoView;
import com.dranevo.recorder.utils.MediaUtils2;
import com.dranevo.recorder.utils.StorageUtils;

import java.io.File;

import me.alnerix.imaging.view.IMGView;
import me.alnerix.imaging.widget.ImgEditOptionsLayout;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class WaterVideoActivity extends BaseActivity implements View.OnClickListener, IjkVideoView.VideoStateListener {
    /**
     * Starts as the "videoPath" extra and is replaced by each watermarked output, so a second
     * export is applied on top of the first result.
     */
    private String videoPath;
    private RelativeLayout parentLayout;
    private IjkVideoView videoView;
    private ImgEditOptionsLayout editLayout;
    private IMGView canvasView;
    private LinearLayout bottomLayout;
    private TextView confirmView;
    private TextView cancelView;

    /**
     * True once an export has succeeded; it gates the confirm result and the exit dialog, and
     * readIntentArgs resets it.
     */
    private boolean saved = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_water_video;
    }

    /**
     * Binds the confirm and cancel buttons, the drawing layout and its canvas, the player and the
     * bottom bar, and registers this activity as the player's state listener so the onVideo*
     * callbacks arrive here.
     */
    private void initViews3() {
        confirmView = this.findViewById(R.id.confirm);
        cancelView = this.findViewById(R.id.cancel);
        confirmView.setOnClickListener(this);
        cancelView.setOnClickListener(this);


        editLayout = this.findViewById(R.id.edit_options_layout);
        canvasView = this.findViewById(R.id.canvas_view);
        // The edit layout is given its canvas before resetDoodle clears the drawing.
        editLayout.setCanvasImgView(canvasView);
        editLayout.resetDoodle();


        parentLayout = this.findViewById(R.id.parent_layout);
        videoView = this.findViewById(R.id.video_view);
        videoView.setVideoStateListener(this);
        videoView.setShowPlayOption(false);
        videoView.setRotationListener(new IjkVideoView.RotationListener() {
        });


        bottomLayout = this.findViewById(R.id.bottom_layout);
        TextView mergeNextView = this.findViewById(R.id.merge_next);
        TextView moreOptionsView = this.findViewById(R.id.more_options);
        bottomLayout.setOnClickListener(this);
    }

    @Override
    public void initViews() {
        // Views must be bound first, because readIntentArgs calls into editLayout, videoView and
        // canvasView.
        initViews3();
        readIntentArgs();
    }

    /**
     * Toggles colour, clickability and enabled state together; reloadVideo enables it after a
     * successful export.
     */
    public void setConfirmEnabled(boolean enabled) {
        if (enabled) {
            confirmView.setTextColor(getResources().getColor(R.color.color_ff2a76));
            confirmView.setClickable(true);
            confirmView.setEnabled(true);
        } else {
            confirmView.setTextColor(getResources().getColor(R.color.color_44666666));
            confirmView.setClickable(false);
            confirmView.setEnabled(false);
        }
    }

    @Override
    public void onVideoPrepared() {
        // The canvas size is set from the video's width and height 500 ms after preparation, read
        // from the player inside the delayed runnable.
        Log.d("KL-WaterVideoActivity", "setCanvasImgParams w: " + (editLayout == null));
        if (editLayout != null) {
            editLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    editLayout.setCanvasImgParams(videoView.getVideoWidthHeight());
                }
            }, 500);
        }
    }

    @Override
    public void onVideoStart() {
        // Recomputes the canvas margins each time playback starts, so the drawing area follows the
        // surface's position on screen.
        adjustCanvasLayout();
    }
    @Override
    public void onVideoPause() {

    }
    @Override
    public void onVideoComplete() {

    }

    @Override
    public void onVideoProgress(long currentDuration, long totalDuration, int percentage) {
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result, whatever its request code, is passed on to the edit layout.
        editLayout.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back does nothing while the player is full screen. Otherwise it shows the exit dialog
        // when an export exists, or falls through to the default handling.
        if (videoView == null || !videoView.isFullScreen()) {
            if (!handleBackExit()) {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // With a saved export, handleBackExit shows the dialog and only the dialog's confirm
            // finishes; without one, the activity finishes at once.
            case R.id.cancel: {
                if (handleBackExit()) {
                    return;
                }
                finish();
            }
            break;
            case R.id.confirm: {
                // Without a saved export the activity finishes with no result set, so the caller
                // sees RESULT_CANCELED; with one, the latest watermarked path goes back under
                // "path".
                if (saved) {
                    Intent intent = new Intent();
                    intent.putExtra("path", videoPath);
                    setResult(RESULT_OK, intent);
                }
                finish();
            }
            break;
            case R.id.bottom_layout: {
                // An empty canvas stops here, before anything is paused or written.
                if (editLayout.isCanvasEmpty()) {
                    Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
                    return;
                }
                saveAndPause();
            }
            break;
            default:break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts playback whenever the player is visible, including the first resume after
        // readIntentArgs set the path.
        resumeVideo();
    }

    @Override
    protected void onStop() {
        super.onStop();
        pauseVideo();
    }

    /**
     * Reads the source path and the edit mode ("func", default 0), hands the path to the player
     * and clears saved because nothing has been exported for this video yet.
     */
    private void readIntentArgs() {
        Intent intent = getIntent();
        if (intent != null) {
            videoPath = intent.getStringExtra("videoPath");
            editLayout.setMode(intent.getIntExtra("func", 0));
            saved = false;
            videoView.setVideoPath(videoPath);
            canvasView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the canvas margins so it covers exactly the video surface inside parentLayout. Each
     * margin is the screen distance between a surface edge and the parent's matching edge.
     * Example: a parent at (0,100) sized 1080x1800 with surface Rect(0,400,1080,1000) gives left
     * 0, top 300, right 0 and bottom 900.
     */
    private void adjustCanvasLayout() {
        if (videoView == null) {
            return;
        }
        Rect videoLoc = videoView.getSurfaceViewLocation();
        Log.d("KL-WaterVideoActivity", "adjustCanvasImgView-Video View Location: " + videoLoc.toString());
        int[] parentLoc = new int[2];
        parentLayout.getLocationOnScreen(parentLoc);
        Log.d("KL-WaterVideoActivity", "Parent View Location: Rect(" + parentLoc[0] + ", " + parentLoc[1] + ", " + (parentLoc[0] + parentLayout.getMeasuredWidth()) + ", " + (parentLoc[1] + parentLayout.getMeasuredHeight()) + ")");
        ViewGroup.LayoutParams lp = editLayout.getCanvasLayoutParams();
        if (lp == null) {
            return;
        }
        // The cast requires the canvas to sit in a RelativeLayout; any other parent type throws
        // ClassCastException here.
        RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) lp;
        rp.leftMargin = videoLoc.left - parentLoc[0];
        rp.topMargin = videoLoc.top - parentLoc[1];
        rp.rightMargin = parentLoc[0] + parentLayout.getMeasuredWidth() - videoLoc.right;
        rp.bottomMargin = parentLoc[1] + parentLayout.getMeasuredHeight() - videoLoc.bottom;
        Log.d("KL-WaterVideoActivity", "Canvas View Location: Rect(" + rp.leftMargin + ", " + rp.topMargin + ", "
                + rp.rightMargin + ", " + rp.bottomMargin + ")");
        editLayout.setCanvasLayoutParams(lp);
    }

    /**
     * Refuses an empty or nonexistent path with a toast. Otherwise the result comes back to the
     * caller's onActivityResult under requestCode, with a "path" extra once a watermark was saved.
     */
    public static void start(FragmentActivity activity, String videoPath, int func, int requestCode) {
        if (TextUtils.isEmpty(videoPath) || !new File(videoPath).exists()) {
            MediaUtils2.showToastOnMain("视频不存在！");
            return;
        }
        Intent intent = new Intent(activity, WaterVideoActivity.class);
        intent.putExtra("videoPath", videoPath);
        intent.putExtra("func", func);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Writes the canvas bitmap to a timestamped PNG in the temp dir, then runs the watermark job
     * on the current video with that image, naming the output by a second timestamp. A null bitmap
     * returns before the progress dialog appears. The dialog is dismissed on a save failure, on
     * error and on success. Each callback is reposted with runOnUiThread and skipped once the
     * activity is finishing.
     */
    private void exportCanvasImage() {
        Bitmap bitmap = editLayout.getCanvasBitmap();
        if (bitmap == null) {
            return;
        }
        showProgressDialog("");
        String bmpPath = StorageUtils.tempDir + System.currentTimeMillis() + ".png";
        if (!StorageUtils.saveBitmap(bitmap, bmpPath)) {
            Toast.makeText(this, R.string.service_error, Toast.LENGTH_SHORT).show();
            dismissProgressDialog();
            return;
        }
        String outputVideo = StorageUtils.tempDir + System.currentTimeMillis() + "";
        FunctionWrapper.addWaterMark(videoPath, bmpPath, outputVideo, new ProcessCallback() {
            @Override
            public void onProgress(int progress, String msg) {
                if (!isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateProgressMessage(String.format("", progress));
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
                            Toast.makeText(WaterVideoActivity.this, R.string.service_error, Toast.LENGTH_SHORT).show();
                            dismissProgressDialog();
                        }
                    });
                }
            }

            @Override
            public void onSuccess(String msg) {
                if (!isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // msg is used as the new video's path. The drawing is cleared before
                            // the reload, since it is now part of the video itself.
                            Toast.makeText(WaterVideoActivity.this, R.string.string_save_success, Toast.LENGTH_SHORT).show();
                            editLayout.resetDoodle();
                            adjustCanvasLayout();
                            dismissProgressDialog();
                            reloadVideo(msg);
                        }
                    });
                }
            }
        });
    }

    /**
     * Only acts while the player is actually playing.
     */
    private void pauseVideo() {
        if (videoView != null && videoView.isPlaying()) {
            IjkMediaPlayer.native_profileEnd();
            videoView.pause();
        }
    }

    /**
     * Returns false when nothing was saved, so the caller finishes normally. Otherwise any earlier
     * "exit" dialog is removed in the same transaction so repeated taps do not stack dialogs. It
     * returns true so the caller does not finish, and only the dialog's confirm does.
     */
    private boolean handleBackExit() {
        if (!saved) {
            return false;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("exit");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        ExitDlg dialog = ExitDlg.newInstance(getString(R.string.tips_of_exit_video_process));
        dialog.setListener(new ExitDlg.ExitListener() {
            @Override
            public void onExitConfirmed() {
                finish();
            }
        });
        dialog.show(ft, "exit");
        return true;
    }

    /**
     * Pauses first, so playback is stopped while the watermark job runs.
     */
    private void saveAndPause() {
        pauseVideo();
        exportCanvasImage();
    }

    /**
     * A null path changes nothing and saved keeps its value. Otherwise the old playback is
     * stopped, rendering switches to a texture view, the new file starts, and saved and confirm
     * are turned on.
     */
    private void reloadVideo(String path) {
        if (path == null) {
            return;
        }
        videoPath = path;
        videoView.stopPlayback();
        videoView.setRender(IjkVideoView.RENDER_TEXTURE_VIEW);
        videoView.setVideoPath(videoPath);
        videoView.start();
        saved = true;
        setConfirmEnabled(true);
    }

    /**
     * Returns true only when start was requested on a visible player.
     */
    private boolean resumeVideo() {
        if (videoView != null && videoView.getVisibility() == View.VISIBLE) {
            videoView.start();
            return true;
        }
        return false;
    }
}
