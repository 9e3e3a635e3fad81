package com.quavodor.application.utilities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.android.volley.toolbox.ImageLoader;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.analytics.WEB_ENGAGE;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.webengage.WebEngageAPIManager;
import com.quavodor.application.webengage.WebEngageApiParser;
import com.quavodor.modules.ana.utils.AnAUtils;
import com.quavodor.modules.app_init_auth.model.data.CountryDetails;
import com.quavodor.modules.doc.utils.DocUtils;
import com.quavodor.modules.product.model.data.PurchasedProduct;
import com.singular.sdk.Singular;
import com.webengage.sdk.android.WebEngage;

import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * App-wide helpers: lenient parsing of server values, dates, keyboard, device and app info,
 * analytics (Firebase, WebEngage, Singular) and a few intents.
 */
public class AppUtils {

    private static final String TAG = "AppUtils";

    /**
     * Server date-time text, e.g. "2021-03-05 16:30:00".
     */
    private static final String SERVER_DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * Zone the server writes its date-time text in.
     */
    private static final String SERVER_TIME_ZONE = "Asia/Calcutta";

    /**
     * Error code for an expired session (the same code WebService reports for it).
     */
    private static final int SESSION_EXPIRED_ERROR_CODE = 3;

    private static final String AUTO_GEN_PASSWORD_KEY = "AUTO_GEN_PASSWORD";
    private static final String PASSWORD_CHARACTERS = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";

    /**
     * A one-time code of 4 to 8 digits standing on its own, not part of a longer number.
     */
    private static final Pattern OTP_PATTERN = Pattern.compile("(?<!\\d)(\\d{4,8})(?!\\d)");

    //------------------------------------------------------------------------------------------//
    //                      PARSING OF SERVER VALUES
    //------------------------------------------------------------------------------------------//

