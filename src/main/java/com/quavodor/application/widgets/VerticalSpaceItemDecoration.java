/*
 * Adds a bottom gap to every RecyclerView row except the final adapter item, so the list ends
 * without trailing space.
 */
package com.quavodor.application.widgets;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts the given gap, in pixels, below every item except the last one.
 */
public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int verticalSpaceHeight;

    public VerticalSpaceItemDecoration(int verticalSpaceHeight) {
        this.verticalSpaceHeight = verticalSpaceHeight;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = parent.getAdapter();
        // With no adapter, every row gets the gap. With an empty adapter, count - 1 is -1, so a
        // position of -1 counts as last and gets no gap.
        boolean isLast = adapter != null && position == adapter.getItemCount() - 1;
        outRect.set(0, 0, 0, isLast ? 0 : verticalSpaceHeight);
    }
}
