package com.soltatec.db

import android.database.DatabaseUtils

class Column constructor(val name : String, val type : String) {
    private var isPrimaryKey = false
    private var isAutoIncrement = false
    private var isNullable = false
    private var default : String? = null

    fun primaryKey() : Column {
        isPrimaryKey = true
        return this
    }

    fun autoIncrement() : Column {
        isAutoIncrement = true
        return this
    }

    /**
     * The value is written as a quoted SQL literal; the column's type converts it.
     */
    fun defaultVal(value : String) : Column {
        default = value
        return this
    }

    fun nullable() : Column {
        isNullable = true
        return this
    }

    /**
     * Example: encoding TEXT NOT NULL DEFAULT 'UTF-8'. The same text serves CREATE TABLE and
     * ALTER TABLE ADD COLUMN, so NOT NULL is only written with a default (SQLite refuses to add a
     * NOT NULL column without one).
     */
    override fun toString(): String {
        val sb = StringBuilder(name).append(' ').append(type)
        if (isPrimaryKey) {
            sb.append(" PRIMARY KEY")
        }
        if (isAutoIncrement) {
            sb.append(" AUTOINCREMENT")
        }
        default?.let {
            if (!isNullable) {
                sb.append(" NOT NULL")
            }
            sb.append(" DEFAULT ")
            DatabaseUtils.appendEscapedSQLString(sb, it)
        }
        return sb.toString()
    }
}
