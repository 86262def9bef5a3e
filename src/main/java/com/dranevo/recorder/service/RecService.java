/*
 * Records the screen in segments through a MediaProjection. Each start or resume writes a new MP4,
 * and each pause or stop adds that segment to a list. On stop, a lone segment is registered as it
 * is, and two or more segments are merged into one file. Commands come from bound callers and from
 * notification buttons, whose broadcasts ActionReceiver turns into RxBus integer codes. An RxBus
 * subscription rebuilds the foreground notification after each state change. State is shared
 * through RecordMode, the AppConfig timing fields and the segment list. For that reason
 * setProjection and the size setters must come before startRecording, and setupImageReader must
 * come before takeScreenshot.
 */
package com.dranevo.recorder.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.StatFs;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.dranevo.recorder.activity.MainActivity;
import com.dranevo.recorder.application.RecordApplication;
import com.dranevo.recorder.bean.RecordEntity;
import com.dranevo.recorder.bean.RecordFileModel;
import com.dranevo.recorder.record.NoVoiceScreenRecorder;
import com.dranevo.recorder.record.ScreenRecorder;
import com.dranevo.recorder.common.FloatPermissionHelper;
import com.dranevo.recorder.common.FloatWindowManager;
import com.dranevo.recorder.settings.MediaFileUtils;
import com.dranevo.recorder.settings.RecordFileUtils;
import com.dranevo.recorder.settings.ScreenRecordUtils;
import com.dranevo.recorder.settings.SettingsPrefs;
import com.dranevo.recorder.utils.AppConfig;
import com.dranevo.recorder.utils.MediaUtils;
import com.dranevo.recorder.utils.MediaUtils2;
import com.dranevo.recorder.utils.RecordMode;
import com.dranevo.recorder.utils.RxBus;
import com.dranevo.recorder.utils.ScreenUtils;
import com.dranevo.recorder.utils.StorageUtils;
import com.dranevo.recorder.utils.VideoMerger;
import com.dranevo.recorder.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

public class RecService extends Service {
    /**
     * Shared by setScreenSize and setRecordSize, so whichever of them runs last sets the density
     * that createVirtualDisplay uses.
     */
    private int densityDpi;// 屏幕像素密度
    /**
     * Together with screenWidth, this sizes only the screenshot ImageReader and virtual display;
     * recording uses recordWidth and recordHeight. Both stay at 720x1280 until setScreenSize runs.
     */
    private int screenHeight;
    /**
     * Segment size handed to each recorder by startCapture. addRecordFile also copies it into the
     * model of the segment it adds.
     */
    private int recordWidth;
    private int recordHeight;
    /**
     * Null until setupImageReader runs. takeScreenshot reads it on its worker thread, and a null
     * reader there ends in the catch that posts 116.
     */
    private ImageReader imageReader;
    private int screenWidth;
    /**
     * Created by createVirtualDisplay and released once a screenshot file is written. Only another
     * setupImageReader call creates a new one.
     */
    private VirtualDisplay virtualDisplay;
    private MediaProjection projection;
    /**
     * One storage checker per segment: startCapture cancels the earlier Timer before scheduling a
     * new one, and stopRecording and onDestroy cancel it.
     */
    private TimerTask timerTask;
    private Timer timer;
    /**
     * Milliseconds before the first storage check and between later checks, which is 10 s.
     */
    private long checkInterval;
    /**
     * Makes the 200 MiB warning fire once; it is cleared only when the 100 MiB auto-stop fires.
     * Example: with 150 MiB free the warning fires once, and a later check at 90 MiB stops
     * recording. With 50 MiB free at the first check, the warning fires first and the stop comes
     * on the next tick, 10 s later.
     */
    private boolean lowStorage;
    /**
     * Segments of the current recording. startRecording replaces the list, addRecordFile appends
     * to it, and resumeRecording keeps it. A start, pause, resume and stop therefore leaves two
     * entries for stopRecording to merge.
     */
    private List<RecordFileModel> records;
    private Disposable rxSubscription;
    /**
     * Bound to the main looper, so work from the storage Timer, the screenshot thread and the
     * merge callbacks reaches the UI and RxBus on the main thread.
     */
    private Handler mainHandler;
    /**
     * Taken when the first segment starts; keepScreenOn(false) releases it, from stopRecording or
     * onDestroy.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * outputPath and timeStamp are set by startCapture for the running segment and read by
     * addRecordFile. A segment therefore has to be added before the next startCapture overwrites
     * them.
     */
    private String outputPath;
    private String timeStamp;
    /**
     * Bits per second for the recorder, kept between segments. A quality outside 1 to 3 reuses the
     * last value, which is 0 before any valid quality has been read.
     */
    private int videoBitrate;
    /**
     * Created in the constructor, registered in onCreate and unregistered in onUnbind.
     */
    private BroadcastReceiver actionReceiver;
    /**
     * Only one of the two recorders is started per segment, chosen by isWithAudio. pauseRecording
     * and stopRecording read that setting again to pick which one to stop.
     */
    private ScreenRecorder hwRecorder;
    private NoVoiceScreenRecorder swRecorder;
    /**
     * Stored by onBind. showNotification does nothing while it is null, and otherwise uses it for
     * the notification's content intent.
     */
    private Intent serviceIntent;

