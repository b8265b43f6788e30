package db

import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import ops.Operation

class Database(val sqlite: SQLiteDatabase) {
    var lastTransactionId = 0
    var currentTransactionId: Int? = null

    /** Runs the operation's statement with its arguments bound; an SQL error is answered here. */
    fun execute(op: Operation): Boolean {
        // Missing or null arguments bind nothing.
        val arguments = op.argument("arguments") as List<*>? ?: emptyList<Any?>()
        return try {
            sqlite.execSQL(op.argument("sql") as String, arguments.toTypedArray())
            true
        } catch (e: SQLException) {
            op.error("sqlite_error", e.message)
            false
        }
    }
}
