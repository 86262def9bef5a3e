/*
 * Turns a drag on the anchor icon into rotation and uniform scaling of the container. ACTION_DOWN
 * fixes the container's centre on screen and the finger's angle and distance from it. Each
 * ACTION_MOVE then applies only the change since the previous event and passes the event to the
 * callback. Any view is rotated, but only a container that is a StickerItem is scaled.
 */
package me.alnerix.imaging.model.sticker;

import android.view.MotionEvent;
import android.view.View;

/**
 * Dragging the anchor (the adjust icon) turns the container about its centre and scales it by how
 * far the finger is from that centre. Raw (screen) coordinates are used, since the anchor turns
 * with the container.
 */
public class RotateGestureDetector implements View.OnTouchListener {

    private View container;

    private GestureCallback callback;

    private float centerX;

    private float centerY;

    private double lastAngle;

    private double lastDistance;

    public RotateGestureDetector(View container, View anchor, GestureCallback callback) {
        this.container = container;
        this.callback = callback;
        anchor.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // The container's centre on screen: its parent's place plus its own (moves included).
                int[] location = new int[2];
                View parent = (View) container.getParent();
                if (parent != null) {
                    parent.getLocationOnScreen(location);
                }
                // getX includes the translation, so a moved sticker turns about the place where it
                // is shown.
                centerX = location[0] + container.getX() + container.getWidth() / 2f;
                centerY = location[1] + container.getY() + container.getHeight() / 2f;
                lastAngle = angleOf(event);
                lastDistance = distanceOf(event);
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                double angle = angleOf(event);
                double distance = distanceOf(event);
                // An angle going from 0 to π/2 rad, a quarter turn clockwise since screen y grows
                // downward, adds 90 degrees. Crossing ±π gives a step of ±360 degrees, which looks
                // the same.
                container.setRotation(container.getRotation() + (float) Math.toDegrees(angle - lastAngle));
                // Example: moving from 100 px to 150 px from the centre scales by 1.5. A zero
                // distance is skipped, since it would divide by zero or collapse the sticker.
                if (lastDistance > 0 && distance > 0 && container instanceof StickerItem) {
                    float factor = (float) (distance / lastDistance);
                    ((StickerItem) container).scaleBy(factor, factor);
                }
                lastAngle = angle;
                lastDistance = distance;
                if (callback != null) {
                    callback.onGesture(event);
                }
                return true;
            }
            default:
                return false;
        }
    }

    private double angleOf(MotionEvent event) {
        return Math.atan2(event.getRawY() - centerY, event.getRawX() - centerX);
    }

    private double distanceOf(MotionEvent event) {
        return Math.hypot(event.getRawX() - centerX, event.getRawY() - centerY);
    }

    public interface GestureCallback {
        void onGesture(MotionEvent event);
    }
}
