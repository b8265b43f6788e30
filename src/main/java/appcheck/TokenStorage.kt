/*
 * Opens the private preferences file "appcheck.store.<name>" only when the supplier's get() is
 * called, so building a TokenStorage does not open the file.
 */
package appcheck

import android.content.Context
import android.content.SharedPreferences
import diagnostics.Trace
import java.util.function.Supplier

class TokenStorage(context: Context, name: String) {
    val preferences = Supplier<SharedPreferences> { context.getSharedPreferences("appcheck.store.$name", Context.MODE_PRIVATE) }

    companion object {
        val logger = Trace("TokenStorage")
    }
}
