/*
 * Packs many unrelated deferred jobs into one Runnable. A caller builds it with an integer kind
 * and two untyped slots, then posts or runs it, and run() casts payload and arg to the types that
 * kind expects. Each branch does one of three things: forwards a value to a listener, updates
 * shared state (transaction ids, a cached or stored token, a deferred provider's delegate), or
 * completes a TaskCompletionSource with a result or an exception. A kind outside 0 to 25 falls to
 * the final branch. A payload or arg of the wrong type fails with ClassCastException only when its
 * branch runs.
 */
package app.dispatch

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.Pair
import androidx.profileinstaller.ProfileInstallerInitializer
import app.AppContext
import appcheck.AppCheckClient
import appcheck.StoredToken
import appcheck.TokenStorage
import audio.AudioEvents
import audio.AudioOutput
import audio.AudioRenderer
import bridge.MessageBridge
import callbacks.Notifier
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.firebase.messaging.FirebaseMessaging
import common.StateObserver
import components.DeferredProvider
import concurrent.TaskRunner
import config.AppOptions
import core.CorePlugin
import database.DatabaseTask
import database.TransactionCallback
import database.TransactionHandler
import db.Database
import db.QueuedTask
import db.TaskWorker
import diagnostics.Trace
import enums.EnumIndex
import events.EventRunnable
import exif.ExifReader
import extractor.SeekIndex
import formats.FormatRegistry
import helpers.Converters
import imaging.CompressTask
import inject.Deferred
import inject.Provider
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.util.Random
import listeners.ListenerRegistry
import notifications.NotificationHelper
import ops.Operation
import org.json.JSONException
import org.json.JSONObject
import payloads.Message
import player.DecoderStats
import player.SourceList
import push.MessageConverter
import push.PushPlugin
import requests.RequestHandler
import rpc.AppMetadata
import settings.DebugFlags
import source.ProgressivePeriod
import source.Source
import startup.BackgroundTask
import tokens.Token
import tokens.TokenResult
import video.VideoEvents

/**
 * Runnable that executes one of several deferred callbacks, selected by [kind].
 */
