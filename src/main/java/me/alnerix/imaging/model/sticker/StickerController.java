/*
 * Holds one sticker view's showing flag and listener list for StickerActions. show and dismiss act
 * only when the flag changes; they redraw the view and notify a copy of the list, so a listener
 * may add or remove listeners during the callback. release dismisses first, so listeners still get
 * onDismiss before they are cleared.
 */
package me.alnerix.imaging.model.sticker;

import android.graphics.RectF;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a sticker's showing state and tells its listeners when it is shown or dismissed.
 */
public class StickerController<T extends View & StickerItem> implements StickerActions {

    private T view;

    private boolean showing = false;

    /**
     * One RectF is reused by getFrame, so every caller gets the same object, overwritten on each
     * call.
     */
    private RectF frame = new RectF();

    private List<ActionListener> listeners = new ArrayList<>();

    public StickerController(T view) {
        this.view = view;
    }

    @Override
    public boolean show() {
        if (showing) {
            return false;
        }
        showing = true;
        view.invalidate();
        for (ActionListener listener : new ArrayList<>(listeners)) {
            listener.onShowing(view);
        }
        return true;
    }

    @Override
    public boolean dismiss() {
        if (!showing) {
            return false;
        }
        showing = false;
        view.invalidate();
        for (ActionListener listener : new ArrayList<>(listeners)) {
            listener.onDismiss(view);
        }
        return true;
    }

    @Override
    public boolean isShowing() {
        return showing;
    }

    @Override
    public RectF getFrame() {
        frame.set(view.getX(), view.getY(), view.getX() + view.getWidth(), view.getY() + view.getHeight());
        return frame;
    }

    @Override
    public void addActionListener(ActionListener listener) {
        // Null and duplicate listeners are ignored, so each is notified once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeActionListener(ActionListener listener) {
        listeners.remove(listener);
    }

    /**
     * Dismisses the sticker and forgets every listener.
     */
    public void release() {
        dismiss();
        listeners.clear();
    }
}
