/*
 * Exercises IMGView, the editing canvas, through real touch events and pixel reads under
 * Robolectric's native graphics. A 400x300 view shows an 800x600 image, so each view pixel covers
 * two image pixels, and exportBitmap is read at image size. The tests cover free-hand doodles,
 * picture and text stickers added as child views, dragging a sticker, and dismissing it with a
 * touch beside it. They also cover its delete and adjust icons and resetCanvas. NATIVE graphics
 * mode makes drawing produce real pixels, which every colour assertion depends on.
 */
package me.alnerix.imaging.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import me.alnerix.imaging.model.ImageTextInfo;
import me.alnerix.imaging.model.ImgMode;

/**
 * The imaging canvas under Robolectric: doodles, shapes and stickers are drawn, moved and exported
 * at the image's size.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IMGViewTest {

    private Activity activity;
    private IMGView canvasView;

    @Before
    public void setUp() {
        // A started activity gives the view a window, so touch dispatch and screen locations work.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        canvasView = new IMGView(activity);
        root.addView(canvasView, new FrameLayout.LayoutParams(400, 300));
        activity.setContentView(root);
        // Laid out before the image is set, so the view already has its 400x300 size at that
        // point.
        layout(root);
        // The video is 800x600: the canvas shows it at half size.
        canvasView.setImageBitmap(Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888));
    }

    /**
     * Measures and lays out at exactly 400x300, so sizes don't depend on the test display. Tests
     * call it again after adding a sticker so the new child view gets its bounds.
     */
    private void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 400, 300);
    }

    private void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and the final 0 is the meta state. The event is
        // recycled after dispatch because obtained events come from a pool.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private void drag(View view, float x0, float y0, float x1, float y1) {
        touch(view, MotionEvent.ACTION_DOWN, x0, y0);
        // Ten evenly spaced moves, e.g. from x 50 to 150 in steps of 10, so the canvas sees a
        // continuous path rather than a single jump.
        for (int i = 1; i <= 10; i++) {
            touch(view, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
        }
        touch(view, MotionEvent.ACTION_UP, x1, y1);
    }

    @Test
    public void freeHandDoodleIsExportedAtImageSize() {
        assertTrue(canvasView.isEmpty());
        canvasView.setMode(ImgMode.DOODLE);
        canvasView.setPenColor(Color.RED);
        // Width 10 in view pixels; at half size it becomes 20 image pixels, 10 on either side of
        // the line.
        canvasView.setDoodleWidth(10);
        drag(canvasView, 50, 50, 150, 50);
        assertFalse(canvasView.isEmpty());

        Bitmap out = canvasView.exportBitmap();
        assertEquals(800, out.getWidth());
        assertEquals(600, out.getHeight());
        // View (100,50) is image (200,100); the 10 px pen is 20 image px wide.
        assertEquals(Color.RED, out.getPixel(200, 100));
        // y 108 is 8 image pixels below the line's centre at 100, within the 10 px half width; y
        // 130 is 30 below, outside it.
        assertEquals(Color.RED, out.getPixel(200, 108));
        assertEquals(0, Color.alpha(out.getPixel(200, 130)));
        // The image centre was never drawn on, and the base bitmap is transparent.
        assertEquals(0, Color.alpha(out.getPixel(400, 300)));
    }

    @Test
    public void picStickerIsShownMovedDismissedAndExported() {
        Bitmap picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GREEN);
        canvasView.setMode(ImgMode.PIC);
        canvasView.addPicSticker(1, picture);
        layout(canvasView.getRootView());
        // A sticker counts as content, so the canvas is no longer empty.
        assertFalse(canvasView.isEmpty());
        // The sticker is the canvas's first child view, and its index is the id passed to
        // addPicSticker.
        IMGStickerShapeView sticker = (IMGStickerShapeView) canvasView.getChildAt(0);
        assertTrue(sticker.isShowing());
        assertEquals(1, sticker.getIndex());

        // Drawn at the centre of the view, so at the centre of the image.
        Bitmap out = canvasView.exportBitmap();
        assertEquals(Color.GREEN, out.getPixel(400, 300));
        // (400,360) lies 60 image pixels below the centre and must fall outside the picture.
        assertEquals(0, Color.alpha(out.getPixel(400, 360)));

        // Dragging the sticker by 50 px right moves it 100 image px.
        drag(canvasView, 200, 150, 250, 150);
        out = canvasView.exportBitmap();
        // The drag starts on the sticker at the view centre (200,150). 50 view pixels are 100
        // image pixels, so its centre moves from (400,300) to (500,300) and the old spot at 420 is
        // clear.
        assertEquals(Color.GREEN, out.getPixel(500, 300));
        assertEquals(0, Color.alpha(out.getPixel(420, 300)));

        // A touch beside it puts it down; the canvas then draws its content itself.
        touch(canvasView, MotionEvent.ACTION_DOWN, 10, 10);
        touch(canvasView, MotionEvent.ACTION_UP, 10, 10);
        // Once dismissed, the sticker view stops showing, while its content stays on the canvas.
        assertFalse(sticker.isShowing());
        Bitmap screen = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        canvasView.draw(new Canvas(screen));
        // Read in view pixels, where the moved centre is at (250,150).
        assertEquals(Color.GREEN, screen.getPixel(250, 150));

        // Clears drawn content and removes the sticker child views.
        canvasView.resetCanvas();
        assertTrue(canvasView.isEmpty());
        assertEquals(0, canvasView.getChildCount());
    }

    @Test
    public void textStickerTilesAreDrawnAndUpdated() {
        canvasView.setMode(ImgMode.TEXT);
        // The constructor arguments are reused below with changes; this test checks only that
        // drawing and export run and that the sticker shows.
        ImageTextInfo info = new ImageTextInfo("录屏", Color.BLACK, 2, 2f, 400, 200, false, 1f, 0, 0);
        canvasView.addTextSticker(1, info);
        layout(canvasView.getRootView());
        IMGStickerShapeView sticker = (IMGStickerShapeView) canvasView.getChildAt(0);
        assertTrue(sticker.isShowing());
        Bitmap screen = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        canvasView.draw(new Canvas(screen));
        assertNotNull(canvasView.exportBitmap());

        ImageTextInfo vertical = new ImageTextInfo("水印", Color.WHITE, 1, 1f, 400, 200, true, 1f, 0, 0);
        // Replaces the showing sticker's text rather than adding a sticker, so the child count
        // stays 1.
        canvasView.updateTextSticker(vertical);
        layout(canvasView.getRootView());
        assertEquals(1, canvasView.getChildCount());
        assertTrue(((IMGStickerShapeView) canvasView.getChildAt(0)).isShowing());
        // Draws again after the update; the test passes if this runs without throwing.
        canvasView.draw(new Canvas(screen));
    }

    @Test
    public void deleteIconRemovesTheSticker() {
        canvasView.setMode(ImgMode.PIC);
        canvasView.addPicSticker(1, Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
        layout(canvasView.getRootView());
        IMGStickerShapeView sticker = (IMGStickerShapeView) canvasView.getChildAt(0);
        // Child 1 of the sticker view is its delete icon; clicking it removes the sticker and
        // leaves the canvas empty.
        sticker.getChildAt(1).performClick();
        assertEquals(0, canvasView.getChildCount());
        assertTrue(canvasView.isEmpty());
    }

    @Test
    public void adjustIconTurnsAndScalesTheSticker() {
        canvasView.setMode(ImgMode.PIC);
        canvasView.addPicSticker(1, Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
        View root = canvasView.getRootView();
        layout(root);
        IMGStickerShapeView sticker = (IMGStickerShapeView) canvasView.getChildAt(0);
        // Child 2 is the adjust icon, which is dragged to turn and scale the sticker about its
        // centre.
        View adjust = sticker.getChildAt(2);
        int[] at = new int[2];
        sticker.getLocationOnScreen(at);
        // Centres are taken in screen coordinates because the touches are dispatched to the root
        // view.
        float cx = at[0] + sticker.getWidth() / 2f;
        float cy = at[1] + sticker.getHeight() / 2f;
        adjust.getLocationOnScreen(at);
        float ax = at[0] + adjust.getWidth() / 2f;
        float ay = at[1] + adjust.getHeight() / 2f;

        // A quarter turn about the centre at the same distance, then twice as far out.
        touch(root, MotionEvent.ACTION_DOWN, ax, ay);
        // Maps the offset (dx, dy) from the centre to (−dy, dx), a quarter turn clockwise on
        // screen at the same distance. With the icon 30 right and 30 below the centre, the touch
        // moves to 30 left and 30 below, giving rotation 90 and scale 1.
        touch(root, MotionEvent.ACTION_MOVE, cx - (ay - cy), cy + (ax - cx));
        assertEquals(90f, sticker.getRotation(), 0.5f);
        assertEquals(1f, sticker.getScale(), 0.01f);
        // Same direction at twice the distance, so the angle stays 90 and the scale becomes 2.
        touch(root, MotionEvent.ACTION_MOVE, cx - 2 * (ay - cy), cy + 2 * (ax - cx));
        touch(root, MotionEvent.ACTION_UP, cx - 2 * (ay - cy), cy + 2 * (ax - cx));
        assertEquals(90f, sticker.getRotation(), 0.5f);
        assertEquals(2f, sticker.getScale(), 0.01f);
    }

}
