/*
 * Tests web view and plugin callbacks that go through CallbackDispatcher under Robolectric. The
 * call helper passes the arguments and a sink that appends to `seen`, then removes the last
 * element as the reply. Listener side effects therefore stay in `seen` while replies are checked
 * on their own. InstanceStore holds platform objects under numeric ids, and the cookie, auth, file
 * and web view calls look them up there.
 */
package unnamed

import android.app.Activity
import android.webkit.CookieManager
import android.webkit.HttpAuthHandler
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.storage.a0_2
import com.google.firebase.storage.z
import hf.ResultSink
import lf.Session
import ng.AssetManager
import ng.CookieApiImpl
import ng.FileApiImpl
import ng.HttpAuthApiImpl
import ng.InstanceStore
import ng.PlatformViewApiImpl
import ng.VideoApiImpl
import ng.WebViewSupport
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import we.PluginContext

@RunWith(RobolectricTestRunner::class)
class WebCallbacksTest {
    private val seen = ArrayList<Any?>()
    private val store = InstanceStore()

    /**
     * The reply is taken from the end of `seen`, so it must be the last thing added during the
     * call.
     */
    private fun call(kind: Int, target: Any?, vararg args: Any?): List<*> {
        CallbackDispatcher(target, kind).onMethodCall(arrayListOf(*args), ResultSink { seen.add(it) })
        return seen.removeAt(seen.size - 1) as List<*>
    }

    @Test
    fun plainCallbacksForwardTheirValues() {
        val failure = IllegalStateException("toggle")
        assertEquals(listOf(null), call(0, ToggleApi { seen.add(it) }, ToggleMessage()))
        // A thrown exception is expected as a reply naming its class and giving its toString; only
        // those two elements are checked.
        assertEquals(listOf("IllegalStateException", failure.toString()), call(0, ToggleApi { throw failure }, ToggleMessage()).take(2))
        CallbackDispatcher(e2.Completer { seen.add("completer") }, 24).dispatchResult(null)
        CallbackDispatcher(n0.Completion { seen.add("completion") }, 0).dispatchResult(null)
        CallbackDispatcher(failure, 0).accept(d2.Operation.Callback { seen.add(it) })
        // Of the pair, only the second value is expected to reach the link.
        CallbackDispatcher(Session(Session.Link { seen.add(it) }), 0).notifyPair("left", "right")
        // drop(1) skips the ToggleMessage that the first ToggleApi added to `seen`.
        assertEquals(listOf("completer", "completion", failure, "right"), seen.drop(1))
    }

    @Test
    fun keyEventReplyCountsAsHandledOnlyWithTheField() {
        val key = KeyResponse(ve.u.KeyboardHandler.Callback { seen.add(it) })
        // A null reply and a JSON object without the field both count as unhandled; only an
        // explicit handled true counts as handled.
        for (reply in listOf(null, JSONObject(), JSONObject().put("handled", true))) CallbackDispatcher(key, 12).dispatchResult(reply)
        assertEquals(listOf(false, false, true), seen)
    }

    @Test
    fun cookieAndHttpAuthGoToTheInstancesKeptUnderTheirIds() {
        store.addInstance(CookieManager.getInstance(), 1)
        assertEquals(listOf(null), call(23, CookieApiImpl(store), 1, "https://site.test", "k=v"))
        assertEquals("k=v", CookieManager.getInstance().getCookie("https://site.test"))
        // Id 2 was never registered, so the test expects the error code NullPointerException.
        assertEquals("NullPointerException", call(23, CookieApiImpl(store), 2, "https://site.test", "k=v")[0])
        val handler = object : HttpAuthHandler() {
            override fun proceed(username: String?, password: String?) { seen.add(listOf(username, password)) }
        }
        store.addInstance(handler, 3)
        assertEquals(listOf(null), call(28, HttpAuthApiImpl(store), 3, "user", "secret"))
        assertEquals(listOf(listOf("user", "secret")), seen)
    }

    @Test
    fun fileChooserClientIsRegisteredAndAssetPathsResolved() {
        // The file call is expected to register a FileApiImpl.Client under id 5 that carries the
        // given name.
        assertEquals(listOf(null), call(25, FileApiImpl(store, "api"), 5))
        assertEquals("api", (store.getInstance(5) as FileApiImpl.Client).flutterApi)
        val assets = AssetManager.PluginAssets(PluginContext.Assets { "assets/$it" })
        // The lookup lambda adds an assets prefix, so the test can check that the reply is the
        // resolved path.
        assertEquals(listOf("assets/clip.mp4"), call(26, VideoApiImpl(assets), "clip.mp4"))
    }

    @Test
    fun platformWebViewIsDestroyedAndItsIdDropped() {
        val view = WebViewSupport.PlatformWebView(Robolectric.buildActivity(Activity::class.java).get())
        store.addInstance(view, 7)
        assertEquals(listOf(null), call(1, PlatformViewApiImpl(store), 7))
        assertTrue(shadowOf(view).wasDestroyCalled())
        // After destruction the id is expected to be gone from the store's references.
        assertFalse(store.references.containsKey(7))
    }

    @Test
    fun storageTaskIsUnregisteredBeforeItsListenerHears() {
        val task = z<Any?>()
        // Building a z adds it to the manager's task set, and the listener checks that set when it
        // runs. An expected false shows that the task was removed before the listener was called.
        CallbackDispatcher(task, 0).c(OnCompleteListener<Any?> { seen.add(it); seen.add(task in a0_2.c.tasks) }, task.a_2())
        assertEquals(listOf(task, false), seen)
    }
}
