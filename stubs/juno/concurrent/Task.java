// Stand-in for the maker's juno library (not served by any registry): written from its callers.
package juno.concurrent;

import juno.http.cache.CacheInterceptor;

/**
 * Work that yields a T: sync and await run it on the calling thread; async, then and execute
 * run it off the caller's thread and deliver the result or the error on the main looper.
 */
public interface Task<T> {
    T sync() throws Exception;

    T await() throws Exception;

    void async(OnResponse<T> onResponse, OnError onError);

    void then(OnResponse<T> onResponse, OnError onError);

    void execute(OnResponse<T> onResponse, OnError onError);

    /**
     * Serves the HTTP reply behind this task from the interceptor's cache while it is fresh.
     */
    Task<T> setInterceptor(CacheInterceptor interceptor);
}
