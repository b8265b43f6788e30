/*
 * Single-method completion that accepts any value, possibly null.
 */
package n0

fun interface Completion {
    fun complete(value: Any?)
}