    /**
     * A Handler built on Looper.getMainLooper() needs no looper on the calling thread, so it can
     * be created here, before onCreate.
     */
    public RecService() {
        videoBitrate = 0;
        recordWidth = 720;
        checkInterval = 10000;
        recordHeight = 1280;
        screenWidth = 720;
        screenHeight = 1280;
        lowStorage = false;
        mainHandler = new Handler(Looper.getMainLooper());
        actionReceiver = new ActionReceiver();
    }

    /**
     * Receives the notification button broadcasts that registerReceiver subscribes to and
     * createActionIntent sends. Most branches only post an RxBus code for other subscribers. The
     * delayed branches post 200 or 400 ms later through the main handler.
     */
    private class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A debounced broadcast returns before anything below runs, including the status bar
            // collapse.
            if(MediaUtils2.isDebounced()) return;
            FloatWindowManager.removePauseBigView(context);
            FloatWindowManager.removeStartBigView(context);
            String action = intent.getAction();
            if("com.dranevo.recorder.record_start".equals(action)){//开始录制
                // The flag is set right away and set again just before 100 is posted, 200 ms
                // later.
                AppConfig.recordRequestedOutside = true;
                mainHandler.postDelayed(new Runnable() {
                    public void run() {
                        AppConfig.recordRequestedOutside = true;
                        RxBus.getInstance().post(100);
                    }
                }, 200L);
            } else if("com.dranevo.recorder.record_resume".equals(action)){//继续录制
                mainHandler.postDelayed(new Runnable() {
                    public void run() {
                        RxBus.getInstance().post(132);
                    }
                }, 200L);
            } else if("com.dranevo.recorder.record_pause".equals(action)){//暂停录制
                // Posted at once, with no delay; PhoneStateReceiver posts the same code.
                RxBus.getInstance().post(133);
            } else if("com.dranevo.recorder.record_stop".equals(action)){//停止录制
                // 102 is also what the storage Timer posts when free space falls under 100 MiB.
                RxBus.getInstance().post(102);
            } else if("com.dranevo.recorder.record_pic".equals(action)){//截图
                // Any screenshot view on screen is removed before 150 is posted, 400 ms later.
                FloatWindowManager.removeJieTuView(context);
                //稍微延迟截图时间
                mainHandler.postDelayed(new Runnable() {
                    public void run() {
                        RxBus.getInstance().post(150);
                    }
                }, 400L);
            } else if("com.dranevo.recorder.record_anchor".equals(action)){//锚点
                // Without overlay permission, the toggle and the 170 post are skipped, but the
                // status bar still collapses. The onCreate subscription answers 170 with
                // showNotification, which picks the anchor button from AppConfig.cameraOn.
                if(FloatPermissionHelper.hasOverlayPermission(context)) {
                    AppConfig.cameraOn = !AppConfig.cameraOn;
                    RxBus.getInstance().post(170);
                }
            } else if("com.dranevo.recorder.record_home".equals(action)){//返回录屏首页
                // Returning here skips both the 180 post and the status bar collapse.
                if(AppConfig.editing) {//如果视频在编辑中，吐司提示
                    MediaUtils2.showToastOnMain("正在编辑中");
                    return;
                } else {
                    ScreenUtils.bringAppToFront(context);
                    // Tab index 0 goes into AppConfig.currentTab before MainActivity is started.
                    openMainActivityWithFlag(0);
                }
                RxBus.getInstance().post(180);
            }
            // Reached for every action except a debounced broadcast and the home action while
            // editing.
            collapseStatusBar();
        }
    }

    /**
     * Starts one segment. Returns false without side effects when there is no projection or
     * RecordMode.isRecording() already holds.
     */
    private boolean startCapture() {
        if(projection == null) return false;
        if(RecordMode.isRecording()) return false;
        // A 14-digit stamp with one-second resolution. It names the segment file, and
        // addRecordFile later uses it as the segment title.
        timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(System.currentTimeMillis());
        // The directory string is joined directly to the file name, so it has to end with a
        // separator.
        outputPath = getVideoPath() + timeStamp + ".mp4";
        int quality = SettingsPrefs.getQuality(RecService.this);
        Log.v("Lumo-RecService", "视频质量：" + quality);
        // Quality 1, 2 and 3 map to 2,097,152, 4,194,304 and 5,242,880 bits per second. Any other
        // value leaves videoBitrate unchanged.
        switch (quality) {
            case 1:
                videoBitrate = 2 * 1024 * 1024;
                break;
            case 2:
                videoBitrate = 4 * 1024 * 1024;
                break;
            case 3:
                videoBitrate = 5 * 1024 * 1024;
                break;
        }
        // isWithAudio picks ScreenRecorder, and otherwise NoVoiceScreenRecorder. Both get the same
        // size, bitrate, projection and output path.
        if(SettingsPrefs.isWithAudio(getBaseContext())) {
            hwRecorder = new ScreenRecorder(recordWidth, recordHeight, videoBitrate, 1, projection, outputPath);
            hwRecorder.start();
        } else {
            swRecorder = new NoVoiceScreenRecorder(recordWidth, recordHeight, videoBitrate, 1, projection, outputPath);
            swRecorder.start();
        }
        // Set only after the recorder has started, so an exception from the constructor or from
        // start leaves the mode as it was.
        RecordMode.setMode(1);
        // Start of this segment on the monotonic clock. getElapsedTime subtracts it, and
        // pauseRecording stores the result in recordedDuration.
        AppConfig.segmentStartTime = SystemClock.elapsedRealtime();
        keepScreenOn(this, true);
        // Cancels a Timer left over from an earlier segment, so only one checker runs per segment.
        if(timer != null) timer.cancel();
        timer = new Timer();
        timerTask = new TimerTask() {
            public void run() {
                // Runs on the Timer thread. Free space is available blocks times block size.
                // Example: 50,000 blocks of 4096 bytes give 204,800,000 bytes. That is under the
                // 209,715,200-byte (200 MiB) warning line but above the 104,857,600-byte (100 MiB)
                // stop line.
                StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().toString());
                long blockSize = statFs.getBlockSizeLong();
                long blockNum = statFs.getAvailableBlocksLong();
                long availableSize = blockNum * blockSize;
                if(!lowStorage && availableSize < 200 * 1024 * 1024) {//存储空间不足200M
                    lowStorage = true;
                    mainHandler.post(new Runnable() {
                        public void run() {
                            //当前有悬浮窗权限
                            if(FloatPermissionHelper.hasOverlayPermission(RecService.this) && AppConfig.floatWindowEnabled) {
                                FloatWindowManager.removePauseBigView(RecService.this);
                                FloatWindowManager.removeStartBigView(RecService.this);
                                FloatWindowManager.showStorageWindow(RecService.this);
                            } else {
                                openMainActivity();
                            }
                            RxBus.getInstance().post(113);
                        }
                    });
                } else if(availableSize < 100 * 1024 * 1024) {//存储空间不足100M 自动停止
                    // Stops further checks and clears lowStorage so a later recording can warn
                    // again. It then posts 102 on the main thread, the same code the stop button
                    // posts.
                    timer.cancel();
                    lowStorage = false;
                    mainHandler.post(new Runnable() {
                        public void run() {
                            openMainActivity();
                            RxBus.getInstance().post(102);
                        }
                    });
                }
            }
        };
        // The first check runs after checkInterval, and later checks repeat every checkInterval.
        timer.schedule(timerTask, checkInterval, checkInterval);
        return true;
    }

    private void releaseVirtualDisplay() {
        // The null check makes a second call do nothing.
        if(virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
    }

    /**
     * Persists the screenshot record, then adds it to the gallery and confirms via the float
     * window when it exists and overlay permission is granted, otherwise with a plain toast; 106
     * reloads the screenshots list.
     */
    private void onScreenshotTaken(final RecordEntity record) {
        // Runs on the calling thread, the screenshot worker, before the gallery and UI steps move
        // to the main thread.
        ScreenRecordUtils.saveScreenRecord(record);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                MediaUtils.addImageToGallery(RecService.this, record.getFilePathValue(), record.getTimestamp());
                if(RecordApplication.floatWindowService != null && FloatPermissionHelper.hasOverlayPermission(RecService.this)) {
                    RecordApplication.floatWindowService.showFloatWindow();
                    //显示截图保存成功的toast提示
                    RecordApplication.floatWindowService.showMessage("截图保存成功");
                } else {
                    MediaUtils2.showToast(RecService.this, "截图保存成功");
                }
                RxBus.getInstance().post(106);
            }
        });
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Removes the foreground notification. The RxBus subscription and the receiver are torn
        // down here rather than in onDestroy.
        stopForeground(true);
        if(rxSubscription != null) rxSubscription.dispose();
        if(actionReceiver != null) unregisterReceiver(actionReceiver);
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        HandlerThread handlerThread = new HandlerThread("service_thread", android.os.Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        // Resets the shared mode when the service is created, before any command can arrive.
        RecordMode.setMode(0);
        registerReceiver();
        /*
         * This Subscription is only used for Notifications:
         */
        rxSubscription = RxBus.getInstance()
         .toObservable(Integer.class)
         .subscribe(new Consumer<Integer>() {
             public void accept(Integer integer) {
                 // Codes 101, 103, 130, 131 and 170 are posted by startRecording, stopRecording,
                 // resumeRecording, pauseRecording and the anchor action. The notification is
                 // therefore rebuilt after each of these, and every other code is ignored here.
                 switch (integer) {
                     case 101:
                     case 103:
                     case 170:
                     case 130:
                     case 131:
                         showNotification();
                         break;
                 }
             }
         });
    }

    @Override
    public void onDestroy() {
        // Cancels the storage checker and releases any wake lock still held.
        if(timer != null) timer.cancel();
        keepScreenOn(this, false);
        super.onDestroy();
    }

    /**
     * Builds the controls from RecordMode. While recording it shows pause and stop, while paused
     * it shows resume and stop, and in any other mode it shows start. Screenshot and home always
     * show, and AppConfig.cameraOn decides which anchor button is visible. Nothing happens until
     * onBind has stored serviceIntent.
     */
    private void showNotification() {
        if(serviceIntent != null) {
            Notification.Builder builder = new Notification.Builder(this);
            String channelId = "recorder";
            // Notification channels exist from API 26. Calling createNotificationChannel again
            // with the same id on each rebuild does not add a second channel.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelName = getString(R.string.app_name);
                NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.setShowBadge(true);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(notificationChannel);
                builder.setChannelId(channelId);
            }
            builder.setSmallIcon(2131623999);
            RemoteViews contentView = new RemoteViews(getPackageName(), 2131493074);
            //根据系统设置录制模式显示和隐藏不同的按钮
            if(RecordMode.isRecording()) {
                contentView.setViewVisibility(R.id.status_bar_start_btn, View.GONE);
                contentView.setViewVisibility(R.id.status_bar_resume_btn, View.GONE);
                contentView.setViewVisibility(R.id.status_bar_pause_btn, View.VISIBLE);
                contentView.setViewVisibility(R.id.status_bar_stop_btn, View.VISIBLE);
                contentView.setOnClickPendingIntent(R.id.status_bar_pause_btn, createActionIntent("com.dranevo.recorder.record_pause"));
                contentView.setOnClickPendingIntent(R.id.status_bar_stop_btn, createActionIntent("com.dranevo.recorder.record_stop"));
            } else if(RecordMode.isPaused()) {
                contentView.setViewVisibility(R.id.status_bar_start_btn, View.GONE);
                contentView.setViewVisibility(R.id.status_bar_pause_btn, View.GONE);
                contentView.setViewVisibility(R.id.status_bar_resume_btn, View.VISIBLE);
                contentView.setViewVisibility(R.id.status_bar_stop_btn, View.VISIBLE);
                contentView.setOnClickPendingIntent(R.id.status_bar_resume_btn, createActionIntent("com.dranevo.recorder.record_resume"));
                contentView.setOnClickPendingIntent(R.id.status_bar_stop_btn, createActionIntent("com.dranevo.recorder.record_stop"));
            } else {
                contentView.setViewVisibility(R.id.status_bar_resume_btn, View.GONE);
                contentView.setViewVisibility(R.id.status_bar_pause_btn, View.GONE);
                contentView.setViewVisibility(R.id.status_bar_stop_btn, View.GONE);
                contentView.setViewVisibility(R.id.status_bar_start_btn, View.VISIBLE);
                contentView.setOnClickPendingIntent(R.id.status_bar_start_btn, createActionIntent("com.dranevo.recorder.record_start"));
            }
            contentView.setViewVisibility(R.id.status_bar_pic_btn, View.VISIBLE);
            contentView.setOnClickPendingIntent(R.id.status_bar_pic_btn, createActionIntent("com.dranevo.recorder.record_pic"));
            contentView.setViewVisibility(R.id.status_bar_home_btn, View.VISIBLE);
            contentView.setOnClickPendingIntent(R.id.status_bar_home_btn, createActionIntent("com.dranevo.recorder.record_home"));
            // Both anchor buttons send the same action; only which view is visible differs.
            if(AppConfig.cameraOn) {
                contentView.setViewVisibility(R.id.status_bar_blue_anchor_btn, View.GONE);
                contentView.setViewVisibility(R.id.status_bar_anchor_btn, View.VISIBLE);
                contentView.setOnClickPendingIntent(R.id.status_bar_anchor_btn, createActionIntent("com.dranevo.recorder.record_anchor"));
            } else {
                contentView.setViewVisibility(R.id.status_bar_anchor_btn, View.GONE);
                contentView.setViewVisibility(R.id.status_bar_blue_anchor_btn, View.VISIBLE);
                contentView.setOnClickPendingIntent(R.id.status_bar_blue_anchor_btn, createActionIntent("com.dranevo.recorder.record_anchor"));
            }

            builder.setContent(contentView);
            builder.setSound(null);
            builder.setVibrate(null);
            // Ongoing keeps the notification from being swiped away, and only-alert-once keeps
            // rebuilds from alerting again.
            builder.setAutoCancel(true);
            builder.setOngoing(true).setLocalOnly(true).setOnlyAlertOnce(true);
            // Tapping the notification body sends serviceIntent back to this service, where
            // onStartCommand only returns START_STICKY.
            PendingIntent contentIntent = PendingIntent.getService(this, 0, serviceIntent, PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(contentIntent);

            Notification notification = builder.build();
            // Reusing id 111 makes each rebuild replace the previous notification instead of
            // adding another.
            startForeground(111, notification);
        }
    }

    /**
     * Describes the segment that just finished, using outputPath and timeStamp as startCapture set
     * them. records must already exist, which startRecording ensures.
     */
    private void addRecordFile() {
        RecordFileModel record = new RecordFileModel();
        String id = UUID.randomUUID().toString();
        record.applyId(id);
        record.applyFilePath(outputPath);
        long timestamp = System.currentTimeMillis();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String saveTime = format.format(timestamp);
        record.applySaveTime(saveTime);
        record.applyTitle(timeStamp);
        File recordFile = new File(outputPath);
        // File size is filled in only when the file exists at this moment.
        if(recordFile.exists()) {
            record.applyFileSize(MediaFileUtils.formatFileSize(recordFile.length()));
        }

        record.setFileName(getResources().getString(2131755311));
        record.applyUploaded(false);
        record.applySelected(false);
        record.applyStarred(false);
        // encrypted is true exactly when the orientation setting is 2.
        record.applyEncrypted(SettingsPrefs.getOrientation(getApplicationContext()) == 2);
        // The record width is stored through applySampleRate and the height through applyBitrate.
        record.applySampleRate(recordWidth);
        record.applyBitrate(recordHeight);
        record.applySynced(true);
        records.add(record);
    }

    /**
     * Subscribes actionReceiver to the seven notification actions. On API 33 and later it is
     * registered as not exported, so it takes only this app's broadcasts; createActionIntent sets
     * the package to match.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dranevo.recorder.record_start");
        filter.addAction("com.dranevo.recorder.record_resume");
        filter.addAction("com.dranevo.recorder.record_pause");
        filter.addAction("com.dranevo.recorder.record_stop");
        filter.addAction("com.dranevo.recorder.record_pic");
        filter.addAction("com.dranevo.recorder.record_anchor");
        filter.addAction("com.dranevo.recorder.record_home");
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(actionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(actionReceiver, filter);
        }
    }

    /**
     * Deletes each segment file that still exists. A failed delete is ignored, and the list itself
     * is left unchanged.
     */
    private void deleteRecordFiles(List<RecordFileModel> records) {
        if(records == null || records.isEmpty()) return;
        Iterator<RecordFileModel> iterator = records.iterator();
        while(iterator.hasNext()) {
            RecordFileModel innerRecord = iterator.next();
            File file = new File(innerRecord.getFilePath());
            if(file.exists()) file.delete();
        }
    }

    /**
     * All actions share request code 0, so the action string tells the PendingIntents apart.
     * FLAG_CANCEL_CURRENT replaces an earlier PendingIntent for the same action with this new one.
     */
    private PendingIntent createActionIntent(String action) {
        Intent startActionIntent = new Intent();
        startActionIntent.setAction(action);
        startActionIntent.setPackage(getPackageName());
        return PendingIntent.getBroadcast(RecService.this, 0, startActionIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Posts to the main thread. NEW_TASK is required to start an activity from a service context.
     */
    private void openMainActivity() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(RecService.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                RecService.this.startActivity(intent);
            }
        });
    }

    /**
     * Starts MainActivity through a PendingIntent, storing tabIndex in AppConfig.currentTab
     * first. A failed send is only printed.
     */
    private void openMainActivityWithFlag(int tabIndex) {
        Intent intent = new Intent(RecService.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppConfig.currentTab = tabIndex;
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        try {
            pendingIntent.send();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Commands arrive through binding and broadcasts, not start intents. START_STICKY asks the
        // system to recreate the service if it is killed.
        return START_STICKY;
    }

    /**
     * Ends the running segment without checking the mode, so a segment must be running with the
     * recorder that matches isWithAudio. The storage Timer and the wake lock are left as they are.
     * Always returns true.
     */
    public boolean pauseRecording() {
        if(SettingsPrefs.isWithAudio(getApplicationContext())) {
            hwRecorder.stopRecording();
        } else {
            swRecorder.stopRecording();
        }
        //累计已录制时长
        AppConfig.recordedDuration = getElapsedTime();
        RecordMode.setMode(2);
        // The segment is added now, so a stop from the paused state has nothing left to add.
        addRecordFile();
        RxBus.getInstance().post(131);
        return true;
    }

    public boolean stopRecording() {
        if (timer != null) timer.cancel();
        // Only a running segment needs stopping and adding; after a pause the last segment is
        // already in records.
        if(RecordMode.isRecording()) {
            if (SettingsPrefs.isWithAudio(getApplicationContext())) { hwRecorder.stopRecording();
            } else { swRecorder.stopRecording(); }
            addRecordFile();
        } else {
            RecordMode.isPaused();
        }
        // Clears the duration fields so the next startRecording counts from zero.
        AppConfig.segmentStartTime = 0;
        AppConfig.recordedDuration = 0;
        RecordMode.setMode(0);
        RxBus.getInstance().post(103);
        // The segments of this recording; a new start replaces records.
        final List<RecordFileModel> segments = records;
        // A single segment needs no merge: its own file is registered after 1 s and 190 is posted.
        // Two or more segments go to VideoMerger.
        if(records.size() == 1) {
            mainHandler.postDelayed(new Runnable() {
                public void run() {
                    RecordFileUtils.createRecord(segments.get(0).getFilePath(), true);
                    RxBus.getInstance().post(190);
                }
            }, 1000L);
            keepScreenOn(this, false);
            return true;
        }
        // These locals shadow the fields, so the merged file gets its own stamp and path, while
        // the fields keep the last segment's values.
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(System.currentTimeMillis());
        final String outputPath = getVideoPath() + timeStamp + ".mp4";
        // The merge reports on its worker thread; the result is handled on the main thread.
        VideoMerger.merge(records, outputPath, new VideoMerger.MergeCallback() {
            // On failure, each segment is kept and saved as its own record.
            public void onFailure(int errorCode) {
                mainHandler.post(new Runnable() {
                    public void run() {
                        for(RecordFileModel record : segments) {
                            RecordFileUtils.saveRecord(record);
                        }
                        RxBus.getInstance().post(190);
                    }
                });
            }
            // On success, the segment files are deleted and only the merged file is registered.
            public void onSuccess(final String originFilePath) {
                mainHandler.post(new Runnable() {
                    public void run() {
                        deleteRecordFiles(segments);
                        RecordFileUtils.createRecord(originFilePath, true);
                        RxBus.getInstance().post(190);
                    }
                });
            }
        });
        // Releases the wake lock as soon as the merge starts, without waiting for its callback.
        keepScreenOn(this, false);
        return true;
    }

    /**
     * Mirrors the screen into the ImageReader's surface at the screen size and densityDpi.
     * projection and imageReader must both be set.
     */
    private void createVirtualDisplay() {
        virtualDisplay = projection.createVirtualDisplay("screen",
                screenWidth, screenHeight, densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                imageReader.getSurface(), null, null);
    }

    /**
     * Must follow setProjection and setScreenSize. The reader holds at most 2 RGBA_8888 images,
     * and each call builds a new reader and a new virtual display.
     */
    public void setupImageReader() {
        Log.d("DQUILL", "setImageReaderAndForScreen: width=" + screenWidth + ", height=" + screenHeight);
        imageReader = ImageReader.newInstance(screenWidth, screenHeight, PixelFormat.RGBA_8888, 2);
        createVirtualDisplay();
    }

    /**
     * Call before setupImageReader; densityDpi is shared with setRecordSize.
     */
    public void setScreenSize(int width, int height, int dpi) {
        this.screenWidth = width;
        this.screenHeight = height;
        this.densityDpi = dpi;
    }

    /**
     * startCapture returns false while no projection is set.
     */
    public void setProjection(MediaProjection projection) {
        this.projection = projection;
    }

    /**
     * startCapture reads these when the next segment starts, and addRecordFile reads them when a
     * segment is added.
     */
    public void setRecordSize(int width, int height, int dpi) {
        Log.d("Lumo-RecService", "===>>> setRecordScreenSize width = " + width + ", height = " + height + ", densityDpi = " + dpi);
        this.recordWidth = width;
        this.recordHeight = height;
        this.densityDpi = dpi;
    }

    /**
     * Creates a new, empty segment list, dropping any earlier one, then starts the first segment.
     * 101 is posted only when that segment started.
     */
    public boolean startRecording() {
        records = new ArrayList<>();
        if(startCapture()) {
            RxBus.getInstance().post(101);
            return true;
        }
        return false;
    }

    /**
     * Collapses the notification shade through reflection on the statusbar service: collapse on
     * API 16 and below, collapsePanels above that. Any failure, such as a missing method, is only
     * printed.
     */
    public void collapseStatusBar() {
        try {
            Object statusBarManager = getSystemService("statusbar");
            Method collapse = Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN ? statusBarManager.getClass().getMethod("collapse") : statusBarManager.getClass().getMethod("collapsePanels");
            collapse.invoke(statusBarManager);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Keeps the existing segment list, so the new segment joins the same recording. The toast and
     * 130 follow only when the segment started.
     */
    public boolean resumeRecording() {
        if(!startCapture()) return false;
        Toast.makeText(getApplicationContext(), "继续录制", Toast.LENGTH_SHORT).show();
        RxBus.getInstance().post(130);
        return true;
    }

    /**
     * Works on a new thread: it takes the latest mirrored frame, writes it as a PNG and passes the
     * record on. A missing frame posts 117 and any exception posts 116, both on the main thread.
     */
    public void takeScreenshot() {
        Thread screenshotThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Image image = imageReader.acquireLatestImage();
                    if(image != null) {
                        // This 14-digit stamp names the PNG and becomes the record title.
                        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyHHmmddMMss");
                        String timestamp = timeFormat.format(System.currentTimeMillis());
                        String imagePath = getImagePath() + timestamp + ".png";
                        int width = image.getWidth();
                        int height = image.getHeight();
                        Image.Plane[] planes = image.getPlanes();
                        ByteBuffer buffer = planes[0].getBuffer();
                        int pixelStride = planes[0].getPixelStride();
                        int rowStride = planes[0].getRowStride();
                        // Rows may be padded. Example: width 720, pixel stride 4 and row stride
                        // 2944 give 2944 - 2880 = 64 padding bytes. That makes a 736-pixel-wide
                        // bitmap that takes the whole buffer, which is then cropped back to 720.
                        int rowPadding = rowStride - pixelStride * width;
                        int bitmapWidth = width + rowPadding / pixelStride;
                        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, height, Bitmap.Config.ARGB_8888);
                        bitmap.copyPixelsFromBuffer(buffer);
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height);
                        Log.v("Lumo-RecService", "Time RecService Bitmap JieTu:" + System.currentTimeMillis());
                        final Bitmap screenshot = bitmap;
                        final RecordEntity record = new RecordEntity();
                        record.setId(UUID.randomUUID().toString());
                        record.setFilePath(imagePath);
                        long timestamp_ = System.currentTimeMillis();
                        record.setTimestampValue(timestamp_);
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String saveTime = dateFormat.format(timestamp_);
                        record.setSaveTime(saveTime);
                        record.setTitle(timestamp);
                        record.setSynced(false);
                        record.setLocked(false);
                        record.setStarred(false);
                        // Closed once the pixels are copied, freeing one of the reader's two image
                        // slots.
                        image.close();
                        final File file = new File(imagePath);
                        try {
                            if(file.exists()) file.delete(); else file.createNewFile();
                            // try-with-resources closes the stream even when compress or flush
                            // throws.
                            try (FileOutputStream outputStream = new FileOutputStream(file)) {
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                                outputStream.flush();
                            }
                            //立即释放屏幕
                            releaseVirtualDisplay();
                        } catch (IOException e) {
                            // A write failure is only printed. The virtual display then stays, and
                            // the record is still passed on below.
                            e.printStackTrace();
                        }
                        // Previews through the float window only while isRecording() does not hold,
                        // overlay permission exists and the float window service is bound;
                        // otherwise onScreenshotTaken saves and announces it.
                        if(!RecordMode.isRecording() && FloatPermissionHelper.hasOverlayPermission(RecService.this)
                                && RecordApplication.floatWindowService != null) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    RecordApplication.floatWindowService.showScreenshot(screenshot, record);
                                }
                            });
                        } else {
                            onScreenshotTaken(record);
                        }
                    } else {
                        mainHandler.post(new Runnable() {
                            public void run() {
                                RxBus.getInstance().post(117);
                            }
                        });
                        Log.d("Lumo-RecService", "截图准备中，请稍后重试");
                    }
                } catch (Exception ex) {
                    mainHandler.post(new Runnable() {
                        public void run() {
                            RxBus.getInstance().post(116);
                        }
                    });
                    Log.d("Lumo-RecService", "当前设备无法进行截图");
                }
            }
        });
        screenshotThread.start();
    }

    /**
     * Total recorded time while a segment runs: time since segmentStartTime plus the
     * recordedDuration of earlier segments.
     */
    public long getElapsedTime() {
        return SystemClock.elapsedRealtime() - AppConfig.segmentStartTime + AppConfig.recordedDuration;
    }

    public String getVideoPath() {
        return StorageUtils.getRecordDirectory();
    }

    public String getImagePath() {
        return StorageUtils.getScreenDirectory();
    }

    /**
     * Holds a bright-screen wake lock with no timeout until keepScreenOn(false) is called.
     * ON_AFTER_RELEASE resets the screen timeout when the lock is released.
     */
    public void keepScreenOn(Context context, boolean keepOn) {
        if(keepOn) {
            // 恢复录制时沿用已持有的唤醒锁
            if(wakeLock == null) {
                PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                wakeLock = manager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "KeepScreenOn");
                wakeLock.acquire();
            }
        } else {
            if(wakeLock != null) {
                wakeLock.release();
                wakeLock = null;
            }
        }
    }

    /**
     * Lets same-process clients call the public methods directly; onBind creates a new binder for
     * each bind.
     */
    public class LocalBinder extends Binder {
        public RecService getService() {
            return RecService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Stored before showNotification, which returns early while the intent is null.
        this.serviceIntent = intent;
        /*
         * Show the notification
         */
        showNotification();
        return new LocalBinder();
    }
}