    /**
     * Reads a decimal integer; null, "", "null" or text that is not a number give defaultValue.
     * Surrounding spaces are ignored, so " 12 " gives 12.
     */
    public static int parseInt(String value, int defaultValue) {
        if (isNullText(value)) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * parseInt with 0 as the default.
     */
    public static int parseInt(String value) {
        return parseInt(value, 0);
    }

    public static int convertStringToInt(String value) {
        return parseInt(value, 0);
    }

    public static long parseLong(String value, long defaultValue) {
        if (isNullText(value)) {
            return defaultValue;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static float parseFloat(String value, float defaultValue) {
        if (isNullText(value)) {
            return defaultValue;
        }
        try {
            return Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * "true" or "1" give true, "false" or "0" give false (case and spaces ignored); anything else
     * gives defaultValue.
     */
    public static boolean parseBoolean(String value, boolean defaultValue) {
        if (isNullText(value)) {
            return defaultValue;
        }
        String text = value.trim();
        if (text.equalsIgnoreCase("true") || text.equals("1")) {
            return true;
        }
        if (text.equalsIgnoreCase("false") || text.equals("0")) {
            return false;
        }
        return defaultValue;
    }

    /**
     * The value itself, or defaultValue when it is null, empty or the text "null" (what org.json's
     * optString gives for a JSON null).
     */
    public static String parseString(String value, String defaultValue) {
        return isNullText(value) ? defaultValue : value;
    }

    /**
     * parseString with "" as the default.
     */
    public static String parseString(String value) {
        return parseString(value, "");
    }

    private static boolean isNullText(String value) {
        return value == null || value.trim().isEmpty() || value.trim().equalsIgnoreCase("null");
    }

    public static String makeFirstCharCapital(String text) {
        return DocUtils.makeFirstCharCapital(text);
    }

    //------------------------------------------------------------------------------------------//
    //                      DATES
    //------------------------------------------------------------------------------------------//

    public static String getFormattedDateTime(long timeInMillis, String format) {
        return DateTimeUtils.getDate(timeInMillis, format);
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" read in the device's time zone, as epoch milliseconds. Text that does
     * not parse gives 0.
     */
    public static long convert_yyyyMMdd_HHMMSS_IntoMillis(String dateTime) {
        Date date = convertyyyyMMdd_HHMMSSintoDate(dateTime);
        return date != null ? date.getTime() : 0;
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" read in the device's time zone; null when the text does not parse.
     */
    public static Date convertyyyyMMdd_HHMMSSintoDate(String dateTime) {
        if (isNullText(dateTime)) {
            return null;
        }
        try {
            return new SimpleDateFormat(SERVER_DATE_TIME_FORMAT, Locale.ENGLISH).parse(dateTime.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" written by the server in its own zone (Asia/Calcutta), as epoch
     * milliseconds, so the instant is right whatever zone the device is set to. Text that does not
     * parse gives 0.
     */
    public static long convertDateStrIntoMillisAndTakeCareOfTimeZone(String dateTime) {
        if (isNullText(dateTime)) {
            return 0;
        }
        SimpleDateFormat format = new SimpleDateFormat(SERVER_DATE_TIME_FORMAT, Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone(SERVER_TIME_ZONE));
        try {
            return format.parse(dateTime.trim()).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * Epoch milliseconds of a parsed date. The Date already holds an absolute instant (its parser
     * was set to the zone the text was written in), so the value is the same in the device's
     * selected zone and only needs reading out. Null gives 0.
     */
    public static long getSelectedTimeofTimeZone(Date date) {
        return date != null ? date.getTime() : 0;
    }

    //------------------------------------------------------------------------------------------//
    //                      NETWORK AND SERVER RESPONSES
    //------------------------------------------------------------------------------------------//

    public static boolean isInternetConnected(Context context) {
        return NetworkUtils.isConnected(context);
    }

    public static boolean isNetworkConnected(Context context) {
        return NetworkUtils.isConnected(context);
    }

    /**
     * "WIFI", "2G" to "5G", "UNKNOWN" or "NA" (not connected), as NetworkUtils.getNetworkType.
     */
    public static String getAvailableNetworkType(Context context) {
        return NetworkUtils.getNetworkType(context);
    }

    /**
     * Default headers of every app request that passes no headers of its own. Returns a new,
     * mutable map on each call, so callers may add entries.
     */
    public static Map<String, String> getApiRequestHeader(Context context) {
        Map<String, String> headers = new HashMap<>();
        headers.put("appId", context.getPackageName());
        headers.put("appVersion", getAppVersionName(context));
        headers.put("deviceId", getUniqueDeviceId(context));
        headers.put("osVersion", "Android " + Build.VERSION.RELEASE);
        return headers;
    }

    /**
     * True when the body is a JSON object whose "error" object carries the session-expired code
     * 3. Anything else, including bodies that are not JSON, is left to the parsers.
     */
    public static boolean isSessionExpired(String response) {
        if (TextUtils.isEmpty(response)) {
            return false;
        }
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONObject error = jsonObject.optJSONObject("error");
            return error != null && error.optInt("code", -1) == SESSION_EXPIRED_ERROR_CODE;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Copies the failure of an {"status":0,"error":{"code","message"}} body into appData. As in the
     * other parsers, only the sign-out codes (3, 1475, 1527, 2007, 10002, 140011) are passed on;
     * other codes become 0 (show the message). With no error object the top-level "message" is
     * used, or a generic text.
     */
    public static void handleFailure(JSONObject jsonObject, AppData appData) {
        if (appData == null) {
            return;
        }
        JSONObject error = jsonObject != null ? jsonObject.optJSONObject("error") : null;
        if (error != null) {
            int code = error.optInt("code", 0);
            if (code == 3 || code == 1475 || code == 1527 || code == 2007 || code == 10002 || code == 140011) {
                appData.setErrorCode(code);
            } else {
                appData.setErrorCode(0);
            }
            appData.setErrorMessage(error.optString("message", "Sorry! Something went wrong. Please try again later."));
        } else {
            appData.setErrorCode(0);
            String message = jsonObject != null ? jsonObject.optString("message") : null;
            appData.setErrorMessage(isNullText(message) ? "Sorry! Something went wrong. Please try again later." : message);
        }
    }

    public static void fetchImageFromNetwork(String url, ImageView imageView) {
        QuavodorApplication.getInstance().getImageLoader().get(url,
                ImageLoader.getImageListener(imageView, R.drawable.fallback_popular_video, R.drawable.fallback_popular_video));
    }

    //------------------------------------------------------------------------------------------//
    //                      KEYBOARD AND SCREEN
    //------------------------------------------------------------------------------------------//

    public static void hideKeyboardOnLeavingScreen(Context context, View view) {
        if (view != null) {
            hideKeyboardOnLeavingScreen(context, view.getWindowToken());
        }
    }

    public static void hideKeyboardOnLeavingScreen(Context context, IBinder windowToken) {
        if (context == null || windowToken == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(windowToken, 0);
        }
    }

    /**
     * Keeps the keyboard closed when the screen opens, even if a text field takes focus.
     */
    public static void hideKeyboardOnLoadingScreen(Activity activity) {
        if (activity != null) {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    /**
     * Opens the keyboard for the focused field when the screen shows.
     */
    public static void showKeyboard(Activity activity) {
        if (activity != null) {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    public static int convertDpToPixel(float dp, Context context) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * A smallest screen width of 600dp or more counts as a tablet, the same threshold
     * BaseActivity uses.
     */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * Decodes the image scaled down by a power of two so that it is still at least
     * reqWidth x reqHeight. Null when the file cannot be decoded.
     */
    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        if (reqWidth > 0 && reqHeight > 0) {
            while (options.outWidth / (sampleSize * 2) >= reqWidth
                    && options.outHeight / (sampleSize * 2) >= reqHeight) {
                sampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    //------------------------------------------------------------------------------------------//
    //                      APP AND DEVICE
    //------------------------------------------------------------------------------------------//

    public static String getAppVersionName(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        return packageInfo != null && packageInfo.versionName != null ? packageInfo.versionName : "";
    }

    public static int getAppVersionCode(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        return packageInfo != null ? packageInfo.versionCode : 0;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            MLog.e(TAG, e.getMessage());
            return null;
        }
    }

    /**
     * The device's ANDROID_ID (per app signing key and user since Android 8).
     */
    public static String getUniqueDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId != null ? androidId : "";
    }

    /**
     * Id of the logged-in user as text, "-1" with no profile.
     */
    public static String getUserId() {
        return AnAUtils.getUserId();
    }

    /**
     * Names of the Google accounts on the device, in AccountManager order. Empty when there are
     * none or the accounts cannot be read.
     */
    public static ArrayList<String> getGoogleAccountEmails(Context context) {
        ArrayList<String> emails = new ArrayList<>();
        try {
            Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
            for (Account account : accounts) {
                if (!TextUtils.isEmpty(account.name) && !emails.contains(account.name)) {
                    emails.add(account.name);
                }
            }
        } catch (SecurityException e) {
            MLog.e(TAG, e.getMessage());
        }
        return emails;
    }

    /**
     * Password used for accounts created without one (mobile number sign-up). It is made once,
     * kept in the user preferences and returned again on later calls, so the sign-up request and
     * the later change-password request (as the old password) send the same value. Clearing the
     * user preferences on logout drops it.
     */
    public static String getAutoGenPassword() {
        SharedPreferences preferences = QuavodorApplication.getInstance().getApplicationContext()
                .getSharedPreferences(SharedPrefUtils.USER_PREF, Context.MODE_PRIVATE);
        String password = preferences.getString(AUTO_GEN_PASSWORD_KEY, null);
        if (TextUtils.isEmpty(password)) {
            SecureRandom random = new SecureRandom();
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < 10; i++) {
                builder.append(PASSWORD_CHARACTERS.charAt(random.nextInt(PASSWORD_CHARACTERS.length())));
            }
            // One letter and one digit at the end, so the password has both.
            builder.append((char) ('a' + random.nextInt(26)));
            builder.append(random.nextInt(10));
            password = builder.toString();
            preferences.edit().putString(AUTO_GEN_PASSWORD_KEY, password).apply();
        }
        return password;
    }

    //------------------------------------------------------------------------------------------//
    //                      COUNTRIES
    //------------------------------------------------------------------------------------------//

    /**
     * Every region libphonenumber knows, with its English name, dial code ("+91") and ISO code
     * ("IN"), sorted by name.
     */
    public static List<CountryDetails> getCountryDetails(Context context) {
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        List<CountryDetails> countries = new ArrayList<>();
        for (String region : phoneNumberUtil.getSupportedRegions()) {
            String name = new Locale("", region).getDisplayCountry(Locale.ENGLISH);
            countries.add(new CountryDetails(name, "+" + phoneNumberUtil.getCountryCodeForRegion(region), region));
        }
        Collections.sort(countries, new Comparator<CountryDetails>() {
            @Override
            public int compare(CountryDetails first, CountryDetails second) {
                return first.getCountryName().compareToIgnoreCase(second.getCountryName());
            }
        });
        return countries;
    }

    /**
     * The country of a dial code, e.g. 91 gives India. A code shared by several regions gives the
     * main one (1 gives the United States). Null for an unknown code.
     */
    public static CountryDetails getCountryDetailFromCountryCode(int countryCode, Context context) {
        String region = PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(countryCode);
        if (TextUtils.isEmpty(region) || "ZZ".equals(region)) {
            return null;
        }
        String name = new Locale("", region).getDisplayCountry(Locale.ENGLISH);
        return new CountryDetails(name, "+" + countryCode, region);
    }

    //------------------------------------------------------------------------------------------//
    //                      SMS CODES
    //------------------------------------------------------------------------------------------//

    /**
     * Joins the bodies of an SMS_RECEIVED broadcast and returns the code found in them, or null.
     */
    public static String parseSMS(Intent intent) {
        if (intent == null) {
            return null;
        }
        StringBuilder body = new StringBuilder();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
            if (messages != null) {
                for (SmsMessage message : messages) {
                    if (message != null && message.getMessageBody() != null) {
                        body.append(message.getMessageBody());
                    }
                }
            }
        } else {
            Bundle extras = intent.getExtras();
            Object[] pdus = extras != null ? (Object[]) extras.get("pdus") : null;
            if (pdus != null) {
                for (Object pdu : pdus) {
                    SmsMessage message = SmsMessage.createFromPdu((byte[]) pdu);
                    if (message != null && message.getMessageBody() != null) {
                        body.append(message.getMessageBody());
                    }
                }
            }
        }
        return findCodeInSMSNewApproach(body.toString());
    }

    /**
     * The first run of 4 to 8 digits that is not part of a longer number, e.g. "Your OTP is
     * 482913. Do not share" gives "482913". Null when there is none.
     */
    public static String findCodeInSMSNewApproach(String message) {
        if (TextUtils.isEmpty(message)) {
            return null;
        }
        Matcher matcher = OTP_PATTERN.matcher(message);
        return matcher.find() ? matcher.group(1) : null;
    }

    //------------------------------------------------------------------------------------------//
    //                      BUNDLES FOR JOBS
    //------------------------------------------------------------------------------------------//

    /**
     * Copies the values a PersistableBundleCompat can hold (String, int, long, boolean, double and
     * their arrays) into a Bundle.
     */
    public static Bundle convertPersistableBundleIntoBundle(PersistableBundleCompat persistableBundle) {
        Bundle bundle = new Bundle();
        if (persistableBundle == null) {
            return bundle;
        }
        for (String key : persistableBundle.keySet()) {
            Object value = persistableBundle.get(key);
            if (value instanceof String) {
                bundle.putString(key, (String) value);
            } else if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof Double) {
                bundle.putDouble(key, (Double) value);
            } else if (value instanceof String[]) {
                bundle.putStringArray(key, (String[]) value);
            } else if (value instanceof int[]) {
                bundle.putIntArray(key, (int[]) value);
            } else if (value instanceof long[]) {
                bundle.putLongArray(key, (long[]) value);
            } else if (value instanceof double[]) {
                bundle.putDoubleArray(key, (double[]) value);
            }
        }
        return bundle;
    }

    /**
     * The reverse of convertPersistableBundleIntoBundle. A float is kept as a double; values of
     * other types (Parcelables, lists, ...) cannot be persisted and are left out.
     */
    public static PersistableBundleCompat convertBundleIntoPersistableBundle(Bundle bundle) {
        PersistableBundleCompat persistableBundle = new PersistableBundleCompat();
        if (bundle == null) {
            return persistableBundle;
        }
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String) {
                persistableBundle.putString(key, (String) value);
            } else if (value instanceof Integer) {
                persistableBundle.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                persistableBundle.putLong(key, (Long) value);
            } else if (value instanceof Boolean) {
                persistableBundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof Double) {
                persistableBundle.putDouble(key, (Double) value);
            } else if (value instanceof Float) {
                persistableBundle.putDouble(key, (Float) value);
            } else if (value instanceof String[]) {
                persistableBundle.putStringArray(key, (String[]) value);
            } else if (value instanceof int[]) {
                persistableBundle.putIntArray(key, (int[]) value);
            } else if (value instanceof long[]) {
                persistableBundle.putLongArray(key, (long[]) value);
            } else if (value instanceof double[]) {
                persistableBundle.putDoubleArray(key, (double[]) value);
            } else if (value != null) {
                MLog.d(TAG, "Not persisted: " + key);
            }
        }
        return persistableBundle;
    }

    //------------------------------------------------------------------------------------------//
    //                      ANALYTICS
    //------------------------------------------------------------------------------------------//

    public static void trackWebEngageEvent(String eventName) {
        WebEngage.get().analytics().track(eventName);
    }

    public static void trackWebEngageEvent(String eventName, Map<String, ?> attributes) {
        if (attributes == null) {
            trackWebEngageEvent(eventName);
            return;
        }
        WebEngage.get().analytics().track(eventName, new HashMap<String, Object>(attributes));
    }

    /**
     * Sends the event through WebEngage's business-event REST API (WebEngageAPIManager). The
     * response carries nothing the app uses; failures are only logged.
     */
    public static void trackWebEngageBusinessEvent(String eventName, JSONObject eventData) {
        new WebEngageAPIManager(new WebEngageApiParser(), new OnAPIResponseListener() {
            @Override
            public void onAPIResponse(AppData appData, String requestTag) {
                MLog.d(TAG, "Business event sent: " + requestTag);
            }

            @Override
            public void onInternalServerError(String message, String requestTag) {
                MLog.e(TAG, "Business event " + requestTag + " failed: " + message);
            }

            @Override
            public void onAPIParsingException(JSONException e, String requestTag) {
                MLog.e(TAG, "Business event " + requestTag + " response: " + e.getMessage());
            }
        }).sendBusinessEvent(eventName, eventData);
    }

    /**
     * Sets the WebEngage user attribute Products_Purchased to the names of the purchased products,
     * joined with ", " ("" for none).
     */
    public static void sendProductsWebEngageTracking(List<PurchasedProduct> purchasedProducts) {
        StringBuilder names = new StringBuilder();
        if (purchasedProducts != null) {
            for (PurchasedProduct product : purchasedProducts) {
                if (names.length() > 0) {
                    names.append(", ");
                }
                names.append(product.getProductName());
            }
        }
        WebEngage.get().user().setAttribute(WEB_ENGAGE.PRODUCTS_PURCHASED, names.toString());
    }

    /**
     * Logs a Firebase event. Firebase accepts names of letters, digits and underscores up to 40
     * characters, so other characters become '_' and longer names are cut.
     */
    public static void sendFireBaseAnalyticsEvent(Context context, String eventName, Bundle params) {
        try {
            String name = eventName.replaceAll("[^A-Za-z0-9_]", "_");
            if (name.length() > 40) {
                name = name.substring(0, 40);
            }
            FirebaseAnalytics.getInstance(context).logEvent(name, params);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Analytics category of a product type: 1 is the PG_PLUS course (see PurchaseParser); other
     * types are reported by their number.
     */
    public static String getProductType(int productType) {
        switch (productType) {
            case 1:
                return "PG_PLUS";
            default:
                return String.valueOf(productType);
        }
    }

    /**
     * Starts the Singular SDK with the API key and secret from the manifest meta-data
     * "com.singular.sdk.api.key" and "com.singular.sdk.secret" (read like WebEngageAPIManager reads
     * its keys). Missing entries give "".
     */
    public static void initSingularSDK(Context context) {
        String apiKey = "";
        String secret = "";
        try {
            ApplicationInfo applicationInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = applicationInfo.metaData;
            if (metaData != null) {
                apiKey = metaData.getString("com.singular.sdk.api.key", "");
                secret = metaData.getString("com.singular.sdk.secret", "");
            }
        } catch (PackageManager.NameNotFoundException e) {
            MLog.e(TAG, "Failed to load meta-data: " + e.getMessage());
        }
        Singular.init(context.getApplicationContext(), apiKey, secret);
    }

    //------------------------------------------------------------------------------------------//
    //                      INTENTS
    //------------------------------------------------------------------------------------------//

    /**
     * Opens the URL in a Chrome Custom Tab in the app's colours. No cookie or app parameters are
     * added (LiveClassUtils.openCustomTabs does that for class links).
     */
    public static void openCustomTabs(String url, Context context) {
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setShowTitle(false);
        builder.enableUrlBarHiding();
        builder.setToolbarColor(ContextCompat.getColor(context, R.color.color_primary));
        builder.setCloseButtonIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.arrow_back_white_24dp));
        CustomTabsIntent customTabsIntent = builder.build();
        if (!(context instanceof Activity)) {
            // Started from a non-activity context, e.g. a push callback.
            customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        customTabsIntent.launchUrl(context, Uri.parse(url));
    }

    /**
     * Opens the store listing of the package in the Play Store app, or in the browser when no
     * store app handles it.
     */
    public static void openPlayStore(Context context, String packageName) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public static String getAppPlayStoreUrl(Activity activity) {
        return "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
    }

    public static String getShareAppText(Activity activity) {
        return "Hey! I am preparing with " + activity.getString(R.string.app_name)
                + ". Download the app here - " + getAppPlayStoreUrl(activity);
    }
}
