/*
 * Source list that reports period events, each with a window index and a period id, to one
 * listener.
 */
package player

import source.Source

class SourceList(val eventListener: EventListener) {
    fun interface EventListener {
        fun onPeriodEvent(windowIndex: Int, id: Source.PeriodId)
    }

    class ForwardingListener(val outer: SourceList)
}
