/*
 * Decodes an image file, shrinks it by one uniform factor, rotates it and writes it in the codec's
 * compress format.
 */
package formats

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import java.io.OutputStream

class BitmapCodec(private val format: Bitmap.CompressFormat) {
    /** Scales the image down until one side meets its minimum, turns it by [rotate] degrees and writes it. */
    fun compress(
        context: Context, path: String, out: OutputStream, minWidth: Int, minHeight: Int, quality: Int,
        rotate: Int, keepExif: Boolean, inSampleSize: Int, numberOfRetries: Int,
    ) {
        val options = BitmapFactory.Options()
        // The decoder already shrinks each side by about inSampleSize, so the ratio below is
        // worked out from the reduced size.
        options.inSampleSize = inSampleSize
        val bitmap = BitmapFactory.decodeFile(path, options) ?: throw IllegalArgumentException("Cannot decode $path")
        // The smaller of the two side ratios decides the factor. For example, a 4000x3000 decode
        // with minimums of 1000x1000 gives ratios 4 and 3, so it scales by 1/3 to about 1333x1000.
        // An image already below a minimum gets ratio 1 and keeps its size.
        val ratio = maxOf(1f, minOf(bitmap.width / minWidth.toFloat(), bitmap.height / minHeight.toFloat()))
        val matrix = Matrix()
        matrix.postScale(1 / ratio, 1 / ratio)
        matrix.postRotate(rotate.toFloat())
        // createBitmap sizes the output to the scaled, rotated bounds, and filtering smooths the
        // downscale.
        Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true).compress(format, quality, out)
    }
}
