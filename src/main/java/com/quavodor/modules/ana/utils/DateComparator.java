package com.quavodor.modules.ana.utils;

import com.quavodor.modules.ana.model.data.AskandAnswerExpertAnswerData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

/**
 * Orders answers by the time they were posted (lastAsked, "yyyy-MM-dd HH:mm:ss" in the device's
 * time zone), oldest first. An answer whose time is missing or malformed sorts first.
 */
public class DateComparator implements Comparator<AskandAnswerExpertAnswerData> {

    @Override
    public int compare(AskandAnswerExpertAnswerData first, AskandAnswerExpertAnswerData second) {
        long firstTime = getTime(first.getLastAsked());
        long secondTime = getTime(second.getLastAsked());
        if (firstTime < secondTime) {
            return -1;
        } else if (firstTime == secondTime) {
            return 0;
        }
        return 1;
    }

    private static long getTime(String lastAsked) {
        if (lastAsked == null) {
            return 0;
        }
        // A new formatter per call: SimpleDateFormat is not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = format.parse(lastAsked);
            return date.getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
