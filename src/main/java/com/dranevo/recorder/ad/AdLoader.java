package com.dranevo.recorder.ad;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

/**
 * Loads and shows Pangle reward video ads for one activity.
 */
public class AdLoader {
    private static final String TAG = "AdLoader";

    private final Activity activity;
    private TTAdNative adNative;

    public AdLoader(Activity activity) {
        this.activity = activity;
    }

    /**
     * Creates the ad loader ahead of the first show. showRewardAd does it too when it has not run.
     */
    public void prepare() {
        if (adNative == null) {
            adNative = AdSdkManager.getInstance().createAdNative(activity);
        }
    }

    /**
     * Loads a reward video for codeId and shows it as soon as it has loaded. The listener (may be
     * null) hears only of a verified reward; a failed load shows a toast and calls nothing.
     */
    public void showRewardAd(String codeId, String mediaExtra, final AdLoadListener listener) {
        prepare();
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setMediaExtra(mediaExtra)
                .build();
        adNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d(TAG, "reward ad failed: " + code + " " + message);
                Toast.makeText(activity.getApplicationContext(), "广告加载失败，请稍后再试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                    }

                    @Override
                    public void onAdClose() {
                    }

                    @Override
                    public void onVideoError() {
                        Log.d(TAG, "reward video error");
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                        if (rewardVerify && listener != null) {
                            listener.onResult(rewardVerify, rewardAmount, rewardName);
                        }
                    }
                });
                if (!activity.isFinishing()) {
                    ad.showRewardVideoAd(activity);
                }
            }

            @Override
            public void onRewardVideoCached() {
            }
        });
    }
}
