/*
 * Asks the activity to request runtime permissions, tagged with the caller's request code.
 */
package c0

import android.app.Activity

object PermissionRequests {
    fun request(activity: Activity, permissions: Array<String>, requestCode: Int) {
        activity.requestPermissions(permissions, requestCode)
    }
}
