/*
 * Contract through which a permission request reports its outcome back to the caller.
 */
package com.dranevo.recorder.utils.permission;

import java.util.List;

public interface PermissionCallback {
    void onGranted();

    void onPermissionsGranted(List<String> permission);

    void onPermissionsDenied(List<String> permission);
}
