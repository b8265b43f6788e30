// Stand-in for the lifecycle library's observer.
package androidx.lifecycle

fun interface u<T> {
    fun h(value: T)
}
