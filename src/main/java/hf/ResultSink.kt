/*
 * Single-method sink that receives a successful result, possibly null.
 */
package hf

fun interface ResultSink {
    fun success(result: Any?)
}
