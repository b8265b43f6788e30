/*
 * Handler that receives a request with its response; Response pairs the two as values.
 */
package requests

fun interface RequestHandler {
    fun onResponse(request: Any?, response: Any?)

    class Response(val request: Any?, val response: Any?)
}
