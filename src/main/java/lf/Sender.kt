/*
 * Sends string messages; its listener is notified with pairs of strings.
 */
package lf

fun interface Sender {
    fun send(message: String)

    interface Listener {
        fun notifyPair(l: String, r: String)
    }
}
