/*
 * Error-callback marker, plus a single-method reporter that receives a job's exception.
 */
package concurrent

interface TaskRunner {
    interface ErrorCallback

    fun interface ErrorReporter : ErrorCallback {
        fun report(error: Exception)
    }
}
