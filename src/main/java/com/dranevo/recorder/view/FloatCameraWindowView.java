package com.dranevo.recorder.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Content of the floating camera window: the live preview of one camera on a TextureView. The
 * camera is opened when the preview surface appears (the view was added to a window) and
 * released when it goes away. Dragging moves the window.
 */
public class FloatCameraWindowView extends FrameLayout implements TextureView.SurfaceTextureListener {
    private static final String TAG = "FloatCameraWindowView";

    private final int cameraFacing;
    private final WindowManager windowManager;
    private WindowManager.LayoutParams params;
    private Camera camera;

    private float downRawX;
    private float downRawY;
    private int downX;
    private int downY;

    /**
     * @param cameraFacing Camera.CameraInfo.CAMERA_FACING_BACK (0) or CAMERA_FACING_FRONT (1)
     */
    public FloatCameraWindowView(Context context, int cameraFacing) {
        super(context);
        this.cameraFacing = cameraFacing;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        TextureView previewView = new TextureView(context);
        previewView.setSurfaceTextureListener(this);
        addView(previewView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The window params this view was added with; dragging changes their x and y. */
    public void setParams(WindowManager.LayoutParams params) {
        this.params = params;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (params == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downX = params.x;
                downY = params.y;
                return true;
            case MotionEvent.ACTION_MOVE:
                params.x = downX + Math.round(event.getRawX() - downRawX);
                params.y = downY + Math.round(event.getRawY() - downRawY);
                if (isAttachedToWindow()) {
                    windowManager.updateViewLayout(this, params);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        openCamera(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        releaseCamera();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * Opens the first camera facing cameraFacing (or camera 0 if none does) and starts its
     * preview on the texture. A camera that can't be opened leaves the window blank.
     */
    private void openCamera(SurfaceTexture surface) {
        releaseCamera();
        int count = Camera.getNumberOfCameras();
        if (count == 0) {
            return;
        }
        int cameraId = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == cameraFacing) {
                cameraId = i;
                break;
            }
        }
        Camera.getCameraInfo(cameraId, info);
        try {
            camera = Camera.open(cameraId);
            camera.setDisplayOrientation(displayOrientation(info));
            camera.setPreviewTexture(surface);
            camera.startPreview();
        } catch (Exception e) {
            Log.w(TAG, "Camera " + cameraId + " unavailable", e);
            releaseCamera();
        }
    }

    /** Turn of the preview for the current display rotation, as Camera.setDisplayOrientation documents. */
    private int displayOrientation(Camera.CameraInfo info) {
        int degrees = 0;
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // the front preview is mirrored
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    private void releaseCamera() {
        if (camera != null) {
            try {
                camera.stopPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
            camera.release();
            camera = null;
        }
    }
}
