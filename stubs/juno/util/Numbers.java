// Stand-in for the maker's juno library (not served by any registry): written from its callers.
package juno.util;

public final class Numbers {
    private Numbers() {}

    /**
     * Rounds half up to the given number of decimal places.
     */
    public static double roundAvoid(double value, int places) {
        double scale = Math.pow(10, places);
        return Math.round(value * scale) / scale;
    }
}
