package com.quavodor.application.utilities;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.quavodor.R;
import com.quavodor.application.constants.CommonConstants;
import com.quavodor.modules.product.controller.PurchaseBottomSheetWithChat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers shared by the ask-answer, doubts, test and live-class screens: HTML clean-up, relative
 * times, keyboard, toasts and the paid-content upsell.
 */
public class CommonUtils {

    private static final Pattern IMG_SRC = Pattern.compile("<img\\b[^>]*?\\bsrc\\s*=\\s*([\"'])(.*?)\\1", Pattern.CASE_INSENSITIVE);
    private static final Pattern MATH_BLOCK = Pattern.compile("<math\\b.*?</math>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    /**
     * Any tag except a line break (<br>, <br/>, <br />).
     */
    private static final Pattern NON_BREAK_TAG = Pattern.compile("<(?!\\s*br\\s*/?\\s*>)[^>]*>", Pattern.CASE_INSENSITIVE);

    private static final String SERVER_DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static final long MINUTE_MILLIS = 60 * 1000L;
    private static final long HOUR_MILLIS = 60 * MINUTE_MILLIS;
    private static final long DAY_MILLIS = 24 * HOUR_MILLIS;

    //------------------------------------------------------------------------------------------//
    //                      HTML
    //------------------------------------------------------------------------------------------//

    /**
     * Strips every tag except line breaks, which Html.fromHtml later turns into new lines. For
     * example "Hi<br><b>there</b>" gives "Hi<br>there". Null gives "".
     */
    public static String removeHTMLTags(String html) {
        if (html == null) {
            return "";
        }
        return NON_BREAK_TAG.matcher(html).replaceAll("");
    }

    /**
     * Replaces each <math>...</math> block with the "[Equation]" placeholder, for text previews
     * that cannot render MathML. Null gives "".
     */
    public static String removeMathTag(String html) {
        if (html == null) {
            return "";
        }
        return MATH_BLOCK.matcher(html).replaceAll(Matcher.quoteReplacement(CommonConstants.MATHJX_EXATION));
    }

    /**
     * The src of every img tag, in document order. Empty for null or no images.
     */
    public static ArrayList<String> parseImageTag(String html) {
        ArrayList<String> imageUrls = new ArrayList<>();
        if (TextUtils.isEmpty(html)) {
            return imageUrls;
        }
        Matcher matcher = IMG_SRC.matcher(html);
        while (matcher.find()) {
            String src = matcher.group(2).trim();
            if (!src.isEmpty()) {
                imageUrls.add(src);
            }
        }
        return imageUrls;
    }

    /**
     * Lesson and revision-note pages: images fit the page width and a tap calls the page's own
     * imageClick(src) script. Every content type is processed the same way.
     */
    public static String manipulateHtml(String html, CommonConstants.CONTENT_TYPE contentType) {
        return HtmlparsingUtil.rewriteImageTags(html, "imageClick(this.src)");
    }

    /**
     * Like manipulateHtml, but images only get fitted to the page width and stay inert.
     */
    public static String manipulateHtmlLite(String html) {
        return HtmlparsingUtil.rewriteImageTags(html, null);
    }

    /**
     * The text wrapped in a font tag of the given colour, e.g. ("Free", "#FFF34F") gives
     * "<font color='#FFF34F'>Free</font>". Needs Html.fromHtml to show.
     */
    public static String getColoredSpanned(String text, String color) {
        return "<font color='" + color + "'>" + text + "</font>";
    }

    //------------------------------------------------------------------------------------------//
    //                      DATES AND TIMES
    //------------------------------------------------------------------------------------------//

    /**
     * How long ago a "yyyy-MM-dd HH:mm:ss" time (device zone) was: "Just now", "5 mins ago",
     * "1 hr ago", "3 days ago", and the date ("05 Mar 2021") from a week on. Text that does not
     * parse is returned as it is.
     */
    public static String getAskedQuestionTimeInteval(String dateTime) {
        if (TextUtils.isEmpty(dateTime)) {
            return "";
        }
        Date date;
        try {
            date = new SimpleDateFormat(SERVER_DATE_TIME_FORMAT, Locale.ENGLISH).parse(dateTime.trim());
        } catch (ParseException e) {
            return dateTime;
        }
        long elapsed = System.currentTimeMillis() - date.getTime();
        if (elapsed < MINUTE_MILLIS) {
            return "Just now";
        } else if (elapsed < HOUR_MILLIS) {
            return plural(elapsed / MINUTE_MILLIS, "min") + " ago";
        } else if (elapsed < DAY_MILLIS) {
            return plural(elapsed / HOUR_MILLIS, "hr") + " ago";
        } else if (elapsed < 7 * DAY_MILLIS) {
            return plural(elapsed / DAY_MILLIS, "day") + " ago";
        }
        return new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(date);
    }

    /**
     * A duration as its largest units: "1 day 2 hrs", "2 hrs 5 mins", "5 mins", or "45 secs" under
     * a minute.
     */
    public static String getTimeDiffInString(long durationMillis) {
        long days = durationMillis / DAY_MILLIS;
        long hours = (durationMillis % DAY_MILLIS) / HOUR_MILLIS;
        long minutes = (durationMillis % HOUR_MILLIS) / MINUTE_MILLIS;
        if (days > 0) {
            return hours > 0 ? plural(days, "day") + " " + plural(hours, "hr") : plural(days, "day");
        }
        if (hours > 0) {
            return minutes > 0 ? plural(hours, "hr") + " " + plural(minutes, "min") : plural(hours, "hr");
        }
        if (minutes > 0) {
            return plural(minutes, "min");
        }
        return plural(durationMillis / 1000, "sec");
    }

    private static String plural(long count, String unit) {
        return count + " " + unit + (count == 1 ? "" : "s");
    }

    public static String getDate(long milliSeconds, String dateFormat) {
        return DateTimeUtils.getDate(milliSeconds, dateFormat);
    }

    /**
     * "yyyy-MM-dd" as "dd MMM yyyy".
     */
    public static String getFormattedDate(String date) {
        return DateTimeUtils.getFormattedDate(date);
    }

    //------------------------------------------------------------------------------------------//
    //                      VIEWS AND KEYBOARD
    //------------------------------------------------------------------------------------------//

    public static void showToast(Context context, String message) {
        if (context != null && !TextUtils.isEmpty(message)) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Tints the progress bar's spinner with the app's primary colour.
     */
    public static void setProgressBarColor(Context context, ProgressBar progressBar) {
        if (context == null || progressBar == null) {
            return;
        }
        Drawable drawable = progressBar.getIndeterminateDrawable();
        if (drawable != null) {
            drawable.mutate().setColorFilter(ContextCompat.getColor(context, R.color.color_primary), PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Scales the web content's text with the font size the user chose in the system settings.
     */
    public static void setWebViewContentFontSize(WebSettings settings, Context context) {
        if (settings == null || context == null) {
            return;
        }
        float fontScale = context.getResources().getConfiguration().fontScale;
        settings.setTextZoom(Math.round(fontScale * 100));
    }

    public static void hideKeyBoard(View view, Context context) {
        if (view != null && context != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Hides the keyboard from whichever view of the activity has focus (or its window).
     */
    public static void hideMyKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        hideKeyBoard(view, activity);
    }

    /**
     * Opens the paid-content upsell sheet, with the saved paid-content text as its description.
     */
    public static void paidAlert(FragmentManager fragmentManager) {
        PurchaseBottomSheetWithChat purchaseBottomSheet = PurchaseBottomSheetWithChat.newInstance(null, null, SharedPrefUtils.getUserPaidText());
        purchaseBottomSheet.show(fragmentManager, PurchaseBottomSheetWithChat.class.getSimpleName());
    }

    //------------------------------------------------------------------------------------------//
    //                      APP AND DEVICE
    //------------------------------------------------------------------------------------------//

    public static boolean isTablet(Context context) {
        return AppUtils.isTablet(context);
    }

    public static String getVersion(Context context) {
        return AppUtils.getAppVersionName(context);
    }

    public static String getUniqueDeviceId(Context context) {
        return AppUtils.getUniqueDeviceId(context);
    }

    /**
     * The bundled board list (assets/boardData.txt), in the board API's JSON form. "" when missing.
     */
    public static String getBoardList(Context context) {
        return FileUtils.readAssetText(context, CommonConstants.FILE_APP_BOARDS);
    }

    /**
     * The bundled grade list (assets/gradeData.txt), in the grade API's JSON form. "" when
     * missing.
     */
    public static String getModifiedGradeList(Context context) {
        return FileUtils.readAssetText(context, CommonConstants.FILE_APP_GRADES);
    }
}
