/*
 * Turns any exception into a coded error with code "unknown" and the exception's message.
 */
package bg

import j8.CodedError

object Errors {
    fun fromException(e: Exception) = CodedError("unknown", e.message)
}
