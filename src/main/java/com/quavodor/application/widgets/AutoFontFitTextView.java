/*
 * Shrinks or grows the text size so the current text fits inside the view's padded box. refitText
 * does a binary search and is called from measuring, text changes and size changes. A single
 * static listener, shared by all instances, is notified after each refit.
 */
package com.quavodor.application.widgets;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Text view that auto fits text to the view
 */
public class AutoFontFitTextView extends TextView {
    private Paint mTestPaint;
    /**
     * Static, so it is shared by every instance. initStaticVariables clears it.
     */
    public static textSizeChangeListener sizeChangeListener;

    public AutoFontFitTextView(Context context) {
        super(context);
        initialise();
    }

    public AutoFontFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialise();
    }

    public static void initStaticVariables(){
        sizeChangeListener=null;
    }

    private void initialise() {
        mTestPaint = new Paint();

    }

    public static void setTextSizeChangeListener(textSizeChangeListener listener) {
        sizeChangeListener=listener;
    }
    /**
     * Re size the font so the specified text fits in the text box
     * assuming the text box is the specified width.
     */
    private void refitText(String text, int textWidth, int textHeight) {
        // Skipped while the view has no size yet, for example before the first layout, when
        // getWidth and getHeight are 0.
        if (textWidth > 0 && textHeight > 0) {
            int availableWidth = textWidth - this.getCompoundPaddingLeft()
                    - this.getCompoundPaddingRight();
            int availableHeight = textHeight - this.getCompoundPaddingBottom()
                    - this.getCompoundPaddingTop();
            float trySize = 100;
            float minSize = 2;

            mTestPaint.set(this.getPaint());
            // Binary search over 2 to 100 px. The first try is 51: if the text fits, the lower
            // bound becomes 51, otherwise the upper bound does. The loop stops when the gap is 0.5
            // or less, and the lower bound, the largest size that fit, is applied.
            while ((trySize - minSize) > 0.5f) {
                float mid = (minSize + trySize) / 2;
                mTestPaint.setTextSize(mid);
                Rect bounds = new Rect();
                mTestPaint.getTextBounds(text, 0, text.length(), bounds);
                // Both dimensions must be strictly smaller than the available space for a size to
                // count as fitting.
                if (Math.abs(bounds.width()) < availableWidth
                        && Math.abs(bounds.height()) < availableHeight) {
                    minSize = mid;
                } else {
                    trySize = mid; // too big
                }
            }
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, minSize);
            if(sizeChangeListener!=null){
                sizeChangeListener.setTextSize();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Uses the size from the previous layout pass, not the new measure specs.
        int height = getHeight();
        refitText(this.getText().toString(), this.getWidth(), height);
        this.setMeasuredDimension(this.getMeasuredWidth(), this.getMeasuredHeight());
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start,
                                 final int before, final int after) {
        refitText(text.toString(), this.getWidth(), this.getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w != oldw || h != oldh) {
            refitText(this.getText().toString(), w, h);
        }
    }
    public interface textSizeChangeListener{
        public void setTextSize();
    }
}
