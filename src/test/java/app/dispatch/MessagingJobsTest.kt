/*
 * Tests the push messaging jobs under Robolectric against the messaging stubs. DispatchTask runs
 * each job and completes a TaskCompletionSource, and the test then reads the task's success,
 * result or exception. Token deletion is checked in the stub's token preferences, upstream sends
 * in the broadcasts Robolectric records, and incoming messages in the `calls` list that the
 * plugin's MessageChannel fills with method names and arguments.
 */
package app.dispatch

import android.app.Activity
import android.content.ContextWrapper
import app.AppContext
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.a_2
import core.CorePlugin
import hf.MessageChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import push.PushPlugin
import unnamed.CallbackDispatcher
import yc.PushMessage

@RunWith(RobolectricTestRunner::class)
class MessagingJobsTest {
    /**
     * Setting the current context while the field initializes makes it available before any test
     * runs, so code that takes AppContext.current finds the test application.
     */
    private val app = RuntimeEnvironment.getApplication().also { AppContext.current = it }
    private val calls = ArrayList<Any?>()
    private val plugin = PushPlugin(Robolectric.buildActivity(Activity::class.java).get(), MessageChannel { method, arguments, _ ->
        calls.add(method)
        calls.add(arguments)
    })

    @Test
    fun deletingTheTokenRemovesItsStoredKey() {
        val manager = FirebaseMessaging(app)
        val store = FirebaseMessaging.e(app).a
        // Builds the key the same way the stub's key helper does, from the manager's subtype and
        // the sender id, so the test can plant a token where deletion should look for it.
        val key = a_2.a(manager.f(), "100000000001")
        store.edit().putString(key, "token").commit()
        val completer = TaskCompletionSource<Nothing?>()
        // Deletion is expected to complete the task successfully and remove the planted key.
        DispatchTask(18, manager, completer).run()
        assertTrue(completer.task.isSuccessful)
        assertFalse(store.contains(key))
    }

    @Test
    fun optionsLoadFromResourcesOrFail() {
        val loaded = TaskCompletionSource<Any?>()
        DispatchTask(22, CorePlugin(app), loaded).run()
        assertEquals("local-test-project", (loaded.task.result as Map<*, *>)["projectId"])
        val missing = TaskCompletionSource<Any?>()
        // The wrapper reports the package name none, under which the options are expected not to
        // load, so the task fails instead of giving a result.
        DispatchTask(22, CorePlugin(object : ContextWrapper(app) { override fun getPackageName() = "none" }), missing).run()
        assertTrue(missing.task.exception!!.message!!.startsWith("Failed to load"))
    }

    @Test
    fun notificationPermissionDecidesTheStatus() {
        // Each call uses a fresh completion source, because a task can be completed only once.
        fun status(): Any? {
            val waiter = TaskCompletionSource<Any?>()
            DispatchTask(25, plugin, waiter).run()
            return (waiter.task.result as Map<*, *>)["authorizationStatus"]
        }
        // The test expects status 0 without the notification permission and 1 after it is granted.
        assertEquals(0, status())
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS")
        assertEquals(1, status())
    }

    @Test
    fun upstreamMessageCarriesTheMapsFields() {
        val notice = TaskCompletionSource<Nothing?>()
        // The map's to, messageId and data entries are expected to become the extras of one SEND
        // broadcast, with each data entry as its own extra.
        DispatchTask(26, mapOf("to" to "server", "messageId" to "m1", "data" to mapOf("k" to "v")), notice).run()
        assertTrue(notice.task.isSuccessful)
        val sent = shadowOf(app).broadcastIntents.single()
        assertEquals(listOf("server", "m1", "v"), listOf("google.to", "google.message_id", "k").map { sent.getStringExtra(it) })
    }

    @Test
    fun receivedMessageGoesToTheChannel() {
        CallbackDispatcher(plugin, 0).onChanged(PushMessage("app", "m2", mapOf("a" to "b")))
        // The channel is expected to get the method name and then one map rebuilt from the
        // message's fields.
        assertEquals(listOf("Messaging#onMessage", mapOf("to" to "app", "messageId" to "m2", "data" to mapOf("a" to "b"))), calls)
    }
}
