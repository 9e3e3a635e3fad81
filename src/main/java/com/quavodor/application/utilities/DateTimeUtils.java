package com.quavodor.application.utilities;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting helpers. All of them use the device's default time zone; server dates arrive as
 * "yyyy-MM-dd HH:mm:ss" text.
 */
public class DateTimeUtils {

    private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd";
    private static final String SERVER_DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Formats epoch milliseconds with the given SimpleDateFormat pattern, e.g. "dd MMM yyyy".
     */
    public static String getDate(long milliSeconds, String dateFormat) {
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, Locale.getDefault());
        return formatter.format(new Date(milliSeconds));
    }

    /**
     * Same as getDate; used for the time part, e.g. "hh:mm aa" gives "04:30 PM".
     */
    public static String formatTimeInAmPm(long milliSeconds, String timeFormat) {
        return getDate(milliSeconds, timeFormat);
    }

    /**
     * Reads the leading "yyyy-MM-dd" of a server date (any time part after it is ignored) and
     * returns it as "dd MMM yyyy", e.g. "2021-03-05 10:00:00" gives "05 Mar 2021". Text that does
     * not start with a date is returned unchanged.
     */
    public static String getFormattedDate(String serverDate) {
        if (TextUtils.isEmpty(serverDate)) {
            return "";
        }
        try {
            Date date = new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.getDefault()).parse(serverDate);
            return new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(date);
        } catch (ParseException e) {
            return serverDate;
        }
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" as "dd MMM yyyy, hh:mm aa", e.g. "2021-03-05 16:30:00" gives
     * "05 Mar 2021, 04:30 PM". Text that does not parse is returned unchanged.
     */
    public static String getLtsFormattedDate(String serverDateTime) {
        if (TextUtils.isEmpty(serverDateTime)) {
            return "";
        }
        try {
            Date date = new SimpleDateFormat(SERVER_DATE_TIME_FORMAT, Locale.getDefault()).parse(serverDateTime);
            return new SimpleDateFormat("dd MMM yyyy, hh:mm aa", Locale.getDefault()).format(date);
        } catch (ParseException e) {
            return serverDateTime;
        }
    }

    /**
     * First instant of the current month, in epoch seconds. The attendance API takes its
     * start_time and end_time filters in seconds (LiveClassManager pairs this value with
     * now / 1000), despite the method name.
     */
    public static long getStartMonthMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis() / 1000L;
    }

    /**
     * Last second of the current month, in epoch seconds, to pair with getStartMonthMillis.
     */
    public static long getLastMilliOfMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTimeInMillis() / 1000L;
    }

    /**
     * Short month name of today, e.g. "Mar".
     */
    public static String getCurrentMonth() {
        return new SimpleDateFormat("MMM", Locale.getDefault()).format(new Date());
    }

    /**
     * Two-digit year of today, e.g. "21", shown as "Mar'21".
     */
    public static String getCurrentYear() {
        return new SimpleDateFormat("yy", Locale.getDefault()).format(new Date());
    }
}
