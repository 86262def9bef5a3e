/*
 * Puts a fixed gap between list items by offsetting every item except the one at adapter position
 * 0. The offset goes on the left edge for a horizontal LinearLayoutManager and on the top edge
 * otherwise. Example: spacing 10 over three items gives offsets 0, 10 and 10, so gaps appear only
 * between items.
 */
package com.dranevo.recorder.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ClipItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public ClipItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // The cast requires a LinearLayoutManager or a subclass of it.
        LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
        int orientation = layoutManager.getOrientation();
        if (orientation == RecyclerView.HORIZONTAL) {
            if (parent.getChildAdapterPosition(view) != 0) {
                outRect.left = spacing;
            }
        } else {
            if (parent.getChildAdapterPosition(view) != 0) {
                outRect.top = spacing;
            }
        }
    }
}
