package me.alnerix.imaging.model.sticker;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

/**
 * A sticker on the canvas: it can be shown or dismissed, scaled, and draws its content alone (no
 * icons) into a canvas set to its own coordinates.
 */
public interface StickerItem extends StickerActions {

    /**
     * Multiplies the current scale by these factors.
     */
    void scaleBy(float scaleX, float scaleY);

    /**
     * Draws the content, unscaled, with the canvas at the sticker's top-left corner.
     */
    void drawContent(Canvas canvas);

    float getScaleX();

    float getScaleY();

    int getIndex();

    /**
     * What the sticker tells its canvas.
     */
    interface StickerListener {

        /** The adjust icon turned or scaled the sticker. */
        void onRotate(View sticker, MotionEvent event);

        /** The delete icon was tapped. */
        void onDelete(View sticker);

        /** Any touch on the sticker itself. */
        void onTouch(View sticker, MotionEvent event);
    }
}
