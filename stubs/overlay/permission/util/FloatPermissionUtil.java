// Stand-in for the overlay-permission helper module (no registry serves it): hands on to Settings.canDrawOverlays and the system's overlay permission screen.
package overlay.permission.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

public class FloatPermissionUtil {
    /** Request code of the overlay permission screen when it is opened from an activity. */
    public static final int REQUEST_CODE = 424;

    public static boolean hasPermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /**
     * Opens the system screen where the user allows this app to draw over other apps. From an
     * activity the result comes back to it under REQUEST_CODE.
     */
    public static void requestPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName()));
        try {
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            showPermissionTip(context);
        }
    }

    /** Tells the user to allow the floating window in the system settings. */
    public static void showPermissionTip(Context context) {
        Toast.makeText(context.getApplicationContext(), "请在系统设置中开启悬浮窗权限", Toast.LENGTH_LONG).show();
    }
}
