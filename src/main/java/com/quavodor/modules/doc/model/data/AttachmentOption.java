package com.quavodor.modules.doc.model.data;

/**
 * An entry of the chat's attachment picker: its label and the icon-font glyph shown beside it.
 */
public class AttachmentOption {

    private final String text;
    private final String icon;

    public AttachmentOption(String text, String icon) {
        this.text = text;
        this.icon = icon;
    }

    public String getText() {
        return text;
    }

    public String getIcon() {
        return icon;
    }
}
