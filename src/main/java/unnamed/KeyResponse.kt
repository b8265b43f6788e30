/*
 * Key response holding an untyped callback.
 */
package unnamed

class KeyResponse(val callback: Any?)
