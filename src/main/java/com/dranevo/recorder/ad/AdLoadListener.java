package com.dranevo.recorder.ad;

/**
 * Result of a reward ad shown by {@link AdLoader}.
 */
public interface AdLoadListener {
    /**
     * Called only when the ad network has verified the reward for a watched ad. A failed or
     * unfilled ad never calls it.
     */
    void onResult(boolean rewardVerify, int rewardAmount, String rewardName);
}
