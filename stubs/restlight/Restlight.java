// Stand-in for the maker's restlight library (not served by any registry): written from its callers.
package restlight;

/**
 * The stack that every request's call is sent through (a plain HttpUrlStack until one is set).
 * The calls run on juno's task threads, so the thread count is not held here.
 */
public class Restlight {
    private static Restlight restlight = new Restlight(new HttpUrlStack(), 1);

    final HttpUrlStack stack;

    public Restlight(HttpUrlStack stack, int threads) {
        this.stack = stack;
    }

    public static void set(Restlight restlight) {
        Restlight.restlight = restlight;
    }

    public static Restlight get() {
        return restlight;
    }
}
