// Stand-in for the maker's tormeren library (not served by any registry): written from its callers.
package tormeren;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import juno.http.HttpResponse;

/**
 * A reply read in full by juno: its code, its headers and its body.
 */
public class ResponseBody extends HttpResponse implements Closeable {
    public final int code;
    public final Headers headers;

    public ResponseBody(int code, Headers headers, byte[] body) {
        super(code, body);
        this.code = code;
        this.headers = headers;
    }

    public byte[] bytes() {
        return readBytes();
    }

    public String string() {
        return new String(readBytes(), StandardCharsets.UTF_8);
    }

    public void writeTo(OutputStream out) throws IOException {
        out.write(readBytes());
    }
}
