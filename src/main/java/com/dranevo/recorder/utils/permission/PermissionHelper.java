/*
 * Gives an Activity a single permission-requesting fragment and forwards requests to it. The
 * constructor looks the fragment up by its tag or adds a new one, so every helper built for the
 * same Activity reuses the same fragment. requestPermissions only delegates; the fragment holds
 * the callback and the results.
 */
package com.dranevo.recorder.utils.permission;

import android.app.Activity;
import android.app.FragmentManager;

import java.lang.ref.WeakReference;

public class PermissionHelper {
    WeakReference<Activity> activityRef;
    private PermissionsFragment fragment;

    public PermissionHelper(Activity activity) {
        activityRef = new WeakReference<>(activity);
        Activity visibleActivity = activityRef.get();
        fragment = getOrCreateFragment(visibleActivity);
    }

    private PermissionsFragment findFragment(Activity activity) {
        return (PermissionsFragment) activity.getFragmentManager().findFragmentByTag("PermissionsFragment");
    }

    private PermissionsFragment getOrCreateFragment(Activity activity) {
        PermissionsFragment fragment = findFragment(activity);
        boolean isNewInstance = fragment == null;
        if (isNewInstance) {
            fragment = new PermissionsFragment();
            FragmentManager fragmentManager = activity.getFragmentManager();
            fragmentManager
                    .beginTransaction()
                    .add(fragment, "PermissionsFragment")
                    .commitAllowingStateLoss();
            // Runs the add at once, so the fragment is attached before the first request needs its
            // Activity.
            fragmentManager.executePendingTransactions();
        }
        return fragment;
    }

    public void requestPermissions(PermissionCallback callback, String... permissions) {
        fragment.requestPermissions(callback, permissions);
    }
}
