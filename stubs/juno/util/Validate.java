// Stand-in for the maker's juno library (not served by any registry): written from its callers.
package juno.util;

public final class Validate {
    private Validate() {}

    public static int ifNull(Integer value, int def) {
        return value == null ? def : value;
    }
}
