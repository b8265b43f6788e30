// Stand-in: writing an app's profile belongs to the device's runtime, so kind 0 only records in
// the app's files dir that the write ran.
package startup

import android.content.Context
import java.io.File

class BackgroundTask(val context: Context, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            // A new thread writes the marker, so run returns before the file exists.
            0 -> Thread { File(context.filesDir, "profile-written").createNewFile() }.start()
        }
    }
}
