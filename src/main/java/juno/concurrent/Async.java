/*
 * Contract for a cancellable asynchronous task that delivers a T through callbacks or by blocking
 * in await.
 */
package juno.concurrent;

public interface Async<T> {
    void execute(Callback<T> callback);

    void execute(OnResponse<T> onResponse, OnError onError);

    boolean cancel(boolean mayInterruptIfRunning);

    boolean isCancelled();

    boolean isDone();

    boolean isAlive();

    T await() throws Exception;
}
