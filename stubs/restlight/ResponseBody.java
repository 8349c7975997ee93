// Stand-in for the maker's restlight library (not served by any registry): written from its callers.
package restlight;

/**
 * A reply read in full: its code and its body (as tormeren's).
 */
public class ResponseBody extends tormeren.ResponseBody {

    public ResponseBody(int code, byte[] body) {
        super(code, new tormeren.Headers(), body);
    }
}
