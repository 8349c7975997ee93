package com.soltatec.app.logs.models;

import com.soltatec.db.DB;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import ormx.android.OrmDao;
import ormx.android.OrmModel;
import ormx.android.annot.ColumnInfo;
import ormx.android.annot.TableInfo;

@TableInfo(name = "tb_log")
public class Log extends OrmModel {
	@ColumnInfo(autoIncrement = true, primaryKey = true)
	public long log_id;

	@ColumnInfo
	public String type;

	@ColumnInfo
	public String message;

	/**
	 * Epoch milliseconds.
	 */
	@ColumnInfo
	public long datetime;

	public static OrmDao<Log> dao() {
		return DB.getInstance().dao(Log.class);
	}

	/**
	 * Type is "Success", "Error" or "Log"; the message may be null.
	 */
	public static void create(String type, String message) {
		Log log = new Log();
		log.type = type;
		log.message = message;
		log.datetime = System.currentTimeMillis();
		dao().insert(log);
	}

	/**
	 * The rows of the given types, newest first.
	 */
	public static List<Log> list(Collection<String> types) {
		List<Log> list = new ArrayList<>();
		for (String type : types) {
			list.addAll(dao().queryForEq("type", type));
		}
		Collections.sort(list, (a, b) -> Long.compare(b.datetime, a.datetime));
		return list;
	}
}
