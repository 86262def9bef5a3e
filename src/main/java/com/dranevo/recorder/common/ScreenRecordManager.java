/*
 * Drives screen recording and screenshots through MediaProjection and a bound RecService, as a
 * singleton tied to one activity. startRecordWithStorageCheck and gotoScreenCapture ask for
 * capture consent with startCaptureIntent when none is stored. The activity must pass its result
 * to onActivityResult, which stores the consent and routes request code 700 to takeScreenshot and
 * 701 to preRecord. preRecord picks how recording begins, with a countdown, through the float
 * window, or after a permission dialog. startRecording and takeScreenshot build the projection on
 * first use and give it to RecService along with a capture size. The service reference arrives
 * later, through serviceConnection, and release unbinds it and drops the singleton.
 */
package com.dranevo.recorder.common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dranevo.recorder.R;
import com.dranevo.recorder.application.RecordApplication;
import com.dranevo.recorder.service.RecService;
import com.dranevo.recorder.settings.SettingsPrefs;
import com.dranevo.recorder.utils.AppConfig;
import com.dranevo.recorder.utils.MediaUtils2;
import com.dranevo.recorder.utils.PermissionUtil;
import com.dranevo.recorder.utils.RecordMode;
import com.dranevo.recorder.utils.RxBus;
import com.dranevo.recorder.utils.ScreenUtils;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ScreenRecordManager {

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile ScreenRecordManager instance;
    /**
     * The side paired with 1280 in the capture size, computed once in the constructor.
     */
    private int scaledDimension;

    private MediaProjectionManager projectionManager;
    private MediaProjection mediaProjection;
    /**
     * resultCode and resultData hold the capture consent from onActivityResult. Later projections
     * reuse them for as long as this instance lives.
     */
    private int resultCode;
    private Intent resultData;

    private AppCompatActivity activity;
    private RecService recService;

    /**
     * recService is null until onServiceConnected runs, which happens after the constructor
     * returns. Every method that uses recService needs that connection to have arrived first.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Log.d("DSPARKE", "Record Service: connected");
            ScreenRecordManager.this.recService = ((RecService.LocalBinder) iBinder).getService();
        }

        public void onServiceDisconnected(ComponentName componentName) {
            Log.d("DSPARKE", "Record Service: disConnected");
        }
    };

    private MediaProjection.Callback projectionCallback = new MediaProjection.Callback() {
        // Runs when the projection ends. The projection is detached and dropped so that the next
        // startRecording or takeScreenshot builds a new one from the stored consent. If RecordMode
        // still reports recording, startRecording is called at once to do that.
        public void onStop() {
            ScreenRecordManager.this.mediaProjection.unregisterCallback(ScreenRecordManager.this.projectionCallback);
            ScreenRecordManager.this.mediaProjection.stop();
            ScreenRecordManager.this.mediaProjection = null;
            if (RecordMode.isRecording()) {
                ScreenRecordManager.this.startRecording();
            }
        }
    };

    private void preRecord() {
        try {
            // Stops early with a toast when PermissionUtil reports that audio recording is
            // unavailable.
            if (!PermissionUtil.isRecordAvailable()) {
                Log.d("XFan-RecManager", "preRecord: record permissions is lack");
                MediaUtils2.showToastOnMain("录音被占用，请先关闭其他录音。");
                return;
            }
            // A start requested from outside skips the countdown, the float window and minimizing.
            // Both flags are cleared and recording starts directly.
            if (AppConfig.recordRequestedOutside) {
                AppConfig.recordRequestedOutside = false;
                AppConfig.minimizeOnRecordStart = false;
                startRecording();
                return;
            }
            if (!AppConfig.floatWindowEnabled) {
                // Recording starts only when the countdown finishes. Setting minimizeOnRecordStart
                // makes startRecording send the task to the back.
                DialogHelper.showCountdownDialog(this.activity, new DialogHelper.OnCountdownFinishListener() {
                    public void onFinish() {
                        AppConfig.minimizeOnRecordStart = true;
                        ScreenRecordManager.this.startRecording();
                    }
                });
            } else if (FloatPermissionHelper.hasOverlayPermission(this.activity)) {
                AppConfig.minimizeOnRecordStart = false;
                Log.d("XFan-RecManager", "preRecord: go home and record by Float(mRecService=" + (this.recService != null) + ", floatWindowService=" + (RecordApplication.floatWindowService != null) + ")");
                Log.i("TIME_SPARKE", "before moveTaskToBack:" + System.currentTimeMillis());
                if (this.recService != null && RecordApplication.floatWindowService != null) {
                    Log.i("SPARKE", "mRecService != null && RecordApplication.floatWindowService != null");
                    if (!SettingsPrefs.isFloatWindowOn(this.activity)) {
                        AppConfig.reshowBubble = true;
                        RecordApplication.floatWindowService.hideFloatWindow();
                        RecordApplication.floatWindowService.showFloatWindow();
                    }
                    this.activity.moveTaskToBack(true);
                }
            } else {
                // Without overlay permission, recording waits until the user confirms the dialog,
                // and the task is then sent to the back.
                FloatPermissionHelper.showPermissionDialog(this.activity, this.activity.getString(R.string.msg_no_float_permission), new DialogHelper.OnConfirmClickListener() {
                    public void onClick() {
                        AppConfig.minimizeOnRecordStart = true;
                        ScreenRecordManager.this.startRecording();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the projection on first use, then sets the capture size. It is scaledDimension x 1280
     * when SettingsPrefs.getOrientation returns 2, and 1280 x scaledDimension otherwise; on a
     * 1080x1920 screen that gives 720x1280 or 1280x720. recService must already be bound.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void startRecording() {
        if (this.mediaProjection == null) {
            this.mediaProjection = this.projectionManager.getMediaProjection(this.resultCode, this.resultData);
            this.recService.setProjection(this.mediaProjection);
            // new Handler() binds to the calling thread's Looper. The stop callback runs on that
            // thread, so this must be called from a thread that has a Looper.
            this.mediaProjection.registerCallback(this.projectionCallback, new Handler());
        }
        if (SettingsPrefs.getOrientation(this.activity) == 2) {
            this.recService.setRecordSize(this.scaledDimension, 1280, ScreenUtils.densityDpi);
        } else {
            this.recService.setRecordSize(1280, this.scaledDimension, ScreenUtils.densityDpi);
        }
        if (AppConfig.minimizeOnRecordStart) {
            this.activity.moveTaskToBack(true);
        }
        this.recService.startRecording();
    }

    private ScreenRecordManager(AppCompatActivity appCompatActivity) {
        // Side length matching a 1280 side at the screen's aspect ratio, rounded down to an even value
        int screenWidth = (ScreenUtils.screenWidth * 1280) / ScreenUtils.screenHeight;
        // Example: 1080x1920 gives 1080*1280/1920 = 720, which is kept as it is, while a result of
        // 591 would become 590. ScreenUtils.screenHeight must be non-zero when the instance is
        // built.
        if (screenWidth % 2 == 1) {
            this.scaledDimension = screenWidth - 1;
        } else {
            this.scaledDimension = screenWidth;
        }
        this.activity = appCompatActivity;
        // Below API 21 the service is not bound and projectionManager stays null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // BIND_AUTO_CREATE, so binding also starts RecService.
            appCompatActivity.bindService(new Intent(this.activity, RecService.class), this.serviceConnection, Context.BIND_AUTO_CREATE);
            this.projectionManager = (MediaProjectionManager) this.activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            return;
        }
        Log.d("XFan-RecManager", "API<21，can't support record");
    }

    /**
     * The activity argument is used only when the instance is created. Later calls get the same
     * instance, bound to the first activity, until release clears it.
     */
    public static ScreenRecordManager getInstance(AppCompatActivity appCompatActivity) {
        if (instance == null) {
            synchronized (ScreenRecordManager.class) {
                if (instance == null) {
                    instance = new ScreenRecordManager(appCompatActivity);
                }
            }
        }
        return instance;
    }

    /** A recording is going on, captured or paused (RecService keeps RecordMode). */
    public boolean isRecording() {
        return !RecordMode.isStopped();
    }

    /**
     * Passes straight to the bound service, so recService must be non-null.
     */
    public void resumeRecordService() {
        this.recService.resumeRecording();
    }

    /**
     * The consent result goes to the activity's onActivityResult, which has to forward it to this
     * class's onActivityResult for requestCode to be acted on.
     */
    public void startCaptureIntent(int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent intent = getProjectionManager().createScreenCaptureIntent();
            this.activity.startActivityForResult(intent, requestCode);
        }
    }

    public MediaProjectionManager getProjectionManager() {
        return this.projectionManager;
    }

    public void gotoScreenCapture() {
        Log.d("XFan-RecManager", "===>>> gotoScreenCapture !!");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Log.d("XFan-RecManager", "API<21，can't support capture");
            Toast.makeText(this.activity, this.activity.getString(R.string.pre_lollipop_support), Toast.LENGTH_SHORT).show();
            return;
        }
        // A stored, non-cancelled grant is reused instead of asking the user again.
        if (this.resultData != null && this.resultCode != Activity.RESULT_CANCELED) {
            takeScreenshot();
        } else {
            // 700: capture permission requested for a screenshot
            startCaptureIntent(700);
        }
    }

    /**
     * Returns true once getElapsedTime reaches 5000. Below that it shows the too-short toast and
     * returns false, and stopRecord and pauseRecord then do nothing.
     */
    public boolean checkRecordDuration() {
        if (this.recService.getElapsedTime() >= 5000) {
            return true;
        }
        MediaUtils2.showToastOnMain(this.activity.getString(R.string.toast_time_too_short));
        return false;
    }

    public boolean stopRecord() {
        if (checkRecordDuration()) {
            return this.recService.stopRecording();
        }
        return false;
    }

    /**
     * Nulling serviceConnection after unbinding makes a second release skip unbindService, which
     * throws for a connection that is no longer registered. Clearing instance lets the next
     * getInstance build a fresh manager.
     */
    public void release() {
        if (this.serviceConnection != null) {
            this.activity.unbindService(this.serviceConnection);
            this.serviceConnection = null;
        }
        this.activity = null;
        this.recService = null;
        instance = null;
    }

    public void pauseRecord() {
        if (checkRecordDuration()) {
            this.recService.pauseRecording();
        }
    }

    /**
     * 524288000 bytes is 500 MiB. With less free space than that, 112 is posted on RxBus for its
     * subscribers and nothing starts. With no stored consent the capture intent is launched;
     * otherwise preRecord runs directly.
     */
    public void startRecordWithStorageCheck() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Log.i("XFan-RecManager", "API<21，can't support record");
            MediaUtils2.showToastOnMain(this.activity.getString(R.string.pre_lollipop_support));
            return;
        } else if (!ScreenUtils.hasEnoughStorage(524288000L)) {
            Log.i("XFan-RecManager", "preRecord: storage is not enough");
            RxBus.getInstance().post(112);
            return;
        }
        if (this.resultData == null || this.resultCode == Activity.RESULT_CANCELED) {
            // 701: capture permission requested for a recording
            startCaptureIntent(701);
        } else {
            preRecord();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or empty result leaves the stored consent unchanged and shows a toast. It
        // also re-shows the float window when overlay permission and both services are available.
        if (resultCode == Activity.RESULT_CANCELED || data == null) {
            Toast.makeText(this.activity, "需要先允许屏幕录制的权限！", Toast.LENGTH_SHORT).show();
            if (FloatPermissionHelper.hasOverlayPermission(this.activity) && this.recService != null && RecordApplication.floatWindowService != null) {
                RecordApplication.floatWindowService.showFloatWindow();
                return;
            }
            return;
        }
        // A requestCode other than 700 or 701 only stores the consent.
        this.resultCode = resultCode;
        this.resultData = data;
        if (requestCode == 700) {
            takeScreenshot();
        } else if (requestCode == 701) {
            preRecord();
        }
    }

    /**
     * Unlike startRecording, this method takes the orientation from the service's current
     * Configuration, not from SettingsPrefs.
     */
    private void takeScreenshot() {
        if (this.mediaProjection == null) {
            this.mediaProjection = this.projectionManager.getMediaProjection(this.resultCode, this.resultData);
            this.recService.setProjection(this.mediaProjection);
            this.mediaProjection.registerCallback(this.projectionCallback, new Handler());
        }
        // Portrait gives scaledDimension x 1280.
        if (this.recService.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.recService.setScreenSize(this.scaledDimension, 1280, ScreenUtils.densityDpi);
        } else {
            this.recService.setScreenSize(1280, this.scaledDimension, ScreenUtils.densityDpi);
        }
        try {
            // If the image reader cannot be set up, the screenshot is abandoned after logging.
            this.recService.setupImageReader();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // The screenshot is taken 200 ms after setupImageReader returns, on the calling thread's
        // Looper.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                ScreenRecordManager.this.recService.takeScreenshot();
            }
        }, 200);
    }
}
