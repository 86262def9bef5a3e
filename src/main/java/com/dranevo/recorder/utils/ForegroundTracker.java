/*
 * Counts the app's started activities through a single lifecycle callback registered by init, so
 * isForeground is true while at least one is started. Only the start and stop events change the
 * count; getInstance is null until init has run.
 */
package com.dranevo.recorder.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tells whether any of the app's activities is started (visible), by counting onStart/onStop of
 * every activity. init must run in Application.onCreate, before the first activity starts.
 */
public class ForegroundTracker implements Application.ActivityLifecycleCallbacks {
    private static ForegroundTracker instance;
    /**
     * Switching from A to B stays above zero, because B's onStart (count 2) comes before A's
     * onStop (count 1).
     */
    private int startedCount;

    public static void init(Application application) {
        // A repeated init does nothing, so the callback is registered once and no event is counted
        // twice.
        if (instance == null) {
            instance = new ForegroundTracker();
            application.registerActivityLifecycleCallbacks(instance);
        }
    }

    public static ForegroundTracker getInstance() {
        return instance;
    }

    public boolean isForeground() {
        return startedCount > 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
