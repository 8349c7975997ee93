// Stand-in for the maker's juno library (not served by any registry): written from its callers.
package juno.concurrent;

/**
 * Runs its body off the caller's thread; the value the body resolves reaches then's callback on
 * the main looper, an exception from the body reaches the error callback.
 */
public class Promise<T> {
    public interface Body {
        void run(Sender sender) throws Exception;
    }

    private final Body body;

    public Promise(Body body) {
        this.body = body;
    }

    @SuppressWarnings("unchecked")
    public void then(OnResponse<T> onResponse, OnError onError) {
        new AsyncTask<T>(() -> {
            Object[] value = new Object[1];
            body.run(v -> value[0] = v);
            return (T) value[0];
        }).async(onResponse, onError);
    }
}
