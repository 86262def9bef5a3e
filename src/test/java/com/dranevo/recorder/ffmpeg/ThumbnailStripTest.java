package com.dranevo.recorder.ffmpeg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dranevo.recorder.R;
import com.dranevo.recorder.view.thumbnail.ThumbnailExtractThread;
import com.dranevo.recorder.view.thumbnail.ThumbnailInfo;
import com.dranevo.recorder.view.thumbnail.ThumbnailLoader;
import com.dranevo.recorder.view.thumbnail.VideoFrameInfo;
import com.dranevo.recorder.view.thumbnail.VideoThumbnailView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Frame strips: the trim bar's frames of a range written to disk and posted one by one, the
 * timeline's frames loaded into their views, and the range an elastic trim bar settles on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThumbnailStripTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Gives MediaMetadataRetriever the frame a device's decoder returns at ms, decoded here with ffmpeg. */
    static void primeFrame(File video, long ms) throws IOException {
        File png = new File(video.getParent(), video.getName() + "-" + ms + ".png");
        TestMedia.run(Arrays.asList("ffmpeg", "-v", "error", "-y", "-ss", String.valueOf(ms / 1000.0), "-i", video.getPath(),
                "-frames:v", "1", png.getPath()));
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), ms * 1000, decode(png));
    }

    static Bitmap decode(File png) throws IOException {
        byte[] bytes = Files.readAllBytes(png.toPath());
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    @Test
    public void extractThreadWritesAndPostsTheFramesOfTheRange() throws Exception {
        TestMedia.makeAppDirs();
        File src = TestMedia.video(tmp.getRoot(), tmp.getRoot().getName() + ".mp4", 3, false);
        for (long ms : new long[]{0, 1000, 2000}) {
            primeFrame(src, ms);
        }
        List<VideoFrameInfo> posted = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper(), message -> posted.add((VideoFrameInfo) message.obj));
        ThumbnailExtractThread thread = new ThumbnailExtractThread(40, 30, handler, src.getPath(), 0, 2000, 3);
        thread.start();
        thread.join();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, posted.size());
        for (int i = 0; i < 3; i++) {
            File jpg = new File(posted.get(i).path);
            assertEquals(i * 1000, posted.get(i).time);
            assertEquals("40-30-" + i * 1000 + ".jpg", jpg.getName());
            assertEquals("40x30", TestMedia.size(jpg));
            // Luma 50 per second of the source, from black (16).
            assertEquals(Math.max(16, i * 50), TestMedia.luma(jpg, 0, null), 15);
        }
    }

    @Test
    public void loaderHandsTheFrameToItsView() throws Exception {
        File src = TestMedia.video(tmp.getRoot(), "src.mp4", 3, false);
        primeFrame(src, 1000);
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        ThumbnailInfo info = new ThumbnailInfo();
        info.setPath(src.getPath());
        info.setPosition(1000);
        view.setTag(info);
        new ThumbnailLoader(RuntimeEnvironment.getApplication(), null).loadFrame(src.getPath(), 40, 30, 1000, view);
        for (int i = 0; i < 100 && view.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Bitmap frame = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(40, frame.getWidth());
        assertEquals(30, frame.getHeight());
        // The frame at 1 s: luma 50, i.e. grey 40 in RGB.
        assertEquals(40, Color.red(frame.getPixel(20, 15)), 15);
    }

    /** An elastic trim bar over the first 10 s of a video, as wide as the screen, with a left padding. */
    private static VideoThumbnailView elasticStrip(int paddingLeft) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VideoThumbnailView strip = new VideoThumbnailView(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.vtv_h_elasticEnabled, "true").build());
        strip.setPadding(paddingLeft, 0, 0, 0);
        activity.setContentView(strip, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 60));
        shadowOf(Looper.getMainLooper()).idle();
        strip.setVideoSource("video.mp4", 0, 10000);
        return strip;
    }

    /** Drags the bar's left or right handle by dx px, lets go where the last move ended, and lets it settle. */
    private static void drag(ViewGroup strip, boolean right, float dx) {
        View handle = strip.getChildAt(right ? 6 : 5);
        int[] at = new int[2];
        handle.getLocationOnScreen(at);
        float x = at[0] + handle.getWidth() / 2f;
        float y = at[1] + handle.getHeight() / 2f;
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            long now = SystemClock.uptimeMillis();
            MotionEvent event = MotionEvent.obtain(now, now, action, x + dx * Math.min(i, 10) / 10, y, 0);
            strip.getRootView().dispatchTouchEvent(event);
            event.recycle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void endHandleSpringingBackKeepsTheStart() {
        VideoThumbnailView strip = elasticStrip(0);
        strip.setSelectedRange(3000, 10000);
        // Pulled past the end, the end handle springs back; the start stays at its handle.
        drag(strip, true, 40);
        assertArrayEquals(new long[]{3000, 10000}, strip.getCutInterval());
    }

    @Test
    public void paddedBarEndsWhereItsEndHandleIs() {
        VideoThumbnailView strip = elasticStrip(40);
        int track = strip.getWidth() - 40;
        // The end handle let go 80 px before the end of the track.
        drag(strip, true, -80);
        long end = strip.getCutInterval()[1];
        assertEquals(10000.0 * (track - 80) / track, end, 20);
        // The bar now spans the range chosen; pulled past its end, the end handle stays at that end.
        drag(strip, true, 40);
        assertEquals(end, strip.getCutInterval()[1]);
    }
}
