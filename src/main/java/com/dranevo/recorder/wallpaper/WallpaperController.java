/*
 * Static helpers the app uses to set, mute or check the video live wallpaper. When
 * VideoWallpaperService is both the current system wallpaper and running, changes reach it as
 * broadcasts limited to this app's package. Otherwise the path and volume are stored in the
 * "wallpaper" preferences and the system live-wallpaper chooser is opened, and the service reads
 * them when its surface is created.
 */
package com.dranevo.recorder.wallpaper;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dranevo.recorder.wallpaper.multiprocesssp.MultiProcessPreferences;

import java.io.File;
import java.util.List;

public class WallpaperController {
    /**
     * Sent only when the stored volume is on; the service then stays muted until its next
     * visibility change.
     */
    public static void notifyTemporaryVolume(Context context) {
        if (isVolumeEnabled(context)) {
            Intent intent = new Intent("com.dranevo.recorder.video.set_wallpaper_temporary_volume");
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        }
    }
    /**
     * True only when the system names this service as the current wallpaper and it also appears
     * among running services.
     */
    public static boolean isLiveWallpaperActive(Context context) {
        return isServiceWallpaperSet(context) && isServiceRunning(context);
    }

    /**
     * Failures are printed and ignored, so the caller learns nothing about the outcome.
     */
    public static void clearWallpaper(Activity context) {
        try {
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
            wallpaperManager.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isVolumeEnabled(Context context) {
        SharedPreferences sPref =
                MultiProcessPreferences.getPreferences(context, "wallpaper");
        return sPref.getBoolean("extra_volume", false);
    }

    /**
     * Check whether our live wallpaper is currently set
     */
    private static boolean isServiceWallpaperSet(Context context) {
        WallpaperManager wpManager = WallpaperManager.getInstance(context);
        WallpaperInfo wpInfo = wpManager.getWallpaperInfo();
        // A static wallpaper gives null info, and another live wallpaper gives a different service
        // name; both yield false.
        return wpInfo != null &&
                TextUtils.equals(VideoWallpaperService.class.getName(), wpInfo.getServiceName());
    }


    /**
     * Check if the live wallpaper service is currently running
     */
    private static boolean isServiceRunning(Context context) {
        if (context == null) {
            return false;
        }

        ActivityManager activityManager = (ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE);
        // At most 100 running services are returned and searched for the wallpaper service's class
        // name.
        List<ActivityManager.RunningServiceInfo> services
                = activityManager.getRunningServices(100);

        if (services == null || services.isEmpty()) {
            return false;
        }

        for (ActivityManager.RunningServiceInfo info : services) {
            if (TextUtils.equals(VideoWallpaperService.class.getName(),
                    info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private static void savePathAndVolume(Context context, String videoPath, boolean volume) {
        SharedPreferences.Editor sPref =
                MultiProcessPreferences.getPreferences(context, "wallpaper").edit();
        sPref.putString("extra_file_path", videoPath);
        sPref.putBoolean("extra_volume", volume);
        sPref.apply();
    }

    /**
     * The preference is written before any broadcast, so even when the wallpaper is not active its
     * next surface creation uses the new value.
     */
    public static void setVolume(Context context, boolean volume) {
        SharedPreferences.Editor sPref =
                MultiProcessPreferences.getPreferences(context, "wallpaper").edit();
        sPref.putBoolean("extra_volume", volume);
        sPref.apply();

        if (isLiveWallpaperActive(context)) {
            Intent intent = new Intent("com.dranevo.recorder.video.set_wallpaper_volume");
            intent.setPackage(context.getPackageName());
            intent.putExtra("extra_volume", volume);
            context.sendBroadcast(intent);
        }
    }

    public static void setVideoWallpaper(final Activity activity, final String videoPath, final boolean volume) {
        // Invalid input is dropped silently, with neither a broadcast nor the chooser.
        if (activity == null || TextUtils.isEmpty(videoPath) || !new File(videoPath).exists()) {
            return;
        }

        if (isLiveWallpaperActive(activity)) {
            // 设置过直接启动service  直接播放视频
            // 延迟300ms 发送广播
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override public void run() {
                    // The service answers this with a response broadcast: 100 once the video is
                    // prepared, 101 if the file is missing.
                    Intent intent = new Intent("com.dranevo.recorder.video.request");
                    intent.setPackage(activity.getPackageName());
                    intent.putExtra("extra_file_path", videoPath);
                    intent.putExtra("extra_volume", volume);

                    activity.sendBroadcast(intent);
                }
            }, 300);
        } else {
            // 没设置过则保存视频地址和音量 启动壁纸设置界面 根据回调判断是否设置成功
            savePathAndVolume(activity, videoPath, volume);

            // The chooser preselects VideoWallpaperService, and the outcome reaches the activity's
            // onActivityResult with request code 919.
            Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                    new ComponentName(activity, VideoWallpaperService.class));
            activity.startActivityForResult(intent, 919);
        }
    }
}
