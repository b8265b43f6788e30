/*
 * Runs the README example under Robolectric and prints its results instead of asserting them. Two
 * argument maps go through DispatchTask with kind 19 against an in-memory SQLite database: the
 * first opens an immediate transaction, and the second inserts into it under transaction id 1. The
 * output shows each MapOperation's answers. Then a token is passed through CallbackDispatcher to
 * an AppCheckClient, and the output shows whether the client cached that same object.
 */
package app.dispatch

import android.database.sqlite.SQLiteDatabase
import appcheck.AppCheckClient
import appcheck.RefreshManager
import appcheck.StoredToken
import appcheck.TokenStorage
import db.Database
import java.util.concurrent.Executor
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import unnamed.CallbackDispatcher

/** The README's example: a transaction is opened and a statement runs in it, then a new App Check token arrives. */
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        val database = Database(SQLiteDatabase.create(null))
        database.sqlite.execSQL("CREATE TABLE notes(text)")
        val begin = mapOf("sql" to "BEGIN IMMEDIATE", "inTransaction" to true)
        val insert = mapOf("sql" to "INSERT INTO notes VALUES (?)", "arguments" to listOf("hello"), "transactionId" to 1)
        for (arguments in listOf(begin, insert)) {
            val operation = MapOperation(arguments)
            DispatchTask(19, database, operation).run()
            println("${arguments["sql"]} -> ${operation.answers}")
        }
        val refresher = RefreshManager.Refresher { println("Refresh scheduled in $it ms") }
        // The executor runs each submitted task at once on the calling thread, so the client's
        // work is done before `then` returns.
        val client = AppCheckClient(TokenStorage(RuntimeEnvironment.getApplication(), "example"), Executor { it.run() }, RefreshManager(true, refresher))
        val passed = CallbackDispatcher(client, 0).then(StoredToken("example-token", System.currentTimeMillis(), 3600000))
        // The `===` check compares identity, so it prints true only if the client keeps the very
        // object that was passed in.
        println("New token -> ${(passed.result as StoredToken).token}, cached: ${client.cachedToken === passed.result}")
    }
}
