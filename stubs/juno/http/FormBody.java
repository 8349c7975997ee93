// Stand-in for the maker's juno library (not served by any registry): written from its callers.
package juno.http;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * An application/x-www-form-urlencoded body.
 */
public class FormBody extends RequestBody {
    private final StringBuilder form = new StringBuilder();

    public FormBody add(String name, String value) {
        try {
            if (form.length() > 0) form.append('&');
            form.append(URLEncoder.encode(name, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    @Override
    String contentType() {
        return "application/x-www-form-urlencoded; charset=utf-8";
    }

    @Override
    byte[] bytes() {
        return form.toString().getBytes(StandardCharsets.UTF_8);
    }
}
