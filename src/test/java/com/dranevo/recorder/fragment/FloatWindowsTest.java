/*
 * Drives the app's overlay windows under Robolectric: before each test, overlays are allowed and
 * the float switch is turned on from the home tab. Windows are found among the views that the
 * shadow window manager holds, and they are touched with synthetic down and up pairs. Each test
 * then checks which windows were added or removed. AppConfig, RecordMode and FloatWindowManager
 * keep static state across tests in one JVM, so teardown resets it. Timed idles advance the main
 * looper's clock so that delayed work runs before the next check.
 */
package com.dranevo.recorder.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.dranevo.recorder.R;
import com.dranevo.recorder.activity.MainActivity;
import com.dranevo.recorder.application.RecordApplication;
import com.dranevo.recorder.bean.RecordEntity;
import com.dranevo.recorder.common.FloatWindowManager;
import com.dranevo.recorder.settings.ScreenRecordUtils;
import com.dranevo.recorder.utils.AppConfig;
import com.dranevo.recorder.utils.RecordMode;
import com.dranevo.recorder.utils.RxBus;
import com.dranevo.recorder.utils.StorageUtils;
import com.dranevo.recorder.view.FloatCameraWindowView;
import com.dranevo.recorder.view.FloatJieTuWindowView;
import com.dranevo.recorder.view.FloatPauseBigWindowView;
import com.dranevo.recorder.view.FloatRecordResultWindowView;
import com.dranevo.recorder.view.FloatSmallWindowView;
import com.dranevo.recorder.view.FloatStartBigWindowView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;

/** The float windows, with the overlay permission granted and the record tab's float switch on. */
@RunWith(RobolectricTestRunner.class)
public class FloatWindowsTest {

    @Before
    public void turnFloatOn() {
        // Overlays are allowed before the switch is clicked, so the click runs with the permission
        // already granted.
        ShadowSettings.setCanDrawOverlays(true);
        MainScreen screen = new MainScreen();
        // The float switch lives on the home tab, so that tab is opened and idled before the
        // checkbox is looked up and clicked.
        screen.activity.findViewById(R.id.rb_home).performClick();
        MainScreen.idle();
        screen.activity.findViewById(R.id.cb_float).performClick();
        MainScreen.idle();
    }

    @After
    public void turnFloatOff() {
        // These values are static and outlive a test in the shared JVM. Resetting them keeps one
        // test's mode 1 or camera flag from reaching the next test, and removing every window
        // stops stale overlays from satisfying a later window() lookup.
        RecordMode.setMode(0);
        AppConfig.floatWindowEnabled = false;
        AppConfig.cameraOn = false;
        FloatWindowManager.removeAllFloatWindows(RuntimeEnvironment.getApplication());
    }

