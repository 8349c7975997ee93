/*
 * Builds one table-level foreign key clause for a CREATE TABLE statement: the chained setters
 * record the local columns, the referenced table and its columns, and an optional delete action,
 * and toString joins them in that order.
 */
package com.soltatec.db

class Constraint {
    private var onDelete: String? = null
    private var table: String? = null
    private var foreign: Array<String> = arrayOf()
    private var references: Array<String> = arrayOf()
    fun foreign(vararg key : String) : Constraint {
        foreign = arrayOf(*key)
        return this
    }
    fun references(vararg key : String) : Constraint {
        references = arrayOf(*key)
        return this
    }
    fun on(table : String) : Constraint {
        this.table = table
        return this
    }

    /**
     * Defaults to CASCADE; it returns nothing, so it can only end a chain.
     */
    fun onDelete(on : String = "CASCADE") {
        this.onDelete = on
    }

    override fun toString(): String {
        val sb = StringBuilder()
        if (foreign.isNotEmpty()) {
            sb.append("FOREIGN KEY (").append(foreign.joinToString()).append(')')
        }
        // The REFERENCES part is written only when both the table and its columns are set, e.g.
        // on("user") with references("id") gives " REFERENCES user(id)".
        if (this.table != null && references.isNotEmpty()) {
            sb.append(" REFERENCES ")
                    .append(table)
                    .append('(')
                    .append(references.joinToString())
                    .append(')')
        }
        if (null != onDelete) {
            sb.append(" ON DELETE ").append(onDelete)
        }
        return sb.toString()
    }
}
