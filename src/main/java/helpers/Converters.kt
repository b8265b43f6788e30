/*
 * Maps a token type name to 1 or 2; any other name throws IllegalArgumentException.
 */
package helpers

object Converters {
    fun tokenType(name: String) = when (name) {
        "DEFAULT_APP_CHECK_TOKEN" -> 1
        "UNKNOWN_APP_CHECK_TOKEN" -> 2
        else -> throw IllegalArgumentException("No token type $name")
    }
}
