/*
 * Holds an integer state starting at 0, a lock object and a listener type for state changes.
 */
package common

class StateObserver {
    val lock = Any()
    var state = 0

    fun interface Listener {
        fun onStateChanged(state: Int)
    }
}
