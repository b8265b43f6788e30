/*
 * Checks database jobs. Kind 19 runs operations on an in-memory SQLite database that tracks
 * transaction ids. Kind 20 covers worker ordering, kind 23 covers waiter completion and kind 24
 * carries transaction results over a channel. CallbackDispatcher kind 9 stores token requests on
 * the installations executor. MapOperation plays the caller's operation and records every answer.
 */
package app.dispatch

import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import com.google.android.gms.tasks.TaskCompletionSource
import database.DatabaseTask
import database.TransactionHandler
import db.Database
import db.Installations
import db.QueuedTask
import db.TaskWorker
import ops.Operation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.CallbackDispatcher

/** An operation given as a map of arguments; it records what it is answered. */
class MapOperation(private val arguments: Map<String, Any?>) : Operation {
    /**
     * Each send or error appends one entry; an error keeps only its code.
     */
    val answers = ArrayList<Any?>()

    override fun argument(key: String) = arguments[key]

    /**
     * True whenever the key exists, even when its value is false, so an explicit false still
     * counts as a transaction argument.
     */
    override fun hasTransactionArgument() = arguments.containsKey("inTransaction")

    override fun send(result: Any?) {
        answers.add(result)
    }

    override fun error(code: String, message: String?) {
        answers.add(code)
    }
}

@RunWith(RobolectricTestRunner::class)
class DatabaseJobsTest {
    /**
     * create(null) opens a fresh in-memory database for each test instance.
     */
    private val database = Database(SQLiteDatabase.create(null))

    /**
     * single() fails the test unless the operation was answered exactly once.
     */
    private fun run(vararg arguments: Pair<String, Any?>) =
        MapOperation(mapOf(*arguments)).also { DispatchTask(19, database, it).run() }.answers.single()

    @Test
    fun transactionsTakeNewIdsAndAnExplicitFalseClosesThem() {
        database.sqlite.execSQL("CREATE TABLE t(v)")
        // Opening with inTransaction true is answered with a map holding the new id, starting at
        // 1.
        assertEquals(mapOf("transactionId" to 1), run("sql" to "BEGIN IMMEDIATE", "inTransaction" to true))
        // A statement tagged with the open id runs with its arguments bound and is answered with
        // null.
        assertNull(run("sql" to "INSERT INTO t VALUES (?)", "arguments" to listOf(7), "transactionId" to 1))
        assertEquals(1, database.currentTransactionId)
        // An explicit inTransaction false closes the transaction and clears the current id.
        assertNull(run("sql" to "COMMIT", "inTransaction" to false, "transactionId" to 1))
        assertNull(database.currentTransactionId)
        assertEquals(7L, DatabaseUtils.longForQuery(database.sqlite, "SELECT v FROM t", null))
        // Ids keep counting from lastTransactionId, so the next one is 2, not 1 again.
        assertEquals(mapOf("transactionId" to 2), run("sql" to "BEGIN IMMEDIATE", "inTransaction" to true))
    }

    @Test
    fun failingOpeningStatementIsAnsweredWithItsErrorAndClearsTheId() {
        // A failing opening statement is answered with Database.execute's "sqlite_error" code and
        // no id. The counter still moves to 1, so that id is used up.
        assertEquals("sqlite_error", run("sql" to "DELETE FROM missing", "inTransaction" to true))
        assertNull(database.currentTransactionId)
        assertEquals(1, database.lastTransactionId)
    }

    @Test
    fun queuedTaskIsRecordedAfterItsActionThenCompletes() {
        val order = ArrayList<Any?>()
        lateinit var worker: TaskWorker
        // lateinit lets the completion read the worker it belongs to.
        worker = TaskWorker { order.add(worker.currentTask) }
        val queued = QueuedTask { order.add(worker.currentTask) }
        DispatchTask(20, worker, queued).run()
        // The action sees no current task and the completion sees the queued one. So currentTask
        // is set after the action runs and before the completion.
        assertEquals(listOf(null, queued), order)
    }

    @Test
    fun databaseTaskCompletesOrFailsTheWaiter() {
        val done = TaskCompletionSource<Nothing?>()
        // A task that returns completes the waiter successfully; a task that throws fails it with
        // that same exception.
        DispatchTask(23, DatabaseTask {}, done).run()
        assertTrue(done.task.isSuccessful)
        val failure = IllegalStateException("task")
        val failed = TaskCompletionSource<Nothing?>()
        DispatchTask(23, DatabaseTask { throw failure }, failed).run()
        assertSame(failure, failed.task.exception)
    }

    @Test
    fun transactionResultComesBackThroughTheChannel() {
        // The channel answers at once with [method, arguments], and the handler's result task is
        // expected to hold exactly that.
        val handler = TransactionHandler { method, arguments, callback -> callback!!.success(listOf(method, arguments)) }
        DispatchTask(24, handler, mapOf("key" to 1)).run()
        assertEquals(listOf("FirebaseDatabase#callTransactionHandler", mapOf("key" to 1)), handler.result.task.result)
    }

    @Test
    fun tokenRequestIsStoredOnTheInstallationsExecutor() {
        val queued = ArrayList<Runnable>()
        // The executor only queues work, so nothing is stored until the queued runnable runs.
        val installations = Installations { queued.add(it) }
        val task = CallbackDispatcher(installations, 9).then("token")
        assertNull(installations.tokenRequest)
        queued.single().run()
        // After running, the stored request holds the token and is the very instance the task
        // returned.
        assertEquals("token", installations.tokenRequest!!.token)
        assertSame(installations.tokenRequest, task.result)
    }
}
