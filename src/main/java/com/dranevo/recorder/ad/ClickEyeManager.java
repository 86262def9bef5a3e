package com.dranevo.recorder.ad;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.TTSplashAd;

import java.lang.ref.WeakReference;

/**
 * Splash "click eye": when the splash ad supports it, its view shrinks into a small window in the
 * bottom right corner instead of just closing. Holds the splash ad between the splash screen and
 * the animation.
 */
public class ClickEyeManager {
    private static final int ANIMATION_MS = 300;
    private static final int MARGIN_DP = 16;

    private static ClickEyeManager instance;

    private boolean supported;
    private TTSplashAd splashAd;
    private WeakReference<View> splashViewRef;
    private WeakReference<View> decorViewRef;
    /** Size of the small window, in dp, from the ad; 0 when the ad gives none. */
    private int clickEyeWidthDp;
    private int clickEyeHeightDp;

    public interface AnimationListener {
        void onAnimationProgress(int animateProgress);

        void onAnimationEnd();
    }

    private ClickEyeManager() {
    }

    public static synchronized ClickEyeManager getInstance() {
        if (instance == null) {
            instance = new ClickEyeManager();
        }
        return instance;
    }

    /**
     * True once the ad reported support for the click-eye animation.
     */
    public boolean isSupported() {
        return supported;
    }

    public void setEnabled(boolean enabled) {
        supported = enabled;
    }

    /**
     * Keeps the splash ad and its views for the animation that may follow.
     */
    public void bindSplashAd(TTSplashAd ad, View splashView, View decorView) {
        splashAd = ad;
        splashViewRef = new WeakReference<>(splashView);
        decorViewRef = new WeakReference<>(decorView);
        int[] size = ad != null ? ad.getSplashClickEyeSizeToDp() : null;
        clickEyeWidthDp = size != null && size.length > 1 ? size[0] : 0;
        clickEyeHeightDp = size != null && size.length > 1 ? size[1] : 0;
    }

    /**
     * Drops the bound ad and views and turns support off.
     */
    public void reset() {
        supported = false;
        splashAd = null;
        splashViewRef = null;
        decorViewRef = null;
        clickEyeWidthDp = 0;
        clickEyeHeightDp = 0;
    }

    /**
     * Moves splashView onto decorView at its current place and size, shrinks it into the bottom
     * right corner, then leaves it in splashViewContainer at that size. The listener hears the
     * progress (0 to 100) and the end.
     */
    public void startAnimation(final View splashView, final ViewGroup decorView, final ViewGroup splashViewContainer,
                               final AnimationListener listener) {
        if (splashView == null || decorView == null) {
            if (listener != null) {
                listener.onAnimationEnd();
            }
            return;
        }
        final float density = decorView.getResources().getDisplayMetrics().density;
        final int fromWidth = splashView.getWidth();
        final int fromHeight = splashView.getHeight();
        int[] splashLocation = new int[2];
        int[] decorLocation = new int[2];
        splashView.getLocationOnScreen(splashLocation);
        decorView.getLocationOnScreen(decorLocation);
        final float fromX = splashLocation[0] - decorLocation[0];
        final float fromY = splashLocation[1] - decorLocation[1];

        int toWidth = Math.round(clickEyeWidthDp * density);
        int toHeight = Math.round(clickEyeHeightDp * density);
        if (toWidth <= 0 || toHeight <= 0) {
            toWidth = decorView.getWidth() / 3;
            toHeight = fromWidth > 0 ? toWidth * fromHeight / fromWidth : toWidth * 16 / 9;
        }
        final int margin = Math.round(MARGIN_DP * density);
        final float toX = decorView.getWidth() - margin - toWidth;
        final float toY = decorView.getHeight() - margin - toHeight;
        final int endWidth = toWidth;
        final int endHeight = toHeight;

        if (splashView.getParent() != decorView) {
            if (splashView.getParent() instanceof ViewGroup) {
                ((ViewGroup) splashView.getParent()).removeView(splashView);
            }
            decorView.addView(splashView, new FrameLayout.LayoutParams(fromWidth, fromHeight));
        }
        splashView.setPivotX(0);
        splashView.setPivotY(0);
        splashView.setX(fromX);
        splashView.setY(fromY);

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(ANIMATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (float) animation.getAnimatedValue();
                splashView.setX(fromX + (toX - fromX) * f);
                splashView.setY(fromY + (toY - fromY) * f);
                if (fromWidth > 0 && fromHeight > 0) {
                    splashView.setScaleX(1f + ((float) endWidth / fromWidth - 1f) * f);
                    splashView.setScaleY(1f + ((float) endHeight / fromHeight - 1f) * f);
                }
                if (listener != null) {
                    listener.onAnimationProgress(Math.round(f * 100));
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                splashView.setScaleX(1f);
                splashView.setScaleY(1f);
                if (splashViewContainer != null && splashView.getParent() != splashViewContainer) {
                    ((ViewGroup) splashView.getParent()).removeView(splashView);
                    splashViewContainer.addView(splashView);
                }
                ViewGroup.LayoutParams lp = splashView.getLayoutParams();
                lp.width = endWidth;
                lp.height = endHeight;
                splashView.setLayoutParams(lp);
                splashView.setX(toX);
                splashView.setY(toY);
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }
        });
        animator.start();
    }
}
