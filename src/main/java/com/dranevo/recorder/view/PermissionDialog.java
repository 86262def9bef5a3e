/*
 * Routes the result of a runtime permission request to the current dialog instance. Results are
 * split into granted and denied, and then either onAllPermissionsGranted or onPermissionsDenied is
 * called with the names that were denied.
 */
package com.dranevo.recorder.view;

import android.app.Dialog;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionDialog extends Dialog {
    private static PermissionDialog instance;
    private static Map<String, String> permissionLabels = new HashMap<String, String>();

    protected PermissionDialog() {
        super(null);
    }

    /**
     * Does nothing when no instance is set. permissions and grantResults are read at the same
     * index, so grantResults must not be longer than permissions.
     */
    public static void onRequestPermissionsResult(
            @NonNull String[] permissions,
            @NonNull int[] grantResults
    ) {
        if (null == instance) {
            return;
        }

        List<String> denyPermissions = new ArrayList<String>();
        // Any result other than 0, which is PERMISSION_GRANTED, counts as denied. The names of the
        // denied permissions are collected.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != 0) {
                denyPermissions.add(permissions[i]);
            }
        }

        if (denyPermissions.isEmpty()) {
            if (null != instance) {
                instance.onAllPermissionsGranted();
            }
            return;
        }

        // Copies the denied names into an array for the callback, keeping the order of the
        // request.
        String[] denies = new String[denyPermissions.size()];
        for (int i = 0; i < denyPermissions.size(); i++) {
            denies[i] = String.valueOf(denyPermissions.get(i));
        }
        if (null != instance) {
            instance.onPermissionsDenied(denies);
        }
    }

    public void onAllPermissionsGranted() {
        throw null;
    }

    public void onPermissionsDenied(String[] denies) {
        throw null;
    }

    static {
        // Maps Android permission names to short Chinese labels, one for each permission.
        permissionLabels.put("android.permission.READ_PHONE_STATE", "获取电话权限");
        permissionLabels.put("android.permission.WRITE_EXTERNAL_STORAGE", "获取存储权限");
        permissionLabels.put("android.permission.CAMERA", "获取相机权限");
        permissionLabels.put("android.permission.RECORD_AUDIO", "获取麦克风权限");
        permissionLabels.put("android.permission.ACCESS_FINE_LOCATION", "获取位置权限");
    }
}
