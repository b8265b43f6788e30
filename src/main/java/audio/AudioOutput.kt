/*
 * Marker listener type and an empty track configuration handed to audio callbacks.
 */
package audio

interface AudioOutput {
    interface Listener

    class TrackConfig
}
