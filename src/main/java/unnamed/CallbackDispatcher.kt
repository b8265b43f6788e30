/*
 * Routes callbacks from many channels, listeners and task continuations through one class: each
 * instance holds a target object and an integer kind, and the interface methods cast target and
 * their arguments to the types that kind expects, so a mismatch throws ClassCastException.
 * Method-channel calls decode a list of arguments, act on the target and reply through the
 * ResultSink, in most kinds as a one-element list or a wrapped error. Kinds 15 and 16 share
 * Resolvers.assertions: 16 stores a value under a fresh UUID and returns that id, which a later 15
 * call can pass to look it up. The then continuation either chains a store call or caches an App
 * Check token, schedules its refresh and notifies listeners.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.util.Log
import android.webkit.CookieManager
import android.webkit.HttpAuthHandler

import androidx.lifecycle.Observer

import bg.Api
import bg.Errors
import bg.Resolvers
import bg.ResultListener
import bg.ResultReplier

import c.KeyedRunnable

import c0.PermissionRequests

import cg.AuthApi
import cg.AuthPlugin

import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.firebase.storage.a0_2
import com.google.firebase.storage.c0_2
import com.google.firebase.storage.z

import d0.PermissionChecks

import e.MediaPickRequest

import e2.Completer

import f.MediaPickContract

import push.MessageConverter
import push.PushPlugin

import hf.MessageChannel
import hf.ResultSink

import ig.CameraPermissions
import ig.Picker
import ig.PickerHost
import ig.PickerMessages

import io.flutter.plugins.firebase.core.FlutterFirebasePlugin

import j8.wrapError

import java.util.Objects
import java.util.UUID

import app.dispatch.DispatchTask

import lb.DirectSource
import lb.Source
import lb.Sources
import lb.Store

import lf.Receiver
import lf.Sender
import lf.Session

import mg.Scanner

import n0.Completion

import ng.AssetManager
import ng.CookieApiImpl
import ng.FileApiImpl
import ng.HttpAuthApiImpl
import ng.PlatformViewApiImpl
import ng.VideoApiImpl
import ng.WebViewSupport

import org.json.JSONException
import org.json.JSONObject

import u1.Callbacks
import u1.Tracker

import enums.EnumIndex

import we.PluginContext

import y1.Events
import y1.Sinks

// One shared callback class; kind selects which bound callback an instance stands for.
class CallbackDispatcher(
    val target: Any?,
    val kind: Int,
) : MessageChannel.Handler,
    Events.Listener,
    Callbacks.Listener,
    Sinks.Listener,
    Tracker,
    SuccessContinuation<Any?, Any?>,
    c0_2.a_2,
    MessageChannel.StreamHandler,
    Receiver,
    Sender.Listener,
    Observer<Any?>,
    Picker.Listener,
    Scanner.Listener
{
    // Kind 12 reports a key-event reply, kind 24 completes a Completer and any other kind
    // completes a Completion, both with null.
    override fun dispatchResult(data: Any?) {
        when (kind) {
            12 -> {
                val response = target as KeyResponse
                val handled: Boolean
                // A null reply and a reply without a readable boolean "handled" both count as
                // unhandled, so onHandled is always called exactly once.
                if (data != null) {
                    handled = try {
                        (data as JSONObject).getBoolean("handled")
                    } catch (exception: JSONException) {
                        // Malformed JSON is logged, not rethrown, and then treated as false.
                        Log.e("KeyEventChannel", "Unable to unpack JSON message: $exception")
                        false
                    }
                } else {
                    handled = false
                }
                (response.callback as ve.u.KeyboardHandler.Callback).onHandled(handled)
            }
            24 -> (target as Completer).complete(null)
            else -> (target as Completion).complete(null)
        }
    }

    // Fails the callback passed in as value with the error held in target.
    override fun accept(value: Any?) {
        val error = target as Throwable
        (value as d2.Operation.Callback).fail(error as Exception)
    }

    // The task is handed to a0_2.c.a before the listener runs, so onComplete sees it only after
    // that call returns.
    override fun c(listenerObject: Any?, snapshot: z<*>.a_2) {
        val task = target as z<*>
        val listener = listenerObject as OnCompleteListener<Any?>
        a0_2.c.a(task)
        listener.onComplete(task as Task<Any?>)
    }

    // The kinds that catch Throwable always reach result.success, either with a one-element list
    // holding null or a result, or with the list from wrapError.
    override fun onMethodCall(call: Any?, result: ResultSink) {
        when (kind) {
            0 -> {
                val api = target as ToggleApi
                val args = call as List<Any?>
                val toggle = args[0] as ToggleMessage
                // A successful toggle replies with a list holding null; any thrown error is
                // converted by wrapError instead of reaching the channel.
                val wrapped: List<Any?> = try {
                    api.toggle(toggle)
                    listOf<Any?>(null)
                } catch (exception: Throwable) {
                    wrapError(exception)
                }
                result.success(wrapped)
            }
            // Resolves a pending sign-in: an unknown resolver id replies with an error, otherwise
            // the resolver result goes to a ResultListener with code 5.
            15 -> {
                val list = ArrayList<Any?>()
                val args = call as ArrayList<*>
                val resolverId = args[0] as String?
                val assertion = args[1] as Api.PhoneAssertion?
                val assertionId = args[2] as String?
                val replier = ResultReplier(list, result)
                val resolver = Resolvers.resolvers.get(resolverId)
                if (resolver == null) {
                    replier.error(Errors.fromException(Exception("Resolver not found")))
                } else {
                    val source: Source?
                    if (assertion != null) {
                        val credential = Sources.create(assertion.verificationId, assertion.code)
                        source = DirectSource(credential)
                    } else {
                        // Without an inline assertion, the id is looked up in the map that kind 16
                        // fills; an unknown id yields a null source.
                        source = Resolvers.assertions.get(assertionId)
                    }
                    resolver.resolveSignIn(source).addOnCompleteListener(ResultListener(replier, 5))
                }
            }
            // Stores a value and key for later use by kind 15 and replies with the new id.
            16 -> {
                val list = ArrayList<Any?>()
                val args = call as ArrayList<*>
                val value = args[0] as String?
                val key = args[1] as String?
                Preconditions.checkNotEmpty(key)
                Preconditions.checkNotEmpty(value)
                val store = Store(key, null, value)
                // A random UUID keeps stored entries from overwriting one another.
                val id = UUID.randomUUID().toString()
                Resolvers.assertions.put(id, store)
                list.add(0, id)
                result.success(list)
            }
            // Work for the named app runs on the Firebase cached thread pool; the reply is tied to
            // the TaskCompletionSource that KeyedRunnable receives.
            17 -> {
                val list = ArrayList<Any?>()
                val appName = (call as ArrayList<*>)[0] as String?
                val reply = AuthApi.Setup.Reply(list, result)
                val source = TaskCompletionSource<Any?>()
                FlutterFirebasePlugin.cachedThreadPool.execute(KeyedRunnable(27, appName, source))
                AuthPlugin.deliver(source, reply)
            }
            18 -> {
                val list = ArrayList<Any?>()
                val reply = AuthApi.Handler.Reply(list, result)
                val plugin = target as AuthPlugin
                val source = TaskCompletionSource<Any?>()
                // Same pattern as kind 17, but the runnable receives the plugin itself instead of
                // an app name.
                FlutterFirebasePlugin.cachedThreadPool.execute(DispatchTask(22, plugin, source))
                AuthPlugin.deliver(source, reply)
            }
            21 -> {
                val list = ArrayList<Any?>()
                val args = call as ArrayList<*>
                val source = args[0] as PickerMessages.SourceSpecification
                val options = args[1] as PickerMessages.VideoSelectionOptions?
                val selection = args[2] as PickerMessages.GeneralOptions
                val callback = PickerMessages.PickerApi.PickerCallback(list, result)
                // With no current delegate the call fails with a no_activity error before any
                // option is read.
                val delegate = (target as PickerHost).currentDelegate()
                val error: RuntimeException
                if (delegate == null) {
                    error = PickerMessages.PickerError(
                        "no_activity",
                        "image_picker plugin requires a foreground activity."
                    )
                } else {
                    val camera = source.camera
                    // 0 means no camera was given.
                    if (camera != 0) {
                        // A camera value of ordinal 1 sets device 2, every other non-zero camera
                        // sets device 1; 0 leaves the delegate's setting unchanged.
                        delegate.cameraDevice = if (EnumIndex.ordinalOf(camera) != 1) 1 else 2
                    }
                    // Only single-video selection is handled; allowMultiple falls through to the
                    // not-implemented error below.
                    if (!selection.allowMultiple) {
                        val sourceType = EnumIndex.ordinalOf(source.type)
                        // Source ordinal 1 opens a picker intent, ordinal 0 goes to camera capture
                        // further down.
                        if (sourceType != 0) {
                            if (sourceType != 1) {
                                return
                            }
                            val usePhotoPicker = selection.usePhotoPicker
                            // When the delegate refuses the pending call, the callback gets the
                            // already-active reply and no intent is started.
                            if (!delegate.setPendingCall(null, options, callback)) {
                                Picker.replyAlreadyActive(callback)
                                return
                            }
                            val activity: Activity = delegate.activity
                            val intent: Intent
                            // The photo picker path builds its intent through MediaPickContract
                            // with a video-only request; otherwise a GET_CONTENT intent filtered
                            // to video types is used.
                            if (usePhotoPicker) {
                                val contract = MediaPickContract()
                                val videoOnly = MediaPickContract.VideoOnly.instance
                                val request = MediaPickRequest()
                                request.mediaType = videoOnly
                                intent = contract.createIntent(activity, request)
                            } else {
                                intent = Intent("android.intent.action.GET_CONTENT")
                                intent.setType("video/*")
                            }
                            // The result arrives later in the activity's onActivityResult under
                            // request code 2352, so this branch replies nothing now.
                            activity.startActivityForResult(intent, 2352)
                            return
                        }
                        if (!delegate.setPendingCall(null, options, callback)) {
                            Picker.replyAlreadyActive(callback)
                            return
                        }
                        // The camera permission is checked only when a permissions holder exists
                        // and the activity declares CAMERA; otherwise capture starts at once.
                        val permissions = delegate.permissions
                        if (permissions != null &&
                            CameraPermissions.isDeclared(permissions.activity)
                        ) {
                            if (PermissionChecks.checkSelfPermission(permissions.activity, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
                                val requested = arrayOf("android.permission.CAMERA")
                                // Capture waits for the permission result under request code 2355;
                                // the pending call stays set until then.
                                PermissionRequests.request(permissions.activity, requested, 2355)
                                return
                            }
                        }
                        delegate.launchVideoCapture()
                        return
                    }
                    // Both the no-activity and the multi-selection cases end in callback.error.
                    error = RuntimeException("Multi-video selection is not implemented")
                }
                callback.error(error)
            }
            // Sets a cookie on the CookieManager registered under the given instance id.
            23 -> {
                var list: ArrayList<Any?> = ArrayList()
                val args = call as ArrayList<*>
                val number = args[0] as Number?
                val url = args[1] as String?
                val cookie = args[2] as String?
                try {
                    // A null id makes the !! throw, which the catch turns into an error reply, as
                    // does a missing instance via requireNonNull.
                    val instanceId = number?.toLong()
                    val manager: CookieManager = Objects.requireNonNull<CookieManager>(
                        (target as CookieApiImpl).instances.getInstance(instanceId!!) as CookieManager?
                    )
                    manager.setCookie(url, cookie)
                    list.add(0, null)
                } catch (exception: Throwable) {
                    list = wrapError(exception)
                }
                result.success(list)
            }
            // Registers a new client built from the api's flutterApi under the caller's instance
            // id.
            25 -> {
                var list: ArrayList<Any?> = ArrayList()
                val number = (call as ArrayList<*>)[0] as Number?
                try {
                    val instanceId = number?.toLong()
                    val api = target as FileApiImpl
                    val flutterApi = api.flutterApi
                    val client = FileApiImpl.Client(flutterApi)
                    api.instances.addInstance(client, instanceId!!)
                    list.add(0, null)
                } catch (exception: Throwable) {
                    list = wrapError(exception)
                }
                result.success(list)
            }
            // Replies with the asset path resolved for the given name through the plugin's asset
            // resolver.
            26 -> {
                var list: ArrayList<Any?> = ArrayList()
                val name = (call as ArrayList<*>)[0] as String?
                try {
                    val assets = (target as VideoApiImpl).assets as AssetManager.PluginAssets
                    list.add(0, (assets.lookup as PluginContext.Assets).resolver.pathForAsset(name))
                } catch (exception: Throwable) {
                    list = wrapError(exception)
                }
                result.success(list)
            }
            // Answers an HTTP auth challenge held under the instance id with the given
            // credentials.
            28 -> {
                var list: ArrayList<Any?> = ArrayList()
                val args = call as ArrayList<*>
                val number = args[0] as Number?
                val username = args[1] as String?
                val password = args[2] as String?
                try {
                    val instanceId = number?.toLong()
                    val handler: HttpAuthHandler = Objects.requireNonNull<HttpAuthHandler>(
                        (target as HttpAuthApiImpl).instances.getInstance(instanceId!!) as HttpAuthHandler?
                    )
                    // Username and password are passed as received, including null.
                    handler.proceed(username, password)
                    list.add(0, null)
                } catch (exception: Throwable) {
                    list = wrapError(exception)
                }
                result.success(list)
            }
            else -> {
                // Default kind disposes a platform view instance and drops its id from the
                // instance table.
                var list: ArrayList<Any?> = ArrayList()
                val number = (call as ArrayList<*>)[0] as Number?
                try {
                    val instanceId = number?.toLong()
                    val api = target as PlatformViewApiImpl
                    val identifier: Long = instanceId!!
                    val instances = api.instances
                    val instance = instances.getInstance(identifier)
                    // Only PlatformWebView instances are destroyed; other instance types are just
                    // removed.
                    if (instance is WebViewSupport.PlatformWebView) {
                        instance.destroy()
                    }
                    // purgeCollected runs before the explicit removal, then the id itself is
                    // removed even if no instance was found.
                    instances.purgeCollected()
                    instances.references.remove(identifier)
                    list.add(0, null)
                } catch (exception: Throwable) {
                    list = wrapError(exception)
                }
                result.success(list)
            }
        }
    }

    // Only the second string is sent over the session's link; the first is ignored.
    override fun notifyPair(l: String, r: String) {
        (target as Session).link.sender.send(r)
    }

    // Converts each observed push message to a map and sends it to the Dart side.
    override fun onChanged(value: Any?) {
        val messaging = target as PushPlugin
        val message = value as yc.PushMessage
        val content = MessageConverter.toMap(message)
        // The null result callback means no reply is awaited from the Dart side.
        messaging.channel.invokeMethod("Messaging#onMessage", content, null)
    }

    // Forwards a player event to the listener passed in: kind 2 a state change, kind 3 an error
    // and any other kind metadata.
    override fun invoke(api: Any?) {
        when (kind) {
            2 -> {
                val state = target as r1.PlayerState
                val listener = api as r1.Player.Listener
                listener.onStateChanged(state)
            }
            3 -> {
                val error = target as r1.PlayerError
                (api as r1.Player.Listener).onPlayerError(error)
            }
            else -> {
                val metadata = target as r1.PlayerMetadata
                (api as r1.Player.Listener).onMetadata(metadata)
            }
        }
    }

    override fun then(result: Any?): Task<Any?> {
        return when (kind) {
            // Kind 9 stores the token through a StoreCall with a request of (token, 0) and returns
            // the task from Tasks.call, so the chain waits for that call on the installations
            // executor.
            9 -> {
                val installations = target as db.Installations
                val token = result as String?
                val request = db.TokenRequest(token, 0)
                val storeCall = db.StoreCall(0, installations, request)
                Tasks.call(installations.executor, storeCall) as Task<Any?>
            }
            else -> {
                // Any other kind handles a new App Check token: hand it to the background
                // executor, cache it, schedule a refresh, notify listeners and return it.
                val provider = target as appcheck.AppCheckClient
                val token = result as tokens.Token
                provider.backgroundExecutor.execute(DispatchTask(13, provider, token))
                provider.cachedToken = token
                val manager = provider.refreshManager
                val defaultToken: appcheck.StoredToken
                // Tokens that are not already StoredToken are rebuilt from their raw value so
                // receivedAt and expiresIn can be read.
                if (token is appcheck.StoredToken) {
                    defaultToken = token
                } else {
                    defaultToken = appcheck.StoredToken.fromRaw(token.rawValue())
                }
                // Refresh at half the lifetime plus 300000; for example receivedAt 0 and expiresIn
                // 3600000 give 1800000 + 300000 = 2100000, before the expiry at 3600000.
                manager.nextRefreshTime =
                    defaultToken.receivedAt + (defaultToken.expiresIn * 0.5).toLong() + 300000L
                val refreshTime = manager.nextRefreshTime
                val expiry = defaultToken.receivedAt + defaultToken.expiresIn
                // Never refresh later than one minute before expiry.
                if (refreshTime > expiry) {
                    // For example expiresIn 400000 first gives 200000 + 300000 = 500000, past the
                    // expiry at 400000, so it becomes 340000.
                    manager.nextRefreshTime = expiry - 60000L
                }
                // The refresher gets a delay relative to now, not the absolute time stored on the
                // manager.
                if (manager.shouldScheduleRefresh()) {
                    val refresher = manager.refresher
                    val nextRefresh = manager.nextRefreshTime
                    refresher.scheduleRefresh(nextRefresh - System.currentTimeMillis())
                }
                // Token listeners are notified before result listeners, and all of them after the
                // refresh is scheduled.
                for (listener in provider.tokenListeners) {
                    listener.onTokenChanged(token)
                }
                val tokenResult = tokens.TokenResult.fromToken(token)
                for (listener in provider.resultListeners) {
                    listener.onResult(tokenResult)
                }
                // Returns an already completed task, so the continuation finishes with the same
                // token.
                Tasks.forResult<Any?>(token)
            }
        }
    }

    // Passes the received path to the picker to handle.
    override fun forwardString(path: String) {
        (target as Picker).handlePath(path)
    }
}
