/*
 * Reply interface: either send a result, or send an error code with a message.
 */
package results

interface Reply {
    fun send(result: Any?)

    fun error(code: String, message: String?)
}
