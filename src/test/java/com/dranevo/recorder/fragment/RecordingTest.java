package com.dranevo.recorder.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Canvas;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranevo.recorder.R;
import com.dranevo.recorder.activity.RecordPermissionActivity;
import com.dranevo.recorder.bean.RecordFileModel;
import com.dranevo.recorder.common.ScreenRecordManager;
import com.dranevo.recorder.ffmpeg.TestMedia;
import com.dranevo.recorder.settings.DeviceMediaStore;
import com.dranevo.recorder.settings.RecordFileUtils;
import com.dranevo.recorder.settings.ScreenRecordUtils;
import com.dranevo.recorder.utils.AppConfig;
import com.dranevo.recorder.utils.MediaUtils2;
import com.dranevo.recorder.utils.RxBus;
import com.dranevo.recorder.utils.StorageUtils;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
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
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Jobs: recording from the main screen's record button (paused and resumed from the notification,
 * stopped from the main screen), a start from the notification, and a screenshot from the
 * notification; then a stop while paused and a stop too soon. The capture prompt is answered "start
 * now"; the host's encoder output is a real video put where the recorder writes its segment.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private MainScreen screen;
    private final Set<String> segments = new HashSet<>();

    @Before
    public void freshProcess() {
        // All tests share one JVM: the bus, the record manager and the flags start as in a new process
        // (no notification tap yet, though the clock here starts near 0).
        ReflectionHelpers.setStaticField(RxBus.class, "instance", null);
        ReflectionHelpers.setStaticField(ScreenRecordManager.class, "instance", null);
        ReflectionHelpers.setStaticField(MediaUtils2.class, "lastClickTime", -1000L);
        AppConfig.recordRequestedOutside = false;
        // The encoders' loops log each turn and spin here, where no codec blocks: a device's log drops
        // old lines, Robolectric's would keep them all.
        ShadowLog.setCaptureLogsEnabled(false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20); // 4 GiB free
        DeviceMediaStore.install();
        // An earlier test's recording may bear the name (its second) that this test's first one gets.
        for (File old : new File(StorageUtils.getRecordDirectory()).listFiles()) {
            old.delete();
        }
        screen = new MainScreen();
        screen.activity.findViewById(R.id.rb_home).performClick();
        MainScreen.idle();
    }

    @After
    public void captureLogsAgain() {
        ShadowLog.setCaptureLogsEnabled(true);
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A tap on a button of the service's notification, with the receiver's delays run. */
    private void tapNotification(int button) {
        NotificationManager manager = screen.activity.getSystemService(NotificationManager.class);
        shadowOf(manager).getNotification(111).contentView.apply(screen.activity, new FrameLayout(screen.activity))
                .findViewById(button).performClick();
        idleFor(1000);
    }

    /** The system's capture prompt, answered "start now": the result carries the projection. */
    private void allowCapture(Activity asker) {
        Binder token = new Binder();
        token.attachInterface((IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> method.getName().equals("asBinder") ? token
                        : method.getReturnType() == boolean.class ? (Object) true
                        : method.getReturnType() == int.class ? args[0] : null), IMediaProjection.class.getName());
        Bundle extras = new Bundle();
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        shadowOf(asker).receiveResult(shadowOf(asker).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putExtras(extras));
        MainScreen.idle();
    }

    /** The record button, the capture prompt and the 5 s countdown. */
    private void record() {
        screen.activity.findViewById(R.id.iv_shuping).performClick();
        MainScreen.idle();
        if (shadowOf(screen.activity).peekNextStartedActivityForResult() != null) {
            allowCapture(screen.activity);
        }
        idleFor(5000);
    }

    /** The main screen shows its stop button. */
    private boolean recording() {
        return screen.activity.findViewById(R.id.tv_shuping_stop).getVisibility() == View.VISIBLE;
    }

    /**
     * The host's encoder output for the segment just started: a real video put in place of the file
     * the recorder opened (which keeps writing to what it opened).
     */
    private File segment(double seconds) throws Exception {
        File dir = new File(StorageUtils.getRecordDirectory());
        MainScreen.waitFor(() -> !segments.containsAll(Arrays.asList(dir.list())));
        String name = Arrays.stream(dir.list()).filter(n -> !segments.contains(n)).findFirst().get();
        segments.add(name);
        return Files.move(TestMedia.video(tmp.getRoot(), name, seconds, true).toPath(), new File(dir, name).toPath(),
                StandardCopyOption.REPLACE_EXISTING).toFile();
    }

    private void stop() {
        screen.activity.findViewById(R.id.tv_shuping_stop).performClick();
        idleFor(1500);
    }

    @Test
    public void pauseAndResumeThenStopMergesTheSegmentsIntoOneListedRecordAndRecordStillStarts() throws Exception {
        record();
        File first = segment(2);
        idleFor(5000);
        tapNotification(R.id.status_bar_pause_btn);
        Thread.sleep(1000); // files are named by the second
        tapNotification(R.id.status_bar_resume_btn);
        File second = segment(1);
        Thread.sleep(1000); // and so is the merged file
        screen.activity.findViewById(R.id.tv_shuping_stop).performClick();
        Thread.sleep(2000); // the merge ends meanwhile; its result waits for the main thread
        assertTrue(RecordFileUtils.loadAllRecords().isEmpty());
        MainScreen.waitFor(() -> RecordFileUtils.loadAllRecords().size() == 1);
        RecordFileModel merged = RecordFileUtils.loadAllRecords().get(0);
        assertEquals(3, TestMedia.duration(new File(merged.getFilePath())), 0.2);
        assertFalse(first.exists() || second.exists());
        screen.activity.findViewById(R.id.rb_video).performClick();
        MainScreen.idle();
        RecyclerView list = screen.page(LocalVideoFragment.class).getView().findViewById(R.id.rv_rec_view);
        assertEquals(merged.getTitle(), ((TextView) list.getChildAt(0).findViewById(R.id.item_title)).getText().toString());

        screen.activity.findViewById(R.id.rb_home).performClick();
        MainScreen.idle();
        record();
        assertTrue(recording());
        idleFor(5000);
        stop();
    }

    @Test
    public void startFromTheNotificationStartsOnceWithoutTheCountdown() throws Exception {
        tapNotification(R.id.status_bar_start_btn);
        allowCapture(screen.activity);
        assertTrue(recording());
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        idleFor(5000);
        tapNotification(R.id.status_bar_stop_btn);
        MainScreen.waitFor(() -> RecordFileUtils.loadAllRecords().size() == 1);

        // The record button's own start counts down again.
        screen.activity.findViewById(R.id.iv_shuping).performClick();
        MainScreen.idle();
        if (shadowOf(screen.activity).peekNextStartedActivityForResult() != null) {
            allowCapture(screen.activity);
        }
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aGrantGivenOnThePassThroughScreenStartsTheRecordingItAskedFor() {
        Activity asker = Robolectric.buildActivity(RecordPermissionActivity.class,
                new Intent(screen.activity, RecordPermissionActivity.class).putExtra("request", 701)).setup().get();
        allowCapture(asker);
        idleFor(5000);
        assertTrue(asker.isFinishing());
        assertTrue(recording());
        idleFor(5000);
        stop();
    }

    @Test
    public void stopWhilePausedEndsTheLowStorageWatch() throws Exception {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 10, 10);
        List<Integer> events = new ArrayList<>();
        RxBus.getInstance().toObservable(Integer.class).subscribe(events::add);
        record();
        idleFor(5000);
        tapNotification(R.id.status_bar_pause_btn);
        tapNotification(R.id.status_bar_stop_btn);
        Thread.sleep(11000); // the watch's first look comes 10 s after the start
        MainScreen.idle();
        assertFalse(events.toString(), events.contains(113));
    }

    @Test
    public void stopTooSoonShowsNoSavingDialog() throws Exception {
        record();
        idleFor(2000);
        stop();
        assertEquals(screen.activity.getString(R.string.toast_time_too_short), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(recording());

        idleFor(3000);
        stop();
        assertFalse(recording());
    }

    /** The host's side of a screenshot: a device's reader hands the frame as one RGBA plane, Robolectric's none. */
    @Implements(className = "android.media.ImageReader$SurfaceImage")
    public static class ScreenFrame extends ShadowImageReader.ShadowSurfaceImage {
        @RealObject Image image;

        @Implementation
        protected Object nativeCreatePlanes(int count, int format, long usage) {
            Class<?> plane = ReflectionHelpers.loadClass(image.getClass().getClassLoader(),
                    "android.media.ImageReader$SurfaceImage$SurfacePlane");
            Object planes = Array.newInstance(plane, 1);
            Array.set(planes, 0, ReflectionHelpers.callConstructor(plane, from(image.getClass(), image),
                    from(int.class, image.getWidth() * 4), from(int.class, 4),
                    from(ByteBuffer.class, ByteBuffer.allocateDirect(image.getWidth() * image.getHeight() * 4))));
            return planes;
        }
    }

    @Test
    @Config(shadows = ScreenFrame.class)
    public void screenshotFromTheNotificationIsListed() throws Exception {
        screen.activity.findViewById(R.id.rb_video).performClick();
        ((TabLayout) screen.activity.findViewById(R.id.tab_layout)).getTabAt(1).view.performClick();
        MainScreen.idle();
        tapNotification(R.id.status_bar_pic_btn);
        allowCapture(screen.activity);
        // The host mirrors the screen into the reader that the service set up.
        ImageReader reader = ReflectionHelpers.getField(
                ReflectionHelpers.getField(ScreenRecordManager.getInstance(screen.activity), "recService"), "imageReader");
        Canvas canvas = reader.getSurface().lockCanvas(null);
        reader.getSurface().unlockCanvasAndPost(canvas);
        idleFor(300);

        RecyclerView list = screen.page(LocalAlbumFragment.class).getView().findViewById(R.id.rvRecView);
        MainScreen.waitFor(() -> list.getChildCount() == 1 && list.getChildAt(0).findViewById(R.id.timeTxt) != null);
        assertEquals(ScreenRecordUtils.loadUncollected().get(0).getTitle(),
                ((TextView) list.getChildAt(0).findViewById(R.id.timeTxt)).getText().toString());
    }
}
