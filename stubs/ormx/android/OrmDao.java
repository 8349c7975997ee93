// Stand-in for the maker's ormx library (not served by any registry), written from its callers.
package ormx.android;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ormx.android.annot.ColumnInfo;
import ormx.android.annot.JoinOneInfo;
import ormx.android.annot.TableInfo;

/**
 * Reads and writes the rows of one model class. Only the fields marked with @ColumnInfo are
 * columns; the @JoinOneInfo fields are filled on every read. Values always go as parameters.
 */
public class OrmDao<T> {
    private static final String TAG = "OrmDao";

    private final OrmDataBase db;
    private final Class<T> clazz;
    private final String table;
    /** column name → field */
    private final Map<String, Field> columns = new LinkedHashMap<>();
    private final List<Field> joins = new ArrayList<>();
    private String keyName;
    private Field key;
    private boolean autoIncrement;

    OrmDao(OrmDataBase db, Class<T> clazz) {
        this.db = db;
        this.clazz = clazz;
        TableInfo info = clazz.getAnnotation(TableInfo.class);
        if (info == null) throw new IllegalArgumentException(clazz.getName() + " has no @TableInfo");
        this.table = info.name();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers())) continue;
                ColumnInfo col = f.getAnnotation(ColumnInfo.class);
                if (col != null) {
                    f.setAccessible(true);
                    String name = col.name().isEmpty() ? f.getName() : col.name();
                    columns.put(name, f);
                    if (col.primaryKey()) {
                        keyName = name;
                        key = f;
                        autoIncrement = col.autoIncrement();
                    }
                } else if (f.getAnnotation(JoinOneInfo.class) != null) {
                    f.setAccessible(true);
                    joins.add(f);
                }
            }
        }
    }

    /**
     * Inserts when the key is empty or no row holds it yet, otherwise updates.
     */
    public void save(T model) {
        Object id = get(key, model);
        if (isEmpty(id) || findById(id) == null) {
            insert(model);
        } else {
            update(model);
        }
    }

    /**
     * An autoIncrement key that is 0 is left to the database; the new key is written back into the
     * model before onInsert.
     */
    public long insert(T model) {
        if (model instanceof OrmModel) ((OrmModel) model).onPreInsert();
        ContentValues values = values(model);
        if (autoIncrement && isEmpty(get(key, model))) values.remove(keyName);
        log("INSERT INTO " + table + " " + values);
        long id = database().insertOrThrow(table, null, values);
        if (autoIncrement) setNumber(key, model, id);
        if (model instanceof OrmModel) ((OrmModel) model).onInsert(id);
        return id;
    }

    public int update(T model) {
        if (model instanceof OrmModel) ((OrmModel) model).onPreUpdate();
        ContentValues values = values(model);
        log("UPDATE " + table + " " + values);
        int rows = database().update(table, values, keyName + " = ?", new String[]{arg(get(key, model))});
        if (model instanceof OrmModel) ((OrmModel) model).onUpdate(rows);
        return rows;
    }

    public int destroy(T model) {
        int rows = delete(keyName + " = ?", new String[]{arg(get(key, model))});
        if (model instanceof OrmModel) ((OrmModel) model).onDestroy(rows);
        return rows;
    }

    /** Returns null when no row has this key. */
    public T findById(Object id) {
        return findByField(keyName, id);
    }

    /** The first row whose column equals value, or null. */
    public T findByField(String column, Object value) {
        List<T> list = queryBuilder().where(column, value).list("1");
        return list.isEmpty() ? null : list.get(0);
    }

    public List<T> queryForAll() {
        return query(null, null, null);
    }

    public List<T> queryForEq(String column, Object value) {
        return queryBuilder().where(column, value).list(null);
    }

    public long count() {
        return DatabaseUtils.queryNumEntries(database(), table);
    }

    /** Deletes every row; no hooks run. */
    public int deleteAll() {
        return delete(null, null);
    }

    public QueryBuilder<T> queryBuilder() {
        return new QueryBuilder<>(this);
    }

    //---------------------------------------------------------------------------------------------

    SQLiteDatabase database() {
        return db.getWritableDatabase();
    }

    int delete(String selection, String[] args) {
        log("DELETE FROM " + table + " WHERE " + selection);
        return database().delete(table, selection, args);
    }

    List<T> query(String selection, String[] args, String limit) {
        log("SELECT * FROM " + table + " WHERE " + selection + " LIMIT " + limit);
        List<T> list = new ArrayList<>();
        try (Cursor c = database().query(table, null, selection, args, null, null, null, limit)) {
            while (c.moveToNext()) {
                list.add(read(c));
            }
        }
        // Joins are read once the cursor is closed.
        for (T model : list) {
            join(model);
        }
        return list;
    }

    private T read(Cursor c) {
        T model;
        try {
            model = clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(clazz.getName() + " needs a public constructor without arguments", e);
        }
        for (Map.Entry<String, Field> e : columns.entrySet()) {
            int i = c.getColumnIndex(e.getKey());
            if (i < 0) continue;
            Field f = e.getValue();
            Class<?> type = f.getType();
            Object v;
            if (c.isNull(i)) {
                if (type.isPrimitive()) continue;
                v = null;
            } else if (type == long.class || type == Long.class) {
                v = c.getLong(i);
            } else if (type == int.class || type == Integer.class) {
                v = c.getInt(i);
            } else if (type == short.class || type == Short.class) {
                v = c.getShort(i);
            } else if (type == double.class || type == Double.class) {
                v = c.getDouble(i);
            } else if (type == float.class || type == Float.class) {
                v = c.getFloat(i);
            } else if (type == boolean.class || type == Boolean.class) {
                v = c.getInt(i) != 0;
            } else if (type == byte[].class) {
                v = c.getBlob(i);
            } else {
                v = c.getString(i);
            }
            set(f, model, v);
        }
        return model;
    }

    private void join(T model) {
        for (Field f : joins) {
            JoinOneInfo info = f.getAnnotation(JoinOneInfo.class);
            Object value = get(columns.get(info.column()), model);
            Object child = db.dao(f.getType()).findByField(info.child(), value);
            if (child != null) set(f, model, child);
        }
    }

    private ContentValues values(T model) {
        ContentValues values = new ContentValues();
        for (Map.Entry<String, Field> e : columns.entrySet()) {
            String name = e.getKey();
            Object v = get(e.getValue(), model);
            if (v == null) values.putNull(name);
            else if (v instanceof Boolean) values.put(name, (Boolean) v ? 1 : 0);
            else if (v instanceof Long) values.put(name, (Long) v);
            else if (v instanceof Integer) values.put(name, (Integer) v);
            else if (v instanceof Short) values.put(name, (Short) v);
            else if (v instanceof Double) values.put(name, (Double) v);
            else if (v instanceof Float) values.put(name, (Float) v);
            else if (v instanceof byte[]) values.put(name, (byte[]) v);
            else values.put(name, String.valueOf(v));
        }
        return values;
    }

    private void setNumber(Field f, Object model, long id) {
        Class<?> type = f.getType();
        if (type == int.class || type == Integer.class) set(f, model, (int) id);
        else if (type == long.class || type == Long.class) set(f, model, id);
    }

    private static Object get(Field f, Object model) {
        try {
            return f == null ? null : f.get(model);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field f, Object model, Object value) {
        try {
            f.set(model, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean isEmpty(Object id) {
        return id == null || (id instanceof Number && ((Number) id).longValue() == 0);
    }

    /** A value as a selection argument: booleans as 1/0 like the columns. */
    static String arg(Object value) {
        if (value instanceof Boolean) return (Boolean) value ? "1" : "0";
        return String.valueOf(value);
    }

    private void log(String sql) {
        if (db.isDebug()) Log.d(TAG, sql);
    }
}
