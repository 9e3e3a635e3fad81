/*
 * Static helpers for test-listing screens that turn dates, scores and status codes into display
 * text and decide whether a test or its report is open. The date checks compare times parsed by
 * AppUtils against the current time from the ServerTimerHelper singleton, so their answers depend
 * on that helper's clock rather than only on the device clock. Every method is stateless and needs
 * no call order.
 */
package com.quavodor.modules.test.main_test.utils;

import android.text.TextUtils;

import com.quavodor.application.controller.ServerTimerHelper;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.modules.test.main_test.model.data.AttemptHistoryData;
import com.quavodor.modules.test.main_test.model.data.TestListingData;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class TestUtils {

    public static String getDate(long milliSeconds, String dateFormat){

        // A new formatter is built on each call, so no SimpleDateFormat instance is shared between
        // callers; it and the Calendar use the default locale and time zone.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);

        return formatter.format(calendar.getTime());

    }

    public static CharSequence getFormattedDate(String time){

        String months[] = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

        String result = "";

        // The time must split on "-" into at least three parts (year, month, day); the year, month
        // and day parts must parse as plain integers, otherwise the NumberFormatException is
        // caught and an empty string is returned.
        String[] strTimeArrayEndtime = time.split("-");

        try{

            int year = Integer.valueOf(strTimeArrayEndtime[0]);
            int month = Integer.valueOf(strTimeArrayEndtime[1]);
            int day = Integer.valueOf(strTimeArrayEndtime[2]);
            Calendar cal = Calendar.getInstance();
            int cYear = cal.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, so 1 is added to compare with the one-based month in
            // the input.
            int cMonth = cal.get(Calendar.MONTH) + 1;
            int cDay = cal.get(Calendar.DAY_OF_MONTH);

            if (year == cYear && month == cMonth && day == cDay) {
                result = "Today"; //today
            }
            else{
                // The day part is used as written, keeping any leading zero; for example year
                // 2031, month 3, day "09" gives "09 Mar 31".
                result = strTimeArrayEndtime[2] + " " + months[month-1] + " " + year%2000;
            }

        }catch (NumberFormatException e){

            e.printStackTrace();

        }

        return result;

    }

    public static String formatUpToTwoDecimalPlaces(float value) {

        // Keeps one decimal digit; a trailing ".0" is then stripped, so 3.0 becomes "3" while 2.46
        // becomes "2.5".
        DecimalFormat df = new DecimalFormat("#0.0");

        String formattedValue = df.format(value);

        if (formattedValue.endsWith(".0")) {
            formattedValue = formattedValue.replace(".0", "");
        }

        return formattedValue;

    }

    public static String getTestViewCaption(String paperType, TestListingData testFromList) {

        String caption;
        List<AttemptHistoryData> attemptsList = testFromList.getAttemptsList();

        // paperType must be non-null; for type "1", only the first attempt's status is checked:
        // status 1 gives "Resume", any other status gives "View Report".
        if(paperType.equals("1")){

            if(attemptsList != null && attemptsList.size() != 0){

                if(attemptsList.get(0).getStatus() != 1){
                    caption = "View Report";
                }else{
                    caption = "Resume";
                }


            }else{

                caption = "Take Test";
            }

        }else{

            // Other paper types show "View Solution" once any attempt exists, whatever its status.
            if(attemptsList != null && attemptsList.size() != 0){
                caption = "View Solution";
            }else{
                caption = "Take Test";
            }
        }

        return caption;

    }

    public static String getTestTypeLabel(String testType) {

        // testType must be non-null; only "1" and "2" produce a label, and every other value gives
        // an empty string.
        if(testType.equals("2")){

            return "Written";

        }else if(testType.equals("1")){

            return "MCQ";

        }else if(testType.equals("3")){

            return "";

        }else{

            return "";
        }
    }

    /**
     * Only test type 2 is gated: the report opens once the server time has reached the start time.
     */
    public static boolean canNavigateToReportScreen(String startTime, String testType){

        // Defaults to true, so a blank or "null" start time, or any type other than "2", leaves
        // the report reachable.
        boolean res = true;

        if(!TextUtils.isEmpty(startTime) && !startTime.equalsIgnoreCase("null") && !startTime.trim().equals("") &&
                !TextUtils.isEmpty(testType) && testType.equalsIgnoreCase("2")) {
            long startTimeMs = AppUtils.convert_yyyyMMdd_HHMMSS_IntoMillis(startTime);
            long curServerTimeMs = ServerTimerHelper.getInstance().getCurrentTimeInMillis();

            if (curServerTimeMs >= startTimeMs) {
                res = true;
            }else{
                res = false;
            }
        }

        return res;
    }

    /**
     * Test validity status
     */
    public static boolean getTestValidityStatus(String startDate, String endDate) {
        // Either date being blank or the text "null" makes the test invalid.
        boolean validTest = false;

        if (!TextUtils.isEmpty(startDate) && !startDate.equalsIgnoreCase("null") && !startDate.trim().equals("") &&
                !TextUtils.isEmpty(endDate) && !endDate.equalsIgnoreCase("null") && !endDate.trim().equals("")) {

            long startTimeMillis = AppUtils.convert_yyyyMMdd_HHMMSS_IntoMillis(startDate);
            long endTimeMillis = AppUtils.convert_yyyyMMdd_HHMMSS_IntoMillis(endDate);

            long curServerTimeMs = ServerTimerHelper.getInstance().getCurrentTimeInMillis();
            // Both bounds are inclusive: the test is valid exactly at its start and end instants.
            if (curServerTimeMs >= startTimeMillis && curServerTimeMs <= endTimeMillis) {
                validTest = true;
            }else{
                validTest = false;
            }
        }
        return validTest;
    }
}
