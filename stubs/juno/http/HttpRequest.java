// Stand-in for the maker's juno library (not served by any registry): written from its callers.
package juno.http;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import juno.http.convert.generic.FileResponseBodyConverter;
import juno.io.IOUtils;

/**
 * One HTTP request, sent over HttpURLConnection.
 */
public class HttpRequest {
    private final String method;
    private final String url;
    private final RequestBody body;

    public HttpRequest(String method, String url) {
        this(method, url, null);
    }

    public HttpRequest(String method, String url, RequestBody body) {
        this.method = method;
        this.url = url;
        this.body = body;
    }

    public String getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The reply whatever its code.
     */
    public HttpResponse send() throws IOException {
        return send(new Headers());
    }

    /**
     * The body of a 2xx reply as type; other codes throw.
     */
    public <T> T send(Class<T> type) throws Exception {
        return send().to(type);
    }

    /**
     * The body of a 2xx reply saved by the converter; other codes throw.
     */
    public File send(FileResponseBodyConverter converter) throws IOException {
        return converter.convert(send().successful());
    }

    public HttpResponse send(Headers headers) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            for (int i = 0; i < headers.size(); i++) {
                connection.setRequestProperty(headers.getName(i), headers.getValue(i));
            }
            if (body != null) {
                byte[] data = body.bytes();
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", body.contentType());
                connection.setFixedLengthStreamingMode(data.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(data);
                }
            }
            int code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in == null) return new HttpResponse(code, new byte[0]);
            try (InputStream stream = in) {
                return new HttpResponse(code, IOUtils.readByteArray(stream));
            }
        } finally {
            connection.disconnect();
        }
    }

    @Override
    public String toString() {
        return method + " " + url;
    }
}
