/*
 * Handler told about a provider once that provider is available.
 */
package inject

interface Deferred {
    fun interface Handler {
        fun onAvailable(provider: Provider)
    }
}
