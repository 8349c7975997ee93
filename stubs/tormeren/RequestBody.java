// Stand-in for the maker's tormeren library (not served by any registry): written from its callers.
package tormeren;

/**
 * The body of a request: juno's form or content bodies (tormeren.adapter.ReqBodyAdapter names the
 * type only).
 */
public interface RequestBody {
}
