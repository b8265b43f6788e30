package c

import app.AppContext
import app.dispatch.DispatchTask
import com.google.android.gms.tasks.TaskCompletionSource
import core.CorePlugin

class KeyedRunnable(val kind: Int, val key: String?, val source: TaskCompletionSource<Any?>) : Runnable {
    override fun run() {
        // Kinds other than 27 leave the source uncompleted.
        when (kind) {
            // Only the default app is known; its options are read from resources as kind 22 does.
            27 -> if (key == "[DEFAULT]") {
                DispatchTask(22, CorePlugin(AppContext.current), source).run()
            } else {
                // Any other name, null included, fails the source instead of throwing.
                source.setException(IllegalStateException("No app named $key"))
            }
        }
    }
}
