/*
 * Process-wide map from names to objects held in one static HashMap; put replaces any earlier
 * value.
 */
package com.soltatec.utils;

import java.util.HashMap;
import java.util.Map;

public final class SingletonData {
    private static final Map<String, Object> map = new HashMap<>();

    private SingletonData() {
    }

    public static void put(String name, Object val) {
        map.put(name, val);
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(String name) {
        // The cast is unchecked, so a wrong T fails as ClassCastException at the caller; unknown
        // names give null.
        return (T) map.get(name);
    }
}
