/*
 * Token request result: a possibly null token together with an integer status.
 */
package db

class TokenRequest(val token: String?, val status: Int)
