// Stand-in for the maker's restlight library (not served by any registry): written from its callers.
package restlight;

import java.io.IOException;

/**
 * A request whose call gives the body of a 2xx reply as text; other codes fail.
 */
public class StringRequest extends Request<String> {

    public StringRequest(String method, String url, FormBody body) {
        super(method, url, body);
    }

    @Override
    String parse(ResponseBody body) throws IOException {
        if (body.code < 200 || body.code > 299) {
            throw new IOException("HTTP " + body.code + ": " + body.string());
        }
        return body.string();
    }
}
