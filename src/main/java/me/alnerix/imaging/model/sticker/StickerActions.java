package me.alnerix.imaging.model.sticker;

import android.graphics.RectF;
import android.view.View;

/**
 * Showing and dismissing a sticker: a showing sticker draws itself with its delete and adjust
 * icons, a dismissed one is drawn (content only) by the canvas that holds it.
 */
public interface StickerActions {

    boolean show();

    boolean dismiss();

    boolean isShowing();

    /**
     * The sticker's rectangle in its parent's coordinates, moves included (rotation not).
     */
    RectF getFrame();

    void addActionListener(ActionListener listener);

    void removeActionListener(ActionListener listener);

    interface ActionListener {

        void onShowing(View sticker);

        void onDismiss(View sticker);
    }
}
