/*
 * Formats money, numbers, dates and times as display text, and builds Android Spanned text from
 * URLs and key/value details. Every number format forces a point as the decimal separator. Every
 * date and time helper turns its Date or millisecond input into a default-zone Calendar and ends
 * in the private fdate, which upper-cases the result. fechaTag chooses between a relative label
 * and the short date or long time formats.
 */
package com.soltatec.lib;

import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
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
import juno.util.Util;

public final class Formato {
    
    private static final DecimalFormat MONEDA_FORMAT = newDecimalFormat("0.00");
    /**
     * Up to seven fractional digits with trailing zeros dropped, so 2.50 gives 2.5 and 3.0 gives
     * 3.
     */
    private static final DecimalFormat NUMBER_FORMAT = newDecimalFormat("#.#######");
    /**
     * Two decimals are forced and no integer digit is required, so 3.5 formats as 3.50 and 0.5 as
     * .50; f2dec relies on this.
     */
    private static final DecimalFormat DEC_FORMAT = new DecimalFormat(".00") {{ 
        setDecimalFormatSymbols(newDecimalSymbols());
        setMinimumFractionDigits(2);
    }};
    
    private static final Pattern urlPattern = Pattern.compile(
                "(?:^|[\\W])((ht|f)tp(s?)://|www\\.)"
                 + "(([\\w\\-]+\\.)+?([\\w\\-.~]+/?)*"
                 + "[\\p{Alnum}.,%_=?&#\\-+()\\[\\]\\*$~@!:/{};']*)",
                Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);    
    private static final Pattern toDoublePattern = Pattern.compile("[^\\d.]");
    
    private Formato() {
    }

    /**
     * Takes the default locale's symbols and forces only the decimal separator to a point, so
     * output uses a point even where the locale uses a comma.
     */
    public static DecimalFormatSymbols newDecimalSymbols() {
        DecimalFormatSymbols decimalSymbols = new DecimalFormatSymbols();
        decimalSymbols.setDecimalSeparator('.');
        return decimalSymbols;
    }
    
    public static DecimalFormat newDecimalFormat(String pattern) {
        return new DecimalFormat(pattern, newDecimalSymbols());
    }  
    
    public static String fmoneda(String valor) {
        return "$ %moneda%".replace("%moneda%", valor);
    }
    
    public static String fmoneda(double valor) {
        return fmoneda(MONEDA_FORMAT.format(valor));
    }
    
    public static String monedaSinEspacio(double valor) {
        return fmoneda(valor).replace(" ", "");
    }    
    
    public static String fnum(double num) {
        return NUMBER_FORMAT.format(num);
    }
    
    public static String fnum(float num) {
        return NUMBER_FORMAT.format(num);
    }
    
    /**
     * Every character except digits and points is removed before converting, so $ 1,234.50 becomes
     * 1234.50 and then 1234.5; a minus sign is removed too.
     */
    public static double toDouble(String num) {
        num = Util.trim(toDoublePattern.matcher(num).replaceAll(""));
        return Convert.toDouble(num);
    }
    
    /**
     * Android's DateFormat fills the pattern, then the result is upper-cased, so day names, month
     * names and AM/PM markers come out in capitals.
     */
    static String fdate(String format, Calendar c) {
        return DateFormat.format(format, c).toString().toUpperCase();
    }
    
    public static String fdate(String format) {
        return fdate(format, Calendar.getInstance());
    }
    
    public static String fdate(String format, Date date) {
        return fdate(format, calendar(date));
    }
    
    static Calendar calendar(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c;
    }
    
    static Calendar calendar(long dateInMillis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(dateInMillis);
        return c;
    }
    
