/*
 * Tests that media events reach their listeners through DispatchTask and CallbackDispatcher under
 * Robolectric. Most tests record every callback argument in `seen` and compare the list, so both
 * the values and their order are checked. The audio listener feeds errors, released decoder names
 * and track configs into the same list. Two tests build ProgressivePeriod objects and check the
 * fields a seek index leaves behind, depending on whether the period was already prepared.
 */
package app.dispatch

import android.os.Handler
import android.os.Looper
import android.util.Pair
import audio.AudioEvents
import audio.AudioOutput
import audio.AudioRenderer
import extractor.SeekIndex
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import player.DecoderStats
import player.SourceList
import r1.Player
import r1.PlayerError
import r1.PlayerMetadata
import r1.PlayerState
import source.ProgressivePeriod
import source.ProgressiveSource
import source.Source
import unnamed.CallbackDispatcher
import video.VideoEvents

@RunWith(RobolectricTestRunner::class)
class MediaJobsTest {
    private val seen = ArrayList<Any?>()
    private val audio = object : AudioEvents {
        override fun onError(error: Exception) { seen.add(error) }
        override fun onDecoderReleased(name: String) { seen.add(name) }
        override fun onTrackConfigured(config: AudioOutput.TrackConfig) { seen.add(config) }
    }
    /**
     * Used as a duration the tests treat as not known; it is passed both as the seek index
     * duration and as the expected source duration.
     */
    private val unknown = -9223372036854775807L

    /**
     * Builds a seek index that always claims to be seekable and reports the given duration.
     */
    private fun index(durationUs: Long) = object : SeekIndex {
        override fun durationUs() = durationUs
        override fun isSeekable() = true
    }

    @Test
    fun forwardsPeriodEventAudioErrorReleasedDecoderAndStats() {
        val id = Source.PeriodId()
        val error = Exception("audio")
        val stats = DecoderStats()
        val dispatcher = AudioEvents.Dispatcher(null, audio)
        // The pair is expected to be split, so the window value 3 and the period id arrive as two
        // separate arguments.
        DispatchTask(2, SourceList.ForwardingListener(SourceList { window, period -> seen.add(window); seen.add(period) }), Pair(3, id)).run()
        DispatchTask(3, dispatcher, error).run()
        // This constructor takes the value first and the kind second, unlike the other calls here.
        DispatchTask("decoder", 4, dispatcher).run()
        DispatchTask(9, VideoEvents.Dispatcher { seen.add(it) }, stats).run()
        assertEquals(listOf(3, id, error, "decoder", stats), seen)
    }

    @Test
    fun trackConfigIsPostedToTheHandlerAndDroppedWithout() {
        val config = AudioOutput.TrackConfig()
        // With a null handler the track config is expected to be dropped, not delivered directly.
        DispatchTask(5, AudioRenderer.OutputListener(AudioRenderer(AudioEvents.Dispatcher(null, audio))), config).run()
        val handler = Handler(Looper.getMainLooper())
        DispatchTask(5, AudioRenderer.OutputListener(AudioRenderer(AudioEvents.Dispatcher(handler, audio))), config).run()
        // Nothing is recorded yet: the first config was dropped and the second still waits in the
        // main looper's queue.
        assertTrue(seen.isEmpty())
        // Running the queued work delivers the posted config, so exactly one copy arrives.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(config), seen)
    }

    @Test
    fun unpreparedPeriodTakesTheSeekIndexAndPrepares() {
        val period = ProgressivePeriod(ProgressiveSource(), false, null)
        val index = index(unknown)
        // For a period not yet prepared, the test expects it to keep the given index, mark itself
        // live, take data type 7 and become prepared.
        DispatchTask(7, period, index).run()
        assertSame(index, period.seekMap)
        assertTrue(period.live)
        assertEquals(7, period.dataType)
        assertTrue(period.prepared)
    }

    @Test
    fun preparedPeriodWithHeaderRefreshesItsSource() {
        val source = ProgressiveSource()
        // This period is built with true and a non-null object, unlike the unprepared case, which
        // passes false and null.
        val period = ProgressivePeriod(source, true, Any())
        period.prepared = true
        DispatchTask(7, period, index(unknown)).run()
        // The period is expected to swap in a seek map that is not seekable, even though the given
        // index says it is.
        assertFalse(period.seekMap!!.isSeekable())
        // The source is expected to receive the unknown duration and be marked seekable and not
        // live.
        assertEquals(listOf(unknown, true, false), listOf(source.durationUs, source.seekable, source.live))
        assertEquals(1, period.dataType)
    }

    @Test
    fun playerListenerGetsStateErrorAndMetadata() {
        val listener = object : Player.Listener {
            override fun onStateChanged(state: PlayerState) { seen.add(state) }
            override fun onPlayerError(error: PlayerError) { seen.add(error) }
            override fun onMetadata(metadata: PlayerMetadata) { seen.add(metadata) }
        }
        val state = PlayerState()
        val error = PlayerError("player")
        val metadata = PlayerMetadata()
        // Each kind picks the listener method: 2 for state, 3 for error and 0 for metadata.
        CallbackDispatcher(state, 2).invoke(listener)
        CallbackDispatcher(error, 3).invoke(listener)
        CallbackDispatcher(metadata, 0).invoke(listener)
        assertEquals(listOf(state, error, metadata), seen)
    }
}
