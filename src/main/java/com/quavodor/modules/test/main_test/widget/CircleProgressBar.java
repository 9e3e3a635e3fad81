package com.quavodor.modules.test.main_test.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * A ring showing a percentage (0 to 100): a faint full circle with an arc in the progress colour
 * drawn clockwise from the top. Values outside 0..100 are clamped.
 */
public class CircleProgressBar extends View {

    private static final int ANIMATION_DURATION = 1500;
    private static final float STROKE_WIDTH_DP = 8f;
    /**
     * Alpha (out of 255) of the background ring, which uses the progress colour.
     */
    private static final int BACKGROUND_ALPHA = 60;

    private float c_progress = 0;
    private int color = Color.DKGRAY;
    private final float strokeWidth;
    private final RectF rectF = new RectF();
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint foregroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokeWidth = STROKE_WIDTH_DP * context.getResources().getDisplayMetrics().density;

        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(strokeWidth);

        foregroundPaint.setStyle(Paint.Style.STROKE);
        foregroundPaint.setStrokeWidth(strokeWidth);
        foregroundPaint.setStrokeCap(Paint.Cap.ROUND);
        applyColor();
    }

    /**
     * Sets the progress at once. Also the property ("c_progress") that setProgressWithAnimation
     * animates.
     */
    public void setC_progress(float progress) {
        this.c_progress = Math.max(0f, Math.min(100f, progress));
        invalidate();
    }

    public float getC_progress() {
        return c_progress;
    }

    /**
     * Moves the arc from its current value to the given one over 1.5 s.
     */
    public void setProgressWithAnimation(float progress) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "c_progress", progress);
        animator.setDuration(ANIMATION_DURATION);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
    }

    /**
     * Colour of the arc; the ring behind it is the same colour, faded.
     */
    public void setColor(int color) {
        this.color = color;
        applyColor();
        invalidate();
    }

    private void applyColor() {
        foregroundPaint.setColor(color);
        backgroundPaint.setColor(Color.argb(BACKGROUND_ALPHA, Color.red(color), Color.green(color), Color.blue(color)));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int size = Math.min(width, height);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = strokeWidth / 2;
        rectF.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        canvas.drawOval(rectF, backgroundPaint);
        float sweepAngle = 360 * c_progress / 100;
        canvas.drawArc(rectF, -90, sweepAngle, false, foregroundPaint);
    }
}
