/*
 * Headless retained fragment that makes runtime permission requests and routes the system's answer
 * to a PermissionCallback. requestPermissions stores the callback and splits the requested
 * permissions into already granted and still missing. It asks the system only for the missing
 * ones, under request code 1. onRequestPermissionsResult then adds the newly granted ones to the
 * same granted list, so a partial denial reports the earlier and new grants together.
 */
package com.dranevo.recorder.utils.permission;

import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionsFragment extends Fragment {
    private PermissionCallback callback;
    private List<String> deniedPermissions = new ArrayList<>();
    private List<String> grantedPermissions = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, with its callback and lists, across configuration changes of the
        // host Activity.
        setRetainInstance(true);
    }

    @Override
    public void onDestroy() {
        callback = null;
        deniedPermissions = null;
        grantedPermissions = null;
        super.onDestroy();
        System.gc();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Ignores other request codes and empty results, which the system returns when a request
        // is interrupted.
        if (requestCode == 1 && grantResults.length > 0) {
            deniedPermissions.clear();
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(permissions[i]);
                } else {
                    grantedPermissions.add(permissions[i]);
                }
            }

            // One denial is enough for the denied branch: onPermissionsDenied runs first, then
            // onPermissionsGranted; onGranted runs only when nothing was denied.
            if (deniedPermissions.isEmpty()) {
                if (callback != null) {
                    callback.onGranted();
                }
            } else {
                if (callback != null) {
                    callback.onPermissionsDenied(deniedPermissions);
                    callback.onPermissionsGranted(grantedPermissions);
                }
            }
        }
    }

    /**
     * 申请权限
     */
    public void requestPermissions(PermissionCallback callback, String... permissions) {
        this.callback = callback;

        // Before Android 6.0 permissions are granted at install time, so success is reported at
        // once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callback.onGranted();
            return;
        }

        if (permissions == null || permissions.length <= 0)
            return;

        List<String> newPermissions = new ArrayList<>();
        grantedPermissions.clear();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                newPermissions.add(permission);
            } else {
                grantedPermissions.add(permission);
            }
        }

        if (!newPermissions.isEmpty()) {
            requestPermissions(newPermissions.toArray(new String[newPermissions.size()]), 1);
        } else {
            this.callback.onGranted();
        }
    }
}
