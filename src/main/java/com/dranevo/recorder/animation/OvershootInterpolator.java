package com.dranevo.recorder.animation;

import android.view.animation.LinearInterpolator;

/**
 * Overshoot interpolator with a fixed tension of 1.5 for a bounce effect.
 */
public class OvershootInterpolator extends LinearInterpolator {
    private float tension = 1.5f;


    /**
     * 获取插值结果，实现回弹效果
     * @param input 输入进度，范围 [0, 1]
     * @return 插值结果，从 0 到 1，中途会超过 1
     */
    @Override
    public float getInterpolation(float input) {
        // 公式：t = input - 1，f = t² * ((tension + 1) * t + tension) + 1
        // 当 input 从 0 到 1 时，先超出 1.0 再回弹至 1.0
        float t = input - 1.0f;
        // At input 0.6 (t = -0.4) the curve peaks at 1.08. Input 0 gives 0, and input 1 gives
        // exactly 1.
        return t * t * ((tension + 1) * t + tension) + 1.0f;
    }
}
