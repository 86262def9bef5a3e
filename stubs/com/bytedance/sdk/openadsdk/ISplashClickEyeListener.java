// Stand-in for the Pangle ad SDK (no registry serves it): the splash "click eye" (shrink to a corner) callbacks.
package com.bytedance.sdk.openadsdk;

public interface ISplashClickEyeListener {
    boolean isSupportSplashClickEye(boolean isSupport);

    void onSplashClickEyeAnimationStart();

    void onSplashClickEyeAnimationFinish();
}
