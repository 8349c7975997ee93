// Stand-in for the maker's restlight library (not served by any registry): written from its callers.
package restlight;

/**
 * Gets the result of a call, or its failure, on the main looper.
 */
public interface Callback<T> extends juno.concurrent.Callback<T> {
}
