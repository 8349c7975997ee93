package com.soltatec.utils;

import android.net.Uri;
import android.util.Patterns;
import android.webkit.MimeTypeMap;

import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Pattern;

public final class Utils {

    /**
     * Finds an IPv4 address inside a text; isIP needs the whole text to be one.
     */
    public static final Pattern IP_PATTERN = Patterns.IP_ADDRESS;

    public static boolean isIP(CharSequence text) {
        return text != null && IP_PATTERN.matcher(text).matches();
    }

    public static boolean isEmail(CharSequence text) {
        return text != null && Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }

    /**
     * A link without a scheme, such as "vendor.example/shop", is opened as http.
     */
    public static String urlOf(String url) {
        if (url == null) return "";
        final String u = url.trim();
        return u.contains("://") ? u : "http://" + u;
    }

    /**
     * The host name of a page, e.g. "https://a.example/x" gives "a.example".
     */
    public static String urlToDns(String url) {
        if (url == null) return "";
        final String host = Uri.parse(url).getHost();
        return host == null ? url : host;
    }

    /**
     * The type's own subtype is used when the platform table has no extension for it, e.g.
     * "application/pdf" gives "pdf" and "image/svg+xml" gives "svg".
     */
    public static String getExtensionFromMimeType(String mimeType) {
        if (mimeType == null) return "";
        final String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        if (ext != null) return ext;
        if ("text/plain".equals(mimeType)) return "txt";
        final String sub = mimeType.substring(mimeType.indexOf('/') + 1);
        return sub.replaceFirst("^x-", "").replaceAll("[;+].*$", "");
    }

    //
    // Types: each takes a MIME type ("image/png") or a bare extension ("png").
    //

    public static boolean typeIsImage(String type) {
        return typeIs(type, "image/", "png", "jpg", "jpeg", "gif", "bmp", "webp");
    }

    public static boolean typeIsPdf(String type) {
        return typeIs(type, "application/pdf", "pdf");
    }

    public static boolean typeIsZip(String type) {
        return typeIs(type, "application/zip", "application/x-zip-compressed", "application/x-zip", "zip");
    }

    public static boolean typeIsText(String type) {
        return typeIs(type, "text/", "txt");
    }

    /**
     * Printer command files, sent to the printer as they are.
     */
    public static boolean typeIsRaw(String type) {
        return typeIs(type, "application/octet-stream", "application/prn", "application/zpl", "application/eti",
                "prn", "zpl", "eti", "raw");
    }

    /**
     * A type ending in '/' matches any subtype.
     */
    private static boolean typeIs(String type, String... types) {
        if (type == null) return false;
        final String t = type.trim().toLowerCase(Locale.ROOT);
        for (String s : types) {
            if (s.endsWith("/") ? t.startsWith(s) : t.equals(s)) return true;
        }
        return false;
    }

    //
    // Device id
    //

    /**
     * Drops the separators of a MAC address or device id and uppercases it:
     * "00:00:5e:00:53:01" gives "00005E005301".
     */
    public static String limpiarMac(String mac) {
        if (mac == null) return "";
        return mac.replaceAll("[^A-Za-z0-9]", "").toUpperCase(Locale.ROOT);
    }

    /**
     * The cleaned id in pairs joined by ':', as a MAC address is written.
     */
    public static String fMacAddr(String mac) {
        final String s = limpiarMac(mac);
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i += 2) {
            if (i > 0) sb.append(':');
            sb.append(s, i, Math.min(i + 2, s.length()));
        }
        return sb.toString();
    }

    /**
     * Sets the calendar to midnight of its day.
     */
    public static void removeTime(Calendar c) {
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
    }

    public static void delay(long miliseconds) {
        com.dalvitro.sdk.utils.Utils.delay(miliseconds);
    }
}
