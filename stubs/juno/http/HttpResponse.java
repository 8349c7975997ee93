// Stand-in for the maker's juno library (not served by any registry): written from its callers.
package juno.http;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A reply whose body has been read in full, so closing it frees nothing more.
 */
public class HttpResponse implements AutoCloseable {
    private final int code;
    private final byte[] body;

    public HttpResponse(int code, byte[] body) {
        this.code = code;
        this.body = body;
    }

    public int getCode() {
        return code;
    }

    public byte[] readBytes() {
        return body;
    }

    @Override
    public void close() {
    }

    /**
     * This reply, or an IOException with the code and body when the code is not 2xx.
     */
    HttpResponse successful() throws IOException {
        if (code < 200 || code > 299) {
            throw new IOException("HTTP " + code + ": " + string());
        }
        return this;
    }

    String string() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /**
     * The body as JSONObject, JSONArray, String or byte[].
     */
    <T> T to(Class<T> type) throws Exception {
        successful();
        if (type == JSONObject.class) return type.cast(new JSONObject(string()));
        if (type == JSONArray.class) return type.cast(new JSONArray(string()));
        if (type == String.class) return type.cast(string());
        if (type == byte[].class) return type.cast(body);
        throw new IllegalArgumentException("No converter for " + type.getName());
    }
}
