/*
 * Listener type invoked with an untyped API object.
 */
package y1

interface Events {
    interface Listener {
        fun invoke(api: Any?)
    }
}
