// Stand-in for the maker's juno library (not served by any registry): written from its callers.
package juno.util;

import java.util.Map;

public final class Maps {
    private Maps() {}

    /**
     * The mapped value, or def when the key is absent or mapped to null.
     */
    public static <K, V> V getValueOrDefault(Map<K, V> map, K key, V def) {
        V value = map.get(key);
        return value == null ? def : value;
    }
}
