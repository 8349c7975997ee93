// Stand-in for the maker's tormeren library (not served by any registry): written from its callers.
package tormeren.adapter;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads an object of one class as a map of its public instance fields, by name.
 */
public class ObjectAdapter {
    private final Class<?> type;

    private ObjectAdapter(Class<?> type) {
        this.type = type;
    }

    public static ObjectAdapter get(Class<?> type) {
        return new ObjectAdapter(type);
    }

    public Map<String, Object> toMap(Object object) throws IllegalAccessException {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Field field : type.getFields()) {
            if (Modifier.isStatic(field.getModifiers())) continue;
            map.put(field.getName(), field.get(object));
        }
        return map;
    }
}
