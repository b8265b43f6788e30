/*
 * Turns an image file's EXIF orientation tag into rotation degrees. A missing tag, flipped
 * orientations and transposed orientations all give 0. Each call reads the file again.
 */
package exif

import android.media.ExifInterface

class ExifReader(private val path: String) {
    fun rotationDegrees() = when (ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
        ExifInterface.ORIENTATION_ROTATE_90 -> 90
        ExifInterface.ORIENTATION_ROTATE_180 -> 180
        ExifInterface.ORIENTATION_ROTATE_270 -> 270
        else -> 0
    }
}
