/*
 * Turns numbers, dates, URLs and key-value maps into display strings and Android Spanned text.
 * Numeric output uses DecimalFormat instances whose decimal separator is forced to a dot whatever
 * the device locale, and the three formatters are shared static instances. Date helpers all lead
 * to fdate, which formats a Calendar with android.text.format.DateFormat and uppercases the
 * result, so the date and time variants differ only in the pattern they pass. fechaTag chooses
 * between a relative label and an absolute format depending on how far the moment lies from now.
 */
package com.soltatec.utils;

import static java.util.Calendar.DAY_OF_MONTH;
import static java.util.Calendar.MONTH;
import static java.util.Calendar.YEAR;

import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateFormat;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import juno.util.Convert;
import juno.util.Strings;

public final class Format {

    /**
     * Always two decimals and at least one integer digit, with no grouping: 5 becomes 5.00 and
     * 1234.567 becomes 1234.57.
     */
    private static final DecimalFormat MONEDA_FORMAT = newDecimalFormat("0.00");

    /**
     * Up to seven decimals with trailing zeros dropped: 2.50 gives 2.5 and 3.0 gives 3.
     */
    private static final DecimalFormat NUMBER_FORMAT = newDecimalFormat("#.#######");

    /**
     * Used only by f2dec to split off a two-digit fraction. The pattern has no mandatory integer
     * digit.
     */
    private static final DecimalFormat DEC_FORMAT = new DecimalFormat(".00") {
        {
            this.setDecimalFormatSymbols(newDecimalSymbols());
            this.setMinimumFractionDigits(2);
        }
    };

    private static final Pattern urlPattern = Pattern.compile("(?:^|[\\W])((ht|f)tp(s?)://|www\\.)(([\\w\\-]+\\.)+?([\\w\\-.~]+/?)*[\\p{Alnum}.,%_=?&#\\-+()\\[\\]*$~@!:/{};']*)",
            Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);

    /**
     * Matches every character that is neither a digit nor a dot.
     */
    private static final Pattern toDoublePattern = Pattern.compile("[^\\d.]");

    private Format() { }

    /**
     * Only the decimal separator is overridden; all other symbols come from the default locale.
     */
    public static DecimalFormatSymbols newDecimalSymbols() {
        DecimalFormatSymbols decimalSymbols = new DecimalFormatSymbols();
        decimalSymbols.setDecimalSeparator('.');
        return decimalSymbols;
    }

    public static DecimalFormat newDecimalFormat(String pattern) {
        return new DecimalFormat(pattern, newDecimalSymbols());
    }

    /**
     * Wraps an amount that is already formatted, so 12.50 becomes $ 12.50.
     */
    public static String fmoneda(String num) {
        return "$ %moneda%".replace("%moneda%", num);
    }

    public static String fmoneda(double num) {
        String num_str = MONEDA_FORMAT.format(num);
        return fmoneda(num_str);
    }

    /**
     * Removes every space, so 12.5 gives $12.50.
     */
    public static String monedaSinEspacio(double num) {
        String v = fmoneda(num);
        return v.replace(" ", "");
    }

    public static String fnum(double num) {
        return NUMBER_FORMAT.format(num);
    }

    public static String fnum(float num) {
        return NUMBER_FORMAT.format(num);
    }

    /**
     * Strips everything except digits and dots before converting, so $ 1,234.50 becomes 1234.50.
     * Signs are stripped as well, so -3 becomes 3.
     */
    public static double toDouble(String txt) {
        txt = toDoublePattern.matcher(txt).replaceAll("");
        txt = Strings.trim(txt);
        return Convert.toDouble(txt);
    }

    /**
     * Zero and negative values show as <auto>. The Float is unboxed for the comparison.
     */
    public static String fmm(Float f) {
        return f <= 0 ? "<auto>" : Format.fnum(f);
    }

    /**
     * Uppercasing turns am/pm markers and month and weekday names into capitals, so fechaLarga
     * returns the weekday and month in upper case.
     */
    static String fdate(String format, Calendar calendar) {
        return DateFormat.format(format, calendar).toString().toUpperCase();
    }

    public static String fdate(String format) {
        return fdate(format, Calendar.getInstance());
    }

    public static String fdate(String format, Date date) {
        Calendar calendar = calendar(date);
        return fdate(format, calendar);
    }

