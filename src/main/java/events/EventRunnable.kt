/*
 * Runs a queued event chosen by kind. Kind 9 hands a track configuration to the dispatcher's
 * listener on the current thread, and other kinds do nothing.
 */
package events

import audio.AudioEvents
import audio.AudioOutput

class EventRunnable(val kind: Int, val target: Any?, val arg: Any?) : Runnable {
    override fun run() {
        when (kind) {
            9 -> (target as AudioEvents.Dispatcher).listener.onTrackConfigured(arg as AudioOutput.TrackConfig)
        }
    }
}
