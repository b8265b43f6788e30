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
import results.Reply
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

    constructor(value: String?, kind: Int, arg: Any?) : this(kind, value, arg)

    override fun run() {
        when (kind) {
            0 -> {
                val violation = payload as String
                val policy = arg as StrictModeViolation
                Log.e("FragmentStrictMode", "Policy violation with PENALTY_DEATH in $violation", policy)
                // Logs the violation, then rethrows it so the penalty ends the process.
                throw policy
            }
            1 -> {
                val request = payload as StateObserver
                val callback = arg as StateObserver.Listener
                val result: Int
                // The state is read under the observer's lock, but the callback runs outside it so
                // it cannot block other holders of the lock.
                synchronized(request.lock) { result = request.state }
                callback.onStateChanged(result)
            }
            2 -> {
                val target = payload as SourceList.ForwardingListener
                val pair = arg as Pair<*, *>
                target.outer.eventListener.onPeriodEvent(pair.first as Int, pair.second as Source.PeriodId)
            }
            3 -> {
                val target = payload as AudioEvents.Dispatcher
                val error = arg as Exception
                target.listener.onError(error)
            }
            4 -> {
                val target = arg as AudioEvents.Dispatcher
                val message = payload as String
                target.listener.onDecoderReleased(message)
            }
            5 -> {
                val syncState = payload as AudioOutput.Listener
                val handle = arg as AudioOutput.TrackConfig
                val credited = (syncState as AudioRenderer.OutputListener).outer.eventDispatcher
                val handler = credited.handler
                // With no handler the track configuration event is dropped.
                if (handler != null) {
                    handler.post(EventRunnable(9, credited, handle))
                }
            }
            6 -> {
                val attempt = payload as RequestHandler.Response
                val data = arg as RequestHandler
                data.onResponse(attempt.request, attempt.response)
            }
            7 -> {
                val immediate = payload as ProgressivePeriod
                val stamp = arg as SeekIndex
                // Without a parsed header the extractor's seek index is used; once a header exists
                // the period is unseekable with unknown duration (the minimum-long sentinel).
                immediate.seekMap = if (immediate.header == null) stamp else SeekIndex.Unseekable(-9223372036854775807L)
                immediate.durationUs = stamp.durationUs()
                // Live only when the stream length is unknown and the seek index also reports the
                // unknown-duration sentinel; a known length always means not live.
                immediate.live = !immediate.lengthKnown && stamp.durationUs() == -9223372036854775807L
                immediate.dataType = if (!immediate.live) 1 else 7
                // A prepared period reports refreshed source info to its listener; an unprepared
                // one finishes preparation instead, so each path runs once per seek index.
                if (immediate.prepared) immediate.listener.onSourceInfoRefreshed(immediate.durationUs, stamp.isSeekable(), immediate.live)
                else immediate.finishPrepare()
            }
            8 -> {
                androidx.datastore.preferences.protobuf.e_2.A(payload)
                // This branch always throws after the call.
                throw NullPointerException()
            }
            9 -> {
                val outcome = payload as VideoEvents.Dispatcher
                val cause = arg as DecoderStats
                outcome.listener.onStatsReported(cause)
            }
            10 -> {
                val installer = payload as ProfileInstallerInitializer
                val context = arg as Context
                // From API 28 a main-looper handler from the installer is used; earlier versions
                // use a plain Handler on the same looper.
                val delay = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    ProfileInstallerInitializer.b_2.a(Looper.getMainLooper())
                } else {
                    Handler(Looper.getMainLooper())
                }
                // The delay falls between 5000 and 5999 ms.
                val jitter = Random().nextInt(1000)
                delay.postDelayed(BackgroundTask(context, 0), (jitter + 5000).toLong())
            }
            11 -> {
                val holder = payload as CompressTask
                val ctx = arg as Context
                val args = holder.call.arguments as List<*>
                val src = args[0] as String
                var w0 = args[1] as Int
                val h0 = args[2] as Int
                val rot = args[3] as Int
                val dest = args[4] as String
                val scale = args[5] as Int
                val rotFile = if (args[6] as Boolean) {
                    try {
                        ExifReader(File(src).absolutePath).rotationDegrees()
                    } catch (e: Exception) {
                        0
                    }
                } else 0
                val write = args[7] as Int
                val reencode = args[8] as Boolean
                val bound = args[9] as Int
                val quality = args[10] as Int
                // An unregistered format index replies null at once and returns, before any output
                // file is created.
                val codec = FormatRegistry.handlers[write] ?: run {
                    Trace.warn("No support format.")
                    holder.reply(null)
                    return
                }
                var w = w0
                var h = h0
                // A file rotated by 90 or 270 degrees has width and height swapped so the
                // requested bounds apply to the image as displayed.
                if (rotFile == 90 || rotFile == 270) { val t = w; w = h; h = t }
                // The file's rotation is added to the scale argument before it is passed to the
                // codec; with scale 2 and a 90 degree file the codec gets 92.
                val accuracy = scale + rotFile
                var sink: OutputStream? = null
                // Any codec failure replies null rather than the destination path; the stream is
                // closed in every case, including when opening it throws.
                try {
                    sink = FileOutputStream(File(dest))
                    codec.compress(ctx, src, sink, w, h, rot, accuracy, reencode, bound, quality)
                    holder.reply(dest)
                } catch (failure: Exception) {
                    if (DebugFlags.verbose) failure.printStackTrace()
                    holder.reply(null)
                } finally {
                    sink?.close()
                }
            }
            12 -> {
                val installer = payload as AppCheckClient
                val waiter = arg as TaskCompletionSource<Nothing?>
                val labels = TokenStorage.logger
                val backing = installer.storage.preferences
                val lastType = backing.get().getString("com.google.firebase.appcheck.TOKEN_TYPE", null)
                val lastJson = backing.get().getString("com.google.firebase.appcheck.APP_CHECK_TOKEN", null)
                var restored: StoredToken? = null
                if (lastType != null && lastJson != null) {
                    try {
                        restored = when (EnumIndex.ordinalOf(Converters.tokenType(lastType))) {
                            0 -> StoredToken.fromJson(lastJson)
                            1 -> StoredToken.fromRaw(lastJson)
                            else -> {
                                Log.e(labels.tag, "Reached unreachable section in #retrieveAppCheckToken()", null)
                                null
                            }
                        }
                    } catch (drift: IllegalArgumentException) {
                        val detail = "Failed to parse TokenType of stored token  with type [" + lastType + "] with exception: " + drift.message
                        Log.e(labels.tag, detail, null)
                        val hollow = backing.get().edit()
                        hollow.remove("com.google.firebase.appcheck.APP_CHECK_TOKEN")
                        hollow.remove("com.google.firebase.appcheck.TOKEN_TYPE")
                        hollow.apply()
                    }
                }
                if (restored != null) installer.cachedToken = restored
                // The waiter completes with null even when no token was restored or parsing
                // failed; callers cannot tell a restore from a miss by the result.
                waiter.setResult(null)
            }
            13 -> {
                val installer = payload as AppCheckClient
                val fresh = arg as Token
                val backing = installer.storage.preferences
                val hollow = fresh is StoredToken
                val draft = backing.get().edit()

                // The type key written alongside the token selects how it is read back: the
                // default type as JSON, any other type as the raw value.
                val association: String = when {
                    hollow -> {
                        var kind: String? = null
                        try {
                            kind = JSONObject()
                                .put("token", fresh.token)
                                .put("receivedAt", fresh.receivedAt)
                                .put("expiresIn", fresh.expiresIn)
                                .toString()
                        } catch (err: JSONException) {
                            // On a serialization failure the token key is still written, with a
                            // null value.
                            Log.e("eb.b", "Could not serialize token: " + err.message)
                        }
                        draft.putString("com.google.firebase.appcheck.APP_CHECK_TOKEN", kind)
                        "DEFAULT_APP_CHECK_TOKEN"
                    }
                    else -> {
                        draft.putString("com.google.firebase.appcheck.APP_CHECK_TOKEN", fresh.rawValue())
                        "UNKNOWN_APP_CHECK_TOKEN"
                    }
                }
                draft.putString("com.google.firebase.appcheck.TOKEN_TYPE", association)
                    .apply()
            }
            14 -> {
                val runner = payload as DeferredProvider
                val supplier = arg as Provider
                // The delegate may be set only once; a second call throws before any state is
                // changed.
                if (runner.delegate !== DeferredProvider.EMPTY) {
                    throw IllegalStateException("provide() can be called only once.")
                }
                val handlerQueue: Deferred.Handler?
                synchronized(runner) {
                    handlerQueue = runner.pendingHandler
                    runner.pendingHandler = null
                    runner.delegate = supplier
                }
                handlerQueue?.onAvailable(supplier)
            }
            15 -> {
                val job = payload as Runnable
                val policy = arg as TaskRunner.ErrorCallback
                try {
                    job.run()
                } catch (e: Exception) {
                    (policy as TaskRunner.ErrorReporter).report(e)
                    throw e
                }
            }
            16 -> {
                val listener = payload as ListenerRegistry.Listener
                val holder = arg as TokenResult
                listener.onValue(holder.value())
            }
            17 -> {
                val value = payload as String
                val callback = arg as Notifier.Callback
                callback.onResult(value)
            }
            18 -> {
                val manager = payload as FirebaseMessaging
                val completer = arg as TaskCompletionSource<Nothing?>
                try {
                    val client = manager.d
                    val bundle = Bundle()
                    bundle.putString("delete", "1")
                    // Blocks this thread until the delete request for all scopes ("*") completes;
                    // a failure skips the local key removal and fails the completer.
                    Tasks.await(client.extractResponse(client.startRequest(AppMetadata.senderId(client.app), "*", bundle)))
                    val despatch = FirebaseMessaging.e(manager.c)
                    val partition = manager.f()
                    val pin = AppMetadata.senderId(manager.a)
                    // The stored entry is removed with a synchronous commit while holding the
                    // store's lock, so the result is set only after the key is gone.
                    synchronized(despatch) {
                        val key = com.google.firebase.messaging.a_2.a(partition, pin)
                        val editor = despatch.a.edit()
                        editor.remove(key)
                        editor.commit()
                    }
                    completer.setResult(null)
                } catch (problem: Exception) {
                    completer.setException(problem)
                }
            }
            19 -> {
                val collision = payload as Database
                val incoming = arg as Operation
                val fromTxn = incoming.argument("inTransaction") as? Boolean
                // A transaction starts only when the operation asks to run in a transaction,
                // carries a transaction argument, and has no transactionId yet.
                val entering = fromTxn == true && incoming.hasTransactionArgument() &&
                    (incoming.argument("transactionId") as Int?) == null
                if (entering) {
                    // Each new transaction takes the next id, so ids are never reused in this
                    // database instance.
                    ++collision.lastTransactionId
                    collision.currentTransactionId = collision.lastTransactionId
                }
                val delivered = collision.execute(incoming)
                if (!delivered) {
                    // A failed start clears the current id; the failing operation is not answered
                    // here.
                    if (entering) collision.currentTransactionId = null
                } else if (entering) {
                    // The opening operation is answered with its new transactionId so later
                    // operations can pass it back.
                    val frame = HashMap<String, Any?>()
                    frame["transactionId"] = collision.currentTransactionId
                    (incoming as Reply).send(frame)
                } else {
                    // An explicit inTransaction of false ends the current transaction; a missing
                    // flag leaves it open.
                    if (fromTxn == false) collision.currentTransactionId = null
                    (incoming as Reply).send(null)
                }
            }
            20 -> {
                val bridge = payload as TaskWorker
                val queued = arg as QueuedTask
                queued.action.run()
                // The task is recorded as current only after its action returns, and the
                // completion runs after that; if the action throws neither happens.
                bridge.currentTask = queued
                bridge.completion.run()
            }
            21 -> {
                val brief = payload as MessageBridge.Callback
                val session = arg as Message
                brief.deliver(session.content)
            }
            22 -> {
                val factory = payload as CorePlugin
                val waiter = arg as TaskCompletionSource<Any?>
                try {
                    val loaded = AppOptions.fromResource(factory.context)
                    if (loaded == null) {
                        // A missing options resource fails the task instead of returning an empty
                        // map.
                        waiter.setException(Exception("Failed to load FirebaseOptions from resource. Check that you have defined values.xml correctly."))
                    } else {
                        waiter.setResult(CorePlugin.toMap(loaded))
                    }
                } catch (failure: Exception) {
                    waiter.setException(failure)
                }
            }
            23 -> {
                val ref = payload as DatabaseTask
                val waiter = arg as TaskCompletionSource<Nothing?>
                try {
                    ref.execute()
                    waiter.setResult(null)
                } catch (failure: Exception) {
                    waiter.setException(failure)
                }
            }
            24 -> {
                val tree = payload as TransactionHandler
                val frame = arg as Map<*, *>
                val callbacks = TransactionCallback(tree)
                tree.channel.invokeMethod("FirebaseDatabase#callTransactionHandler", frame, callbacks)
            }
            25 -> {
                val emitter = payload as PushPlugin
                val waiter = arg as TaskCompletionSource<Any?>
                try {
                    val report = HashMap<String, Any>()
                    // From API 33 the runtime notification permission decides the status; earlier
                    // versions use whether notifications are enabled for the app. 1 means allowed,
                    // 0 denied.
                    report["authorizationStatus"] = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        val granted = AppContext.current.checkSelfPermission("android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED
                        if (granted) 1 else 0
                    } else {
                        val channels = NotificationHelper(emitter.activity)
                        if (NotificationHelper.Compat.areEnabled(channels.manager)) 1 else 0
                    }
                    waiter.setResult(report)
                } catch (problem: Exception) {
                    waiter.setException(problem)
                }
            }
            else -> {
                val nested = payload as Map<*, *>
                val notice = arg as TaskCompletionSource<Nothing?>
                try {
                    val manager = FirebaseMessaging.d()
                    manager.j(MessageConverter.fromMap(nested))
                    notice.setResult(null)
                } catch (problem: Exception) {
                    notice.setException(problem)
                }
            }
        }
    }
}
