package com.dranevo.recorder.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;
import android.util.DisplayMetrics;

import java.util.List;

/**
 * Screen size and unit conversions. The sizes are read from the system display metrics when the
 * class is first used (the screen as it is then, in pixels).
 */
public class ScreenUtils {
    private static final DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
    public static int screenWidth = metrics.widthPixels;
    public static int screenHeight = metrics.heightPixels;
    public static int densityDpi = metrics.densityDpi;

    public static int dp2px(float dp) {
        return Math.round(dp * metrics.density);
    }

    public static int sp2px(float sp) {
        return Math.round(sp * metrics.scaledDensity);
    }

    /** Moves the app's task in front of whatever is showing (e.g. from the notification). */
    public static void bringAppToFront(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.AppTask> tasks = am.getAppTasks();
        if (!tasks.isEmpty()) {
            tasks.get(0).moveToFront();
        }
    }

    /** Whether external storage, where recordings go, has at least this many bytes free. */
    public static boolean hasEnoughStorage(long bytes) {
        return Environment.getExternalStorageDirectory().getUsableSpace() >= bytes;
    }
}
