/*
 * Static helpers that open live-class and other web pages and format large counts for display.
 * openCustomTabs opens a URL in a Chrome Custom Tab. goToWebViewActivity and
 * goToNewWebViewActivity start the app's WebViewActivity and WebViewActivityNew, passing the URL
 * as the "webUrl" extra. Each path first asks isQuavodorUrl whether the host belongs to
 * quavodor.com. Only then does it append the application's session cookie value, with its encoded
 * pipe characters turned back into "|". The activity helpers check connectivity and show a toast
 * instead of throwing when offline or given an empty URL.
 */
package com.quavodor.modules.live_classes_free.controller;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.controller.WebViewActivityNew;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.MLog;
import com.quavodor.modules.ana.controller.activities.WebViewActivity;
import com.quavodor.modules.live_classes.model.data.LiveClassData;
import com.quavodor.modules.live_classes_free.model.data.FreemiumFreeLiveClassData;

import java.text.DecimalFormat;
import java.util.Locale;

import org.apache.http.cookie.Cookie;

public class LiveClassUtils {

    public static void openCustomTabs(Context context, String url) {
        // If no cookie is held, the URL is still opened, without a cookie, whatever the host. The
        // caller sees no exception.
        Cookie cookie = QuavodorApplication.getInstance().getCooKie();
        if (cookie == null) {
            MLog.d("cookie", "  Cookie is null");
        }
        // A cookie stored with "%7c" or "%7C" is sent with literal pipes, so a value "a%7Cb" is
        // appended as "a|b".
        String strCookie = cookie != null ? cookie.getValue() : null;
        if (!TextUtils.isEmpty(strCookie))
            strCookie = strCookie.replaceAll("%7c", "|").replaceAll("%7C", "|");
        // The session cookie is only added for quavodor.com hosts. Other hosts get only the app
        // id and version code.
        if (isQuavodorUrl(url) && cookie != null)
            url = url + "?cookie=" + strCookie + "&appId=" + context.getPackageName() + "&appVersionCode=" + AppUtils.getAppVersionCode(context);
        else
            url = url + "?appId=" + context.getPackageName() + "&appVersionCode=" + AppUtils.getAppVersionCode(context);

        // The tab has no title, hides its URL bar on scroll, uses the app's primary colour and
        // shows a back-arrow close icon.
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setShowTitle(false);
        builder.enableUrlBarHiding();
        builder.setToolbarColor(ContextCompat.getColor(context, R.color.color_primary));
        builder.setCloseButtonIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.arrow_back_white_24dp));

        CustomTabsIntent customTabsIntent = builder.build();
        customTabsIntent.launchUrl(context, Uri.parse(url));
    }

    /**
     * Matches the bare domain or any subdomain ending in ".quavodor.com", ignoring case.
     * "live.QUAVODOR.com" passes, but "notquavodor.com" fails because the suffix needs the dot. A
     * URL with no parsable host, such as a relative path, returns false.
     */
    private static boolean isQuavodorUrl(String url) {
        String host = Uri.parse(url).getHost();
        if (host == null)
            return false;
        host = host.toLowerCase(Locale.ROOT);
        return host.equals("quavodor.com") || host.endsWith(".quavodor.com");
    }

    /**
     * The context is cast to BaseActivity for the toast and openActivity calls, so it must be one.
     * A non-empty smapAttendeeUrl argument takes priority over the URL stored on the data object.
     * The toast and early return cover the case where both are empty.
     */
    public static void goToWebViewActivity(Context context, FreemiumFreeLiveClassData freeLiveClassData, Boolean saveData, String smapAttendeeUrl) {
        if (AppUtils.isInternetConnected(context)) {
            Intent newIntent = new Intent((BaseActivity) context, WebViewActivity.class);
            if (TextUtils.isEmpty(smapAttendeeUrl))
                smapAttendeeUrl = freeLiveClassData.getSmapAttendeeUrl();
            if (TextUtils.isEmpty(smapAttendeeUrl)) {
                ((BaseActivity) context).showLongToast("Invalid Url");
                return;
            }
            Cookie cookie = QuavodorApplication.getInstance().getCooKie();
            if (isQuavodorUrl(smapAttendeeUrl) && cookie != null){
                String strCookie = cookie.getValue();
                if (!TextUtils.isEmpty(strCookie))
                    strCookie = strCookie.replaceAll("%7c", "|").replaceAll("%7C", "|");
                smapAttendeeUrl = smapAttendeeUrl + "?cookie=" + strCookie;
            }
            newIntent.putExtra("webUrl", smapAttendeeUrl);
            // saveData is unboxed here, so it must not be null. When true, the WebView also
            // receives the class id as "sessionId" and the smap id as "smapId".
            if (saveData) {
                newIntent.putExtra("sessionId", freeLiveClassData.getClassId());
                newIntent.putExtra("smapId", freeLiveClassData.getSmapId());
            }
            ((BaseActivity) context).openActivity(newIntent);

        } else {
            ((BaseActivity) context).showLongToast("No Internet Access! Please check your network settings and try again.");
        }
    }

    /**
     * Same steps as the FreemiumFreeLiveClassData overload, reading the fallback URL, class id and
     * smap id from a LiveClassData instead.
     */
    public static void goToWebViewActivity(Context context, LiveClassData freeLiveClassData, Boolean saveData, String smapAttendeeUrl) {
        if (AppUtils.isInternetConnected(context)) {
            Intent newIntent = new Intent((BaseActivity) context, WebViewActivity.class);
            if (TextUtils.isEmpty(smapAttendeeUrl))
                smapAttendeeUrl = freeLiveClassData.getsMapAttendeeURL();
            if (TextUtils.isEmpty(smapAttendeeUrl)) {
                ((BaseActivity) context).showLongToast("Invalid Url");
                return;
            }
            Cookie cookie = QuavodorApplication.getInstance().getCooKie();
            if (isQuavodorUrl(smapAttendeeUrl) && cookie != null){
                String strCookie = cookie.getValue();
                if (!TextUtils.isEmpty(strCookie))
                    strCookie = strCookie.replaceAll("%7c", "|").replaceAll("%7C", "|");
                smapAttendeeUrl = smapAttendeeUrl + "?cookie=" + strCookie;
            }
            newIntent.putExtra("webUrl", smapAttendeeUrl);
            if (saveData) {
                newIntent.putExtra("sessionId", freeLiveClassData.getClassId());
                newIntent.putExtra("smapId", freeLiveClassData.getSmapId());
            }
            ((BaseActivity) context).openActivity(newIntent);

        } else {
            ((BaseActivity) context).showLongToast("No Internet Access! Please check your network settings and try again.");
        }
    }

    /**
     * Unlike goToWebViewActivity, the empty-URL check runs before the connectivity check, and no
     * session or smap extras are added.
     */
    public static void goToNewWebViewActivity(Context context, String url) {
        if(TextUtils.isEmpty(url)) {
            ((BaseActivity) context).showLongToast("Invalid URL");
            return;
        }
        if (AppUtils.isInternetConnected(context)) {
            Intent newIntent = new Intent((BaseActivity) context, WebViewActivityNew.class);
            Cookie cookie = QuavodorApplication.getInstance().getCooKie();
            if (isQuavodorUrl(url) && cookie != null){
                String strCookie = cookie.getValue();
                if(!TextUtils.isEmpty(strCookie))
                    strCookie = strCookie.replaceAll("%7c", "|").replaceAll("%7C", "|");
                url = url + "?cookie=" + strCookie;
            }
            newIntent.putExtra("webUrl", url);
            ((BaseActivity) context).openActivity(newIntent);
        } else {
            ((BaseActivity) context).showLongToast("No Internet Access! Please check your network settings and try again.");
        }
    }

    /**
     * Gives a short display string for a count. From 99999 up, it divides by a million, then by a
     * thousand, keeping the integer part. So 2,500,000 gives "2m", and 99,999 and 150,000 give
     * "99k" and "150k".
     */
    public static String formatNumber(long count) {
        String strCount;
        if (count >= 99999) {
            long i = count / 1000000;
            if (Math.abs(i) >= 1)
                return i + "m";

            i = count / 1000;
            if (Math.abs(i) >= 1)
                return i + "k";

            return "" + count;
        }
        // Below 99999, the exponent is the number of decimal digits beyond the first divided by 3.
        // For 1234 that is 3 digits and exponent 1, so 1.234 formats as "1.2k". For 500 the digit
        // count is 2, so the grouped "#,##0" form "500" is used. Zero gives a log of negative
        // infinity, which also falls to that branch and prints "0".
        char[] c = new char[]{' ', 'k', 'M', 'B', 'T', 'P', 'E'};
        double d = (double) count;
        int digits = (int) Math.floor(Math.log10(d));
        int exp = digits / 3;
        if (digits >= 3 && exp < c.length) {
            strCount = new DecimalFormat("#.0").format(d / Math.pow(10, exp * 3));
            // Drops a trailing ".0", so 5000 gives "5.0" and then "5k".
            if (strCount.endsWith(".0"))
                strCount = strCount.replace(".0", "");
            strCount = strCount + c[exp];
        } else
            strCount = new DecimalFormat("#,##0").format(count);
        return strCount;
    }
}
