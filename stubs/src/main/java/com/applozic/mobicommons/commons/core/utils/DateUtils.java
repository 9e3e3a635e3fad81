// Stand-in for the Applozic chat SDK: date helpers for message times (epoch milliseconds, device
// time zone and locale).
package com.applozic.mobicommons.commons.core.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    /**
     * True when the time falls on today's date.
     */
    public static boolean isSameDay(long timeInMillis) {
        Calendar today = Calendar.getInstance();
        Calendar other = Calendar.getInstance();
        other.setTimeInMillis(timeInMillis);
        return today.get(Calendar.YEAR) == other.get(Calendar.YEAR)
                && today.get(Calendar.DAY_OF_YEAR) == other.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * The time of day for today's times ("4:05 PM"), with the date before it otherwise
     * ("12 Mar 4:05 PM").
     */
    public static String getFormattedDate(long timeInMillis) {
        String pattern = isSameDay(timeInMillis) ? "h:mm a" : "dd MMM h:mm a";
        return new SimpleDateFormat(pattern).format(new Date(timeInMillis));
    }
}
