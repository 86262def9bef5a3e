// Stand-in for RxPermissions (no registry serves it): the headless fragment that makes the framework's permission request and receives its result.
package com.tbruyelle.rxpermissions3;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

public class RxPermissionsFragment extends Fragment {
    interface ResultCallback {
        void onResult(boolean allGranted);
    }

    private static final int FIRST_REQUEST_CODE = 42;

    private final Map<Integer, ResultCallback> pending = new HashMap<>();
    private int nextRequestCode = FIRST_REQUEST_CODE;

    public RxPermissionsFragment() {
        setRetainInstance(true);
    }

    void request(String[] permissions, ResultCallback callback) {
        // Each request gets its own code, counting up from 42, and one Boolean callback; the real
        // fragment always uses the single code 42 and reports each permission separately.
        int requestCode = nextRequestCode++;
        pending.put(requestCode, callback);
        requestPermissions(permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        ResultCallback callback = pending.remove(requestCode);
        if (callback == null) {
            return;
        }
        boolean allGranted = grantResults.length == permissions.length && grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
            }
        }
        callback.onResult(allGranted);
    }
}
