/*
 * Audio renderer that holds its event dispatcher; its output listener keeps a reference back to
 * the renderer.
 */
package audio

class AudioRenderer(val eventDispatcher: AudioEvents.Dispatcher) {
    class OutputListener(val outer: AudioRenderer) : AudioOutput.Listener
}
