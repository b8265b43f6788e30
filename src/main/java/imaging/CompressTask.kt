/*
 * Holds a compression call's arguments and sends the reply to its result sink.
 */
package imaging

import hf.ResultSink

class CompressTask(val call: Call, private val result: ResultSink) {
    class Call(val arguments: Any?)

    fun reply(value: Any?) {
        result.success(value)
    }
}
