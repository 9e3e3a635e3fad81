package com.quavodor.application.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * Feed picture loaded from a URL. Callers show a centred placeholder icon while loading; once the
 * real bitmap arrives it is scaled to fit the width with its aspect ratio kept, and the view
 * grows to the picture's height up to the maximum set with applyCustomMaxHeight.
 */
public class FeedImageView extends NetworkImageView {

    public FeedImageView(Context context) {
        super(context);
    }

    public FeedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Caps the view's height at maxHeightPx pixels; the width stays as laid out.
     */
    public void applyCustomMaxHeight(int maxHeightPx) {
        setAdjustViewBounds(true);
        setMaxHeight(maxHeightPx);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            // The loaded picture replaces the placeholder's CENTER scale type.
            setScaleType(ScaleType.FIT_CENTER);
        }
        super.setImageBitmap(bitmap);
    }
}
