// Stand-in for the maker's juno library (not served by any registry): written from its callers.
package juno.util;

import java.util.Arrays;
import java.util.Collection;
import java.util.function.Function;

public final class Collect {
    private Collect() {}

    public static String join(Object[] items, String separator) {
        return join(Arrays.asList(items), separator);
    }

    public static String join(Collection<?> items, String separator) {
        StringBuilder sb = new StringBuilder();
        String sep = "";
        for (Object item : items) {
            sb.append(sep).append(item);
            sep = separator;
        }
        return sb.toString();
    }

    /**
     * Joined with ", ".
     */
    public static String join(Collection<?> items) {
        return join(items, ", ");
    }

    public static <T> String join(Collection<T> items, Function<T, String> toText) {
        StringBuilder sb = new StringBuilder();
        String sep = "";
        for (T item : items) {
            sb.append(sep).append(toText.apply(item));
            sep = ", ";
        }
        return sb.toString();
    }

    public static String joinToStr(Object[] items, String separator) {
        return join(items, separator);
    }
}
