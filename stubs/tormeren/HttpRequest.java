// Stand-in for the maker's tormeren library (not served by any registry): written from its callers.
package tormeren;

/**
 * juno's request with its own headers; execute sends it through a plain HttpUrlStack.
 */
public class HttpRequest extends juno.http.HttpRequest {
    Headers headers = new Headers();
    boolean debug;

    public HttpRequest(String method, String url) {
        super(method, url);
    }

    public HttpRequest(String method, String url, FormBody body) {
        super(method, url, body);
    }

    public HttpRequest setHeaders(Headers headers) {
        this.headers = headers;
        return this;
    }

    public HttpRequest addHeader(String name, String value) {
        headers.add(name, value);
        return this;
    }

    public HttpRequest setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    /**
     * The reply whatever its code.
     */
    public ResponseBody execute() throws Exception {
        return new HttpUrlStack().execute(this);
    }

    /**
     * The body of a 2xx reply as type (JSONObject, String, File, ResponseBody); other codes throw.
     */
    public <T> T execute(Class<T> type) throws Exception {
        return TormeRen.adapter(type).parse(execute());
    }
}
