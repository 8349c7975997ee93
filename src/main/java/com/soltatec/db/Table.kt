/*
 * Collects column, constraint and index definitions for one table through builder calls, iterates
 * over its columns, and renders a CREATE TABLE IF NOT EXISTS statement from the columns followed
 * by the constraints; the indexes are only held here, for Schema to create after the table exists.
 */
package com.soltatec.db

class Table constructor(val name : String) :  Iterable<Column> {
    var isCreated = false
    val columns : LinkedHashSet<Column> = LinkedHashSet()
    val constraints : LinkedHashSet<Constraint> = LinkedHashSet()
    val indexs : LinkedHashSet<Index> = LinkedHashSet()

    override fun iterator(): Iterator<Column> {
        return columns.iterator()
    }

    fun addColumn(columname: String, type: String): Column {
        val column = Column(columname, type)
        columns.add(column)
        return column
    }

    fun addConstraint(): Constraint {
        val constraint = Constraint()
        constraints.add(constraint)
        return constraint
    }

    fun addIndex(indexname: String): Index {
        val index = Index(indexname, name)
        indexs.add(index)
        return index
    }

    /**
     * Chains primaryKey() and autoIncrement() on a new INTEGER column.
     */
    fun increments(column: String): Column =
            this.integer(column)
                    .primaryKey()
                    .autoIncrement()

    fun integer(column: String): Column = this.addColumn(column, "INTEGER")

    fun real(column: String): Column = this.addColumn(column, "REAL")

    fun text(column: String): Column = this.addColumn(column, "TEXT")

    fun blob(column: String): Column = this.addColumn(column, "BLOB")

    /**
     * The columns come first and then the constraints, each in its string form, joined by ", "
     * inside the parentheses.
     */
    override fun toString(): String = "CREATE TABLE IF NOT EXISTS $name(${(columns + constraints).joinToString()})"

    fun foreign(columnname : String) = addConstraint().foreign(columnname)

    fun index(indexname : String) : Index {
        return addIndex(indexname)
    }
}
