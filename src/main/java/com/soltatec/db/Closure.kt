/*
 * Callback that receives a new Table so callers can declare its definitions.
 */
package com.soltatec.db

interface Closure {
    fun call(table: Table)
}
