// Stand-in for the maker's restlight library (not served by any registry): written from its callers.
package restlight;

/**
 * A request whose call gives the reply itself, whatever its code.
 */
public class HttpRequest extends Request<ResponseBody> {

    public HttpRequest(String method, String url, FormBody body) {
        super(method, url, body);
    }

    @Override
    ResponseBody parse(ResponseBody body) {
        return body;
    }
}
