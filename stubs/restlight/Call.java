// Stand-in for the maker's restlight library (not served by any registry): written from its callers.
package restlight;

import java.util.concurrent.Callable;

import juno.concurrent.AsyncTask;

/**
 * A request to run: execute() sends it on the calling thread, execute(callback) off it.
 */
public class Call<T> extends AsyncTask<T> {

    public Call(Callable<T> callable) {
        super(callable);
    }

    public T execute() throws Exception {
        return sync();
    }
}
