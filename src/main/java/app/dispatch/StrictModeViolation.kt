/*
 * Unchecked exception that carries only a message, which may be null, and no cause.
 */
package app.dispatch

class StrictModeViolation(message: String?) : RuntimeException(message)
