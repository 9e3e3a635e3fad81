/*
 * Splits clicks on a view into single and double clicks by timing each click against the one
 * before it, using an 800 ms window.
 */
package com.quavodor.modules.content.model.data;

import android.view.View;

public abstract class DoubleClickListener implements View.OnClickListener {

    private static final long DOUBLE_CLICK_TIME_DELTA = 800;//milliseconds

    long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime < DOUBLE_CLICK_TIME_DELTA){
            onDoubleClick(v);
        } else {
            // Too slow: Process as a single click
            onSingleClick(v);
        }
        // Updated on every click, so a double click fires onSingleClick first. Clicks at 0, 500
        // and 900 ms give single, double, double.
        lastClickTime = currentTime;
    }

    public abstract void onSingleClick(View v);
    public abstract void onDoubleClick(View v);
}
