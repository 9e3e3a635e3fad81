package com.quavodor.application.utilities;

import android.text.TextUtils;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Rewrites HTML shown in WebViews so that images fit the screen width and open full screen on a
 * tap.
 */
public class HtmlparsingUtil {

    private static final Pattern IMG_TAG = Pattern.compile("<img\\b([^>]*?)\\s*(/?)>", Pattern.CASE_INSENSITIVE);
    private static final Pattern STYLE_ATTRIBUTE = Pattern.compile("style\\s*=\\s*([\"'])", Pattern.CASE_INSENSITIVE);
    private static final String FIT_WIDTH_STYLE = "max-width:100%;height:auto;";

    /**
     * For test questions and solutions. Every image is limited to the page width, and an image
     * without its own onclick calls Android.imageClick(src), the bridge method of
     * AndroidJavascriptBridge, which opens the image viewer. Null gives "".
     */
    public static String manipulateHtml(String html) {
        return rewriteImageTags(html, "Android.imageClick(this.src)");
    }

    /**
     * Adds the fit-to-width style to each img tag, merged into an existing style attribute, and
     * the given onclick script where the tag has no onclick yet. A null script adds no onclick.
     */
    static String rewriteImageTags(String html, String onClickScript) {
        if (TextUtils.isEmpty(html)) {
            return "";
        }
        Matcher matcher = IMG_TAG.matcher(html);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            String attributes = matcher.group(1);
            Matcher styleMatcher = STYLE_ATTRIBUTE.matcher(attributes);
            if (styleMatcher.find()) {
                attributes = attributes.substring(0, styleMatcher.end()) + FIT_WIDTH_STYLE
                        + attributes.substring(styleMatcher.end());
            } else {
                attributes = attributes + " style=\"" + FIT_WIDTH_STYLE + "\"";
            }
            if (onClickScript != null && !attributes.toLowerCase(Locale.ROOT).contains("onclick")) {
                attributes = attributes + " onclick=\"" + onClickScript + "\"";
            }
            String tag = "<img" + attributes + (matcher.group(2).isEmpty() ? ">" : "/>");
            matcher.appendReplacement(result, Matcher.quoteReplacement(tag));
        }
        matcher.appendTail(result);
        return result.toString();
    }
}
