package com.quavodor.application.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a static header view, inflated from a layout, above the first item of the list. The
 * first item is pushed down by the header's height, so the header scrolls with the list. The
 * header is only drawn and takes no touches.
 */
public class HeaderDecoration extends RecyclerView.ItemDecoration {

    private final View headerView;

    public HeaderDecoration(Context context, RecyclerView parent, int layoutResId) {
        headerView = LayoutInflater.from(context).inflate(layoutResId, parent, false);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.set(0, measureHeader(parent), 0, 0);
        } else {
            outRect.setEmpty();
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (parent.getChildAdapterPosition(child) == 0) {
                int headerHeight = measureHeader(parent);
                int saveCount = canvas.save();
                canvas.translate(0, child.getTop() - headerHeight);
                headerView.draw(canvas);
                canvas.restoreToCount(saveCount);
                break;
            }
        }
    }

    /**
     * Measures and lays out the header at the list's width and returns its height.
     */
    private int measureHeader(RecyclerView parent) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        headerView.measure(widthSpec, heightSpec);
        headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
        return headerView.getMeasuredHeight();
    }
}
