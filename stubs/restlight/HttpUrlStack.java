// Stand-in for the maker's restlight library (not served by any registry): written from its callers.
package restlight;

import android.util.Log;

import java.io.IOException;

import juno.http.HttpResponse;

/**
 * Sends a request over juno's HttpURLConnection; subclasses add headers to it first.
 */
public class HttpUrlStack {

    public ResponseBody execute(Request<?> request) throws IOException {
        HttpResponse response = request.send(request.headers);
        ResponseBody body = new ResponseBody(response.getCode(), response.readBytes());
        if (request.debug) Log.d("HttpUrlStack", request + " -> " + body.code);
        return body;
    }
}
