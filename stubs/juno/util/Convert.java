// Stand-in for the maker's juno library (not served by any registry): written from its callers.
package juno.util;

/**
 * Conversions that never throw: null or a value that does not convert gives the default.
 */
public final class Convert {
    private Convert() {}

    public static int toInt(Object value) {
        return toInt(value, 0);
    }

    public static int toInt(Object value, int def) {
        return (int) toLong(value, def);
    }

    public static long toLong(Object value) {
        return toLong(value, 0L);
    }

    public static long toLong(Object value, long def) {
        if (value instanceof Number) return ((Number) value).longValue();
        String text = toString(value, "").trim();
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            double d = toDouble(text, Double.NaN);
            return Double.isNaN(d) ? def : (long) d;
        }
    }

    public static float toFloat(Object value) {
        return toFloat(value, 0f);
    }

    public static float toFloat(Object value, float def) {
        return (float) toDouble(value, def);
    }

    public static double toDouble(Object value) {
        return toDouble(value, 0d);
    }

    static double toDouble(Object value, double def) {
        if (value instanceof Number) return ((Number) value).doubleValue();
        try {
            return Double.parseDouble(toString(value, "").trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * True for Boolean true, "true" in any case, or a non-zero number.
     */
    public static boolean toBool(Object value) {
        if (value instanceof Boolean) return (Boolean) value;
        String text = toString(value, "").trim();
        return "true".equalsIgnoreCase(text) || toDouble(text, 0d) != 0d;
    }

    /**
     * Null gives null.
     */
    public static String toString(Object value) {
        return toString(value, null);
    }

    public static String toString(Object value, String def) {
        return value == null ? def : value.toString();
    }
}
