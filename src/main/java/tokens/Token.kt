/*
 * Single-method token that exposes its raw string value.
 */
package tokens

fun interface Token {
    fun rawValue(): String
}
