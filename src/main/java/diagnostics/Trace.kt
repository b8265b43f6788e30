/*
 * Named trace holder; warn logs at warning level under one fixed tag.
 */
package diagnostics

import android.util.Log

class Trace(val tag: String) {
    companion object {
        fun warn(message: String) {
            Log.w("ImageCompress", message)
        }
    }
}
