// Stand-in for the maker's ormx library (not served by any registry), written from its callers.
package ormx.android;

/**
 * Base of the models. OrmDao calls these hooks around each write; subclasses override them and
 * call super.
 */
public class OrmModel {

    /** Before the row is inserted. */
    protected void onPreInsert() {
    }

    /** After the insert; id is the key of the new row (a Long). */
    protected void onInsert(Object id) {
    }

    /** Before the row is updated. */
    protected void onPreUpdate() {
    }

    /** After the update, with the number of rows changed. */
    protected void onUpdate(int rows) {
    }

    /** After the delete, with the number of rows deleted. */
    protected void onDestroy(int rows) {
    }
}
