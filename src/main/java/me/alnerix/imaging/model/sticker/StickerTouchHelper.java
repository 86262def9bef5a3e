package me.alnerix.imaging.model.sticker;

import android.view.MotionEvent;
import android.view.View;

/**
 * Moves a sticker with one finger. Raw (screen) coordinates are used, so the sticker's own rotation
 * and movement don't disturb the deltas.
 */
public class StickerTouchHelper {

    private View view;

    private float lastX;

    private float lastY;

    public StickerTouchHelper(View view) {
        this.view = view;
    }

    public boolean onTouchEvent(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getRawX();
                lastY = event.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                v.setTranslationX(v.getTranslationX() + event.getRawX() - lastX);
                v.setTranslationY(v.getTranslationY() + event.getRawY() - lastY);
                lastX = event.getRawX();
                lastY = event.getRawY();
                return true;
            default:
                return false;
        }
    }
}
