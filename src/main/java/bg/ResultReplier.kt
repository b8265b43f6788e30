package bg

import hf.ResultSink
import j8.wrapError

/** Replies `[value]` through [list], or the wrapped error. */
open class ResultReplier(private val list: ArrayList<Any?>, private val result: ResultSink) {
    fun success(value: Any?) {
        // The value goes in at index 0 of the list it was given.
        list.add(0, value)
        result.success(list)
    }

    fun error(error: Throwable) {
        // Errors also go through success, as wrapError's [code, message, details] list.
        result.success(wrapError(error))
    }
}
