/*
 * Sink that completes the transaction handler's waiting task with the result it receives. A second
 * success would throw, because a TaskCompletionSource can be completed only once.
 */
package database

import hf.ResultSink

class TransactionCallback(private val handler: TransactionHandler) : ResultSink {
    override fun success(result: Any?) {
        handler.result.setResult(result)
    }
}
