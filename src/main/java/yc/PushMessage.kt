/*
 * Push message with an optional recipient and id, plus string-to-string data.
 */
package yc

class PushMessage(val to: String?, val messageId: String?, val data: Map<String, String>)
