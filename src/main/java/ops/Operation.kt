package ops

import results.Reply

/** A database call from the caller, answered through [Reply]. */
interface Operation : Reply {
    fun argument(key: String): Any?

    fun hasTransactionArgument(): Boolean
}
