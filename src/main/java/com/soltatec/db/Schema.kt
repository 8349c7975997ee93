/*
 * Applies declared table, index and view definitions to an open SQLite database. table() runs the
 * caller's Closure to fill a Table, then either creates the table or adds only its missing
 * columns, and finally recreates each declared index. Views and indexes are always dropped before
 * they are created again. Every statement goes through execSQL, which logs it when debugger is
 * set, and each Table that is built is kept in tables.
 */
package com.soltatec.db

import android.database.sqlite.SQLiteDatabase
import android.util.Log

class Schema(val db : SQLiteDatabase){

    var debugger : Boolean = false
    var tables : ArrayList<Table> = ArrayList()

    fun isDebugger(): Boolean {
        return debugger
    }

    /**
     * 执行SQL语句
     */
    fun execSQL(sql: String) {
        if (isDebugger()) {
            Log.i("Schema", sql)
        }
        db.execSQL(sql)
    }

    /**
     * 删除并重新创建视图
     */
    fun view(name : String, query: String) {
        execSQL("DROP VIEW IF EXISTS " + name)
        execSQL("CREATE VIEW IF NOT EXISTS " + name + " AS " + query)
    }

    fun <V> view(name: String, viewClass: Class<V>) {
        val view = viewClass.getAnnotation(DatabaseView::class.java)
        this.view(name, view!!.value)
    }

    /**
     * 创建或更新索引
     */
    fun index(index: Index) {
        execSQL("DROP INDEX IF EXISTS ${index.name}")
        execSQL(index.toString())
    }
    /**
     * 1.遍历定义的列名
     * 2.执行SQL查询定义的列名在表中是否存在
     * 3.不存在就添加到列表返回
     */
    fun getColumnsNotExist(table: Table): LinkedHashSet<Column> {
        // At most one row is read, only to get the cursor's column names; getColumnIndex returns
        // -1 for a declared column that the table lacks, so that column is collected, in
        // declaration order.
        val cursor = db.rawQuery("SELECT * FROM ${table.name} LIMIT 1", null)
        val columns = LinkedHashSet<Column>()
        cursor.use { c ->
            table.forEach {
                if (c.getColumnIndex(it.name) < 0) {
                    columns.add(it)
                }
            }
        }
        return columns
    }
    /**
     * 检查表是否存在
     */
    fun hasTable(tablename: String): Boolean {
        val sql = "SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?"
        val cursor = db.rawQuery(sql, arrayOf("table", tablename))
        cursor.use {
            // COUNT(*) always yields one row, so the result is true when sqlite_master lists a
            // table with this name.
            return it.moveToNext() && it.getInt(0) > 0
        }
    }
    /**
     * 检查列是否存在
     */
    fun hasColumn(tablename: String, column: String): Boolean {
        val sql = "PRAGMA table_info($tablename)"
        val cursor = db.rawQuery(sql, null)
        cursor.use {
            val nameIndex = it.getColumnIndex("name")
            while (it.moveToNext()) {
                if (column == it.getString(nameIndex)) {
                    return true
                }
            }
        }
        return false
    }
    /**
     * 创建或更新数据库表结构
     */
    fun table(tablename: String, closure: Closure): Table {
        val table = Table(tablename)
        this.tables.add(table)
        closure.call(table)
        // An existing table keeps its current columns; only missing ones are appended, and
        // isCreated stays false.
        if (hasTable(tablename)) {
            addColumnsIfNotExists(table)
        } else {
            execSQL(table.toString())
            table.isCreated = true
        }
        table.indexs.forEach(this::index)
        return table
    }
    /**
     * 批量创建或更新数据库表结构
     */
    fun tables(tables: Array<String>, closure: Closure) : ArrayList<Table> {
        val list = ArrayList<Table>(tables.size)
        tables.forEach{
            // The same Closure is applied to every name, so each table gets identical definitions.
            list.add(this.table(it, closure))
        }
        return list
    }

    /**
     * 增加表字段
     */

    fun addColumnsIfNotExists(table: Table) {
        getColumnsNotExist(table).forEach {
            execSQL("ALTER TABLE ${table.name} ADD COLUMN $it")
        }
    }
    /**
     * 删除表
     */
    fun dropTableIfExists(table: String) {
        execSQL("DROP TABLE IF EXISTS $table")
    }
}
