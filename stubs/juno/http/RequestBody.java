// Stand-in for the maker's juno library (not served by any registry): written from its callers.
package juno.http;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The body of a request and its content type.
 */
public abstract class RequestBody {
    abstract String contentType();

    abstract byte[] bytes() throws IOException;

    public static RequestBody create(String contentType, String content) {
        final byte[] data = content.getBytes(StandardCharsets.UTF_8);
        return new RequestBody() {
            @Override
            String contentType() {
                return contentType;
            }

            @Override
            byte[] bytes() {
                return data;
            }
        };
    }
}
