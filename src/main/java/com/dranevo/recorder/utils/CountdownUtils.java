package com.dranevo.recorder.utils;

import android.content.Context;

import com.dranevo.recorder.settings.SettingsPrefs;

public class CountdownUtils {
    /**
     * The name of the saved countdown option, as MyFragment lists them: 1 "无倒计时", 2 "3s",
     * 3 "5s"; anything else counts as none.
     */
    public static String getCountdownLabel(Context context) {
        switch (SettingsPrefs.getCountdown(context)) {
            case 2:
                return "3s";
            case 3:
                return "5s";
            default:
                return "无倒计时";
        }
    }
}
