/*
 * Checks app-check jobs run through DispatchTask kinds 12 to 16 and CallbackDispatcher kind 0,
 * under Robolectric with a real private preferences store. Every test uses a client whose executor
 * runs work inline and whose refresher only records delays, so each effect is visible once run()
 * or then() returns. The tests cover storing and restoring both token forms, wiping an unknown
 * stored type, the full path of a new token, the one-time provider, and reporting and listener
 * delivery.
 */
package app.dispatch

import appcheck.AppCheckClient
import appcheck.RefreshManager
import appcheck.StoredToken
import appcheck.TokenStorage
import com.google.android.gms.tasks.TaskCompletionSource
import components.DeferredProvider
import concurrent.TaskRunner
import inject.Deferred
import inject.Provider
import java.util.Base64
import java.util.concurrent.Executor
import listeners.ListenerRegistry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tokens.Token
import tokens.TokenResult
import unnamed.CallbackDispatcher

@RunWith(RobolectricTestRunner::class)
class AppCheckJobsTest {
    private val scheduled = ArrayList<Long>()
    /**
     * The inline executor finishes background work before the job returns. The refresher records
     * each requested delay in scheduled instead of acting on it.
     */
    private val client = AppCheckClient(
        TokenStorage(RuntimeEnvironment.getApplication(), "test"), Executor { it.run() }, RefreshManager(true) { scheduled.add(it) },
    )

    /**
     * Kind 12 is expected to complete its waiter. Success means only that the restore ran, not
     * that a token was found, as the unknown-type test shows.
     */
    private fun restore(): Boolean {
        val waiter = TaskCompletionSource<Nothing?>()
        DispatchTask(12, client, waiter).run()
        return waiter.task.isSuccessful
    }

    /**
     * The cast fails unless the cached token came back as a StoredToken, so this helper also
     * checks the restored type.
     */
    private fun fields(token: Token?) = (token as StoredToken).let { listOf(it.token, it.receivedAt, it.expiresIn) }

    @Test
    fun storedTokensAreRestoredByTheirType() {
        // A StoredToken stored by kind 13 should come back with all three fields unchanged.
        DispatchTask(13, client, StoredToken("json", 1000, 2000)).run()
        assertTrue(restore())
        assertEquals(listOf("json", 1000L, 2000L), fields(client.cachedToken))
        // The claims {iat:100, exp:400}, in unpadded URL-safe base64, form the middle part of a
        // three-part raw token.
        val claims = Base64.getUrlEncoder().withoutPadding().encodeToString("""{"iat":100,"exp":400}""".toByteArray())
        val raw = "header.$claims.signature"
        // A plain Token is expected back with the values fromRaw derives: receivedAt 100 * 1000 =
        // 100000 and expiresIn 400000 - 100000 = 300000.
        DispatchTask(13, client, Token { raw }).run()
        assertTrue(restore())
        assertEquals(listOf(raw, 100000L, 300000L), fields(client.cachedToken))
    }

    @Test
    fun unknownStoredTypeIsRemoved() {
        val preferences = client.storage.preferences.get()
        // commit writes synchronously, so the restore below sees the unknown type and its token.
        preferences.edit().putString("com.google.firebase.appcheck.TOKEN_TYPE", "OTHER")
            .putString("com.google.firebase.appcheck.APP_CHECK_TOKEN", "x").commit()
        // Restore still succeeds on an unknown type, but caches nothing and is expected to remove
        // every stored key.
        assertTrue(restore())
        assertNull(client.cachedToken)
        assertTrue(preferences.all.isEmpty())
    }

    @Test
    fun newTokenIsStoredCachedScheduledAndAnnounced() {
        val announced = ArrayList<Any?>()
        // Token listeners get the token itself, and result listeners get its raw value; the
        // expected list fixes that order.
        client.tokenListeners.add { announced.add(it) }
        client.resultListeners.add { announced.add(it.value()) }
        val now = System.currentTimeMillis()
        val token = StoredToken("fresh", now, 240000)
        // Kind 0 passes the same token instance through as the task's result.
        val passed = CallbackDispatcher(client, 0).then(token)
        assertSame(token, passed.result)
        assertSame(token, client.cachedToken)
        assertEquals(listOf(token, "fresh"), announced)
        // Half the lifetime plus five minutes passes expiry, so the refresh moves to a minute before it.
        assertEquals(now + 180000, client.refreshManager.nextRefreshTime)
        // With a 240000 ms lifetime, 120000 + 300000 = 420000 is past expiry, so the target is
        // 240000 - 60000 = 180000. The single recorded delay is measured from a later clock
        // reading, hence the 10-second window below 180000.
        assertTrue(scheduled.single() in 170000..180000)
        // A StoredToken is expected to be saved under the default type name, the one
        // Converters.tokenType maps to 1.
        assertEquals("DEFAULT_APP_CHECK_TOKEN", client.storage.preferences.get().getString("com.google.firebase.appcheck.TOKEN_TYPE", null))
    }

    @Test
    fun deferredProviderIsSetOnceAndHandedToAWaitingHandler() {
        val supplier = object : Provider {}
        val alone = DeferredProvider()
        // The first kind-14 call replaces EMPTY with the supplier. A second call on the same
        // holder must throw IllegalStateException.
        DispatchTask(14, alone, supplier).run()
        assertSame(supplier, alone.delegate)
        assertThrows(IllegalStateException::class.java) { DispatchTask(14, alone, supplier).run() }
        val handed = ArrayList<Provider>()
        val waiting = DeferredProvider()
        // With a handler waiting, the supplier is handed to it exactly once and the handler slot
        // is cleared.
        waiting.pendingHandler = Deferred.Handler { handed.add(it) }
        DispatchTask(14, waiting, supplier).run()
        assertEquals(listOf(supplier), handed)
        assertNull(waiting.pendingHandler)
    }

    @Test
    fun failingJobIsReportedAndRethrown() {
        val failure = IllegalStateException("job")
        val reported = ArrayList<Exception>()
        val thrown = assertThrows(IllegalStateException::class.java) {
            // Kind 15 runs the job. Its exception must reach the reporter first and then be
            // rethrown as the very same instance.
            DispatchTask(15, Runnable { throw failure }, TaskRunner.ErrorReporter { reported.add(it) }).run()
        }
        assertSame(failure, thrown)
        assertEquals(listOf(failure), reported)
    }

    @Test
    fun tokenResultValueGoesToTheListener() {
        val values = ArrayList<String>()
        // Kind 16 hands the result's raw value string to the registry listener.
        DispatchTask(16, ListenerRegistry.Listener { values.add(it) }, TokenResult.fromToken(Token { "value" })).run()
        assertEquals(listOf("value"), values)
    }
}
