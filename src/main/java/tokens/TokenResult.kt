/*
 * Holds a token's raw string; fromToken copies that string out of any Token.
 */
package tokens

class TokenResult(private val token: String) {
    fun value() = token

    companion object {
        fun fromToken(token: Token) = TokenResult(token.rawValue())
    }
}
