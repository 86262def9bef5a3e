/*
 * Lists the ad placement slots, each tied to a fixed integer code running 1 to 16 in declaration
 * order; getPosition returns that code.
 */
package com.dranevo.recorder.common;

/**
 * Ad position
 */

public enum AdPosition {
    VideoItem(1),
    ScreenItem(2),
    HomeRight(3),
    HomeCenter(4),
    HomeBottom(5),
    Splash(6),
    VideoBottom(7),
    MainWell(8),
    MainLive(9),
    RecordFinish(10),
    HomeHm(11),
    MainNovel(12),
    PiPiAd(13),
    OneNovel(14),
    CndAd(15),
    GdPointsAd(16);


    private int position;

    AdPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
