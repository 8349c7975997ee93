// Stand-in for the maker's ormx library (not served by any registry), written from its callers.
package ormx.android.annot;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * On every read, the field gets the first row of its class whose column {@code child} equals this
 * row's column {@code column}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JoinOneInfo {
    String child();
    String column();
}
