/*
 * Video listener for decoder statistics; Dispatcher holds one listener.
 */
package video

import player.DecoderStats

fun interface VideoEvents {
    fun onStatsReported(stats: DecoderStats)

    class Dispatcher(val listener: VideoEvents)
}
