// Stand-in for the maker's tormeren library (not served by any registry): written from its callers.
package tormeren;

/**
 * juno's Headers, with the factory of pairs, the file name of Content-Disposition and the
 * value/name getters that the oldest callers use.
 */
public class Headers extends juno.http.Headers {

    public Headers() {
    }

    /**
     * Each line is "Name: value".
     */
    public Headers(String... lines) {
        super(lines);
    }

    /**
     * Names and values in turn: of("Accept", "text/plain", "Origin", "data").
     */
    public static Headers of(String... namesAndValues) {
        Headers headers = new Headers();
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            headers.add(namesAndValues[i], namesAndValues[i + 1]);
        }
        return headers;
    }

    @Override
    public Headers add(String name, String value) {
        super.add(name, value);
        return this;
    }

    @Override
    public Headers add(String line) {
        super.add(line);
        return this;
    }

    public String value(String name) {
        return getValue(name, null);
    }

    public String value(String name, String def) {
        return getValue(name, def);
    }

    public String value(int index) {
        return getValue(index);
    }

    public String name(int index) {
        return getName(index);
    }

    /**
     * The filename parameter of Content-Disposition, unquoted; null when there is none.
     */
    public String getFileName() {
        String disposition = getContentDisposition();
        if (disposition == null) return null;
        for (String param : disposition.split(";")) {
            param = param.trim();
            if (param.regionMatches(true, 0, "filename=", 0, 9)) {
                String name = param.substring(9).trim();
                if (name.length() > 1 && name.startsWith("\"") && name.endsWith("\"")) {
                    name = name.substring(1, name.length() - 1);
                }
                return name;
            }
        }
        return null;
    }
}
