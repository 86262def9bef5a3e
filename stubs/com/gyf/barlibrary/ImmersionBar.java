// Stand-in for ImmersionBar 2.x (barlibrary; no registry serves it): collects bar settings and applies the status and navigation bar colours, the status bar font and fitsSystemWindows to the window on init().
package com.gyf.barlibrary;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

public class ImmersionBar {
    private Activity activity;
    private Params params = new Params();

    private static class Params {
        int statusBarColor = Color.TRANSPARENT;
        int navigationBarColor = Color.BLACK;
        boolean statusBarDarkFont;
        boolean fits;
        boolean supportActionBar;
    }

    private ImmersionBar(Activity activity) {
        this.activity = activity;
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity);
    }

    /** Colour resource for both the status and the navigation bar. */
    public ImmersionBar barColor(int colorRes) {
        int color = ContextCompat.getColor(activity, colorRes);
        params.statusBarColor = color;
        params.navigationBarColor = color;
        return this;
    }

    public ImmersionBar navigationBarColor(int colorRes) {
        params.navigationBarColor = ContextCompat.getColor(activity, colorRes);
        return this;
    }

    public ImmersionBar transparentStatusBar() {
        params.statusBarColor = Color.TRANSPARENT;
        return this;
    }

    /** Dark status bar text and icons, for a light status bar colour. */
    public ImmersionBar statusBarDarkFont(boolean isDarkFont) {
        params.statusBarDarkFont = isDarkFont;
        return this;
    }

    /** Whether the content leaves room for the status bar. */
    public ImmersionBar fitsSystemWindows(boolean fits) {
        params.fits = fits;
        return this;
    }

    /** With fitsSystemWindows, the room left also covers the action bar. */
    public ImmersionBar supportActionBar(boolean isSupportActionBar) {
        params.supportActionBar = isSupportActionBar;
        return this;
    }

    /** Forgets the settings made since with(); nothing is applied. */
    public ImmersionBar reset() {
        params = new Params();
        return this;
    }

    /** Applies the settings to the activity's window. */
    public void init() {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(params.statusBarColor);
        window.setNavigationBarColor(params.navigationBarColor);
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if (params.statusBarDarkFont && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(flags);
        ViewGroup content = activity.findViewById(android.R.id.content);
        View root = content != null ? content.getChildAt(0) : null;
        if (root != null && params.fits) {
            if (params.supportActionBar) {
                root.setPadding(root.getPaddingLeft(), statusBarHeight() + actionBarHeight(), root.getPaddingRight(), root.getPaddingBottom());
            } else {
                root.setFitsSystemWindows(true);
                root.requestApplyInsets();
            }
        }
    }

    /** Releases the activity; call from onDestroy. */
    public void destroy() {
        activity = null;
    }

    private int statusBarHeight() {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    private int actionBarHeight() {
        android.util.TypedValue tv = new android.util.TypedValue();
        if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            return android.util.TypedValue.complexToDimensionPixelSize(tv.data, activity.getResources().getDisplayMetrics());
        }
        return 0;
    }
}
