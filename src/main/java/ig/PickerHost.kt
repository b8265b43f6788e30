/*
 * Single-method lookup that returns the current picker, or null.
 */
package ig

fun interface PickerHost {
    fun currentDelegate(): Picker?
}
