package com.quavodor.modules.ana.utils;

import android.text.TextPaint;
import android.widget.TextView;

/**
 * Estimates how much text a TextView shows, so a screen can tell whether its text is cut off by
 * maxLines. Call it once the view has been laid out and has its width.
 */
public class CharsPerLineUtil {

    /**
     * maxCharsPerLine is how many characters of the view's own text fit in its content width with
     * its paint (0 before layout). noOfLineToIgnore is the number of line breaks in the text, each
     * of which ends a visible line early, at most maxLines - 1 so at least one full line counts.
     */
    public static TextMetaResults getMaxCharsPerLine(TextView textView) {
        CharSequence text = textView.getText();
        int width = textView.getWidth() - textView.getCompoundPaddingLeft() - textView.getCompoundPaddingRight();
        int maxCharsPerLine = 0;
        if (width > 0 && text != null && text.length() > 0) {
            TextPaint paint = textView.getPaint();
            maxCharsPerLine = paint.breakText(text, 0, text.length(), true, width, null);
        }

        int lineBreaks = 0;
        if (text != null) {
            for (int i = 0; i < text.length(); i++) {
                if (text.charAt(i) == '\n') {
                    lineBreaks++;
                }
            }
        }
        int maxLines = textView.getMaxLines();
        if (maxLines > 0 && lineBreaks > maxLines - 1) {
            lineBreaks = maxLines - 1;
        }
        return new TextMetaResults(maxCharsPerLine, lineBreaks);
    }
}
