/*
 * Creates, positions and removes the app's floating overlay windows. It keeps one static view
 * field per window kind and, for most kinds, a static LayoutParams field, and adds every window
 * through one cached WindowManager. A show method checks overlay permission, builds the view only
 * while its field is null, builds the params on first use, hands them to the view through
 * setParams where the view has one, and calls addView. A remove method calls removeView, ignores
 * any error and nulls the view field, so a non-null field is what the is-showing queries treat as
 * shown. Params fields are only ever filled, never reset, so sizes and positions fixed on a first
 * show carry over to later shows.
 */
package com.dranevo.recorder.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;

import com.dranevo.recorder.R;
import com.dranevo.recorder.application.RecordApplication;
import com.dranevo.recorder.bean.Margins;
import com.dranevo.recorder.bean.RecordEntity;
import com.dranevo.recorder.utils.AppConfig;
import com.dranevo.recorder.view.FloatCameraWindowView;
import com.dranevo.recorder.view.FloatDeleteWindowView;
import com.dranevo.recorder.view.FloatJieTuWindowView;
import com.dranevo.recorder.view.FloatPauseBigWindowView;
import com.dranevo.recorder.view.FloatRecordResultDeleteWindowView;
import com.dranevo.recorder.view.FloatRecordResultWindowView;
import com.dranevo.recorder.view.FloatSmallWindowView;
import com.dranevo.recorder.view.FloatStartBigWindowView;
import com.dranevo.recorder.view.FloatStopBigWindowView;
import com.dranevo.recorder.view.FloatStorageWindowView;
import com.dranevo.recorder.view.FloatTipWindowView;
import com.dranevo.recorder.view.ToastWindowView;
import com.dranevo.recorder.view.callback.ConfirmCallback;
import com.dranevo.recorder.view.callback.DismissCallback;

import overlay.permission.util.FloatPermissionUtil;

public class FloatWindowManager {

    /**
     * Non-null from the addView in showSmallFloatWindow until one of the two small-window remove
     * methods clears it.
     */
    private static FloatSmallWindowView smallView;
    private static FloatStopBigWindowView stopBigView;
    /**
     * Public, unlike the other view fields; this class only tests it and sets it back to null.
     */
    public static FloatCameraWindowView cameraView;
    private static ToastWindowView toastView;
    private static FloatStartBigWindowView startBigView;
    private static FloatStorageWindowView storageView;
    private static FloatDeleteWindowView deleteView;
    private static FloatRecordResultWindowView recordResultView;
    private static FloatRecordResultDeleteWindowView recordResultDeleteView;
    private static FloatPauseBigWindowView pauseBigView;
    private static FloatJieTuWindowView jieTuView;
    private static FloatTipWindowView tipView;
    /**
     * Filled by the first getWindowManager call and then reused for every add and remove, whatever
     * context those later calls pass.
     */
    private static WindowManager windowManager;
    /**
     * Built on the first showSmallFloatWindow and kept after the bubble is removed, so a bubble
     * shown again gets these same params.
     */
    private static WindowManager.LayoutParams smallParams;
    /**
     * Shared by the tip, start and pause windows. Whichever of those is shown first fixes
     * its size and position, and the others reuse that same object unchanged.
     */
    private static WindowManager.LayoutParams bigParams;
    private static WindowManager.LayoutParams storageParams;
    private static WindowManager.LayoutParams toastParams;
    private static WindowManager.LayoutParams jieTuParams;
    private static WindowManager.LayoutParams recordResultParams;
    /**
     * Used by the record-result delete window, not by deleteView.
     */
    private static WindowManager.LayoutParams deleteParams;

