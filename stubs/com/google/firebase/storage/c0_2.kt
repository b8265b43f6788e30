// Stand-in for the storage SDK's listener queue: how a listener is called with a snapshot.
package com.google.firebase.storage

class c0_2 {
    interface a_2 {
        fun c(listenerObject: Any?, snapshot: z<*>.a_2)
    }
}
