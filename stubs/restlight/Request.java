// Stand-in for the maker's restlight library (not served by any registry): written from its callers.
package restlight;

/**
 * juno's request with headers and a tag; its call sends it through the stack set on Restlight and
 * reads the reply as T.
 */
public abstract class Request<T> extends juno.http.HttpRequest {
    juno.http.Headers headers = new juno.http.Headers();
    private Object tag = "";
    boolean debug;

    public Request(String method, String url, FormBody body) {
        super(method, url, body);
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * "" until a tag is set.
     */
    public Object getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void addHeader(String name, String value) {
        headers.add(name, value);
    }

    public void setHeaders(juno.http.Headers headers) {
        this.headers = headers;
    }

    abstract T parse(ResponseBody body) throws Exception;

    public Call<T> newCall() {
        return new Call<>(() -> parse(Restlight.get().stack.execute(this)));
    }
}
