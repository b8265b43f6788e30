/*
 * Tests the sign-in and auth setup calls made through CallbackDispatcher. Each call passes its
 * arguments and a ResultSink that puts the reply into a blocking queue, then waits up to five
 * seconds for it, so replies from other threads still reach the test. Resolvers are planted in the
 * static Resolvers maps, which clear() empties after each test. An error reply is a list of a
 * code, a message and details.
 */
package unnamed

import app.AppContext
import bg.Api
import bg.Resolvers
import cg.AuthPlugin
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import hf.ResultSink
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import lb.DirectSource
import lb.Resolver
import lb.Source
import lb.Store
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SignInCallsTest {
    private val replies = LinkedBlockingQueue<Any>()
    private val sources = ArrayList<Source?>()

    private fun call(kind: Int, target: Any?, vararg args: Any?): List<*> {
        CallbackDispatcher(target, kind).onMethodCall(arrayListOf(*args), ResultSink { replies.put(it) })
        return replies.poll(5, TimeUnit.SECONDS) as List<*>
    }

    /**
     * The resolver and assertion maps are static, so without clearing them one test's entries
     * would leak into the next.
     */
    @After
    fun clear() {
        Resolvers.resolvers.clear()
        Resolvers.assertions.clear()
    }

    @Test
    fun unknownResolverRepliesAnError() {
        // With no resolver under the name, the expected reply is the error list with code unknown.
        assertEquals(listOf("unknown", "Resolver not found", null), call(15, null, "none", null, null))
    }

    @Test
    fun storedAssertionResolvesTheSignIn() {
        // The resolver records the source it is handed, so the test can check what the sign-in
        // built.
        Resolvers.resolvers["r"] = Resolver { sources.add(it); Tasks.forResult("signed in") }
        // An empty code is expected to throw from the call itself rather than be answered as an
        // error reply.
        assertThrows(IllegalArgumentException::class.java) { call(16, null, "", "enrollment") }
        // The stored assertion's id comes back as the first element and is passed as the third
        // argument of the next call.
        val id = call(16, null, "123456", "enrollment")[0]
        assertEquals(listOf("signed in"), call(15, null, "r", null, id))
        val store = sources.single() as Store
        assertEquals(listOf("enrollment", "123456"), listOf(store.id, store.code))
    }

    @Test
    fun phoneAssertionWithAFailingResolverRepliesTheError() {
        Resolvers.resolvers["r"] = Resolver { sources.add(it); TaskCompletionSource<Any?>().apply { setException(Exception("denied")) }.task }
        // The resolver's failure message is expected as the error message, and the phone assertion
        // reaches the resolver inside a DirectSource.
        assertEquals(listOf("unknown", "denied", null), call(15, null, "r", Api.PhoneAssertion("verification", "1"), null))
        val phone = (sources.single() as DirectSource).credential as Store
        assertEquals(listOf("verification", "1"), listOf(phone.id, phone.code))
    }

    @Test
    fun authSetupAnswersTheDefaultAppsOptionsOnly() {
        AppContext.current = RuntimeEnvironment.getApplication()
        assertEquals("local-test-project", (call(17, null, "[DEFAULT]")[0] as Map<*, *>)["projectId"])
        // Only the default app name is expected to resolve; any other name gets an error reply
        // that names it.
        assertEquals(listOf("unknown", "No app named other", null), call(17, null, "other"))
    }

    @Test
    fun authHandlerAnswersTheAppsOptions() {
        val options = call(18, AuthPlugin(RuntimeEnvironment.getApplication()))[0] as Map<*, *>
        assertEquals("100000000001", options["messagingSenderId"])
    }
}
