/*
 * Seek index interface; Unseekable reports a fixed duration and never allows seeking.
 */
package extractor

interface SeekIndex {
    fun durationUs(): Long

    fun isSeekable(): Boolean

    class Unseekable(private val durationUs: Long) : SeekIndex {
        override fun durationUs() = durationUs

        override fun isSeekable() = false
    }
}
