/*
 * Formats timestamps with Chinese-locale patterns, compares date strings, and tells whether the
 * current hour is late night.
 */
package com.solmemex.xfnba.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static String getTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
    }

    public static String getCurrentDate() {
        return new SimpleDateFormat(DATE_FORMAT, Locale.CHINA).format(new Date());
    }

    /**
     * Returns true when expiry is forever or when now is strictly earlier than expiry; equal times
     * and unparsable strings give false.
     */
    public static boolean compare(String now, String expiry) {
        if ("forever".equals(expiry)) {
            return true;
        }
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.CHINA);
        try {
            return format.parse(now).before(format.parse(expiry));
        } catch (ParseException e) {
            TagUtil.TagError(e.toString());
            return false;
        }
    }

    public static boolean isDarkNight() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Late night covers 22:00 through 05:59, so at hour 6 the result is false.
        return hour >= 22 || hour < 6;
    }
}
