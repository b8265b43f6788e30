/*
 * Plugin on the shared core base that links a pending task to a reply. deliver attaches a kind-5
 * ResultListener, so the reply fires once the task completes, with either its result or a coded
 * error.
 */
package cg

import android.content.Context
import bg.ResultListener
import bg.ResultReplier
import com.google.android.gms.tasks.TaskCompletionSource
import core.CorePlugin

class AuthPlugin(context: Context) : CorePlugin(context) {
    companion object {
        fun deliver(source: TaskCompletionSource<Any?>, reply: ResultReplier) {
            source.task.addOnCompleteListener(ResultListener(reply, 5))
        }
    }
}
