/*
 * Single-method callback that receives delivered content of any type, possibly null.
 */
package bridge

interface MessageBridge {
    fun interface Callback {
        fun deliver(content: Any?)
    }
}
