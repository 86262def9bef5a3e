/*
 * Drives the three watermark flows of WaterVideoActivity with native graphics, so drawing, bitmaps
 * and view sizes are real. Each test opens the hub with func 3, clicks the option found by its
 * visible label, and builds the watermark screen from the intent the hub started. It then adds a
 * doodle, text tiles or a picture, applies, waits for the success toast and confirms. The returned
 * video is probed with TestMedia.luma at 0.5 s over given regions: one must show the watermark's
 * level, another the dark level of the untouched video. setUp makes every MediaPlayer report
 * 160x120 before the screen asks for the video size.
 */
package com.dranevo.recorder.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dranevo.recorder.R;
import com.dranevo.recorder.ffmpeg.TestMedia;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import me.alnerix.imaging.IMGTextEditActivity;

/** Jobs: doodle, text and picture watermarks, chosen on the edit hub's watermark tab by their labels. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WaterVideoActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File src;

    @Before
    public void setUp() {
        // The device's decoder reports the test videos' size, 160x120.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            // Each new player's shadow is patched as it is created, before the screen can read the
            // size from it.
            ReflectionHelpers.setField(shadow, "videoWidth", 160);
            ReflectionHelpers.setField(shadow, "videoHeight", 120);
        });
        // Each test gets a fresh 2 s clip in the rule's temporary folder.
        src = TestMedia.video(tmp.getRoot(), "src.mp4", 2, false);
    }

    /** Taps the hub's watermark option with this label and opens the screen it starts. */
    private WaterVideoActivity open(String label) {
        EditVideoActivity edit = EditVideoHubTest.hub(src, 3);
        ArrayList<View> found = new ArrayList<>();
        // Finds views by their displayed text, so the option is picked by label; get(0) throws if
        // no view carries that label.
        edit.findViewById(R.id.record_edit_watermark_layout).findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        // The hub starts the watermark screen for a result; its intent is replayed here to build
        // that screen.
        Intent intent = shadowOf(edit).getNextStartedActivityForResult().intent;
        WaterVideoActivity water = Robolectric.buildActivity(WaterVideoActivity.class, intent).setup().get();
        // 700 ms of looper time lets the screen finish delayed setup before tests read view sizes
        // or touch views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        return water;
    }

    /** Applies the watermark, confirms, and returns the video the screen hands back. */
    private static File applyAndConfirm(WaterVideoActivity water) throws InterruptedException {
        water.findViewById(R.id.bottom_layout).performClick();
        // Applying works in the background; the success toast is the signal that the watermarked
        // video is written.
        TestMedia.waitFor(() -> ShadowToast.showedToast(water.getString(R.string.string_save_success)));
        water.findViewById(R.id.confirm).performClick();
        // Confirming sets the activity result, whose path extra names the watermarked video.
        return new File(shadowOf(water).getResultIntent().getStringExtra("path"));
    }

    /** Hands the started screen's result back, then lets a frame lay out the new sticker. */
    private static void returnTo(WaterVideoActivity water, Intent started, Intent result) {
        shadowOf(water).receiveResult(started, Activity.RESULT_OK, result);
        // The 100 ms idle runs posted layout, so the new sticker is placed before the watermark is
        // applied.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Each call builds a fresh single-pointer event at (x, y); recycle returns it to the pool
        // once it has been dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void doodleInTheChosenColour() throws Exception {
        WaterVideoActivity water = open("涂鸦");
        // Green (the fifth colour), then a stroke across the middle of the picture.
        ((ViewGroup) water.findViewById(R.id.doodle_colors)).getChildAt(4).performClick();
        View canvas = water.findViewById(R.id.canvas_view);
        // Coordinates are fractions of the laid-out size, so the stroke keeps the same place
        // relative to the canvas whatever its size.
        float w = canvas.getWidth(), h = canvas.getHeight();
        touch(canvas, MotionEvent.ACTION_DOWN, w / 4, h / 2);
        // Ten moves step x from a quarter to three quarters of the width in equal tenths; for
        // example i = 5 gives w/4 + w/4 = w/2, the centre.
        for (int i = 1; i <= 10; i++) {
            touch(canvas, MotionEvent.ACTION_MOVE, w / 4 + w / 2 * i / 10, h / 2);
        }
        touch(canvas, MotionEvent.ACTION_UP, w * 3 / 4, h / 2);
        File out = applyAndConfirm(water);
        // Both regions are sampled at 0.5 s with a tolerance; the second expects the same dark
        // level the other tests use for unmarked video.
        assertEquals(131, TestMedia.luma(out, 0.5, "40:4:60:58"), 15);
        assertEquals(25, TestMedia.luma(out, 0.5, "40:4:60:20"), 10);
    }

    @Test
    public void textTilesInWhiteShowOnTheVideo() throws Exception {
        WaterVideoActivity water = open("文字");
        water.findViewById(R.id.btn_textHorizontal).performClick();
        // The text button starts the editor for a result; this intent is later passed to returnTo
        // so the result matches its request.
        Intent intent = shadowOf(water).getNextStartedActivityForResult().intent;
        IMGTextEditActivity text = Robolectric.buildActivity(IMGTextEditActivity.class, intent).setup().get();
        // Lets the editor finish its startup before the text is typed.
        shadowOf(Looper.getMainLooper()).idle();
        // "REC" in white (the first colour).
        text.findViewById(R.id.text_content).performClick();
        ((EditText) text.findViewById(R.id.inputText)).setText("REC");
        // Sending commits the typed text before a colour is picked.
        text.findViewById(R.id.sendBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewGroup) text.findViewById(R.id.cg_colors)).getChildAt(0).performClick();
        // Two rows of tiles: the row bar one step right.
        text.findViewById(R.id.image_seekbar_count).onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        // Runs the work posted by the key press before the editor is closed.
        shadowOf(Looper.getMainLooper()).idle();
        text.findViewById(R.id.tv_done).performClick();
        // The editor's own result intent is handed back to the watermark screen as its activity
        // result.
        returnTo(water, intent, shadowOf(text).getResultIntent());
        File out = applyAndConfirm(water);
        // The top left tile's word, and the dark gap beside it.
        assertTrue(TestMedia.luma(out, 0.5, "28:12:34:32") > 60);
        // The gap beside the tile must stay at the source's dark level, so the text is laid out in
        // tiles rather than covering the frame.
        assertEquals(25, TestMedia.luma(out, 0.5, "12:12:70:32"), 10);
    }

    @Test
    public void pickedPictureIsOverlaidInTheMiddle() throws Exception {
        WaterVideoActivity water = open("贴图");
        // This button starts a picker for a result; its intent is kept so the returned picture
        // matches the request.
        water.findViewById(R.id.btn_addpicsticker).performClick();
        Intent picker = shadowOf(water).getNextStartedActivityForResult().intent;
        // The gallery returns a green 40x40 picture.
        File png = tmp.newFile("green.png");
        Bitmap green = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        try (FileOutputStream stream = new FileOutputStream(png)) {
            // PNG is lossless and Android ignores the quality value for it, so the file stays pure
            // green.
            green.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        // The picture comes back as a file Uri in the result data, the form in which a gallery
        // returns a pick.
        returnTo(water, picker, new Intent().setData(Uri.fromFile(png)));
        File out = applyAndConfirm(water);
        // One region must show the overlaid green picture, the other the dark level of the
        // untouched video.
        assertEquals(145, TestMedia.luma(out, 0.5, "10:10:75:55"), 15);
        assertEquals(25, TestMedia.luma(out, 0.5, "10:10:10:10"), 10);
    }
}
