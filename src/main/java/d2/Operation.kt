/*
 * Single-method callback that reports an operation's failure with an exception.
 */
package d2

interface Operation {
    fun interface Callback {
        fun fail(error: Exception)
    }
}
