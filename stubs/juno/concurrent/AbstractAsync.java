// Stand-in for the maker's juno library (not served by any registry): written from its callers.
package juno.concurrent;

/**
 * doInBackground runs off the caller's thread; onResponse or onFailure then run on the main
 * looper.
 */
public abstract class AbstractAsync<T> {
    public abstract T doInBackground() throws Exception;

    public void execute() {
        new AsyncTask<>(this::doInBackground).async(this::onResponse, this::onFailure);
    }

    public void onResponse(T result) {
    }

    public void onFailure(Exception e) {
    }
}
