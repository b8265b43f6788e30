// Stand-in for Play services' precondition helper: a string must be present.
package com.google.android.gms.common.internal

object p_2 {
    fun g(s: String?): String {
        if (s.isNullOrEmpty()) throw IllegalArgumentException("Given String is empty or null")
        return s
    }
}
