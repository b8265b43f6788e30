package j8

import android.util.Log

/** An error that reaches the caller with its own code and details. */
open class CodedError(val code: String, message: String?, val details: Any? = null) : RuntimeException(message)

/** The error list `[code, message, details]` sent back in place of a result. */
fun wrapError(exception: Throwable): ArrayList<Any?> =
    if (exception is CodedError) {
        /**
         * A CodedError's details pass through as given and may be null.
         */
        arrayListOf(exception.code, exception.message, exception.details)
    } else {
        // Other exceptions use the simple class name as the code and toString as the message, e.g.
        // "IllegalStateException" and "java.lang.IllegalStateException: job".
        arrayListOf(exception.javaClass.simpleName, exception.toString(), "Cause: " + exception.cause + ", Stacktrace: " + Log.getStackTraceString(exception))
    }
