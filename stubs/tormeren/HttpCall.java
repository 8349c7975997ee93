// Stand-in for the maker's tormeren library (not served by any registry): written from its callers.
package tormeren;

import juno.concurrent.AsyncTask;
import tormeren.adapter.RespBodyAdapter;

/**
 * A request that runs when awaited or executed: the stack sends it and the adapter reads the reply
 * (execute delivers on the main looper, as juno's tasks do).
 */
public class HttpCall<T> extends AsyncTask<T> {

    public HttpCall(HttpUrlStack stack, HttpRequest rq, RespBodyAdapter<T> adapter) {
        super(() -> adapter.parse(stack.execute(rq)));
    }
}
