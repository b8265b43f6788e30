/*
 * Single-method callback that completes with any value, possibly null.
 */
package e2

fun interface Completer {
    fun complete(value: Any?)
}
