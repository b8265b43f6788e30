/*
 * Registry listener type that receives single string values.
 */
package listeners

interface ListenerRegistry {
    fun interface Listener {
        fun onValue(value: String)
    }
}
