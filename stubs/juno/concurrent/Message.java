// Stand-in for the maker's juno library (not served by any registry): written from its callers.
package juno.concurrent;

/**
 * One event as a listener receives it.
 */
public final class Message<V> {
    private final Object value;

    Message(Object value) {
        this.value = value;
    }

    /**
     * The value that was sent with the event, typed as the listener reads it.
     */
    @SuppressWarnings("unchecked")
    public <R extends V> R getValue() {
        return (R) value;
    }
}
