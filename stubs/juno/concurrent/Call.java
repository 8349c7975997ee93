// Stand-in for the maker's juno library (not served by any registry): written from its callers.
package juno.concurrent;

/**
 * A call that delivers its result once to the callback.
 */
public interface Call<T> {
    void execute(Callback<T> callback);
}
