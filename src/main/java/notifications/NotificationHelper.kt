/*
 * Fetches the notification system service once, at construction. Compat asks a manager whether
 * notifications are enabled for the app.
 */
package notifications

import android.app.NotificationManager
import android.content.Context

class NotificationHelper(context: Context) {
    val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    object Compat {
        fun areEnabled(manager: NotificationManager) = manager.areNotificationsEnabled()
    }
}
