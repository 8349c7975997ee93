// Stand-in for the maker's ormx library (not served by any registry), written from its callers.
package ormx.android;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * SQLiteOpenHelper that hands out one OrmDao per model class.
 */
public abstract class OrmDataBase extends SQLiteOpenHelper {

    private final Map<Class<?>, OrmDao<?>> daos = new HashMap<>();
    private boolean debug;

    public OrmDataBase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /** When on, each statement is written to the log. */
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean isDebug() {
        return debug;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> OrmDao<T> dao(Class<T> clazz) {
        OrmDao<T> dao = (OrmDao<T>) daos.get(clazz);
        if (dao == null) {
            dao = new OrmDao<>(this, clazz);
            daos.put(clazz, dao);
        }
        return dao;
    }
}
