// Stand-in for the maker's ormx library (not served by any registry), written from its callers.
package ormx.android;

import java.util.ArrayList;
import java.util.List;

/**
 * Conditions over one table, joined with AND: dao().queryBuilder().where(..).get_first(..) or
 * .delete().
 */
public class QueryBuilder<T> {
    private final OrmDao<T> dao;
    private final StringBuilder selection = new StringBuilder();
    private final List<String> args = new ArrayList<>();
    private String limit;

    QueryBuilder(OrmDao<T> dao) {
        this.dao = dao;
    }

    /** column = value; a null value matches NULL. */
    public QueryBuilder<T> where(String column, Object value) {
        if (selection.length() > 0) selection.append(" AND ");
        if (value == null) {
            selection.append(column).append(" IS NULL");
        } else {
            selection.append(column).append(" = ?");
            args.add(OrmDao.arg(value));
        }
        return this;
    }

    public QueryBuilder<T> limit(long limit) {
        this.limit = String.valueOf(limit);
        return this;
    }

    /** The first matching row, or null. */
    public <E> E get_first(Class<E> clazz) {
        List<T> list = list("1");
        return list.isEmpty() ? null : clazz.cast(list.get(0));
    }

    /** Deletes the matching rows (all rows without a where); no hooks run. */
    public int delete() {
        return dao.delete(selection(), args());
    }

    List<T> list(String limit) {
        return dao.query(selection(), args(), limit != null ? limit : this.limit);
    }

    private String selection() {
        return selection.length() > 0 ? selection.toString() : null;
    }

    private String[] args() {
        return args.isEmpty() ? null : args.toArray(new String[0]);
    }
}
