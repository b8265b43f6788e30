/*
 * Channel that invokes named methods with arguments and an optional result sink, plus two handler
 * types.
 */
package hf

fun interface MessageChannel {
    fun invokeMethod(method: String, arguments: Any?, callback: ResultSink?)

    interface Handler {
        fun onMethodCall(call: Any?, result: ResultSink)
    }

    interface StreamHandler
}
