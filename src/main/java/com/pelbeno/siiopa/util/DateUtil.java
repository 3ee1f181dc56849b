package com.pelbeno.siiopa.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Day bounds and the app's date formats. Formatters are made per call because SimpleDateFormat is
 * not thread-safe.
 */
public class DateUtil {

    /**
     * Sync times are stored locally as text in this format, with milliseconds and zone offset so
     * that parsing gives back the same instant, e.g. "2024-03-05 14:07:09.120+0100".
     */
    private static final String SYNC_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss.SSSZ";
    private static final String FULL_DATE_AND_TIME_FORMAT = "dd MMM yyyy, hh:mm:ss a";
    private static final String DATE_WITH_TIME_FORMAT = "dd MMM yyyy hh:mm a";
    private static final String REPORT_DATE_FORMAT = "MMM dd, yyyy hh:mm a";

    /**
     * 00:00:00.000 of the given date's day, in the default time zone.
     */
    public static Date startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * 23:59:59.999 of the given date's day, in the default time zone.
     */
    public static Date endOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTime();
    }

    public static String formatSyncTime(Date date) {
        return new SimpleDateFormat(SYNC_TIME_FORMAT, Locale.US).format(date);
    }

    public static Date parseSyncTime(String text) throws ParseException {
        return new SimpleDateFormat(SYNC_TIME_FORMAT, Locale.US).parse(text);
    }

    /**
     * For example "05 Mar 2024, 02:07:09 PM"; a null date gives "".
     */
    public static String formatFullDateAndTimeAsString(Date date) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(FULL_DATE_AND_TIME_FORMAT).format(date);
    }

    /**
     * For example "05 Mar 2024 02:07 PM"; a null date gives "".
     */
    public static String formatDateWithTime(Date date) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(DATE_WITH_TIME_FORMAT).format(date);
    }

    /**
     * The current date and time, for example "Mar 05, 2024 02:07 PM".
     */
    public static String getReportDate() {
        return new SimpleDateFormat(REPORT_DATE_FORMAT).format(new Date());
    }
}
