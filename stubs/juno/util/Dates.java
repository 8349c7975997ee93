// Stand-in for the maker's juno library (not served by any registry): written from its callers.
package juno.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as text in the device's time zone.
 */
public final class Dates {
    private Dates() {}

    public static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static String format(String pattern, Calendar calendar) {
        return format(pattern, calendar.getTime());
    }

    public static String format(String pattern, long millis) {
        return format(pattern, new Date(millis));
    }

    public static String dateFormat(long millis) {
        return format("yyyy-MM-dd", millis);
    }

    public static String dateTimeFormat(long millis) {
        return format("yyyy-MM-dd HH:mm:ss", millis);
    }

    public static String dateTimeFormat() {
        return dateTimeFormat(System.currentTimeMillis());
    }

    public static Date parseDate(String value, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern, Locale.getDefault()).parse(value);
    }
}
