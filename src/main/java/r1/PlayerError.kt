/*
 * Player exception carrying a possibly null message.
 */
package r1

class PlayerError(message: String?) : Exception(message)