class DispatchTask(
    val kind: Int,
    val payload: Any?,
    val arg: Any?
) : Runnable {

    /**
     * This secondary form takes the String first and only reorders the arguments, so value becomes
     * payload. Kind 4 expects the decoder name in payload and the dispatcher in arg, the reverse
     * of kind 3.
     */
    constructor(value: String?, kind: Int, arg: Any?) : this(kind, value, arg)

    /**
     * The branch is chosen by kind, and every cast happens inside the chosen branch, so only that
     * branch's slot types matter.
     */
    override fun run() {
        when (kind) {
            0 -> {
                val name = payload as String
                val violation = arg as StrictModeViolation
                Log.e("FragmentStrictMode", "Policy violation with PENALTY_DEATH in $name", violation)
                // The violation is logged first and then rethrown, so running this task ends with
                // the violation propagating out of run() on whichever thread runs it.
                throw violation
            }
            1 -> {
                val observer = payload as StateObserver
                val callback = arg as StateObserver.Listener
                val state: Int
                // The state is copied under the observer's lock, and the callback is invoked only
                // after the lock is released, so the listener never runs while this thread holds
                // that lock.
                synchronized(observer.lock) { state = observer.state }
                callback.onStateChanged(state)
            }
            2 -> {
                val target = payload as SourceList.ForwardingListener
                val pair = arg as Pair<*, *>
                // pair.first must be an Int and pair.second a period id; they become the two
                // arguments of onPeriodEvent in that order.
                target.outer.eventListener.onPeriodEvent(pair.first as Int, pair.second as Source.PeriodId)
            }
            3 -> {
                val target = payload as AudioEvents.Dispatcher
                val error = arg as Exception
                target.listener.onError(error)
            }
            4 -> {
                val target = arg as AudioEvents.Dispatcher
                val decoderName = payload as String
                target.listener.onDecoderReleased(decoderName)
            }
            5 -> {
                val listener = payload as AudioOutput.Listener
                val config = arg as AudioOutput.TrackConfig
                val dispatcher = (listener as AudioRenderer.OutputListener).outer.eventDispatcher
                val handler = dispatcher.handler
                // With no handler on the dispatcher, the track configuration is dropped. Otherwise
                // it is reposted as an EventRunnable of kind 9 carrying the dispatcher and config,
                // so delivery happens on the handler's thread.
                if (handler != null) {
                    handler.post(EventRunnable(9, dispatcher, config))
                }
            }
            6 -> {
                val response = payload as RequestHandler.Response
                val handler = arg as RequestHandler
                handler.onResponse(response.request, response.response)
            }
            7 -> {
                val period = payload as ProgressivePeriod
                val seekIndex = arg as SeekIndex
                // Without a parsed header the extractor's seek index is used; once a header exists
                // the period is unseekable with unknown duration (the sentinel one above the minimum long).
                period.seekMap = if (period.header == null) seekIndex else SeekIndex.Unseekable(-9223372036854775807L)
                // The duration comes from the extractor's seek index even when the seek map above
                // was replaced by the unseekable one.
                period.durationUs = seekIndex.durationUs()
                // The period is live only when the stream length is unknown and the index reports
                // the unknown-duration sentinel. That combination gives data type 7; any other
                // combination gives 1.
                period.live = !period.lengthKnown && seekIndex.durationUs() == -9223372036854775807L
                period.dataType = if (!period.live) 1 else 7
                // A period that is already prepared reports the refreshed duration, seekability
                // and live flag to its listener; one not yet prepared finishes preparation
                // instead.
                if (period.prepared) period.listener.onSourceInfoRefreshed(period.durationUs, seekIndex.isSeekable(), period.live)
                else period.finishPrepare()
            }
            8 -> {
                androidx.datastore.preferences.protobuf.e_2.A(payload)
                throw NullPointerException()
            }
            9 -> {
                val dispatcher = payload as VideoEvents.Dispatcher
                val stats = arg as DecoderStats
                dispatcher.listener.onStatsReported(stats)
            }
            10 -> {
                val installer = payload as ProfileInstallerInitializer
                val context = arg as Context
                // From API 28 an asynchronous handler on the main looper is used; earlier versions
                // use a plain Handler on the same looper.
                val handler = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    Handler.createAsync(Looper.getMainLooper())
                } else {
                    Handler(Looper.getMainLooper())
                }
                // The delay falls between 5000 and 5999 ms.
                val jitter = Random().nextInt(1000)
                handler.postDelayed(BackgroundTask(context, 0), (jitter + 5000).toLong())
            }
            11 -> {
                val task = payload as CompressTask
                val context = arg as Context
                // Arguments are positional: 0 source path, 1 and 2 minimum width and height, 3
                // quality, 4 target path, 5 rotation, 6 whether to read EXIF rotation, 7 format
                // key, 8 keep EXIF, 9 sample size, 10 retry count.
                val args = task.call.arguments as List<*>
                val path = args[0] as String
                var minWidth = args[1] as Int
                var minHeight = args[2] as Int
                val quality = args[3] as Int
                val targetPath = args[4] as String
                val rotate = args[5] as Int
                // A file whose EXIF cannot be read counts as unrotated (0) instead of failing the
                // task.
                val exifRotation = if (args[6] as Boolean) {
                    try {
                        ExifReader(File(path).absolutePath).rotationDegrees()
                    } catch (e: Exception) {
                        0
                    }
                } else 0
                val format = args[7] as Int
                val keepExif = args[8] as Boolean
                val inSampleSize = args[9] as Int
                val numberOfRetries = args[10] as Int
                // An unknown format key replies null and leaves run() before any output file is
                // opened.
                val codec = FormatRegistry.handlers[format] ?: run {
                    Trace.warn("No support format.")
                    task.reply(null)
                    return
                }
                // For a quarter-turned file the bounds are swapped, so a request of 1920 by 1080
                // on a 90 degree image becomes 1080 by 1920.
                if (exifRotation == 90 || exifRotation == 270) { val t = minWidth; minWidth = minHeight; minHeight = t }
                // The file's rotation is added to the requested rotation before it is passed to the
                // codec; with rotate 2 and a 90 degree file the codec gets 92.
                val rotation = rotate + exifRotation
                var sink: OutputStream? = null
                // The task replies with the target path on success, or with null when opening the
                // file or compressing throws. The stream is closed in finally on both paths.
                try {
                    sink = FileOutputStream(File(targetPath))
                    codec.compress(context, path, sink, minWidth, minHeight, quality, rotation, keepExif, inSampleSize, numberOfRetries)
                    task.reply(targetPath)
                } catch (failure: Exception) {
                    if (DebugFlags.verbose) failure.printStackTrace()
                    task.reply(null)
                } finally {
                    sink?.close()
                }
            }
            12 -> {
                val client = payload as AppCheckClient
                val waiter = arg as TaskCompletionSource<Nothing?>
                val logger = TokenStorage.logger
                val preferences = client.storage.preferences
                // Kind 13 writes the type and token as a pair, and both must be present before
                // anything is restored; with either missing, no token is restored.
                val lastType = preferences.get().getString("com.google.firebase.appcheck.TOKEN_TYPE", null)
                val lastToken = preferences.get().getString("com.google.firebase.appcheck.APP_CHECK_TOKEN", null)
                var restored: StoredToken? = null
                if (lastType != null && lastToken != null) {
                    try {
                        // The ordinal of the converted type picks the parser: 0 reads the JSON
                        // form and 1 takes the raw string. Any other ordinal logs an error and
                        // restores nothing.
                        restored = when (EnumIndex.ordinalOf(Converters.tokenType(lastType))) {
                            0 -> StoredToken.fromJson(lastToken)
                            1 -> StoredToken.fromRaw(lastToken)
                            else -> {
                                Log.e(logger.tag, "Reached unreachable section in #retrieveAppCheckToken()", null)
                                null
                            }
                        }
                    } catch (exception: IllegalArgumentException) {
                        // A type string that cannot be converted removes both stored entries, so
                        // the same unreadable pair is not parsed again on the next restore.
                        val message = "Failed to parse TokenType of stored token  with type [" + lastType + "] with exception: " + exception.message
                        Log.e(logger.tag, message, null)
                        val editor = preferences.get().edit()
                        editor.remove("com.google.firebase.appcheck.APP_CHECK_TOKEN")
                        editor.remove("com.google.firebase.appcheck.TOKEN_TYPE")
                        editor.apply()
                    }
                }
                if (restored != null) client.cachedToken = restored
                // The waiter completes with null whether or not a token was restored, so callers
                // waiting on it learn only that the restore attempt is over.
                waiter.setResult(null)
            }
            13 -> {
                val client = payload as AppCheckClient
                val appCheckToken = arg as Token
                val preferences = client.storage.preferences
                // A StoredToken is saved as JSON with token, receivedAt and expiresIn under the
                // DEFAULT type. Any other Token saves its raw value under the UNKNOWN type, giving
                // the pair that kind 12 reads back.
                val isDefault = appCheckToken is StoredToken
                val editor = preferences.get().edit()

                val tokenType: String = when {
                    isDefault -> {
                        var json: String? = null
                        try {
                            json = JSONObject()
                                .put("token", appCheckToken.token)
                                .put("receivedAt", appCheckToken.receivedAt)
                                .put("expiresIn", appCheckToken.expiresIn)
                                .toString()
                        } catch (err: JSONException) {
                            Log.e("eb.b", "Could not serialize token: " + err.message)
                        }
                        editor.putString("com.google.firebase.appcheck.APP_CHECK_TOKEN", json)
                        "DEFAULT_APP_CHECK_TOKEN"
                    }
                    else -> {
                        editor.putString("com.google.firebase.appcheck.APP_CHECK_TOKEN", appCheckToken.rawValue())
                        "UNKNOWN_APP_CHECK_TOKEN"
                    }
                }
                // The type is written in the same editor as the token, so apply() commits both
                // entries together, asynchronously.
                editor.putString("com.google.firebase.appcheck.TOKEN_TYPE", tokenType)
                    .apply()
            }
            14 -> {
                val deferred = payload as DeferredProvider
                val provider = arg as Provider
                // Only the first provide() succeeds. A second call throws here before touching any
                // state, because the delegate is no longer EMPTY.
                if (deferred.delegate !== DeferredProvider.EMPTY) {
                    throw IllegalStateException("provide() can be called only once.")
                }
                val pendingHandler: Deferred.Handler?
                synchronized(deferred) {
                    pendingHandler = deferred.pendingHandler
                    deferred.pendingHandler = null
                    deferred.delegate = provider
                }
                pendingHandler?.onAvailable(provider)
            }
            15 -> {
                val job = payload as Runnable
                val errorCallback = arg as TaskRunner.ErrorCallback
                // A failure is reported through the error callback and then rethrown, so the
                // thread running this task still sees it. The callback must be a
                // TaskRunner.ErrorReporter, or the cast itself throws.
                try {
                    job.run()
                } catch (e: Exception) {
                    (errorCallback as TaskRunner.ErrorReporter).report(e)
                    throw e
                }
            }
            16 -> {
                val listener = payload as ListenerRegistry.Listener
                val tokenResult = arg as TokenResult
                // The listener receives the token result's value, not the result object.
                listener.onValue(tokenResult.value())
            }
            17 -> {
                val value = payload as String
                val callback = arg as Notifier.Callback
                callback.onResult(value)
            }
            18 -> {
                val messaging = payload as FirebaseMessaging
                val completer = arg as TaskCompletionSource<Nothing?>
                try {
                    val rpc = messaging.d
                    val extras = Bundle()
                    extras.putString("delete", "1")
                    // Sends a request with delete set to "1" and scope "*", then blocks until its
                    // response is extracted. Tasks.await throws when called on the main thread, so
                    // this kind needs a worker thread.
                    Tasks.await(rpc.extractResponse(rpc.startRequest(AppMetadata.senderId(rpc.app), "*", extras)))
                    val store = FirebaseMessaging.e(messaging.c)
                    val subtype = messaging.f()
                    val senderId = AppMetadata.senderId(messaging.a)
                    // The stored entry is removed under the store's lock and with commit(), so it
                    // is already gone when the completer is resolved.
                    synchronized(store) {
                        val key = com.google.firebase.messaging.a_2.a(subtype, senderId)
                        val editor = store.a.edit()
                        editor.remove(key)
                        editor.commit()
                    }
                    completer.setResult(null)
                } catch (problem: Exception) {
                    // Any failure, including one from the blocking wait, completes the completer
                    // with that exception instead of escaping run().
                    completer.setException(problem)
                }
            }
            19 -> {
                val database = payload as Database
                val operation = arg as Operation
                val inTransaction = operation.argument("inTransaction") as? Boolean
                // A transaction starts only when inTransaction is true, the operation carries a
                // transaction argument, and its transactionId is null.
                val startsTransaction = inTransaction == true && operation.hasTransactionArgument() &&
                    (operation.argument("transactionId") as Int?) == null
                if (startsTransaction) {
                    // Example: with lastTransactionId 4, a starting operation sets both counters
                    // to 5 before executing, and on success replies with transactionId 5.
                    ++database.lastTransactionId
                    database.currentTransactionId = database.lastTransactionId
                }
                val executed = database.execute(operation)
                // When execution fails nothing is sent from here, and a transaction opened by this
                // call is cleared so its id does not stay current.
                if (!executed) {
                    if (startsTransaction) database.currentTransactionId = null
                } else if (startsTransaction) {
                    val answer = HashMap<String, Any?>()
                    answer["transactionId"] = database.currentTransactionId
                    operation.send(answer)
                } else {
                    // An explicit inTransaction false ends the current transaction after
                    // executing. When the flag is absent, the current id is kept.
                    if (inTransaction == false) database.currentTransactionId = null
                    operation.send(null)
                }
            }
            20 -> {
                val worker = payload as TaskWorker
                val task = arg as QueuedTask
                // The action runs before the task is recorded as current, and the completion runs
                // last, so the completion sees this task as the worker's current task. If the
                // action throws, neither later step happens.
                task.action.run()
                worker.currentTask = task
                worker.completion.run()
            }
            21 -> {
                val callback = payload as MessageBridge.Callback
                val message = arg as Message
                callback.deliver(message.content)
            }
            22 -> {
                val plugin = payload as CorePlugin
                val waiter = arg as TaskCompletionSource<Any?>
                try {
                    // A missing options resource yields null, which is reported as an exception
                    // with guidance. Any exception thrown while loading is passed through
                    // unchanged.
                    val options = AppOptions.fromResource(plugin.context)
                    if (options == null) {
                        waiter.setException(Exception("Failed to load FirebaseOptions from resource. Check that you have defined values.xml correctly."))
                    } else {
                        waiter.setResult(CorePlugin.toMap(options))
                    }
                } catch (failure: Exception) {
                    waiter.setException(failure)
                }
            }
            23 -> {
                val task = payload as DatabaseTask
                val waiter = arg as TaskCompletionSource<Nothing?>
                try {
                    // The waiter completes either with null after execute() returns or with the
                    // exception it threw.
                    task.execute()
                    waiter.setResult(null)
                } catch (failure: Exception) {
                    waiter.setException(failure)
                }
            }
            24 -> {
                val handler = payload as TransactionHandler
                val arguments = arg as Map<*, *>
                val callback = TransactionCallback(handler)
                // The arguments go to the channel under this method name, and the callback wraps
                // the same handler so it receives the channel's answer.
                handler.channel.invokeMethod("FirebaseDatabase#callTransactionHandler", arguments, callback)
            }
            25 -> {
                val plugin = payload as PushPlugin
                val waiter = arg as TaskCompletionSource<Any?>
                try {
                    val report = HashMap<String, Any>()
                    // From API 33 the status reflects the POST_NOTIFICATIONS runtime permission.
                    // Before that it reflects whether the notification helper reports
                    // notifications as enabled. In both cases 1 means allowed and 0 means not.
                    report["authorizationStatus"] = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        val granted = AppContext.current.checkSelfPermission("android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED
                        if (granted) 1 else 0
                    } else {
                        val notifications = NotificationHelper(plugin.activity)
                        if (NotificationHelper.Compat.areEnabled(notifications.manager)) 1 else 0
                    }
                    waiter.setResult(report)
                } catch (problem: Exception) {
                    waiter.setException(problem)
                }
            }
            else -> {
                // Any kind outside 0 to 25 lands here. The map is converted to a message and
                // passed to the messaging instance, and the waiter completes with null or with the
                // exception raised along the way.
                val map = payload as Map<*, *>
                val waiter = arg as TaskCompletionSource<Nothing?>
                try {
                    val messaging = FirebaseMessaging.d()
                    messaging.j(MessageConverter.fromMap(map))
                    waiter.setResult(null)
                } catch (problem: Exception) {
                    waiter.setException(problem)
                }
            }
        }
    }
}
