/*
 * Keyboard handler callback that reports whether an event was handled.
 */
package ve.u

interface KeyboardHandler {
    fun interface Callback {
        fun onHandled(handled: Boolean)
    }
}
