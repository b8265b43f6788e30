/*
 * Listener type that dispatches untyped result data.
 */
package y1

interface Sinks {
    interface Listener {
        fun dispatchResult(data: Any?)
    }
}