    /** The window of this type on screen, or null. */
    private static <T extends View> T window(Class<T> type) {
        // The shadow window manager records each view added as a window. The first one of the
        // requested type is returned, and null is returned when none is on screen, which lets
        // tests assert that a window has gone.
        WindowManager manager = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(manager)).getViews().stream()
                .filter(type::isInstance).map(type::cast).findFirst().orElse(null);
    }

    /**
     * Finds the single view whose text contains the label. The assertion, using the label as its
     * message, fails on zero or several matches, so a touch never lands on an ambiguous target.
     */
    private static View labelled(View window, String label) {
        ArrayList<View> found = new ArrayList<>();
        window.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(label, 1, found.size());
        return found.get(0);
    }

    private static void idleFor(int ms) {
        // Moves the looper's fake clock forward by ms and runs every task that falls due in that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A finger on the middle of target, dispatched to its window's view, inside the window's size. */
    private static void touch(View window, View target) {
        // The rect starts in the target's own coordinates. It is shifted into the window's
        // coordinates when the target is a descendant, so a target at 10,20 sized 40x30 becomes
        // 10,20 to 50,50 with its centre at 30,35.
        Rect rect = new Rect(0, 0, target.getWidth(), target.getHeight());
        if (target != window) {
            ((ViewGroup) window).offsetDescendantRectToMyCoords(target, rect);
        }
        ViewGroup.LayoutParams size = window.getLayoutParams();
        // A negative layout size is MATCH_PARENT or WRAP_CONTENT, so the laid-out size is used
        // instead. For example, a width of 200 stays 200, while -2 falls back to getWidth().
        int width = size.width < 0 ? window.getWidth() : size.width;
        int height = size.height < 0 ? window.getHeight() : size.height;
        // Fails when the target has not been laid out (an empty rect) or when its centre region
        // falls outside the window. A touch there would not reach the intended view.
        assertTrue(rect + " inside " + width + "x" + height, !rect.isEmpty() && new Rect(0, 0, width, height).contains(rect));
        // Both events share one down time, and the up comes 50 ms later, so this is a short tap
        // rather than a long press.
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, rect.exactCenterX(), rect.exactCenterY(), 0));
        window.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, rect.exactCenterX(), rect.exactCenterY(), 0));
        // Runs the click work that the up event posts before the caller inspects windows.
        MainScreen.idle();
    }

    @Test
    public void bubbleOpensStartPanelWhoseHomeButtonOpensTheApp() {
        // With mode 0 the bubble opens the start panel, and showing the panel removes the bubble,
        // as the next assertion checks.
        FloatSmallWindowView bubble = window(FloatSmallWindowView.class);
        touch(bubble, bubble);
        FloatStartBigWindowView panel = window(FloatStartBigWindowView.class);
        assertNull(window(FloatSmallWindowView.class));
        // Advances the clock before touching the panel so that delayed work queued when it
        // appeared has run.
        idleFor(400);

        touch(panel, labelled(panel, "主页"));
        // getNextStartedActivity consumes the intent, so it reports the launch made by this
        // button.
        Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(0, AppConfig.currentTab);
        idleFor(400);
        // After a further 400 ms the panel has been removed and the bubble is back.
        assertNull(window(FloatStartBigWindowView.class));
        assertNotNull(window(FloatSmallWindowView.class));
    }

    @Test
    public void pausePanelCameraOnShowsTheCameraAndBringsTheBubbleBack() {
        // The camera permission is granted so that the camera button can open the camera window.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // RecService capturing: Robolectric has no screen to record.
        RecordMode.setMode(1);
        FloatSmallWindowView bubble = window(FloatSmallWindowView.class);
        touch(bubble, bubble);
        // In mode 1 the same bubble tap opens the pause panel instead of the start panel.
        FloatPauseBigWindowView panel = window(FloatPauseBigWindowView.class);
        idleFor(400);

        touch(panel, labelled(panel, "开摄像头"));
        idleFor(400);
        assertNull(window(FloatPauseBigWindowView.class));
        assertNotNull(window(FloatCameraWindowView.class));
        assertNotNull(window(FloatSmallWindowView.class));
    }

    @Test
    public void portraitScreenshotShowsAtScreenScaleAndKeepSavesIt() {
        // The frame the screen capture hands RecService: the portrait screen's own size.
        DisplayMetrics screen = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        // The bitmap has the screen's own pixel size, so the preview's expected width follows the
        // screen's aspect ratio.
        Bitmap frame = Bitmap.createBitmap(screen.widthPixels, screen.heightPixels, Bitmap.Config.ARGB_8888);
        RecordEntity record = new RecordEntity();
        record.setId("shot");
        record.setFilePath(StorageUtils.getScreenDirectory() + "shot.png");
        record.setTimestampValue(System.currentTimeMillis());
        // Shows the screenshot through the running service directly, without a capture.
        RecordApplication.floatWindowService.showScreenshot(frame, record);
        MainScreen.idle();

        FloatJieTuWindowView window = window(FloatJieTuWindowView.class);
        ViewGroup.LayoutParams preview = window.findViewById(R.id.preview_video).getLayoutParams();
        // The expected preview height is the screen height minus 56 dp, scaled by 0.85 and
        // rounded. For a 480x800 screen at density 1 this gives round(744 * 0.85) = 632, and the
        // width is round(632 * 480 / 800) = 379.
        int height = Math.round((screen.heightPixels - 56 * screen.density) * 0.85f);
        assertEquals(height, preview.height);
        assertEquals(Math.round(height * (float) screen.widthPixels / screen.heightPixels), preview.width);

        // The keep button saves the record; after 400 ms the test checks the toast, the stored
        // record, the closed preview and the returned bubble.
        touch(window, labelled(window, "保留"));
        idleFor(400);
        assertEquals("截图已保存", ShadowToast.getTextOfLatestToast());
        // The saved record is found by its id "shot" among the uncollected screenshots.
        assertTrue(ScreenRecordUtils.loadUncollected().stream().anyMatch(r -> "shot".equals(r.getId())));
        assertNull(window(FloatJieTuWindowView.class));
        assertNotNull(window(FloatSmallWindowView.class));
    }

    @Test
    public void editOnTheResultWindowWithNoRecordClosesIt() {
        // Posting 190 alone, with no record attached, brings up the result window that this test
        // edits.
        RxBus.getInstance().post(190);
        MainScreen.idle();
        FloatRecordResultWindowView result = window(FloatRecordResultWindowView.class);
        touch(result, result.findViewById(R.id.iv_edit));
        assertNull(window(FloatRecordResultWindowView.class));
        // A null next activity shows that the edit button started nothing and only closed the
        // window.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
