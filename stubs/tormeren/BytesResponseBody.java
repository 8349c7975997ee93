// Stand-in for the maker's tormeren library (not served by any registry): written from its callers.
package tormeren;

/**
 * A copy of a reply whose body is held in memory.
 */
public class BytesResponseBody extends ResponseBody {

    public BytesResponseBody(ResponseBody src, byte[] data) {
        super(src.code, src.headers, data);
    }
}
