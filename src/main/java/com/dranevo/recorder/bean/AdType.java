package com.dranevo.recorder.bean;

/**
 * The features a rewarded video unlocks; getName is the value of VIPProChanceDlg's "adType" argument.
 */
public enum AdType {
    firstLogin, chaoqing, export, toGif;

    public String getName() {
        return name();
    }
}
