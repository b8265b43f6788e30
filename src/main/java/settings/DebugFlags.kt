/*
 * Process-wide mutable verbose flag, off by default.
 */
package settings

object DebugFlags {
    var verbose = false
}
