package com.quavodor.modules.ana.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.HashMap;

/**
 * A TextView that cuts text longer than its maxLines at the end of the last line that fits and
 * ends it with an ellipsis; TextView alone does this only for single lines. When the view's tag is
 * an Integer (an adapter position), the shortened text is also put in the map set with setHashMap
 * under that position, so a list can reuse it for the row.
 */
public class EllipsizingTextView extends TextView {

    private static final String ELLIPSIS = "\u2026";

    private static HashMap<Integer, Spanned> ellipsizedTextMap;

    private CharSequence fullText;
    private boolean isStale;
    private boolean programmaticChange;
    private boolean isEllipsized;

    public EllipsizingTextView(Context context) {
        super(context);
    }

    public EllipsizingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EllipsizingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sets the map shared by every EllipsizingTextView that receives the shortened texts, keyed by
     * the Integer tag of the view.
     */
    public static void setHashMap(HashMap<Integer, Spanned> hashMap) {
        ellipsizedTextMap = hashMap;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (!programmaticChange) {
            fullText = text;
            isStale = true;
        }
        super.setText(text, type);
    }

    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        isStale = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            isStale = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isStale) {
            resetText();
        }
        super.onDraw(canvas);
    }

    private void resetText() {
        isStale = false;
        int maxLines = getMaxLines();
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (fullText == null || maxLines <= 0 || maxLines == Integer.MAX_VALUE || width <= 0) {
            restoreFullText();
            return;
        }
        Layout layout = createWorkingLayout(fullText, width);
        if (layout.getLineCount() <= maxLines) {
            restoreFullText();
            return;
        }
        // Drop characters from the end of the last visible line until the ellipsis fits on it.
        int cut = layout.getLineEnd(maxLines - 1);
        SpannableStringBuilder shortened = shorten(fullText, cut);
        while (cut > 0 && createWorkingLayout(shortened, width).getLineCount() > maxLines) {
            cut--;
            shortened = shorten(fullText, cut);
        }
        programmaticChange = true;
        try {
            setText(shortened);
            isEllipsized = true;
        } finally {
            programmaticChange = false;
        }
        Object tag = getTag();
        if (ellipsizedTextMap != null && tag instanceof Integer) {
            ellipsizedTextMap.put((Integer) tag, shortened);
        }
    }

    private void restoreFullText() {
        if (!isEllipsized) {
            return;
        }
        isEllipsized = false;
        programmaticChange = true;
        try {
            setText(fullText);
        } finally {
            programmaticChange = false;
        }
    }

    /**
     * The first cut characters of text without trailing whitespace, followed by the ellipsis.
     */
    private static SpannableStringBuilder shorten(CharSequence text, int cut) {
        SpannableStringBuilder shortened = new SpannableStringBuilder(text, 0, cut);
        while (shortened.length() > 0 && Character.isWhitespace(shortened.charAt(shortened.length() - 1))) {
            shortened.delete(shortened.length() - 1, shortened.length());
        }
        return shortened.append(ELLIPSIS);
    }

    private Layout createWorkingLayout(CharSequence text, int width) {
        return new StaticLayout(text, getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
    }
}
