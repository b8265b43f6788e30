/*
 * Progressive period state. finishPrepare marks the period prepared only once a seek map is set,
 * and otherwise leaves it unprepared.
 */
package source

import extractor.SeekIndex

class ProgressivePeriod(val listener: ProgressiveSource, val lengthKnown: Boolean, val header: Any?) {
    var seekMap: SeekIndex? = null
    var durationUs = 0L
    var live = false
    var dataType = 0
    var prepared = false

    fun finishPrepare() {
        if (seekMap != null) prepared = true
    }
}
