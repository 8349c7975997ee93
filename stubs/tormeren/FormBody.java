// Stand-in for the maker's tormeren library (not served by any registry): written from its callers.
package tormeren;

/**
 * juno's url-encoded form, which also takes numbers.
 */
public class FormBody extends juno.http.FormBody implements RequestBody {

    @Override
    public FormBody add(String name, String value) {
        super.add(name, value);
        return this;
    }

    public FormBody add(String name, int value) {
        return add(name, String.valueOf(value));
    }
}
