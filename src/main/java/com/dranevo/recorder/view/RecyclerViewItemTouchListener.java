package com.dranevo.recorder.view;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Turns touches on a RecyclerView into item taps, long presses and downs. The constructor
 * registers the listener on the RecyclerView, so a subclass instance needs no further wiring.
 * Touches are only observed, never consumed, so scrolling works as usual.
 */
public class RecyclerViewItemTouchListener implements RecyclerView.OnItemTouchListener {
    private final RecyclerView recyclerView;
    private final GestureDetectorCompat gestureDetector;

    public RecyclerViewItemTouchListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.gestureDetector = new GestureDetectorCompat(recyclerView.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDown(MotionEvent e) {
                        RecyclerViewItemTouchListener.this.onDown();
                        return true;
                    }

                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        RecyclerView.ViewHolder holder = findHolder(e);
                        int position = holder != null ? holder.getAdapterPosition() : RecyclerView.NO_POSITION;
                        onItemTapUp(e, holder, position);
                        if (holder != null) {
                            onItemClick(holder, position);
                        }
                        return true;
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {
                        RecyclerView.ViewHolder holder = findHolder(e);
                        if (holder != null) {
                            onItemLongClick(holder, holder.getAdapterPosition());
                        }
                    }
                });
        recyclerView.addOnItemTouchListener(this);
    }

    private RecyclerView.ViewHolder findHolder(MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        return child != null ? recyclerView.getChildViewHolder(child) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        gestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        gestureDetector.onTouchEvent(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    /** A finger went down on the list. */
    public void onDown() {
    }

    /**
     * A tap ended at event. holder is the item under it, or null (then position is NO_POSITION).
     * Called before onItemClick.
     */
    public void onItemTapUp(MotionEvent event, RecyclerView.ViewHolder holder, int position) {
    }

    public void onItemClick(RecyclerView.ViewHolder holder, int position) {
    }

    public void onItemLongClick(RecyclerView.ViewHolder holder, int position) {
    }
}
