// Stand-in for the datastore's protobuf helper that rethrows a throwable.
package androidx.datastore.preferences.protobuf

object e_2 {
    fun A(value: Any?) {
        throw value as Throwable
    }
}
