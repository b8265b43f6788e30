/*
 * Message wrapper holding content of any type, possibly null.
 */
package payloads

class Message(val content: Any?)
