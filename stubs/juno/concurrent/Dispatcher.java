// Stand-in for the maker's juno library (not served by any registry): written from its callers.
package juno.concurrent;

public final class Dispatcher {
    private Dispatcher() {}

    /**
     * The task runs off the caller's thread when the call is executed; the callback gets the
     * result on the main looper.
     */
    public static <T> Call<T> newCall(Task<T> task) {
        return callback -> task.async(callback::onResponse, callback::onFailure);
    }
}
