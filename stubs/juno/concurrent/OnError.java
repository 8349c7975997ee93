// Stand-in for the maker's juno library (not served by any registry): written from its callers.
package juno.concurrent;

public interface OnError {
    void onError(Exception e);
}
