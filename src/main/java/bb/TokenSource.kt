/*
 * Single-method listener that receives a Token when the token changes.
 */
package bb

import tokens.Token

interface TokenSource {
    fun interface Listener {
        fun onTokenChanged(token: Token)
    }
}
