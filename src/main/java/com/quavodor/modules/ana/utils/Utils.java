package com.quavodor.modules.ana.utils;

/**
 * Lenient conversions of server values and the signed-in user's id. A value that is missing,
 * "null" or malformed gives the default instead of an exception.
 */
public class Utils {

    /**
     * @return the signed-in user's id as text, or "-1" when no profile is loaded
     */
    public static String getUserId() {
        return AnAUtils.getUserId();
    }

    /**
     * @return the question id in an ask-answer or discuss question link, or null for other links
     */
    public static String parseHtmlString(String url) {
        return AnAUtils.parseHtmlString(url);
    }

    /**
     * Parses value as an int after trimming, e.g. " 12" gives 12; null, "null" or "abc" give
     * defaultValue.
     */
    public static int parseInt(String value, int defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Parses value as a double after trimming; null or a malformed value gives defaultValue.
     */
    public static double parseDouble(String value, double defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * @return value, or "" when it is null or the text "null" (what optString gives for a JSON
     *         null)
     */
    public static String parseString(String value) {
        if (value == null || value.equalsIgnoreCase("null")) {
            return "";
        }
        return value;
    }

    /**
     * Parses a count held as text; null or a malformed value counts as 0.
     */
    public static int convertStringToInt(String value) {
        return parseInt(value, 0);
    }
}
