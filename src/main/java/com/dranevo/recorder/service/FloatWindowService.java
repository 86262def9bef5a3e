/*
 * Bound service that gives the floating overlay windows a service context. Callers reach it
 * through LocalBinder and ask it to show the small float window, a screenshot preview or a toast,
 * and each request is passed to FloatWindowManager with this service as context. When the service
 * is destroyed it calls removeAllFloatWindows.
 */
package com.dranevo.recorder.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.dranevo.recorder.bean.RecordEntity;
import com.dranevo.recorder.common.FloatWindowManager;

public class FloatWindowService extends Service {
    private LocalBinder binder = new LocalBinder();

    public void showScreenshot(Bitmap screenshot, RecordEntity record) {
        FloatWindowManager.showJieTuWindow(this, screenshot, record);
    }

    public void showFloatWindow() {
        // The showing check keeps a second small window from being added while one is already up.
        if(!FloatWindowManager.isSmallFloatViewShowing()) FloatWindowManager.showSmallFloatWindow(this);
    }

    public void showMessage(String message) {
        FloatWindowManager.showToast(this, message);
    }

    public void hideFloatWindow() {
        FloatWindowManager.removeSmallFloatWindowWithParams(this);
    }

    public class LocalBinder extends Binder {
        public FloatWindowService getService() {
            return FloatWindowService.this;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FloatWindowManager.removeAllFloatWindows(this);
    }
}
