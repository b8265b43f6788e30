/*
 * Returns the context's grant result for one permission, as the platform's integer code.
 */
package d0

import android.content.Context

object PermissionChecks {
    fun checkSelfPermission(context: Context, permission: String) = context.checkSelfPermission(permission)
}
