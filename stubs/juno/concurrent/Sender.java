// Stand-in for the maker's juno library (not served by any registry): written from its callers.
package juno.concurrent;

/**
 * Handed to a Promise body, which gives it the promised value.
 */
public interface Sender {
    void resolve(Object value);
}
