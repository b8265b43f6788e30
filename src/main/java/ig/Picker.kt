/*
 * Keeps at most one pending picker call. setPendingCall claims the slot, and handlePath answers
 * the call and frees the slot. replyAlreadyActive answers a caller who was refused.
 */
package ig

import android.app.Activity
import android.content.Intent
import android.provider.MediaStore

class Picker(val activity: Activity, val permissions: ActivityPermissionManager?) {
    var cameraDevice = 1
    private var pendingCall: PickerMessages.PickerApi.PickerCallback? = null

    /** Keeps the call to answer; false when another call is still pending. */
    fun setPendingCall(
        imageOptions: Any?, videoOptions: PickerMessages.VideoSelectionOptions?, callback: PickerMessages.PickerApi.PickerCallback,
    ): Boolean {
        // A refused call leaves the earlier callback waiting and untouched.
        if (pendingCall != null) return false
        pendingCall = callback
        return true
    }

    fun launchVideoCapture() {
        // The activity's result comes back tagged with request code 2353, so result handling must
        // match that code.
        activity.startActivityForResult(Intent(MediaStore.ACTION_VIDEO_CAPTURE), 2353)
    }

    fun handlePath(path: String) {
        // With no pending call the path is dropped. Clearing after the answer frees the slot for
        // the next call.
        pendingCall?.success(path)
        pendingCall = null
    }

    interface Listener {
        fun forwardString(path: String)
    }

    class ActivityPermissionManager(val activity: Activity)

    companion object {
        fun replyAlreadyActive(callback: PickerMessages.PickerApi.PickerCallback) {
            // The error reaches the caller as the list ["already_active", message, null] through
            // the success channel.
            callback.error(PickerMessages.PickerError("already_active", "Image picker is already active"))
        }
    }
}
