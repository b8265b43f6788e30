/*
 * Reads app options from the package's string resources. The application id is required, and
 * without it the result is null. The API key, sender id and project id are each null when their
 * resource is missing.
 */
package config

import android.content.Context

class AppOptions(val applicationId: String, val apiKey: String?, val gcmSenderId: String?, val projectId: String?) {
    companion object {
        /** The options in the app's string resources, or null without an application id. */
        fun fromResource(context: Context): AppOptions? {
            fun read(name: String): String? {
                // getIdentifier returns 0 for a name that is not in the resources, so that case
                // becomes null instead of reaching getString, which would throw.
                val id = context.resources.getIdentifier(name, "string", context.packageName)
                return if (id == 0) null else context.getString(id)
            }
            val applicationId = read("google_app_id") ?: return null
            return AppOptions(applicationId, read("google_api_key"), read("gcm_defaultSenderId"), read("project_id"))
        }
    }
}
