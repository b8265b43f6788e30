/*
 * Listener type that accepts any value, possibly null.
 */
package u1

interface Callbacks {
    interface Listener {
        fun accept(value: Any?)
    }
}
