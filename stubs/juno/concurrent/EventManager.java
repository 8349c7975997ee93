// Stand-in for the maker's juno library (not served by any registry): written from its callers.
package juno.concurrent;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An event bus: one shared bus per key. Listeners run on the thread that sends the event.
 */
public final class EventManager {
    private static final EventManager DEFAULT = new EventManager();
    private static final Map<Class<?>, EventManager> MANAGERS = new ConcurrentHashMap<>();

    private final List<EventListener<?>> listeners = new CopyOnWriteArrayList<>();

    public static EventManager get() {
        return DEFAULT;
    }

    public static EventManager get(Class<?> key) {
        return MANAGERS.computeIfAbsent(key, k -> new EventManager());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void send(String event, Object value) {
        Message message = new Message<>(value);
        for (EventListener listener : listeners) {
            if (listener.event.equals(event)) {
                listener.onMessage.onMessage(message);
            }
        }
    }

    public <V> EventListener<V> on(String event, OnMessage<V> onMessage) {
        EventListener<V> listener = new EventListener<>(event, onMessage);
        listeners.add(listener);
        return listener;
    }

    public void removeAllListener() {
        listeners.clear();
    }

    public void removeAllListener(String event) {
        listeners.removeIf(listener -> listener.event.equals(event));
    }

    /**
     * Starts listening now and returns a task whose sync/await blocks until the next value of the
     * event is sent, and returns that value.
     */
    public <V> AsyncTask<V> sync(String event) {
        CompletableFuture<V> next = new CompletableFuture<>();
        OnMessage<V> onNext = message -> next.complete(message.getValue());
        EventListener<V> listener = on(event, onNext);
        next.thenRun(() -> listeners.remove(listener));
        return new AsyncTask<>(next::get);
    }
}
