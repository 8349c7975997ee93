// Stand-in for the maker's tormeren library (not served by any registry): written from its callers.
package tormeren;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

import tormeren.adapter.RespBodyAdapter;
import tormeren.adapter.RespBodyFile;
import tormeren.adapter.RespBodyRB;
import tormeren.adapter.RespBodyString;

/**
 * Makes calls that send their request through one stack and read the reply as a type.
 */
public class TormeRen {
    private final HttpUrlStack stack;
    private boolean debug;

    public TormeRen(HttpUrlStack stack) {
        this.stack = stack;
    }

    public TormeRen setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public <T> HttpCall<T> newCall(HttpRequest rq, Class<T> type) {
        if (debug) rq.setDebug(true);
        return new HttpCall<>(stack, rq, adapter(type));
    }

    /**
     * Reads a 2xx reply as type; any other code throws with the body text.
     */
    @SuppressWarnings("unchecked")
    static <T> RespBodyAdapter<T> adapter(Class<T> type) {
        final RespBodyAdapter<?> adapter;
        if (type == File.class) adapter = new RespBodyFile();
        else if (type == String.class) adapter = new RespBodyString();
        else if (type == ResponseBody.class) adapter = new RespBodyRB();
        else if (type == JSONObject.class) adapter = body -> new JSONObject(new RespBodyString().parse(body));
        else throw new IllegalArgumentException("No adapter for " + type.getName());
        return body -> {
            if (body.code < 200 || body.code > 299) {
                throw new IOException("HTTP " + body.code + ": " + body.string());
            }
            return (T) adapter.parse(body);
        };
    }
}
