/*
 * Player listener for state changes, errors and metadata.
 */
package r1

interface Player {
    interface Listener {
        fun onStateChanged(state: PlayerState)

        fun onPlayerError(error: PlayerError)

        fun onMetadata(metadata: PlayerMetadata)
    }
}
