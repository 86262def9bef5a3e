// Stand-in for recyclerview-margin (no registry serves it): an item decoration that spaces the cells of a grid evenly.
package com.thekhaeng.recyclerviewmargin;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class LayoutMarginDecoration extends RecyclerView.ItemDecoration {
    private final int spanCount;
    private final int marginPx;

    public LayoutMarginDecoration(int spanCount, int marginPx) {
        this.spanCount = Math.max(1, spanCount);
        this.marginPx = marginPx;
    }

    /** Each cell gets marginPx on every side, shared so the gaps between cells equal the edges. */
    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int column = position % spanCount;
        outRect.left = marginPx - column * marginPx / spanCount;
        outRect.right = (column + 1) * marginPx / spanCount;
        outRect.top = position < spanCount ? marginPx : 0;
        outRect.bottom = marginPx;
    }
}
