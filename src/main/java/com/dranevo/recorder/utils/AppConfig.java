package com.dranevo.recorder.utils;

import com.dranevo.recorder.bean.RecordEntity;
import com.dranevo.recorder.bean.RecordFileModel;

/**
 * App-wide state shared between the screens, the float windows and the recording service.
 * recordRequestedOutside means recording was asked for from a float window or the notification,
 * segmentStartTime is the start of the current segment (elapsedRealtime) and recordedDuration the
 * recorded time banked before it.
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
    public static boolean floatWindowEnabled;
    public static boolean cameraOn;
    public static boolean editing;
    public static boolean recordRequestedOutside;
    public static boolean minimizeOnRecordStart;
    public static boolean reshowBubble;
    public static int currentTab;
    public static long segmentStartTime;
    public static long recordedDuration;
}
