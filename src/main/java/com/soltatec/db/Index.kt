/*
 * Describes an index on one table and renders it as a CREATE INDEX IF NOT EXISTS statement;
 * unique() turns on the UNIQUE keyword and sets the column list in one call.
 */
package com.soltatec.db

import android.database.DatabaseUtils

class Index constructor(val name : String, val tablename : String) {
    private var unique = false
    private var columns : Array<String> = arrayOf()
    /**
     * 唯一索引
     */
    fun unique(vararg columns : String) {
        this.unique = true
        this.columns(*columns)
    }

    fun columns(vararg columns : String) {
        this.columns = arrayOf(*columns)
    }

    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("CREATE")
        if (unique) {
            sb.append(" UNIQUE")
        }
        sb.append(" INDEX IF NOT EXISTS ")
        // The name, the table and each column go through DatabaseUtils escaping, which wraps them
        // in single quotes and doubles any embedded quotes.
        DatabaseUtils.appendEscapedSQLString(sb, name)
        sb.append(" ON ")
        DatabaseUtils.appendEscapedSQLString(sb, tablename)
        sb.append(" (")
                .append(columns.joinToString { DatabaseUtils.sqlEscapeString(it) })
                .append(')')
        return sb.toString()
    }
}
