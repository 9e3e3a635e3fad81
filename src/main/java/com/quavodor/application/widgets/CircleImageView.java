/*
 * Only drawing changes: each onDraw rebuilds a circle from the current size and padding, and clips
 * the inherited drawing to it.
 */
package com.quavodor.application.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * A NetworkImageView (so it can load a URL through Volley's ImageLoader) that draws its picture
 * clipped to the largest circle fitting inside its padding, centred in the view.
 */
public class CircleImageView extends NetworkImageView {

    /**
     * Reused by every draw and reset before each use, so no Path is allocated per frame.
     */
    private final Path circlePath = new Path();

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // When the padding leaves no content area there is no circle to clip to, so the picture is
        // drawn unclipped.
        if (contentWidth <= 0 || contentHeight <= 0) {
            super.onDraw(canvas);
            return;
        }
        // A 100x60 view with padding 10 on each side gives 80x40 content, radius 20 and centre
        // (50, 30).
        float radius = Math.min(contentWidth, contentHeight) / 2f;
        float centerX = getPaddingLeft() + contentWidth / 2f;
        float centerY = getPaddingTop() + contentHeight / 2f;
        circlePath.reset();
        circlePath.addCircle(centerX, centerY, radius, Path.Direction.CW);

        // Restoring to the saved count removes the clip, so drawing after onDraw is not cut to the
        // circle.
        int saveCount = canvas.save();
        canvas.clipPath(circlePath);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
