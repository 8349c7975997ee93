// Stand-in for the maker's juno library (not served by any registry): written from its callers.
package juno.concurrent;

/**
 * A listener registered on an EventManager for one event name.
 */
public final class EventListener<V> {
    final String event;
    final OnMessage<V> onMessage;

    EventListener(String event, OnMessage<V> onMessage) {
        this.event = event;
        this.onMessage = onMessage;
    }
}
