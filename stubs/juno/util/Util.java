// Stand-in for the maker's juno library (not served by any registry): written from its callers.
package juno.util;

public final class Util {
    private Util() {}

    public static boolean isEmpty(CharSequence text) {
        return Strings.isEmpty(text);
    }

    public static boolean isNotEmpty(CharSequence text) {
        return Strings.isNotEmpty(text);
    }

    public static boolean isBlank(CharSequence text) {
        return Strings.isBlank(text);
    }

    public static String trim(String text) {
        return Strings.trim(text);
    }

    public static int ifNull(Integer value, int def) {
        return Validate.ifNull(value, def);
    }

    public static double roundAvoid(double value, int places) {
        return Numbers.roundAvoid(value, places);
    }
}