    static Calendar calendar(Date d) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);
        return calendar;
    }

    static Calendar calendar(long d) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(d);
        return calendar;
    }

    /**
     * Compares calendar fields rather than milliseconds, so 00:01 and 23:59 on the same date
     * match.
     */
    public static boolean sonDelMismoDia(Calendar c1, Calendar c2) {
        return c1.get(YEAR) == c2.get(YEAR)
                && c1.get(MONTH) == c2.get(MONTH)
                && c1.get(DAY_OF_MONTH) == c2.get(DAY_OF_MONTH);
    }

    public static boolean esDeHoy(Calendar c) {
        return sonDelMismoDia(c, Calendar.getInstance());
    }

    public static boolean esDeHoy(Date d) {
        return esDeHoy(calendar(d));
    }

    /**
     * A different year or month gives fechaCorta. In the same month but on another day, a
     * difference of one gives Ayer, up to seven gives N Día(s), and more gives fechaCorta. On the
     * same day the elapsed time is truncated: 45 seconds gives 45 Sec, 90 seconds gives 1 Min, 3 h
     * 50 min gives 3 Hr, and four hours or more gives horaLarga.
     */
    public static String fechaTag(Calendar c2) {
        Calendar c1 = Calendar.getInstance();
        long t1 = c1.getTimeInMillis();
        long t2 = c2.getTimeInMillis();

        long dp = t1 - t2;

        if (c1.get(YEAR) != c2.get(YEAR) || c1.get(MONTH) != c2.get(MONTH)) {
            return fechaCorta(c2);
        } else if (c1.get(DAY_OF_MONTH) != c2.get(DAY_OF_MONTH)) {
            // Only day-of-month numbers are compared, not elapsed time, so 23:59 yesterday seen at
            // 00:01 already shows as Ayer.
            int dias = c1.get(DAY_OF_MONTH)-c2.get(DAY_OF_MONTH);
            if (dias == 1)
                return "Ayer";
            else if (dias < 8)
                return dias+" Día(s)";
            else
                return fechaCorta(c2);
        }

        // Reached only on the same calendar day; dp is the elapsed time in milliseconds.
        long hours = TimeUnit.MILLISECONDS.toHours(dp);

        if (hours == 0) {
            long minutes = TimeUnit.MILLISECONDS.toMinutes(dp);
            if (minutes == 0) {
                long seconds = TimeUnit.MILLISECONDS.toSeconds(dp);
                return seconds+" Sec";
            }
            return minutes+" Min";
        } else if (hours < 4) {
            return hours+" Hr";
        }

        return horaLarga(c2);
    }

    public static String fechaTag(Date d2) {
        Calendar c2 = calendar(d2);
        return fechaTag(c2);
    }

    public static String dayAsStr(Calendar c) {
        return Format.fdate("dd", c);
    }

    public static String monthAsStr(Calendar c) {
        return Format.fdate("MM", c);
    }

    public static String yearAsStr(Calendar c) {
        return Format.fdate("yyyy", c);
    }

    public static String hourAsStr(Calendar c) {
        return Format.fdate("HH", c);
    }

    public static String minuteAsStr(Calendar c) {
        return Format.fdate("mm", c);
    }

    public static String secondAsStr(Calendar c) {
        return Format.fdate("ss", c);
    }

    public static String fechaCorta(long d) {
        return fechaCorta(calendar(d));
    }

    public static String fechaCorta(Date d) {
        return fechaCorta(calendar(d));
    }

    public static String fechaCorta(Calendar c) {
        return fdate("dd/MM/yyyy", c);
    }

    public static String fechaLarga(long d) {
        return fechaLarga(calendar(d));
    }

    public static String fechaLarga(Date d) {
        return fechaLarga(calendar(d));
    }

    public static String fechaLarga(Calendar c) {
        return fdate("EEEE, d' de 'MMMM' de 'yyyy", c);
    }

    public static String horaCorta(long d) {
        return horaCorta(calendar(d));
    }

    public static String horaCorta(Date d) {
        return horaCorta(calendar(d));
    }

    public static String horaCorta(Calendar c) {
        return fdate("hh:mm aa", c);
    }

    public static String horaLarga(long d) {
        return horaLarga(calendar(d));
    }

    public static String horaLarga(Date d) {
        return horaLarga(calendar(d));
    }

    public static String horaLarga(Calendar c) {
        return fdate("hh:mm:ss aa", c);
    }

    public static String fechaHoraLarga(long d) {
        return fechaHoraLarga(calendar(d));
    }

    public static String fechaHoraLarga(Date d) {
        return fechaHoraLarga(calendar(d));
    }

    public static String fechaHoraLarga(Calendar c) {
        return fdate("dd/MM/yyyy, hh:mm:ss aa", c);
    }

    /**
     * The cast truncates toward zero, so 2.7 gives 2 and -2.7 gives -2.
     */
    public static long ent(double value) {
        return (long) value;
    }

    /**
     * The fraction keeps the sign, so -2.7 gives about -0.7, and the float cast can add rounding
     * noise.
     */
    public static float dec(double value) {
        return (float) (value - ent(value));
    }

    /**
     * Formats with two fraction digits and returns the text after the dot. 3.456 gives 46, and
     * 3.999 gives 00 because rounding carries into the integer part.
     */
    public static String f2dec(double value) {
        return DEC_FORMAT.format(value).split("\\Q.\\E")[1];
    }

    public static String fromUrl(String content) {
        if (Strings.isEmpty(content))
            return content;

        Matcher matcher = urlPattern.matcher( content );

        if (matcher.find()) {
            int matchStart = matcher.start( 1 );
            int matchEnd = matcher.end();

            return content.substring(matchStart, matchEnd);
        }

        return content;
    }

    public static Spanned linkOf(String content) {
        if (Strings.isEmpty(content))
            return new SpannableString("");

        if (content.startsWith("http://") || content.startsWith("https://")) {
            String escaped = TextUtils.htmlEncode(content);
            return Html.fromHtml("<a href='" + escaped + "'>" + escaped + "</a>");
        }

        return new SpannableString(content);
    }

    /**
     * Builds one paragraph per entry, in the map's iteration order, with the key in bold coloured
     * text followed by a colon and then the value. Entries whose key is empty, or whose value is
     * empty as a string, are skipped.
     */
    public static Spanned detalles(Map<String, Object> map) {
        StringBuilder html = new StringBuilder();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (Strings.isEmpty(key) || Strings.isEmpty(Convert.toString(value)))
                continue;

            html.append("<p>").append("<strong><font color='#138D75'>").append(key).append(": ").append("</font></strong>").append(value).append("</p>");
        }

        return Html.fromHtml(html.toString());
    }

}
