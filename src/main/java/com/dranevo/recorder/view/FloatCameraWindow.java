package com.dranevo.recorder.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;

/**
 * A small overlay window showing a camera preview over other apps, e.g. the user's face while the
 * screen is recorded. showWindow and hideWindow may be called repeatedly; the camera runs only
 * while the window is shown. The caller must hold the overlay permission.
 */
public class FloatCameraWindow {
    private final WindowManager windowManager;
    private final FloatCameraWindowView cameraView;
    private final WindowManager.LayoutParams params;
    private boolean showing;

    /**
     * @param cameraType which camera to show: 0 back, 1 front (Camera.CameraInfo facing values)
     */
    public FloatCameraWindow(Context context, int cameraType) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        cameraView = new FloatCameraWindowView(appContext, cameraType);

        params = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        params.format = PixelFormat.RGBA_8888;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.gravity = Gravity.TOP | Gravity.START;
        // a 3:4 portrait preview in the upper right part of the screen
        float density = appContext.getResources().getDisplayMetrics().density;
        params.width = Math.round(120 * density);
        params.height = params.width * 4 / 3;
        params.x = appContext.getResources().getDisplayMetrics().widthPixels - params.width - Math.round(16 * density);
        params.y = Math.round(80 * density);
        cameraView.setParams(params);
    }

    public void showWindow() {
        if (!showing) {
            windowManager.addView(cameraView, params);
            showing = true;
        }
    }

    public void hideWindow() {
        if (showing) {
            try {
                windowManager.removeView(cameraView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            showing = false;
        }
    }
}
