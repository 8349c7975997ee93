// Stand-in for the maker's restlight library (not served by any registry): written from its callers.
package restlight;

/**
 * The same headers as tormeren's (Headers.of(name, value, ...)).
 */
public class Headers extends tormeren.Headers {
}
