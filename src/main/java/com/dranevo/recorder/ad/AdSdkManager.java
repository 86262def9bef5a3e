package com.dranevo.recorder.ad;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * Starts the Pangle ad SDK once per process and hands out its ad loaders.
 */
public final class AdSdkManager {
    /** Pangle app id; none is configured for this build. */
    private static final String APP_ID = "";

    private static final AdSdkManager INSTANCE = new AdSdkManager();

    private AdSdkManager() {
    }

    /**
     * Called from Application.onCreate, before any ad is requested.
     */
    public static void init(Context context) {
        TTAdSdk.init(context, new TTAdConfig.Builder()
                .appId(APP_ID)
                .appName(context.getApplicationInfo().loadLabel(context.getPackageManager()).toString())
                .build());
    }

    public static AdSdkManager getInstance() {
        return INSTANCE;
    }

    private TTAdManager getAdManager() {
        return TTAdSdk.getAdManager();
    }

    /**
     * A loader bound to the given context, normally the activity that shows the ad.
     */
    public TTAdNative createAdNative(Context context) {
        return getAdManager().createAdNative(context);
    }

    /**
     * Lets the SDK ask for the runtime permissions it uses, if it wants any.
     */
    public void requestPermissionIfNecessary(Context context) {
        getAdManager().requestPermissionIfNecessary(context);
    }
}
