/*
 * Converts push messages to and from maps keyed "to", "messageId" and "data". A missing data map
 * reads back as empty.
 */
package push

import yc.PushMessage

object MessageConverter {
    fun toMap(message: PushMessage): Map<String, Any?> =
        mapOf("to" to message.to, "messageId" to message.messageId, "data" to message.data)

    fun fromMap(map: Map<*, *>): PushMessage {
        // Every data key and value must be a non-null string, or the cast throws. For example,
        // {"k": "v"} becomes data {k=v}.
        val data = (map["data"] as Map<*, *>?).orEmpty().entries.associate { it.key as String to it.value as String }
        return PushMessage(map["to"] as String?, map["messageId"] as String?, data)
    }
}
