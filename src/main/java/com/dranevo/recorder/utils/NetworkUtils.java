/*
 * Static helpers that each query one system service or the package manager at call time and keep
 * no state. Failed package lookups end in a fallback rather than an exception: 0 or "" for the
 * version, "" for the channel, and false for isAppInstalled. The keyboard helper focuses the view
 * at once and defers showing the keyboard by posting to the view.
 */
package com.dranevo.recorder.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dranevo.recorder.R;

/**
 * Network state, the app's package facts (version, channel, installed apps, running services) and
 * the soft keyboard.
 */
public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A network that is present but not yet connected counts as unavailable.
        return info != null && info.isConnected();
    }

    /** "WiFi", "移动网络" or "无网络" for the active connection. */
    public static String getNetworkName(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return "无网络";
        }
        // Any connected type other than Wi-Fi, such as Ethernet, is reported as "移动网络".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "WiFi" : "移动网络";
    }

    public static int getNetworkIconRes(Context context) {
        // Returns the same drawable whatever the network state.
        return R.drawable.ic_network;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated as having no active network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /** The UMENG_CHANNEL meta-data of the manifest, "" when there is none. */
    public static String getChannelName(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get("UMENG_CHANNEL") != null) {
                // String.valueOf also turns a numeric meta-data value into text: for example, 123
                // becomes "123".
                return String.valueOf(info.metaData.get("UMENG_CHANNEL"));
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return "";
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "" : info.versionName;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            // Flags 0 ask for only the basic package fields, which include the version code and
            // name.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Whether a service of this app with the given class name is running. */
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : am.getRunningServices(Integer.MAX_VALUE)) {
            // Only the class name is compared, and the caller must pass the fully qualified name,
            // for example com.dranevo.recorder.X rather than X.
            if (service.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    /** Opens this app's system settings page, where the permissions are granted. */
    public static void handleWorkAction(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    /** Focuses the view and shows the soft keyboard once the view is laid out. */
    public static void showKeyboard(final View view) {
        view.requestFocus();
        // Posting defers the call through the view's message queue until after layout; a call made
        // earlier can be ignored by the input method.
        view.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }
}
