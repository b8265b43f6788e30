/*
 * Latest source info. Each refresh overwrites duration, seekability and liveness together.
 */
package source

class ProgressiveSource {
    var durationUs = 0L
    var seekable = false
    var live = false

    fun onSourceInfoRefreshed(durationUs: Long, seekable: Boolean, live: Boolean) {
        this.durationUs = durationUs
        this.seekable = seekable
        this.live = live
    }
}
