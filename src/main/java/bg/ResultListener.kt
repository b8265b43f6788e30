/*
 * Answers a reply when a task completes. For kind 5, success sends the task's result, and failure
 * sends the exception as a coded "unknown" error. Other kinds do nothing.
 */
package bg

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

class ResultListener(private val replier: ResultReplier, private val kind: Int) : OnCompleteListener<Any?> {
    override fun onComplete(task: Task<Any?>) {
        when (kind) {
            5 -> if (task.isSuccessful) replier.success(task.result) else replier.error(Errors.fromException(task.exception!!))
        }
    }
}
