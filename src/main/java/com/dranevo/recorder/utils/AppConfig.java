package com.dranevo.recorder.utils;

import com.dranevo.recorder.bean.RecordEntity;
import com.dranevo.recorder.bean.RecordFileModel;

/**
 * App-wide state shared between the screens, the float windows and the recording service. Several
 * names are older than their use: isAdEnabled is "float window on", isAdClicked "camera window on",
 * isAdLoading "an edit is running", isAdShowing "recording asked for from a float window or the
 * notification", isAdReady "minimise the app when recording starts", isAdError "show the bubble
 * again", adRetryCount the main screen's tab, lastAdTime the start of the current segment
 * (elapsedRealtime) and recordStartTime the recorded time banked before it.
 */
public class AppConfig {
    /** Ad slots: the GDT app id, the Pangle splash code, the GDT splash position, the reward slots. */
    public static String adSlotIdB = "";
    public static String adSlotIdC = "";
    public static String adSlotIdD = "";
    public static String adSlotIdH = "";
    public static String adSlotIdI = "";

    public static RecordFileModel currentRecordFile;
    public static RecordEntity recordConfig;
    public static int recordFileIndex = -1;

    public static boolean floatWindowOpened;
    public static boolean orientationFlag;
    public static boolean isAdEnabled;
    public static boolean isAdClicked;
    public static boolean isAdLoading;
    public static boolean isAdShowing;
    public static boolean isAdReady;
    public static boolean isAdError;
    public static int adRetryCount;
    public static long lastAdTime;
    public static long recordStartTime;
}
