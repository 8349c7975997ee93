// Stand-in for the maker's juno library (not served by any registry): written from its callers.
package juno.util;

import java.util.List;

public final class Lists {
    private Lists() {}

    /**
     * The last item, or null when the list is null or empty.
     */
    public static <T> T getLast(List<T> list) {
        return list == null || list.isEmpty() ? null : list.get(list.size() - 1);
    }
}
