/*
 * Single-method unit of database work, with no arguments and no result.
 */
package database

fun interface DatabaseTask {
    fun execute()
}
