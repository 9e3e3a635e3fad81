package com.quavodor.modules.live_classes_free.model.data;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * Clickable part of a text ("KNOW MORE" and the like). The caller supplies onClick; the span
 * keeps the link colour and is underlined only when asked for.
 */
public abstract class MySpannable extends ClickableSpan {

    private boolean isUnderline;

    public MySpannable(boolean isUnderline) {
        this.isUnderline = isUnderline;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(isUnderline);
    }
}
