package com.dranevo.recorder.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

/**
 * Lets the user reorder a list by dragging a row, keeping the data list in the same order as the
 * rows. A drag starts only through startDrag (e.g. from a long click), not by itself.
 */
public class ItemDragHelper {
    private final RecyclerView recyclerView;
    private final ItemTouchHelper touchHelper;

    /**
     * dragMode 1 moves rows only along the list's scrolling axis; any other value lets them move in
     * all four directions (a grid). The view with handleId inside a row is kept selected while that
     * row is dragged.
     */
    public ItemDragHelper(final List<?> data, RecyclerView recyclerView, final RecyclerView.Adapter adapter,
                          final int dragMode, final int handleId) {
        this.recyclerView = recyclerView;
        touchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView rv, RecyclerView.ViewHolder holder) {
                int flags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                if (dragMode == 1) {
                    flags = rv.getLayoutManager() != null && rv.getLayoutManager().canScrollHorizontally()
                            ? ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT : ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                }
                return makeMovementFlags(flags, 0);
            }

            @Override
            public boolean onMove(RecyclerView rv, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
                int fromPos = from.getAdapterPosition();
                int toPos = to.getAdapterPosition();
                // One step at a time, so the rows in between keep their order.
                if (fromPos < toPos) {
                    for (int i = fromPos; i < toPos; i++) {
                        Collections.swap(data, i, i + 1);
                    }
                } else {
                    for (int i = fromPos; i > toPos; i--) {
                        Collections.swap(data, i, i - 1);
                    }
                }
                adapter.notifyItemMoved(fromPos, toPos);
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
            }

            @Override
            public boolean isLongPressDragEnabled() {
                return false;
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder holder, int actionState) {
                super.onSelectedChanged(holder, actionState);
                if (holder != null && actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                    setHandleSelected(holder, handleId, true);
                }
            }

            @Override
            public void clearView(RecyclerView rv, RecyclerView.ViewHolder holder) {
                super.clearView(rv, holder);
                setHandleSelected(holder, handleId, false);
            }
        });
        touchHelper.attachToRecyclerView(recyclerView);
    }

    private static void setHandleSelected(RecyclerView.ViewHolder holder, int handleId, boolean selected) {
        View handle = holder.itemView.findViewById(handleId);
        if (handle != null) {
            handle.setSelected(selected);
        }
    }

    /** Starts dragging the row of itemView, with a short vibration. */
    public void startDrag(Activity activity, View itemView) {
        RecyclerView.ViewHolder holder = recyclerView.findContainingViewHolder(itemView);
        if (holder == null) {
            return;
        }
        touchHelper.startDrag(holder);
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(70);
        }
    }
}
