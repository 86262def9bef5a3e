/*
 * Checks SettingsPrefs, the app's store of settings. It tests what each getter returns before
 * anything is written, that each setter's value reads back, that the two ad types flip between "0"
 * and "1", and that the extra video count is clamped at zero. Robolectric gives each test a fresh
 * application with fresh preferences, so the defaults test sees an empty store and no test depends
 * on another's writes.
 */
package com.dranevo.recorder.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job: the settings store (SettingsPrefs). */
@RunWith(RobolectricTestRunner.class)
public class SettingsPrefsTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void unsetValuesReadAsTheirDefaults() {
        // Bitrate and frame rate share one default string. It is compared exactly as written, so
        // changing the app's default text breaks these lines.
        assertEquals("自动(推荐)", SettingsPrefs.getBitrate(ctx));
        assertEquals("自动(推荐)", SettingsPrefs.getFramerate(ctx));
        assertEquals(1, SettingsPrefs.getCountdown(ctx));
        assertTrue(SettingsPrefs.isWithAudio(ctx));
        // Orientation and quality both default to 2, and the countdown above defaults to 1.
        assertEquals(2, SettingsPrefs.getOrientation(ctx));
        assertEquals(2, SettingsPrefs.getQuality(ctx));
        assertFalse(SettingsPrefs.isScreenOffRecNormal(ctx));
        assertEquals("0", SettingsPrefs.getSplashAdType(ctx));
        assertTrue(SettingsPrefs.isShowPrivacyDialog(ctx));
        assertEquals("1", SettingsPrefs.getShowAd(ctx));
        // With the show-ad value at its default "1", ads count as not hidden.
        assertFalse(SettingsPrefs.isAdHidden(ctx));
        assertTrue(SettingsPrefs.isFirstOpen(ctx));
        assertFalse(SettingsPrefs.isCallerPause(ctx));
        assertFalse(SettingsPrefs.isControlShake(ctx));
        // Task items are stored per index; an index never set reads false.
        assertFalse(SettingsPrefs.isTaskItemDone(ctx, 3));
        assertEquals(0, SettingsPrefs.getExtraVideoCount(ctx));
        assertFalse(SettingsPrefs.isFloatWindowOn(ctx));
        assertFalse(SettingsPrefs.isFloatHideTip(ctx));
    }

    @Test
    public void writtenValuesReadBack() {
        SettingsPrefs.setBitrate(ctx, "8Mbps");
        SettingsPrefs.setFramerate(ctx, "60fps");
        SettingsPrefs.setCountdown(ctx, 3);
        SettingsPrefs.setWithAudio(ctx, false);
        SettingsPrefs.setOrientation(ctx, 1);
        SettingsPrefs.setQuality(ctx, 3);
        SettingsPrefs.setScreenOffRecNormal(ctx, true);
        SettingsPrefs.setSplashAdType(ctx, "1");
        SettingsPrefs.setShowPrivacyDialog(ctx, false);
        // Writing "0" as the show-ad value is what makes isAdHidden read true below.
        SettingsPrefs.setShowAd(ctx, "0");
        SettingsPrefs.setFirstOpen(ctx, false);
        SettingsPrefs.setCallerPause(ctx, true);
        SettingsPrefs.setControlShake(ctx, true);
        // Only item 3 is set, so item 4 must stay false below; items do not share one flag.
        SettingsPrefs.setTaskItem(ctx, 3, true);
        SettingsPrefs.setFloatWindowStatus(ctx, true);
        SettingsPrefs.setFloatHideTip(ctx, true);

        assertEquals("8Mbps", SettingsPrefs.getBitrate(ctx));
        assertEquals("60fps", SettingsPrefs.getFramerate(ctx));
        assertEquals(3, SettingsPrefs.getCountdown(ctx));
        assertFalse(SettingsPrefs.isWithAudio(ctx));
        assertEquals(1, SettingsPrefs.getOrientation(ctx));
        assertEquals(3, SettingsPrefs.getQuality(ctx));
        assertTrue(SettingsPrefs.isScreenOffRecNormal(ctx));
        assertEquals("1", SettingsPrefs.getSplashAdType(ctx));
        assertFalse(SettingsPrefs.isShowPrivacyDialog(ctx));
        assertTrue(SettingsPrefs.isAdHidden(ctx));
        assertFalse(SettingsPrefs.isFirstOpen(ctx));
        assertTrue(SettingsPrefs.isCallerPause(ctx));
        assertTrue(SettingsPrefs.isControlShake(ctx));
        assertTrue(SettingsPrefs.isTaskItemDone(ctx, 3));
        assertFalse(SettingsPrefs.isTaskItemDone(ctx, 4));
        assertTrue(SettingsPrefs.isFloatWindowOn(ctx));
        assertTrue(SettingsPrefs.isFloatHideTip(ctx));
    }

    @Test
    public void adTypesToggleBetweenZeroAndOne() {
        // The splash type starts at "0", so the first toggle returns "1" and the second returns
        // "0" and stores it.
        assertEquals("1", SettingsPrefs.toggleSplashAdType(ctx));
        assertEquals("0", SettingsPrefs.toggleSplashAdType(ctx));
        assertEquals("0", SettingsPrefs.getSplashAdType(ctx));
        // The video reward type starts at "1", so its first toggle returns "0".
        assertEquals("0", SettingsPrefs.toggleVideoRewardType(ctx));
        assertEquals("1", SettingsPrefs.toggleVideoRewardType(ctx));
    }

    @Test
    public void extraVideoCountNeverGoesBelowZero() {
        SettingsPrefs.addExtraVideoCount(ctx, 3);
        assertEquals(3, SettingsPrefs.getExtraVideoCount(ctx));
        SettingsPrefs.reduceExtraVideoCount(ctx, 1);
        assertEquals(2, SettingsPrefs.getExtraVideoCount(ctx));
        // Taking 5 from 2 would give −3; the count stops at 0 instead.
        SettingsPrefs.reduceExtraVideoCount(ctx, 5);
        assertEquals(0, SettingsPrefs.getExtraVideoCount(ctx));
    }
}
