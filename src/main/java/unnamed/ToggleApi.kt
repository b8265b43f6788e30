/*
 * Single-method API that receives toggle messages.
 */
package unnamed

fun interface ToggleApi {
    fun toggle(message: ToggleMessage)
}
