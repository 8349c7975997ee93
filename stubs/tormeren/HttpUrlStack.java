// Stand-in for the maker's tormeren library (not served by any registry): written from its callers.
package tormeren;

import android.util.Log;

import java.io.IOException;

import juno.http.HttpResponse;

/**
 * Sends a request over juno's HttpURLConnection; subclasses add headers or check the reply.
 */
public class HttpUrlStack {

    public ResponseBody execute(HttpRequest rq) throws IOException {
        HttpResponse response = rq.send(rq.headers);
        // juno reads the body alone, so the reply's own headers are not at hand.
        ResponseBody body = new ResponseBody(response.getCode(), new Headers(), response.readBytes());
        if (rq.debug) Log.d("HttpUrlStack", rq + " -> " + body.code);
        return body;
    }
}
