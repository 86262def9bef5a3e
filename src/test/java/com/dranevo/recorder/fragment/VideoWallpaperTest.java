/*
 * Drives the video wallpaper feature end to end under Robolectric. A recording is created on disk
 * and opened from its row on the videos tab. A range is dragged on the thumbnail strip, and the
 * cut is confirmed with sound kept. The helpers run in a fixed order: openWallpaperScreen,
 * optionally pickFirstHalf, then cutWithSound, after which each test polls the main looper until
 * the screen reacts. HostWallpaperManager stands in for WallpaperManager and keeps the chosen
 * wallpaper in a static field that runOurWallpaper sets and clear() empties, so tests can see
 * whether the app's wallpaper is current.
 */
package com.dranevo.recorder.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranevo.recorder.R;
import com.dranevo.recorder.ffmpeg.TestMedia;
import com.dranevo.recorder.settings.RecordFileUtils;
import com.dranevo.recorder.view.thumbnail.VideoThumbnailView;
import com.dranevo.recorder.wallpaper.VWSettingActivity;
import com.dranevo.recorder.wallpaper.VideoWallpaperActivity;
import com.dranevo.recorder.wallpaper.VideoWallpaperService;
import com.dranevo.recorder.wallpaper.multiprocesssp.MultiProcessPreferences;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