    /**
     * From API 26, apps must use TYPE_APPLICATION_OVERLAY for overlay windows. Earlier releases
     * lack that type, so TYPE_SYSTEM_ALERT is used there.
     */
    private static void setWindowType(WindowManager.LayoutParams layoutParams) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
    }

    /**
     * Without overlay permission, addView with these window types throws. So every show method
     * checks this first.
     */
    private static boolean canShowFloatWindow(Context context) {
        return FloatPermissionUtil.hasPermission(context);
    }

    /**
     * Adds the storage window once. Further calls do nothing while storageView is set or while
     * overlay permission is missing.
     */
    public static void showStorageWindow(Context context) {
        if (canShowFloatWindow(context)) {
            WindowManager manager = getWindowManager(context);
            // Display size in pixels, used only when the params are first built.
            int screenWidth = manager.getDefaultDisplay().getWidth();
            int screenHeight = manager.getDefaultDisplay().getHeight();
            // Guarding on the null field keeps a second call from adding the same view twice.
            if (storageView == null) {
                storageView = new FloatStorageWindowView(context);
                if (storageParams == null) {
                    storageParams = new WindowManager.LayoutParams();
                    setWindowType(storageParams);
                    // Touches outside the window and key events reach whatever is beneath. With
                    // CENTER gravity, x and y are offsets from the screen centre.
                    storageParams.format = PixelFormat.RGBA_8888;
                    storageParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                    storageParams.gravity = Gravity.CENTER;
                    // On a 1080x1920 display the window is 540x960, offset 540 right of and 960
                    // below the centre.
                    storageParams.width = screenWidth / 2;
                    storageParams.height = screenHeight / 2;
                    storageParams.x = screenWidth / 2;
                    storageParams.y = screenHeight / 2;
                }
                storageView.setParams(storageParams);
                manager.addView(storageView, storageParams);
            }
        }
    }

    /**
     * Shows the tip window using the shared bigParams. Like the other show methods, it does
     * nothing while tipView is set.
     */
    public static void showTipWindow(Context context) {
        if (canShowFloatWindow(context)) {
            WindowManager manager = getWindowManager(context);
            int screenWidth = manager.getDefaultDisplay().getWidth();
            int screenHeight = manager.getDefaultDisplay().getHeight();
            if (tipView == null) {
                tipView = new FloatTipWindowView(context);
                if (bigParams == null) {
                    bigParams = new WindowManager.LayoutParams();
                    setWindowType(bigParams);
                    bigParams.format = PixelFormat.RGBA_8888;
                    bigParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                    bigParams.gravity = Gravity.CENTER;
                    bigParams.width = (int) FloatStartBigWindowView.sIconWidth;
                    bigParams.height = (int) FloatStartBigWindowView.sIconHeight;
                    // Offsets are measured from the centre. An x equal to the display width pushes
                    // the window a full width right of centre, and y puts it half the height below
                    // it. On 1080x1920 that is 1080 and 960.
                    bigParams.x = screenWidth;
                    bigParams.y = screenHeight / 2;
                }
                tipView.setParams(bigParams);
                manager.addView(tipView, bigParams);
            }
        }
    }

    public static void removeStorageView(Context context) {
        if (storageView != null) {
            // removeView throws if the view is no longer attached. Catching that lets the field
            // still be cleared, and the same pattern in every remove method keeps the view fields
            // from being stuck non-null.
            try {
                getWindowManager(context).removeView(storageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            storageView = null;
        }
    }

    public static void removeTipView(Context context) {
        if (tipView != null) {
            try {
                getWindowManager(context).removeView(tipView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            tipView = null;
        }
    }

    public static void showStartBigWindow(Context context, Margins margins) {
        if (canShowFloatWindow(context)) {
            WindowManager manager = getWindowManager(context);
            int screenWidth = manager.getDefaultDisplay().getWidth();
            int screenHeight = manager.getDefaultDisplay().getHeight();
            if (startBigView == null) {
                // margins reach the view only when it is created. A call made while startBigView
                // is set ignores any new margins.
                startBigView = new FloatStartBigWindowView(context, margins);
                if (bigParams == null) {
                    bigParams = new WindowManager.LayoutParams();
                    setWindowType(bigParams);
                    bigParams.format = PixelFormat.RGBA_8888;
                    bigParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                    bigParams.gravity = Gravity.CENTER;
                    bigParams.width = (int) FloatStartBigWindowView.sIconWidth;
                    bigParams.height = (int) FloatStartBigWindowView.sIconHeight;
                    bigParams.x = screenWidth;
                    bigParams.y = screenHeight / 2;
                }
                startBigView.setParams(bigParams);
                manager.addView(startBigView, bigParams);
            }
        }
    }

    public static void showRecordResultDeleteWindow(Context context, ConfirmCallback confirmCallback) {
        if (canShowFloatWindow(context)) {
            WindowManager manager = getWindowManager(context);
            manager.getDefaultDisplay().getWidth();
            manager.getDefaultDisplay().getHeight();
            if (recordResultDeleteView == null) {
                recordResultDeleteView = new FloatRecordResultDeleteWindowView(context);
                // The callback is bound only when the view is created. While the window stays up,
                // later calls keep the first callback.
                recordResultDeleteView.setResultDeleteListener(confirmCallback);
                if (deleteParams == null) {
                    deleteParams = new WindowManager.LayoutParams();
                    setWindowType(deleteParams);
                    deleteParams.format = PixelFormat.RGBA_8888;
                    deleteParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                    deleteParams.gravity = Gravity.CENTER;
                    deleteParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                    deleteParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                }
                // There is no setParams call here. deleteParams places a wrap-content window at
                // the centre with no x or y offset.
                manager.addView(recordResultDeleteView, deleteParams);
            }
        }
    }

    public static void showRecordResultWindow(Context context, DismissCallback dismissCallback) {
        if (canShowFloatWindow(context)) {
            WindowManager manager = getWindowManager(context);
            manager.getDefaultDisplay().getWidth();
            manager.getDefaultDisplay().getHeight();
            if (recordResultView == null) {
                recordResultView = new FloatRecordResultWindowView(context);
                // As with the delete window, the listener is set only on creation, so a call made
                // while recordResultView is set keeps the earlier listener.
                recordResultView.setRecordResultListener(dismissCallback);
                if (recordResultParams == null) {
                    // flags stay 0, so FLAG_NOT_FOCUSABLE and FLAG_NOT_TOUCH_MODAL are both off.
                    // While it is up, this window takes focus and consumes every touch, inside or
                    // outside its bounds.
                    recordResultParams = new WindowManager.LayoutParams();
                    setWindowType(recordResultParams);
                    recordResultParams.format = PixelFormat.RGBA_8888;
                    recordResultParams.gravity = Gravity.CENTER;
                    recordResultParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                    recordResultParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                }
                manager.addView(recordResultView, recordResultParams);
            }
        }
    }

    public static void showPauseBigWindow(Context context, Margins margins) {
        if (canShowFloatWindow(context)) {
            WindowManager manager = getWindowManager(context);
            int screenWidth = manager.getDefaultDisplay().getWidth();
            int screenHeight = manager.getDefaultDisplay().getHeight();
            if (pauseBigView == null) {
                pauseBigView = new FloatPauseBigWindowView(context, margins);
                if (bigParams == null) {
                    bigParams = new WindowManager.LayoutParams();
                    setWindowType(bigParams);
                    bigParams.format = PixelFormat.RGBA_8888;
                    bigParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                    bigParams.gravity = Gravity.CENTER;
                    // The pause-window defaults apply only when this call is the one that creates
                    // bigParams. If the tip or start window came first, the start icon size is
                    // kept.
                    bigParams.width = (int) FloatPauseBigWindowView.defaultWidth;
                    bigParams.height = (int) FloatPauseBigWindowView.defaultHeight;
                    bigParams.x = screenWidth;
                    bigParams.y = screenHeight / 2;
                }
                pauseBigView.setParams(bigParams);
                manager.addView(pauseBigView, bigParams);
            }
        }
    }

    public static void showJieTuWindow(Context context, Bitmap bitmap, RecordEntity recordEntity) {
        if (canShowFloatWindow(context)) {
            WindowManager manager = getWindowManager(context);
            if (jieTuView == null) {
                // The bitmap and recordEntity are bound when the view is built. Until
                // removeJieTuView clears the field, later calls reuse that first view with its
                // first bitmap and entity.
                jieTuView = new FloatJieTuWindowView(context, bitmap, recordEntity);
                if (jieTuParams == null) {
                    jieTuParams = new WindowManager.LayoutParams();
                    setWindowType(jieTuParams);
                    jieTuParams.format = PixelFormat.RGBA_8888;
                    // With MATCH_PARENT on both axes, the window covers the whole screen, status
                    // bar area included.
                    jieTuParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                    jieTuParams.gravity = Gravity.CENTER;
                    jieTuParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                    jieTuParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                }
            }
            jieTuView.setParams(jieTuParams);
            manager.addView(jieTuView, jieTuParams);
        }
    }

    public static void showSmallFloatWindow(Context context) {
        // Gated on AppConfig.floatWindowEnabled as well as on overlay permission.
        if (AppConfig.floatWindowEnabled && canShowFloatWindow(context)) {
            Log.i("SPARKE", "createSmallFloatWindow: smallFloatView==null-" + (smallView == null));
            // The manager is requested from the application context here, but getWindowManager
            // caches, so whichever context reached it first supplies the manager.
            WindowManager manager = getWindowManager(RecordApplication.getContext());
            int screenWidth = manager.getDefaultDisplay().getWidth();
            int screenHeight = manager.getDefaultDisplay().getHeight();
            if (smallView == null) {
                smallView = new FloatSmallWindowView(context);
                if (smallParams == null) {
                    smallParams = new WindowManager.LayoutParams();
                    setWindowType(smallParams);
                    smallParams.format = PixelFormat.RGBA_8888;
                    smallParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                    // x and y are absolute from the top-left corner.
                    // On a 1080x1920 screen, x is 1080 (right edge) and y is 640.
                    smallParams.gravity = Gravity.TOP | Gravity.LEFT;
                    smallParams.width = (int) FloatSmallWindowView.sIconWidth;
                    smallParams.height = (int) FloatSmallWindowView.sIconHeight;
                    smallParams.x = screenWidth;
                    smallParams.y = screenHeight / 3;
                }
                smallView.setParams(smallParams);
                manager.addView(smallView, smallParams);
            }
        }
    }

    /**
     * No method in this class assigns deleteView; this method and removeAllFloatWindows only clear
     * it.
     */
    public static void removeDeleteView(Context context) {
        if (deleteView != null) {
            try {
                getWindowManager(context).removeView(deleteView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            deleteView = null;
        }
    }

    public static void removeRecordResultDeleteView(Context context) {
        if (recordResultDeleteView != null) {
            try {
                getWindowManager(context).removeView(recordResultDeleteView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            recordResultDeleteView = null;
        }
    }

    public static void removeRecordResultView(Context context) {
        if (recordResultView != null) {
            try {
                getWindowManager(context).removeView(recordResultView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            recordResultView = null;
        }
    }

    /**
     * Only smallView is removed and cleared. smallParams stays set, so the next
     * showSmallFloatWindow reuses the old size and position.
     */
    public static void removeSmallFloatWindowWithParams(Context context) {
        Log.i("SPARKE", "removeSmallAndParamsFloatWindow: smallFloatView != null-" + (smallView != null));
        if (smallView != null) {
            try {
                getWindowManager(context).removeView(smallView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            smallView = null;
        }
    }

    public static void removeJieTuView(Context context) {
        if (jieTuView != null) {
            try {
                getWindowManager(context).removeView(jieTuView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            jieTuView = null;
        }
    }

    public static void removePauseBigView(Context context) {
        if (pauseBigView != null) {
            try {
                getWindowManager(context).removeView(pauseBigView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            pauseBigView = null;
        }
    }

    public static void removeStartBigView(Context context) {
        if (startBigView != null) {
            try {
                getWindowManager(context).removeView(startBigView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            startBigView = null;
        }
    }

    public static void removeStopBigView(Context context) {
        if (stopBigView != null) {
            try {
                getWindowManager(context).removeView(stopBigView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            stopBigView = null;
        }
    }

    /**
     * Returns the cached manager. The context is used only on the first call, and contexts passed
     * later are ignored.
     */
    public static WindowManager getWindowManager(Context context) {
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        return windowManager;
    }

    /**
     * True from the show that created startBigView until removeStartBigView or removeBigWindow
     * clears it. The field decides, not whether the view is really attached.
     */
    public static boolean isStartBigViewShowing() {
        return startBigView != null;
    }

    /** Whether the start, pause or stop panel is on screen. */
    public static boolean isBigWindowShowing() {
        return startBigView != null || pauseBigView != null || stopBigView != null;
    }

    /** Removes whichever big panel (start, pause or stop) is on screen. */
    public static void removeBigWindow(Context context) {
        // Each remove does nothing when its field is null, so calling all three works whichever
        // panel is up.
        removeStartBigView(context);
        removePauseBigView(context);
        removeStopBigView(context);
    }

    /**
     * True while cameraView holds a view. removeCameraView is the only method here that clears it.
     */
    public static boolean isCameraViewShowing() {
        return cameraView != null;
    }

    public static void removeCameraView(Context context) {
        if (cameraView != null) {
            try {
                getWindowManager(context).removeView(cameraView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            cameraView = null;
        }
    }

    public static boolean isSmallFloatViewShowing() {
        Log.d("SPARKE", "isExistSmallFloatView:" + (smallView != null));
        return smallView != null;
    }

    /**
     * The text is set on every call, even while the toast is already up, so a new message replaces
     * the old one in place.
     */
    public static void showToast(Context context, String text) {
        if (canShowFloatWindow(context)) {
            WindowManager manager = getWindowManager(context);
            if (toastView == null) {
                toastView = new ToastWindowView(context);
                if (toastParams == null) {
                    toastParams = new WindowManager.LayoutParams();
                    setWindowType(toastParams);
                    toastParams.format = PixelFormat.RGBA_8888;
                    toastParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                    // y lifts the toast above the bottom edge by the toast_margin_bottom dimension.
                    toastParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                    toastParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                    toastParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    toastParams.y = context.getResources().getDimensionPixelSize(R.dimen.toast_margin_bottom);
                }
            }
            toastView.setContent(text);
            // The toast view is reused; only attach it when it is not already shown
            if (!toastView.isShowing()) {
                manager.addView(toastView, toastParams);
            }
        }
    }

    /**
     * Covers the small, camera, delete, jieTu, pause, start, stop, storage and tip windows, and
     * leaves toastView and both record-result windows as they are. Once removeSmallFloatView
     * clears smallView, the later removeSmallFloatWindowWithParams call finds it null and does
     * nothing.
     */
    public static void removeAllFloatWindows(Context context) {
        removeSmallFloatView(context);
        removeCameraView(context);
        removeDeleteView(context);
        removeJieTuView(context);
        removePauseBigView(context);
        removeSmallFloatWindowWithParams(context);
        removeStartBigView(context);
        removeStopBigView(context);
        removeStorageView(context);
        removeTipView(context);
    }

    /**
     * Same steps as removeSmallFloatWindowWithParams without the log line. smallParams is kept in
     * both cases.
     */
    public static void removeSmallFloatView(Context context) {
        if (smallView != null) {
            try {
                getWindowManager(context).removeView(smallView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            smallView = null;
        }
    }
}