    /**
     * Compares the year, month and day-of-month fields, each read in its own calendar's time zone;
     * the time of day is ignored.
     */
    public static boolean sonDelMismoDia(Calendar c1, Calendar c2) {
        return (c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) &&
                c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH) &&
                c1.get(Calendar.DAY_OF_MONTH) == c2.get(Calendar.DAY_OF_MONTH));
    }
    
    public static boolean esDeHoy(Calendar date) {
        return sonDelMismoDia(date, Calendar.getInstance());
    }
    
    public static boolean esDeHoy(Date date) {
        return esDeHoy(calendar(date));
    }
        
    /**
     * On the same day, elapsed time picks the unit: 90 seconds gives 0 hours and 1 minute, so 1
     * Min; under a minute gives seconds; 1 to 3 hours give Hr; 4 or more give horaLarga. Earlier
     * days of the same month give Ayer for 1 and Día(s) up to 7. Everything else falls through to
     * fechaCorta.
     */
    public static String fechaTag(Calendar date) {
        Calendar now = Calendar.getInstance();
        long mils = now.getTimeInMillis() - date.getTimeInMillis();
        
        if (now.get(Calendar.YEAR) == date.get(Calendar.YEAR) &&
            now.get(Calendar.MONTH) == date.get(Calendar.MONTH)) { 
            if (now.get(Calendar.DAY_OF_MONTH) == date.get(Calendar.DAY_OF_MONTH)) {
                long horas = TimeUnit.MILLISECONDS.toHours(mils);
                if (horas == 0) {
                    long mins = TimeUnit.MILLISECONDS.toMinutes(mils);
                    if (mins == 0) {
                        return TimeUnit.MILLISECONDS.toSeconds(mils) + " Sec";
                    }
                    return mins + " Min";
                }
                if (horas < 4) {
                    return horas + " Hr";
                } else {
                    return horaLarga(date);
                }
            } else {
                // Subtracting day numbers alone is enough because the outer check already requires
                // the same year and month.
                int diferencia = now.get(Calendar.DAY_OF_MONTH) - date.get(Calendar.DAY_OF_MONTH);
                if (diferencia == 1) {
                    return "Ayer";
                }
                if (diferencia < 8) {
                    return diferencia + " Día(s)";
                }
            }
        }
        return fechaCorta(date);
    }
    
    public static String fechaTag(Date date) {
        return fechaTag(calendar(date));
    }
    
    public static String dayAsStr(Calendar c) {
        return fdate("dd", c);
    }
    
    public static String monthAsStr(Calendar c) {
        return fdate("MM", c);
    }
    
    public static String yearAsStr(Calendar c) {
        return fdate("yyyy", c);
    }
    
    public static String hourAsStr(Calendar c) {
        return fdate("HH", c);
    }
    
    public static String minuteAsStr(Calendar c) {
        return fdate("mm", c);
    }
    
    public static String secondAsStr(Calendar c) {
        return fdate("ss", c);
    }
    
    public static String fechaCorta(long fecha) {
        return fechaCorta(calendar(fecha));
    }
    
    public static String fechaCorta(Date date) {
        return fechaCorta(calendar(date));
    }
    
    public static String fechaCorta(Calendar c) {
        return fdate("dd/MM/yyyy", c);
    }
    
    public static String fechaLarga(long fecha) {
        return fechaLarga(calendar(fecha));
    }
    
    public static String fechaLarga(Date date) {
        return fechaLarga(calendar(date));
    }
    
    public static String fechaLarga(Calendar c) {
        return fdate("EEEE, d' de 'MMMM' de 'yyyy", c);
    }
    
   public static String horaCorta(long fecha) {
       return horaCorta(calendar(fecha));
   }
    
   public static String horaCorta(Date date) {
       return horaCorta(calendar(date));
   }
   
   public static String horaCorta(Calendar c) {
       return fdate("hh:mm aa", c);
   }
    
   public static String horaLarga(long fecha) {
       return horaLarga(calendar(fecha));
   }
    
   public static String horaLarga(Date date) {
       return horaLarga(calendar(date));
   }
    
   public static String horaLarga(Calendar c) {
       return fdate("hh:mm:ss aa", c);
   }
    
   public static String fechaHoraLarga(long fecha) {
       return fechaHoraLarga(calendar(fecha));
   }
    
   public static String fechaHoraLarga(Date date) {
       return fechaHoraLarga(calendar(date));
   }
    
   public static String fechaHoraLarga(Calendar c) {
       return fdate("dd/MM/yyyy, hh:mm:ss aa", c);
   }
   
   public static float dec(double num) {
       return (float) (num - ent(num));
   }
    
   /**
    * Takes the part after the point: 3.5 gives 3.50 and returns 50, and 0.5 gives .50, which
    * splits into an empty part and 50.
    */
   public static String f2dec(double num) {
       return DEC_FORMAT.format(num).split("\\Q.\\E")[1];
   }

   /**
    * Null or empty input, and text with no match, are returned unchanged.
    */
   public static String fromUrl(final String url) {
       if (Util.isEmpty(url)) {
           return url;
       }
       final Matcher matcher = urlPattern.matcher(url);
       if (matcher.find()) {
           int ss = matcher.start(1);
           int ee = matcher.end();
           return url.substring(ss, ee);
       }
       return url;
   }
   
   public static Spanned linkOf(String value) {
       if (Util.isEmpty(value)) {
           return new SpannableString("");
       }
       if (!value.startsWith("http://") && !value.startsWith("https://")) {
           return new SpannableString(value);
       }
       StringBuilder sb = new StringBuilder();
       sb.append("<a href='");
       sb.append(value);
       sb.append("'>");
       sb.append(value);
       sb.append("</a>");
       return Html.fromHtml(sb.toString());
   }
   
   /**
    * Writes one paragraph per entry, in the map's iteration order, with the key in bold colored
    * text. An entry is skipped if its key or its converted value is empty, and an empty map gives
    * empty text.
    */
   public static Spanned detalles(Map<String, Object> detailMap) {
       StringBuilder sb = new StringBuilder();
       for (Map.Entry<String, Object> detail : detailMap.entrySet()) {
           String title = detail.getKey();
           Object value = detail.getValue();
           if (!Util.isEmpty(title) && !Util.isEmpty(Convert.toString(value))) {
               sb.append("<p>");
               sb.append("<strong><font color='#138D75'>");
               sb.append(title);
               sb.append(": </font></strong>");
               sb.append(value);
               sb.append("</p>");    
           }
       }
       return Html.fromHtml(sb.toString());
   }
   
   /**
    * The cast truncates toward zero, so 3.9 gives 3 and -3.9 gives -3.
    */
   public static long ent(double num) {
       return (long) num;
   }
}
