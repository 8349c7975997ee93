// Stand-in for the maker's juno library (not served by any registry): written from its callers.
package juno.http;

import java.util.ArrayList;
import java.util.List;

import juno.util.Convert;

/**
 * HTTP headers in the order they were added; lookups by name ignore case.
 */
public class Headers {
    private final List<String> names = new ArrayList<>();
    private final List<String> values = new ArrayList<>();

    public Headers() {
    }

    /**
     * Each line is "Name: value".
     */
    public Headers(String... lines) {
        for (String line : lines) {
            add(line);
        }
    }

    public Headers add(String name, String value) {
        names.add(name);
        values.add(value);
        return this;
    }

    public Headers add(String line) {
        int colon = line.indexOf(':');
        if (colon == -1) {
            throw new IllegalArgumentException("Not a header line: " + line);
        }
        return add(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
    }

    /**
     * The value of the first header with that name, or def.
     */
    public String getValue(String name, String def) {
        for (int i = 0; i < names.size(); i++) {
            if (names.get(i).equalsIgnoreCase(name)) return values.get(i);
        }
        return def;
    }

    /**
     * -1 when absent or not a number.
     */
    public long getContentLength() {
        return Convert.toLong(getValue("Content-Length", null), -1L);
    }

    public String getContentType() {
        return getValue("Content-Type", null);
    }

    public String getContentDisposition() {
        return getValue("Content-Disposition", null);
    }

    public int size() {
        return names.size();
    }

    public String getName(int index) {
        return names.get(index);
    }

    public String getValue(int index) {
        return values.get(index);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < names.size(); i++) {
            sb.append(names.get(i)).append(": ").append(values.get(i)).append("\r\n");
        }
        return sb.toString();
    }
}
