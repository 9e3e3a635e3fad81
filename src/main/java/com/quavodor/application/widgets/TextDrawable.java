/*
 * Builds a solid rectangle with centred white text. The builder records the size and boldness, and
 * buildRect hands the builder to the private constructor, which copies those values and prepares a
 * separate text paint. Each draw fills the shape first, then sizes the text from the current
 * bounds and paints it over the fill. Alpha changes reach both paints.
 */
package com.quavodor.application.widgets;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;

/**
 * A rectangle filled with a colour and a short text (an initial) centred on it in white, e.g. for
 * users without a profile picture. Built with
 * TextDrawable.builder().beginConfig().width(w).height(h).bold().endConfig().buildRect(text, color).
 */
public class TextDrawable extends ShapeDrawable {

    /**
     * Kept apart from the ShapeDrawable's own paint so the fill colour and the text colour do not
     * overwrite each other. Its text size is reset on every draw.
     */
    private final Paint textPaint;
    private final String text;
    private final int width;
    private final int height;

    private TextDrawable(Builder builder, String text, int color) {
        super(new RectShape());
        this.text = text;
        this.width = builder.width;
        this.height = builder.height;
        getPaint().setColor(color);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(builder.bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        // The fill must be drawn before the text, or it would cover it.
        super.draw(canvas);
        Rect bounds = getBounds();
        // With null or empty text only the fill shows.
        if (text == null || text.isEmpty() || bounds.isEmpty()) {
            return;
        }
        // Text height is half the shorter side, centred vertically on the glyphs' mid-line.
        textPaint.setTextSize(Math.min(bounds.width(), bounds.height()) / 2f);
        // Ascent is negative and descent positive, so subtracting their mean centres the glyphs.
        // For example, 100x60 bounds give size 30; with ascent -28 and descent 7 the baseline is
        // 30 + 10.5 = 40.5.
        float baseline = bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, bounds.exactCenterX(), baseline, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        super.setAlpha(alpha);
        // Without this, fading the drawable would leave the text fully opaque.
        textPaint.setAlpha(alpha);
    }

    /**
     * -1 (not configured) means no intrinsic size: the drawable takes the bounds it is given.
     */
    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    public interface IShapeBuilder {
        TextDrawable buildRect(String text, int color);
    }

    public static class Builder implements IShapeBuilder {

        /**
         * Stays -1 unless width() or height() is called.
         */
        private int width = -1;
        private int height = -1;
        private boolean bold;

        private Builder() {
        }

        public Builder beginConfig() {
            return this;
        }

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder height(int height) {
            this.height = height;
            return this;
        }

        public Builder bold() {
            this.bold = true;
            return this;
        }

        /**
         * Returns the narrower interface, so only buildRect can follow.
         */
        public IShapeBuilder endConfig() {
            return this;
        }

        @Override
        public TextDrawable buildRect(String text, int color) {
            return new TextDrawable(this, text, color);
        }
    }
}
