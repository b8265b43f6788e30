package formats

import android.graphics.Bitmap

/** Codecs by format index; 2 (HEIC) has none. */
object FormatRegistry {
    /**
     * Looking up 2 or any unlisted index returns null.
     */
    val handlers = mapOf(
        0 to BitmapCodec(Bitmap.CompressFormat.JPEG),
        1 to BitmapCodec(Bitmap.CompressFormat.PNG),
        3 to BitmapCodec(Bitmap.CompressFormat.WEBP_LOSSY),
    )
}
