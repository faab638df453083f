package com.quatavio.mypanchanga;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * All formatting and parsing uses the device default time zone and locale, because no zone is set
 * on the formatters.
 */
public final class DateUtils {

    /**
     * Current time shifted by whole days relative to the start page
     * @param pageIndex - page index
     * @param startIndex - start page
     */
    public static long dayMillis(int pageIndex, int startIndex) {

        // The multiplication is done in long arithmetic, because the 1000L forces it, so large
        // page offsets do not overflow int.
        long millis = new Date().getTime() + (pageIndex - startIndex) * 1000L * 60 * 60 * 24;

        return millis;
    }

    public static long toGmtMillis(Date date) {
        // truncate to the start of the day
        String gmtDateString = DateUtils.formatDate(date, "dd.MM.yyyy Z");
        date = DateUtils.parseDate(gmtDateString, "dd.MM.yyyy Z");

        return date.getTime();
    }

    public static String formatDate(Date date, String pattern) {
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        return formatter.format(date);
    }

    /**
     * Parse date in format; the current time is returned when parsing fails
     */
    public static Date parseDate(String dateStr, String pattern) {
        // A new formatter is created per call because SimpleDateFormat is not thread-safe.
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        Date date = new Date();
        try {
            date = formatter.parse(dateStr);
        } catch (Exception e) {
        }
        return date;
    }


}
