/*
 * Says whether refreshes get scheduled, keeps the next refresh time (0 until something sets it)
 * and hands refresh delays in milliseconds to a Refresher.
 */
package appcheck

class RefreshManager(private val autoRefresh: Boolean, val refresher: Refresher) {
    var nextRefreshTime = 0L

    fun shouldScheduleRefresh() = autoRefresh

    fun interface Refresher {
        fun scheduleRefresh(delayMillis: Long)
    }
}
