/*
 * Adds the same spacing on all four sides of every RecyclerView item. Neighbouring items therefore
 * end up twice the spacing apart, while edge items get a single spacing.
 */
package com.quavodor.application.widgets;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int mGridSpaceWidth;

    public GridSpaceItemDecoration(int gridSpaceWidth) {
        mGridSpaceWidth = gridSpaceWidth;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {

        outRect.set(mGridSpaceWidth, mGridSpaceWidth,
                mGridSpaceWidth, mGridSpaceWidth);
    }
}
