/*
 * Holds a provider that starts as the shared EMPTY placeholder, plus an optional handler that
 * waits for the real provider.
 */
package components

import inject.Deferred
import inject.Provider

class DeferredProvider {
    @Volatile
    var delegate: Provider = EMPTY
    var pendingHandler: Deferred.Handler? = null

    companion object {
        val EMPTY = object : Provider {}
    }
}
