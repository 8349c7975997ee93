// Stand-in for the maker's juno library (not served by any registry): written from its callers.
package juno.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

public final class Strings {
    private Strings() {}

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }

    /**
     * True for null, empty or whitespace only.
     */
    public static boolean isBlank(CharSequence text) {
        return text == null || text.toString().trim().isEmpty();
    }

    /**
     * Null gives "".
     */
    public static String trim(String text) {
        return text == null ? "" : text.trim();
    }

    /**
     * The text between the first start and the next end after it (the rest of the text when end
     * does not follow), or null when start is not found.
     */
    public static String subStr(String text, String start, String end) {
        int s = text.indexOf(start);
        if (s == -1) return null;
        s += start.length();
        int e = text.indexOf(end, s);
        return text.substring(s, e == -1 ? text.length() : e);
    }

    public static String join(Collection<?> items, String separator) {
        return Collect.join(items, separator);
    }

    public static <T> String join(Collection<T> items, Function<T, String> toText) {
        return Collect.join(items, toText);
    }

    /**
     * Splits on the literal delimiter. With keepDelimiter each piece that was followed by the
     * delimiter keeps it at its end; the last piece is kept even when empty.
     */
    public static String[] splitNonRegex(String text, String delimiter, boolean keepDelimiter) {
        List<String> pieces = new ArrayList<>();
        int from = 0;
        int at;
        while ((at = text.indexOf(delimiter, from)) != -1) {
            int to = keepDelimiter ? at + delimiter.length() : at;
            pieces.add(text.substring(from, to));
            from = at + delimiter.length();
        }
        pieces.add(text.substring(from));
        return pieces.toArray(new String[0]);
    }
}
