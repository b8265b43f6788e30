/*
 * Tests the small DispatchTask jobs under Robolectric. Most of them forward one value to a
 * listener, and the values are collected in `seen` and compared in order. Two of them rethrow the
 * throwable they were given. The profile test checks the timing of a delayed write by advancing
 * Robolectric's main looper clock and watching for a marker file.
 */
package app.dispatch

import android.os.Looper
import androidx.profileinstaller.ProfileInstallerInitializer
import bridge.MessageBridge
import callbacks.Notifier
import common.StateObserver
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import payloads.Message
import requests.RequestHandler

@RunWith(RobolectricTestRunner::class)
class SmallJobsTest {
    @Test
    fun plainJobsForwardTheirValues() {
        val seen = ArrayList<Any?>()
        val observer = StateObserver()
        // The observer's state, 4, is what the listener is expected to receive.
        observer.state = 4
        DispatchTask(1, observer, StateObserver.Listener { seen.add(it) }).run()
        // The Response is expected to be split, with request and response passed as two separate
        // arguments.
        DispatchTask(6, RequestHandler.Response("request", "response"), RequestHandler { request, response -> seen.add(request); seen.add(response) }).run()
        DispatchTask(17, "result", Notifier.Callback { seen.add(it) }).run()
        DispatchTask(21, MessageBridge.Callback { seen.add(it) }, Message("content")).run()
        assertEquals(listOf(4, "request", "response", "result", "content"), seen)
    }

    @Test
    fun violationAndGivenThrowableAreRethrown() {
        val violation = StrictModeViolation("disk read")
        // assertSame checks that the very same violation object comes out, not a wrapper around
        // it.
        assertSame(violation, assertThrows(StrictModeViolation::class.java) { DispatchTask(0, "policy", violation).run() })
        val given = IllegalStateException("given")
        assertSame(given, assertThrows(IllegalStateException::class.java) { DispatchTask(8, given, null).run() })
    }

    @Test
    fun profileWriteRunsFiveToSixSecondsLater() {
        val app = RuntimeEnvironment.getApplication()
        val marker = File(app.filesDir, "profile-written")
        DispatchTask(10, ProfileInstallerInitializer(), app).run()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4999))
        // The sleep gives any background write time to happen before the file is checked.
        Thread.sleep(200)
        assertFalse(marker.exists())
        // 4999 ms plus 1001 ms makes 6000 ms on the looper clock, so the delayed write must be due
        // by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1001))
        // The write lands on another thread, so the test polls up to 50 times 20 ms, one second in
        // all.
        for (wait in 1..50) if (!marker.exists()) Thread.sleep(20)
        assertTrue(marker.exists())
    }
}