/** Jobs: a recording's wallpaper button (videos tab), the wallpaper settings (my tab) and the wallpaper engine. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoWallpaperTest.HostWallpaperManager.class)
public class VideoWallpaperTest {
    /**
     * Holds the generated rec.mp4; each test gets a fresh folder, so the same file name is reused
     * without clashing between tests.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** The system's wallpaper service, as the host's part (Robolectric's own shadow can't load on SDK 35). */
    @Implements(WallpaperManager.class)
    public static class HostWallpaperManager {
        /**
         * Static, so every WallpaperManager instance shares it and it outlives a single test; null
         * means no live wallpaper is chosen.
         */
        static WallpaperInfo current;

        @Implementation
        protected WallpaperInfo getWallpaperInfo() {
            return current;
        }

        @Implementation
        protected void clear() {
            // This is how turning the wallpaper off is observed: the settings test expects current
            // to be null after confirming.
            current = null;
        }
    }

    @Before
    public void noWallpaperYet() {
        // Resets the static chosen wallpaper so one test's runOurWallpaper cannot carry over into
        // the next.
        HostWallpaperManager.current = null;
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The system runs the app's live wallpaper: it is the chosen one and its engine has a surface. */
    private static void runOurWallpaper() throws Exception {
        // Resolves the app's own wallpaper service by the wallpaper service action; get(0) takes
        // the first match, so the manifest must declare at least one.
        Intent service = new Intent(WallpaperService.SERVICE_INTERFACE).setPackage(app().getPackageName());
        HostWallpaperManager.current = new WallpaperInfo(app(),
                app().getPackageManager().queryIntentServices(service, PackageManager.GET_META_DATA).get(0));
        // Lists VideoWallpaperService among the running services, so code that asks
        // ActivityManager sees the wallpaper service as running.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app(), VideoWallpaperService.class);
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        // Creates a real engine and hands it a surface through onCreate and onSurfaceCreated, in
        // that order, as the system would when showing the wallpaper.
        WallpaperService.Engine engine = Robolectric.buildService(VideoWallpaperService.class).create().get().onCreateEngine();
        SurfaceView surface = new SurfaceView(app());
        engine.onCreate(surface.getHolder());
        engine.onSurfaceCreated(surface.getHolder());
    }

    /** A recording on the videos tab; its row's wallpaper button opens the wallpaper screen on it. */
    private VideoWallpaperActivity openWallpaperScreen() throws Exception {
        // A 4 s clip; ShadowMediaPlayer needs its duration in milliseconds, so a measured 4.0 s is
        // registered as 4000.
        File video = TestMedia.video(tmp.getRoot(), "rec.mp4", 4, true);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()),
                new ShadowMediaPlayer.MediaInfo((int) Math.round(TestMedia.duration(video) * 1000), 0));
        RecordFileUtils.createRecord(video.getPath(), false);
        MainScreen screen = new MainScreen();
        RecyclerView list = screen.page(LocalVideoFragment.class).getView().findViewById(R.id.rv_rec_view);
        // Taps the wallpaper button of the list's first row; the only recording created here is
        // expected to fill that row.
        MainScreen.touch(list, list.getChildAt(0).findViewById(R.id.item_wallpaper), false);
        Intent next = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(VideoWallpaperActivity.class.getName(), next.getComponent().getClassName());
        VideoWallpaperActivity activity = Robolectric.buildActivity(VideoWallpaperActivity.class, next).setup().get();
        // Lets 600 ms of main-looper time pass so work posted after setup runs before the helpers
        // touch the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return activity;
    }

    /** Taps the toolbar's 裁剪, then 确定 in the question that follows (keep the video's sound). */
    private static void cutWithSound(VideoWallpaperActivity activity) {
        activity.findViewById(R.id.rightText).performClick();
        Dialog question = ShadowDialog.getLatestDialog();
        ArrayList<View> found = new ArrayList<>();
        // Checks that the latest dialog is the sound question before pressing confirm, so a
        // different dialog fails here rather than later.
        question.getWindow().getDecorView().findViewsWithText(found, "保留视频的声音吗", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        question.findViewById(R.id.confirm_button).performClick();
    }

    /** The finger drags the range's right end from the strip's end to its middle: the first half of the 4 s video. */
    private static long[] pickFirstHalf(VideoWallpaperActivity activity) {
        VideoThumbnailView strip = activity.findViewById(R.id.video_thumbnail);
        // The seventh child is used as the range's right handle; the drag starts at its centre.
        View handle = strip.getChildAt(6);
        int[] at = new int[2];
        handle.getLocationOnScreen(at);
        float x = at[0] + handle.getWidth() / 2f, y = at[1] + handle.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Eleven events 20 ms apart: DOWN at i = 0, MOVE for 1 to 9, UP at 10. Each step moves
        // width/20 to the left, so UP lands width/2 left of the start, e.g. 500 px on a 1000 px
        // strip.
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            strip.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, x - i * strip.getWidth() / 20f, y, 0));
            // Advances the looper in step with the event times so the view handles each move
            // before the next arrives.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        long[] range = strip.getCutInterval();
        // The range's end must land near 2000 ms, half of the 4 s clip, within 200 ms either way.
        assertEquals(2000, range[1], 200);
        return range;
    }

    @Test
    public void aCutRangeGoesToTheLiveWallpaperChooser() throws Exception {
        VideoWallpaperActivity activity = openWallpaperScreen();
        long[] range = pickFirstHalf(activity);
        cutWithSound(activity);
        // Polls up to 2400 rounds of 25 ms, about 60 s of real time, because the cut does not
        // finish within a single looper idle.
        for (int i = 0; i < 2400 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        assertEquals(new ComponentName(activity, VideoWallpaperService.class),
                chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        // The chosen file reaches the wallpaper through the "wallpaper" preferences. It must be a
        // new file whose length matches the picked range within 0.3 s, e.g. a range of 0 to 2000
        // ms gives about 2.0 s.
        File cut = new File(MultiProcessPreferences.getPreferences(activity, "wallpaper").getString("extra_file_path", ""));
        assertTrue(cut.getName().startsWith("视频壁纸-"));
        assertEquals((range[1] - range[0]) / 1000.0, TestMedia.duration(cut), 0.3);
        assertFalse(activity.isProgressShowing());
    }

    @Test
    public void aFailedCutKeepsTheScreenOpenForAnotherTry() throws Exception {
        VideoWallpaperActivity activity = openWallpaperScreen();
        pickFirstHalf(activity);
        // The file is damaged meanwhile: ffmpeg can't read it.
        Files.write(new File(tmp.getRoot(), "rec.mp4").toPath(), new byte[64]);
        cutWithSound(activity);
        // Waits up to 400 rounds of 25 ms, about 10 s, for the failure toast.
        for (int i = 0; i < 400 && !"剪辑失败，请重试".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("剪辑失败，请重试", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isProgressShowing());
        // With the progress gone and the activity not finishing, the user can pick a range and cut
        // again.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theRunningWallpaperPlaysANewVideoOnRequestAndAnswers() throws Exception {
        // With the app's wallpaper already running, the screen is expected to finish after the cut
        // instead of opening the live wallpaper chooser.
        runOurWallpaper();
        VideoWallpaperActivity activity = openWallpaperScreen();
        cutWithSound(activity);
        // Each round sleeps 10 ms of real time and advances the looper by 100 ms, for up to 400
        // rounds.
        for (int i = 0; i < 400 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(activity.isFinishing());
        // Here the stored path is the recording itself, not a 视频壁纸- file as in the first test.
        assertEquals(new File(tmp.getRoot(), "rec.mp4").getPath(),
                MultiProcessPreferences.getPreferences(activity, "wallpaper").getString("extra_file_path", ""));
    }

    @Test
    public void settingsTurnTheWallpaperOffThroughTheirDialog() throws Exception {
        // Makes the app's wallpaper the current one, so the settings have something to turn off.
        runOurWallpaper();
        MainScreen screen = new MainScreen();
        screen.activity.findViewById(R.id.rb_my).performClick();
        MainScreen.idle();
        ArrayList<View> found = new ArrayList<>();
        screen.activity.getWindow().getDecorView().findViewsWithText(found, "视频壁纸", View.FIND_VIEWS_WITH_TEXT);
        View row = found.get(0);
        // Climbs from the matched text to its nearest ancestor with a click listener, which is the
        // row that opens the settings screen.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        Intent next = shadowOf(screen.activity).getNextStartedActivity();
        VWSettingActivity settings = Robolectric.buildActivity(VWSettingActivity.class, next).setup().get();

        settings.findViewById(R.id.vw_complete_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("关闭壁纸，桌面不会有视频特效，是否关闭", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        // Only its own two buttons show: 取消 and 确定.
        for (int unwired : new int[]{R.id.tv_left, R.id.tv_right, R.id.iv_close}) {
            assertFalse(dialog.findViewById(unwired).isShown());
        }
        assertEquals("取消", ((TextView) dialog.findViewById(R.id.btn_confirm)).getText().toString());
        // The button labelled 确定 is the one that turns the wallpaper off.
        TextView ok = dialog.findViewById(R.id.btn_cancel);
        assertEquals("确定", ok.getText().toString());
        ok.performClick();
        MainScreen.idle();
        assertFalse(dialog.isShowing());
        // Null shows that the shadow's clear() was called.
        assertNull(HostWallpaperManager.current);
        assertEquals("视频壁纸已关闭", ShadowToast.getTextOfLatestToast());
    }
}
