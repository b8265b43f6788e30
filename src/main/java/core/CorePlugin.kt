/*
 * Base plugin holding a context. toMap renames option fields to the caller's keys, and a missing
 * optional value stays in the map as a null entry, so all four keys are always present.
 */
package core

import android.content.Context
import config.AppOptions

open class CorePlugin(val context: Context) {
    companion object {
        fun toMap(options: AppOptions): Map<String, Any?> = mapOf(
            "apiKey" to options.apiKey,
            "appId" to options.applicationId,
            "messagingSenderId" to options.gcmSenderId,
            "projectId" to options.projectId,
        )
    }
}
