/*
 * Single-method listener that receives a token result.
 */
package gb

import tokens.TokenResult

fun interface ResultListener {
    fun onResult(result: TokenResult)
}
