/*
 * Works as a self-removing overlay toast whose timing is driven by the window callbacks. Attaching
 * sets showing and schedules hideRunnable, which removes the view through the WindowManager.
 * Detaching cancels any pending hide and clears showing. Callers add the view to the WindowManager
 * themselves.
 */
package com.dranevo.recorder.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A toast for overlay windows: one line of text on a dark rounded background. Once added to the
 * WindowManager it removes itself after SHOW_TIME ms; setting new text while it shows starts the
 * time over.
 */
public class ToastWindowView extends FrameLayout {
    /**
     * Counted from attach, or from the last setContent while showing.
     */
    private static final long SHOW_TIME = 2000;

    private final TextView contentText;
    private boolean showing;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            // Skips removal when the view was already detached; an exception from removeView is
            // printed, not thrown.
            if (showing) {
                WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                try {
                    windowManager.removeView(ToastWindowView.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public ToastWindowView(Context context) {
        super(context);
        contentText = new TextView(context);
        contentText.setTextColor(Color.WHITE);
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        contentText.setGravity(Gravity.CENTER);
        int padH = dp(16);
        int padV = dp(10);
        contentText.setPadding(padH, padV, padH, padV);
        GradientDrawable background = new GradientDrawable();
        // ARGB with alpha 0xCC, so the black is about 80% opaque.
        background.setColor(0xCC000000);
        background.setCornerRadius(dp(20));
        contentText.setBackground(background);
        addView(contentText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Converts dp to px with this view's display metrics, e.g. dp(16) is 32 px at density 2.
     */
    private int dp(float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()));
    }

    public void setContent(String content) {
        contentText.setText(content);
        // Before the view is shown only the text changes, since the timer starts on attach.
        if (showing) {
            removeCallbacks(hideRunnable);
            postDelayed(hideRunnable, SHOW_TIME);
        }
    }

    /** True from being added to the WindowManager until it has removed itself. */
    public boolean isShowing() {
        return showing;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        showing = true;
        // Dropping any pending hide first keeps an earlier post from hiding a re-added view early.
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, SHOW_TIME);
    }

    @Override
    protected void onDetachedFromWindow() {
        // A hide still pending when the view is removed some other way is cancelled, and isShowing
        // then reports false.
        removeCallbacks(hideRunnable);
        showing = false;
        super.onDetachedFromWindow();
    }
}
