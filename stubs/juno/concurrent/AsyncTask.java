// Stand-in for the maker's juno library (not served by any registry): written from its callers.
package juno.concurrent;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import juno.http.cache.CacheInterceptor;

/**
 * Runs a Callable: on the calling thread with sync/await, or on a background thread with
 * async/then/execute, whose callbacks run on the main looper.
 */
public class AsyncTask<T> implements Task<T>, Async<T> {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "juno-async");
        thread.setDaemon(true);
        return thread;
    });

    private final Callable<T> callable;
    private volatile FutureTask<Void> future;

    public AsyncTask(Callable<T> callable) {
        this.callable = callable;
    }

    protected T call() throws Exception {
        return callable.call();
    }

    @Override
    public T sync() throws Exception {
        return call();
    }

    @Override
    public T await() throws Exception {
        return call();
    }

    @Override
    public void async(OnResponse<T> onResponse, OnError onError) {
        FutureTask<Void> task = new FutureTask<>(() -> {
            try {
                T result = call();
                post(() -> { if (!isCancelled()) onResponse.onResponse(result); });
            } catch (Exception e) {
                post(() -> { if (!isCancelled()) onError.onError(e); });
            }
            return null;
        });
        future = task;
        EXECUTOR.execute(task);
    }

    @Override
    public void then(OnResponse<T> onResponse, OnError onError) {
        async(onResponse, onError);
    }

    @Override
    public void execute(OnResponse<T> onResponse, OnError onError) {
        async(onResponse, onError);
    }

    @Override
    public void execute(Callback<T> callback) {
        async(callback::onResponse, callback::onFailure);
    }

    @Override
    public Task<T> setInterceptor(CacheInterceptor interceptor) {
        throw new UnsupportedOperationException("This task sends no HTTP request");
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        FutureTask<Void> f = future;
        return f != null && f.cancel(mayInterruptIfRunning);
    }

    @Override
    public boolean isCancelled() {
        FutureTask<Void> f = future;
        return f != null && f.isCancelled();
    }

    @Override
    public boolean isDone() {
        FutureTask<Void> f = future;
        return f != null && f.isDone();
    }

    @Override
    public boolean isAlive() {
        FutureTask<Void> f = future;
        return f != null && !f.isDone();
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
