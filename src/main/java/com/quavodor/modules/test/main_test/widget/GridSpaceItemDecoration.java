/*
 * Pads every RecyclerView item equally on all four sides with a fixed pixel gap.
 */
package com.quavodor.modules.test.main_test.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpaceItemDecoration extends RecyclerView.ItemDecoration {

	private final int mGridSpaceWidth;

	public GridSpaceItemDecoration(int gridSpaceWidth) {
		mGridSpaceWidth = gridSpaceWidth;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		// Neighbouring items each add this gap, so interior spacing is double the outer edge
		// spacing.
		outRect.set(mGridSpaceWidth, mGridSpaceWidth, mGridSpaceWidth, mGridSpaceWidth);
	}

}
