// Stand-in for the maker's restlight library (not served by any registry): written from its callers.
package restlight;

/**
 * The same url-encoded form as tormeren's.
 */
public class FormBody extends tormeren.FormBody {

    @Override
    public FormBody add(String name, String value) {
        super.add(name, value);
        return this;
    }

    @Override
    public FormBody add(String name, int value) {
        super.add(name, value);
        return this;
    }
}
