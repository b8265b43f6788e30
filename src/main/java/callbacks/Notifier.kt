/*
 * Single-method callback that receives one string result.
 */
package callbacks

interface Notifier {
    fun interface Callback {
        fun onResult(value: String)
    }
}
