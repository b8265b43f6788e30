/*
 * Pairs a message channel with a completion source that later holds the transaction's result.
 */
package database

import com.google.android.gms.tasks.TaskCompletionSource
import hf.MessageChannel

class TransactionHandler(val channel: MessageChannel) {
    val result = TaskCompletionSource<Any?>()
}
