/*
 * Tests image compression and the media picker through the dispatch entry points under
 * Robolectric. The compression tests write a 40x20 JPEG tagged with a 90 degree EXIF rotation, run
 * CompressTask through DispatchTask and read back the written file. The picker tests send a source
 * specification, a null and general options through CallbackDispatcher with kind 21 to a
 * PickerHost, then inspect the intents the Robolectric activity started. Every reply lands in
 * `replies` in arrival order through the shared ResultSink, and an error reply is a list whose
 * first element is the error code.
 */
package app.dispatch

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ExifInterface
import android.provider.MediaStore
import hf.ResultSink
import ig.Picker
import ig.PickerHost
import ig.PickerMessages
import imaging.CompressTask
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.CallbackDispatcher

@RunWith(RobolectricTestRunner::class)
class ImageJobsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val replies = ArrayList<Any?>()
    private val sink = ResultSink { replies.add(it) }
    /**
     * setup() drives the activity through its lifecycle so that the picker can start activities
     * from it.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * The only argument that varies between tests is the output format, passed as the eighth
     * element of the call list; the source is rewritten on each call.
     */
    private fun compress(format: Int): File {
        val source = File(app.filesDir, "in.jpg")
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, source.outputStream())
        val exif = ExifInterface(source.path)
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_ROTATE_90.toString())
        exif.saveAttributes()
        val target = File(app.filesDir, "out.img")
        val call = CompressTask.Call(listOf(source.path, 10, 10, 80, target.path, 0, true, format, false, 1, 3))
        DispatchTask(11, CompressTask(call, sink), app).run()
        return target
    }

    @Test
    fun jpegWithExifRotationIsScaledAndTurned() {
        val target = compress(0)
        assertEquals(listOf(target.path), replies)
        val written = BitmapFactory.decodeFile(target.path)
        // From the 40x20 landscape source the test expects a 10-wide, 20-tall image, which is
        // taller than wide and so shows that the EXIF rotation was applied.
        assertEquals(listOf(10, 20), listOf(written.width, written.height))
    }

    @Test
    fun unregisteredFormatRepliesNullAndWritesNothing() {
        // For format 2 the test expects no output file and a single null reply instead of a path.
        assertFalse(compress(2).exists())
        assertEquals(listOf(null), replies)
    }

    /**
     * The host lambda hands out whatever delegate is given, so a null delegate reaches the host as
     * no picker at all.
     */
    private fun pick(delegate: Picker?, type: Int, camera: Int = 0, photoPicker: Boolean = false) {
        val source = PickerMessages.SourceSpecification(type, camera)
        CallbackDispatcher(PickerHost { delegate }, 21)
            .onMethodCall(arrayListOf(source, null, PickerMessages.GeneralOptions(false, photoPicker)), sink)
    }

    /**
     * Removing the oldest reply lets later assertions in the same test see only the replies that
     * follow.
     */
    private fun errorCode() = (replies.removeAt(0) as List<*>)[0]

    @Test
    fun videoPickWithoutActivityFails() {
        pick(null, 2)
        assertEquals("no_activity", errorCode())
    }

    @Test
    fun galleryPickStartsTheIntentAndThePickedPathAnswers() {
        val picker = Picker(activity, null)
        pick(picker, 2)
        // The shadow hands out the most recent activity started for a result, so each pick is
        // checked against its own intent.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(listOf(2352, "video/*"), listOf(started.requestCode, started.intent.type))
        pick(picker, 2)
        // A second pick while the first is still waiting is expected to be refused with no new
        // intent.
        assertEquals("already_active", errorCode())
        CallbackDispatcher(picker, 0).forwardString("/picked.mp4")
        // The forwarded path answers the first pick as a one-element list.
        assertEquals(listOf(listOf("/picked.mp4")), replies)
        pick(Picker(activity, null), 2, photoPicker = true)
        // A fresh picker with photoPicker set is expected to use the system photo picker action
        // instead of a typed content intent.
        assertEquals(MediaStore.ACTION_PICK_IMAGES, shadowOf(activity).nextStartedActivityForResult.intent.action)
    }

    @Test
    fun cameraPickChoosesTheDeviceAndStartsCapture() {
        val picker = Picker(activity, Picker.ActivityPermissionManager(activity))
        pick(picker, 1, camera = 2)
        assertEquals(2, picker.cameraDevice)
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, shadowOf(activity).nextStartedActivity.action)
        // No reply is expected yet, because the capture result has not come back.
        assertTrue(replies.isEmpty())
    }

    @Test
    fun multipleSelectionIsRefused() {
        CallbackDispatcher(PickerHost { Picker(activity, null) }, 21).onMethodCall(
            arrayListOf(PickerMessages.SourceSpecification(2, 0), null, PickerMessages.GeneralOptions(true, false)), sink,
        )
        // Only the first GeneralOptions flag differs from the gallery pick, and with it set the
        // test expects the error code RuntimeException.
        assertEquals("RuntimeException", errorCode())
    }
}
