/*
 * Returns the text with its first character upper-cased and the rest unchanged, or an empty string
 * for null.
 */
package com.quavodor.modules.doc.utils;

public class DocUtils {

    public static String makeFirstCharCapital(String text) {
        String newText = "";

        if (text == null) {
            return "";
        }
        // Empty input matches neither branch and returns "". A single character such as "a"
        // becomes "A", and "doc" becomes "Doc".
        if (text.length() == 1) {
            newText = "" + Character.toUpperCase(text.charAt(0));
        } else if (text.length() > 1) {
            newText = Character.toUpperCase(text.charAt(0)) + text.substring(1);
        }

        return newText;
    }
}
