/*
 * Audio callbacks for errors, released decoders and configured tracks; a Dispatcher pairs one
 * listener with an optional Handler.
 */
package audio

import android.os.Handler

interface AudioEvents {
    fun onError(error: Exception)

    fun onDecoderReleased(name: String)

    fun onTrackConfigured(config: AudioOutput.TrackConfig)

    class Dispatcher(val handler: Handler?, val listener: AudioEvents)
}
