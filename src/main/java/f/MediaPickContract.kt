package f

import android.content.Context
import android.content.Intent
import android.provider.MediaStore
import e.MediaPickRequest

class MediaPickContract {
    fun createIntent(context: Context, request: MediaPickRequest): Intent =
        Intent(MediaStore.ACTION_PICK_IMAGES).setType(request.mediaType?.mimeType)

    /**
     * The constructor is private, so the single instance is the only VideoOnly.
     */
    class VideoOnly private constructor() {
        val mimeType = "video/*"

        companion object {
            val instance = VideoOnly()
        }
    }
}
