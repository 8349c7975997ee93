// Stand-in for the maker's juno library (not served by any registry): written from its callers.
package juno.text;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class Formats {
    private Formats() {}

    public static DateFormat datef(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault());
    }

    public static String date(String pattern, Date date) {
        return datef(pattern).format(date);
    }

    public static String datetime(long millis) {
        return date("yyyy-MM-dd HH:mm:ss", new Date(millis));
    }

    public static String datetime() {
        return datetime(System.currentTimeMillis());
    }
}
