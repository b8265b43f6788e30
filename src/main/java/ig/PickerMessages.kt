/*
 * Message types for the picker API: source and option holders, a callback that replies as
 * ResultReplier does, and a coded error that wrapError turns into [code, message, details].
 */
package ig

import bg.ResultReplier
import hf.ResultSink
import j8.CodedError

interface PickerMessages {
    class SourceSpecification(val type: Int, val camera: Int)

    class VideoSelectionOptions

    class GeneralOptions(val allowMultiple: Boolean, val usePhotoPicker: Boolean)

    interface PickerApi {
        class PickerCallback(list: ArrayList<Any?>, result: ResultSink) : ResultReplier(list, result)
    }

    class PickerError(code: String, message: String?) : CodedError(code, message)
}
