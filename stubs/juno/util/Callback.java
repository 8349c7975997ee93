// Stand-in for the maker's juno library (not served by any registry): written from its callers.
package juno.util;

public interface Callback<T> {
    void call(T value);
}
