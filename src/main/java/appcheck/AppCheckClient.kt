/*
 * Holds the state that app-check jobs share: token storage, the executor for background work,
 * refresh scheduling, the last token (volatile, so a write on one thread is seen by reads on
 * others) and two listener lists.
 */
package appcheck

import bb.TokenSource
import gb.ResultListener
import java.util.concurrent.Executor
import tokens.Token

class AppCheckClient(val storage: TokenStorage, val backgroundExecutor: Executor, val refreshManager: RefreshManager) {
    @Volatile
    var cachedToken: Token? = null
    val tokenListeners = ArrayList<TokenSource.Listener>()
    val resultListeners = ArrayList<ResultListener>()
}
