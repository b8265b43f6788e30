package ig

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager

object CameraPermissions {
    /** Whether the app's manifest asks for the camera permission. */
    fun isDeclared(activity: Activity): Boolean {
        val info = activity.packageManager.getPackageInfo(activity.packageName, PackageManager.GET_PERMISSIONS)
        // requestedPermissions is null when the manifest requests none, which counts as false.
        return info.requestedPermissions?.contains(Manifest.permission.CAMERA) == true
    }
}
