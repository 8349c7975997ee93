// Stand-in for the maker's juno library (not served by any registry): written from its callers.
package juno.io;

import java.io.File;

public final class Paths {
    private Paths() {}

    /**
     * Joins the parts (File, String or any object as text) with the file separator.
     */
    public static String join(Object... parts) {
        File path = null;
        for (Object part : parts) {
            String name = String.valueOf(part);
            path = path == null ? new File(name) : new File(path, name);
        }
        return path == null ? "" : path.getPath();
    }
}
